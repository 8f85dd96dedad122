/*
 * Sends one acknowledgement command to a slave over a serial line from a small internal window
 * with a slave-address field and a button. Pressing the button opens the port with settings loaded
 * through Preferences, waits, reads the address, builds a single-register-write frame into a
 * shared transmit buffer and writes it. For address 0 the window only reports that no reply is
 * expected. For any other address it reads one reply and reports success, a CRC error or a
 * communication error. The port is opened anew on each press and disconnected on each of the
 * handler's three return paths.
 */
package com.ns.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

//////////////////////////////////////////////////////////////////////////////////////////
//
// error acknowledge
//
//

public class FrameErrorAck extends JInternalFrame
{
		  
    /**
     * The register number passed to the frame is one less than this value: 40 - 1 = 39.
     */
    private final int COMMAND_ACTION = 40;          
    
    /**
     * Static, like the buffers and address below, so every FrameErrorAck window shares one port
     * reference and one set of buffers; it is non-null only while a send is in progress.
     */
    static Serial SerialCom;
	  /**
	   * Holds the outgoing frame; only the first sizeBufferTx bytes are written.
	   */
	  static byte bufferModbusTx[] = new byte[50];
    static int sizeBufferTx = 0;
	  /**
	   * Receives the reply; sizeBufferRx counts the bytes the read stored, and zero or less is
	   * treated as no reply.
	   */
	  static byte bufferModbusRx[] = new byte[256];
    static int sizeBufferRx = 0;
    static byte slaveAddress;
    
    /**
     * Constructor
     */
    public FrameErrorAck() 
    {
        initComponents();
    }

    /**
     * Builds the label, the address field preset to "1" and the send button, lays them out with
     * GroupLayout and packs the frame to their preferred sizes.
     */
    private void initComponents() {

        jLabel4 = new JLabel();
        TextFieldSlaveAddress = new JFormattedTextField();
        ButtonSendCmd = new JButton();

        setClosable(true);
        setTitle("E5000 error acknowledgement");

        jLabel4.setText("Slave address :");

        // The "#0" pattern lets the field commit only integers. Typed text can still be something
        // the send refuses, such as 300.
        TextFieldSlaveAddress.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextFieldSlaveAddress.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        TextFieldSlaveAddress.setText("1");

        ButtonSendCmd.setText("Send ack cmd");
        // The listener only forwards to the handler, so the whole send, sleeps included, runs on
        // the event dispatch thread.
        ButtonSendCmd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonSendCmdActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(39, 39, 39)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(ButtonSendCmd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(TextFieldSlaveAddress, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(54, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(TextFieldSlaveAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(ButtonSendCmd)
                .addContainerGap(20, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Steps run in a fixed order: connect, one-second wait, address, frame build and write,
     * half-second wait, then reply handling. The address is read after the port is opened, so a
     * bad address still costs an open and a disconnect.
     */
    private void ButtonSendCmdActionPerformed(ActionEvent evt) //GEN-FIRST:event_ButtonSendCmdActionPerformed
    {//GEN-HEADEREND:event_ButtonSendCmdActionPerformed

        // A new Serial is made on every press; the loaded preferences supply port name, speed, bit
        // length, parity and stop bits for connect.
        SerialCom = new Serial();
        Preferences.readPreferencesAssociationX5000();
        try
        {
         	SerialCom.connect(Preferences.getX5000SerialCom(), 
                             Preferences.getX5000Speed(), Preferences.getX5000BitLen(), Preferences.getX5000Parity(), Preferences.getX5000Stop());
        }
        catch(Exception e)
        {
        	JOptionPane.showConfirmDialog(null, "Error while opening the port", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
        	// Disconnect is called even though connect failed, and the reference is dropped before
        	// returning with nothing sent.
        	SerialCom.disconnect();
        	SerialCom = null;
        	System.gc();
        	return;
        }
        try 
        {
			// Waits one second after opening, before the address is read or anything is written;
			// an interrupt only cuts the wait short and the send continues.
			Thread.sleep(1000); 
		} 
        catch (InterruptedException e) {}            
        
        // get address value
        if(TextFieldSlaveAddress.getText().length() == 0)
        { // no value entered
        	// An empty field is written back as "0" and sent to address 0, so it takes the
        	// broadcast branch below and no reply is read.
        	TextFieldSlaveAddress.setText("0");
      		slaveAddress = 0;
        }else{
      		// Text that is no slave address releases the port and sends nothing.
      		try
      		{
      			slaveAddress = ModbusFrame.parseSlaveAddress(TextFieldSlaveAddress.getText());
      		}
      		catch(NumberFormatException e)
      		{
      			JOptionPane.showConfirmDialog(null, "Invalid slave address", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
      			SerialCom.disconnect();
      			SerialCom = null;
      			return;
      		}
        }
        // Register 39, value 0xA000: 0xA000 is 40960, so the cast keeps the 16 bits and the short
        // holds -24576. The returned byte count becomes the write length.
        sizeBufferTx = ModbusFrame.createSingleRegisterWrite(bufferModbusTx, slaveAddress, (short)(COMMAND_ACTION-1), (short)0xA000);
        SerialCom.write(bufferModbusTx, sizeBufferTx);
        try 
        {
			// This 500 ms pause comes before the reply is read, and it is taken on the broadcast
			// path as well.
			Thread.sleep(500); 
		} 
        catch (InterruptedException e) {}
		// Address 0 is the broadcast case: the reply is not read and only an information message
		// is shown.
		if(slaveAddress == (byte)0)
		{  // broadcast command , no frame response
	        JOptionPane.showConfirmDialog(null, "Address command sent.\r\nAs it is broadcast command, no response is received.\r\nPlease check that everething is OK", "Info", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
		} 
		else
		{  // wait for response frame
	        // Reads into the 256-byte buffer; the count decides between the CRC check and the
	        // communication-error message.
	        sizeBufferRx = SerialCom.read(bufferModbusRx);
	        if(sizeBufferRx > 0)
	        {  // correctly received , check CRC
		        // A reply is reported as sent once its CRC over sizeBufferRx bytes checks out; its
		        // contents are not otherwise inspected.
		        if(ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx))
		        {  //  frame length ok ,no CRC error
		            JOptionPane.showConfirmDialog(null, "Command sent.", "Info", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
	            }
		        else
		        {
		            JOptionPane.showConfirmDialog(null, "CRC error", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
		        }
	        }
	        else
	        {  // no frame received => communication error
	        	JOptionPane.showConfirmDialog(null, "Communication error", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
	        }
        }
       	// Closing step shared by the broadcast and reply paths; the gc call is only a request to
       	// the JVM.
       	SerialCom.disconnect();
        SerialCom = null;
        System.gc();
    }//GEN-LAST:event_ButtonSendCmdActionPerformed


    private javax.swing.JButton ButtonSendCmd;
    private javax.swing.JFormattedTextField TextFieldSlaveAddress;
    private javax.swing.JLabel jLabel4;
    
}
