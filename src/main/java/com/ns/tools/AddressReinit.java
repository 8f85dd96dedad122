/*
 * Loads the stored X5000 serial settings, opens that port and broadcasts one factory command to
 * reinitialise device addresses. It then tells the user that no reply is expected and closes the
 * port. All state lives in static fields, so calls must not overlap.
 */
package com.ns.tools;

import javax.swing.JOptionPane;

public class AddressReinit {
    static Serial SerialCom;
    static byte[] bufferModbusTx = new byte[50];
    static int sizeBufferTx;
    static byte[] bufferModbusRx = new byte[256];
    static int sizeBufferRx;
    static byte slaveAddress;
    
    public static void SetToOne () {
        SerialCom = new Serial ();           
        // Preferences must be read first, because connect takes its port, speed, bit length,
        // parity and stop values from them.
        Preferences.readPreferencesAssociationX5000 ();
        try {
            SerialCom.connect(Preferences.getX5000SerialCom(), Preferences.getX5000Speed(), Preferences.getX5000BitLen(), Preferences.getX5000Parity(), Preferences.getX5000Stop());
        }
        catch (Exception e) {
            JOptionPane.showConfirmDialog(null, "Error while opening the port", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
            SerialCom.disconnect();
            SerialCom = null;
            System.gc();
            return;
        } 
        try {Thread.sleep(1000);} catch(InterruptedException ex) {}

        slaveAddress = 0x00; // broadcast address which is not answered by devices
        // factory command: set factory address
        sizeBufferTx = ModbusFrame.createFactgoryCommand(bufferModbusTx, slaveAddress, ModbusFrame.CMD_FACT_REINIT_ADDR);
        // Only the first sizeBufferTx bytes of the 50-byte buffer are sent, and the receive buffer
        // is never read.
        SerialCom.write(bufferModbusTx, sizeBufferTx);
        try {Thread.sleep(500);} catch(InterruptedException ex) {}

        JOptionPane.showConfirmDialog(null, "Address command sent.\r\nAs it is broadcast command, no response is received.\r\nPlease check that everething is OK", "Info", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);                
        // The port is closed and the field cleared, so each call opens a new connection.
        SerialCom.disconnect();
        SerialCom = null;
        System.gc();
    }
}
