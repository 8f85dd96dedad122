/*
 * Builds a 16-bit mask from LED and mode controls and sends it as one factory LED command over a
 * serial line, to one slave address or to broadcast address 0. The Send handler opens the port
 * from Preferences, resolves the address, ORs one bit per selected control, writes the frame from
 * a shared static buffer, then either reports a broadcast or reads and CRC-checks one reply. The
 * Broadcast and Localization handlers switch each other and the address field on and off, so the
 * UI does not leave both checked. The port is opened and disconnected within each press.
 */
package com.ns.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 *  E5000 LEDs test
 */
public class FrameLeds extends JInternalFrame
{

  /**
   * Static, so all FrameLeds windows share this port reference and the buffers and address below;
   * the port is set only during a send.
   */
  static Serial SerialCom;
	static byte bufferModbusTx[] = new byte[50];
  static int sizeBufferTx = 0;
	static byte bufferModbusRx[] = new byte[256];
  static int sizeBufferRx = 0;
  /**
   * Last resolved target address; the Send handler treats 0 as broadcast and then skips reading a
   * reply.
   */
  static byte slaveAddress;
    
  /**
   * Constructor
   */
  public FrameLeds() 
  {
     initComponents();
     // Starts in broadcast mode with the address field disabled; its text "1" stays but is not
     // read while Broadcast is checked.
     CheckBoxBroadcast.setSelected(true);
     TextFieldAddress.setText("1");
     TextFieldAddress.setEnabled(false);
  }

    /**
     * Creates the controls, sets their labels and listeners, and lays them out with the address
     * and mode controls on top, the LED radio buttons in left and right columns, and Send at the
     * bottom.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {

        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        buttonGroup3 = new ButtonGroup();
        ButtonBlue = new JRadioButton();
        ButtonOrange = new JRadioButton();
        ButtonGreenLeft = new JRadioButton();
        ButtonRedLeft = new JRadioButton();
        ButtonGreenRight = new JRadioButton();
        ButtonRedRight = new JRadioButton();
        ButtonSend = new JButton();
        CheckBoxRemote = new JCheckBox();
        CheckBoxBroadcast = new JCheckBox();
        TextFieldAddress = new JFormattedTextField();
        jLabel2 = new JLabel();
        CheckLocalization = new JCheckBox();

        setClosable(true);
        setTitle("E5000 LEDs test");

        ButtonBlue.setText("Blue");

        ButtonOrange.setText("Orange");
        ButtonOrange.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonOrangeActionPerformed(evt);
            }
        });

        ButtonGreenLeft.setText("Green left");

        ButtonRedLeft.setText("Red leftt");

        ButtonGreenRight.setText("Green right");

        ButtonRedRight.setText("Red right");

        ButtonSend.setText("Send");
        // The listener forwards to the Send handler, so the port work, sleeps included, runs on
        // the event dispatch thread.
        ButtonSend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonSendActionPerformed(evt);
            }
        });

        CheckBoxRemote.setText("Remote");

        CheckBoxBroadcast.setText("Broadcast");
        CheckBoxBroadcast.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckBoxBroadcastActionPerformed(evt);
            }
        });

        // The field commits only whole numbers; whether the text is a usable address is decided at
        // send time by parseSlaveAddress, whose NumberFormatException aborts the send.
        TextFieldAddress.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TextFieldAddress.setHorizontalAlignment(JTextField.CENTER);
        TextFieldAddress.setText("1");
        TextFieldAddress.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TextFieldAddressActionPerformed(evt);
            }
        });

        jLabel2.setText("Address");

        CheckLocalization.setText("Localization");
        CheckLocalization.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CheckLocalizationActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(CheckBoxRemote)
                .addGap(99, 99, 99)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(ButtonBlue)
                    .addComponent(ButtonOrange))
                .addContainerGap(-1, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addGap(38, 38, 38)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(CheckBoxBroadcast)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(ButtonGreenLeft)
                        .addComponent(ButtonRedLeft)))
                .addGap(53, 53, 53)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(ButtonSend, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                        .addGap(1, 1, 1)
                        .addComponent(TextFieldAddress, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(CheckLocalization)
                            .addComponent(ButtonRedRight)
                            .addComponent(ButtonGreenRight))))
                .addGap(0, 36, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(TextFieldAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(CheckBoxBroadcast)
                    .addComponent(CheckLocalization))
                .addGap(41, 41, 41)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ButtonBlue)
                    .addComponent(CheckBoxRemote))
                .addGap(18, 18, 18)
                .addComponent(ButtonOrange)
                .addGap(51, 51, 51)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ButtonGreenLeft)
                    .addComponent(ButtonGreenRight))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ButtonRedLeft)
                    .addComponent(ButtonRedRight))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addComponent(ButtonSend)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Empty: the Orange button's selection matters only when Send builds the mask.
     */
    private void ButtonOrangeActionPerformed(ActionEvent evt) {
    }

    private void ButtonSendActionPerformed(ActionEvent evt) {
       // Starts at zero, and each selected control ORs in its own bit, so unselected controls
       // leave their bits clear; no control sets bit 3 (0x0008).
       short LedAction = 0x0000 ;

        // A new Serial per press; connect takes port name, speed, bit length, parity and stop bits
        // from the loaded preferences.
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
        	// Disconnect runs on the failed connection too, then the reference is dropped and the
        	// handler returns without sending.
        	SerialCom.disconnect();
        	SerialCom = null;
        	System.gc();
        	return;
        }
        try 
        {
           // One-second pause between opening the port and writing; an interrupt ends it early and
           // the send proceeds.
           Thread.sleep(1000); 
        } 
        catch (InterruptedException e) {}            
        
        // broadcast
        if(CheckBoxBroadcast.isSelected())
        {
            // Broadcast takes precedence over any address text, including the "1" left in the
            // disabled field.
            slaveAddress = 0;            
        }
        // get address value
        else if(TextFieldAddress.getText().length() == 0)
        { // no value entered
             // Empty text becomes "0", which also lands on the broadcast branch after the write.
             TextFieldAddress.setText("0");
            slaveAddress = 0;
        }else{
            // Text that is no slave address releases the port and sends nothing.
            try
            {
                slaveAddress = ModbusFrame.parseSlaveAddress(TextFieldAddress.getText());
            }
            catch(NumberFormatException e)
            {
                JOptionPane.showConfirmDialog(null, "Invalid slave address", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
                SerialCom.disconnect();
                SerialCom = null;
                return;
            }
        }
        //
        // LEDs action
        //
        if(CheckBoxRemote.isSelected())
        { // remote action bit 0
            // Example: selecting Remote, Blue and Green left gives 0x0001 | 0x0002 | 0x0010 =
            // 0x0013.
            LedAction |= 0x0001 ;
        }
        // blue
        if(ButtonBlue.isSelected())
        { // bit 1
            LedAction |= 0x0002 ;
        }
        // orange
        if(ButtonOrange.isSelected())
        { // bit 2
            LedAction |= 0x0004 ;
        }
        // LEDs action
        if(ButtonGreenLeft.isSelected())
        { // bit 4
            LedAction |= 0x0010 ;
        }
        if(ButtonRedLeft.isSelected())
        { // bit 5
            LedAction |= 0x0020 ;
        }
        if(ButtonGreenRight.isSelected())
        { // remote action bit 6
            LedAction |= 0x0040 ;
        }
        if(ButtonRedRight.isSelected())
        { // remote action bit 7
            LedAction |= 0x0080 ;
        }
        if(CheckLocalization.isSelected())
        { // localization bit 15
           // Localization sets bit 0 whatever the Remote box shows, plus bit 15; with nothing else
           // selected the mask is 0x8001.
           LedAction |= 0x0001 ;
           // The compound assignment narrows back to short implicitly, so with bit 15 set the
           // value is negative: 0x8001 is held as -32767.
           LedAction |= 0x8000 ;
        }
        // Factory LED command carrying the mask. The return value is the number of valid bytes in
        // bufferModbusTx.
        sizeBufferTx = ModbusFrame.createFactgoryCommand(bufferModbusTx, slaveAddress, ModbusFrame.CMD_FACT_LED, LedAction);
        // send command
        SerialCom.write(bufferModbusTx, sizeBufferTx);
        // 500 ms pause after writing, taken before deciding whether to read a reply.
        try 
        { 
            Thread.sleep(500); 
        } 
        catch (InterruptedException e) 
        {
        
        }
        // Address 0, from Broadcast or typed by hand, is the broadcast address: no slave replies.
        if(slaveAddress == (byte)0)
        {  // broadcast command , no frame response
            JOptionPane.showConfirmDialog(null, "Address command sent.\r\nAs it is broadcast command, no response is received.\r\nPlease check that everething is OK", "Info", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
        } 
        else
        { 
            // A positive count means bytes arrived and leads to the CRC check; zero or less is
            // reported as a communication error.
            sizeBufferRx = SerialCom.read(bufferModbusRx);
            if(sizeBufferRx > 0)
            {  // correctly received , check CRC
                // Success depends only on the CRC over sizeBufferRx bytes; the reply's data bytes
                // are not compared with the command.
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
        // Common exit for the broadcast and reply paths: the port is released and the shared
        // reference cleared; gc is only a request.
        SerialCom.disconnect();
        SerialCom = null;
        System.gc();        
    }

    /**
     * Checking Broadcast disables both the address field and Localization; unchecking enables them
     * again.
     */
    private void CheckBoxBroadcastActionPerformed(ActionEvent evt) {
        if(CheckBoxBroadcast.isSelected())
        {
            TextFieldAddress.setEnabled(false);
            CheckLocalization.setEnabled(false);
        }
        else
        {
          TextFieldAddress.setEnabled(true);
          CheckLocalization.setEnabled(true);
        }
    }

    /**
     * Empty: pressing Enter in the address field does nothing; the text is read only by Send.
     */
    private void TextFieldAddressActionPerformed(ActionEvent evt) {
    }

    /**
     * Checking Localization forces a unicast send: Broadcast is unchecked and locked, Remote is
     * checked, and the address field is enabled so a single slave can be named.
     */
    private void CheckLocalizationActionPerformed(ActionEvent evt) {
        if(CheckLocalization.isSelected())
        {
          TextFieldAddress.setEnabled(true);
          CheckBoxBroadcast.setEnabled(false);
          CheckBoxBroadcast.setSelected(false);
          CheckBoxRemote.setSelected(true);
        }
        else
        {
            // Broadcast is still unchecked, so the address field stays enabled for the unicast send.
            TextFieldAddress.setEnabled(true);
            CheckBoxBroadcast.setEnabled(true);
        }
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.JRadioButton ButtonBlue;
    private javax.swing.JRadioButton ButtonGreenLeft;
    private javax.swing.JRadioButton ButtonGreenRight;
    private javax.swing.JRadioButton ButtonOrange;
    private javax.swing.JRadioButton ButtonRedLeft;
    private javax.swing.JRadioButton ButtonRedRight;
    private javax.swing.JButton ButtonSend;
    private javax.swing.JCheckBox CheckBoxBroadcast;
    private javax.swing.JCheckBox CheckBoxRemote;
    private javax.swing.JCheckBox CheckLocalization;
    private javax.swing.JFormattedTextField TextFieldAddress;
    private javax.swing.JLabel jLabel2;
}
