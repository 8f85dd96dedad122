/*
 * Shows an internal window where the user edits the serial line settings (speed, data bits,
 * parity, stop bits and port) stored for either the X5000 or the X4000 probe. A constructor loads
 * the stored values for the chosen probe through Preferences, turns them into a combo and radio
 * button selection, and fills the port list from the serial ports the jSerialComm library finds.
 * OK writes the widget state back through Preferences, reloads it and, when a label was given,
 * puts the resulting configuration text on it. Cancel only reloads the stored values. The field
 * selecetedProbe, set once at construction, picks the key set that every later step uses.
 */
package com.ns.tools;

import com.fazecast.jSerialComm.SerialPort;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Each public field is written only by the constructors; after that the handlers read the widgets
 * rather than these fields, so changing a field from outside does not change what OK saves.
 */
public class SerialConfig extends javax.swing.JInternalFrame {
    /**
     * Grouping makes the two data length buttons exclusive, so exactly one of them is selected
     * once a constructor has picked one.
     */
    public ButtonGroup BoutonGroupeLen = new ButtonGroup();
    /**
     * The three parity buttons are exclusive; OK tests Even first, then Odd, and treats anything
     * else as none.
     */
    public ButtonGroup BoutonGroupeParity =new ButtonGroup();
    /**
     * The two stop bit buttons are exclusive; OK saves "2" only when RadioButtonStop2 is selected.
     */
    public ButtonGroup BoutonGroupeStop =new ButtonGroup();
    /**
     * Raw speed text read from Preferences at construction, matched against the six combo entries.
     */
    public String SerialSpeed;
    /**
     * Raw data length text; only "7" (any case) selects the 7 bit button.
     */
    public String SerialLen;
    /**
     * Raw parity text; "O" and "E" are recognised without regard to case, and anything else shows
     * as none.
     */
    public String SerialParity;
    /**
     * Raw stop bit text; only "2" selects two stop bits.
     */
    public String SerialStop;
    /**
     * Stored port name, passed to list so that the matching system port is preselected.
     */
    public String SerialCom;
    /**
     * Label to refresh after OK. It is set only by the two argument constructor and stays null
     * otherwise.
     */
    public JLabel outputTextSerial;
    /**
     * True only when outputTextSerial was supplied; OK checks it before touching the label.
     */
    public boolean UpdateString;
    /**
     * Probe code compared with selecetedProbe; any other value, not only SONDE_X4000, takes the
     * X4000 branches.
     */
    public static final int SONDE_X5000=5000;
    public static final int SONDE_X4000=4000;
    /**
     * Probe code fixed at construction; it decides which Preferences keys are read and written by
     * both constructors and both buttons.
     */
    private int selecetedProbe;
    
    /**
     * Builds the window without a label to update. It reads the probe's stored values and maps
     * them to widgets: for the speed, an exact case-insensitive match picks index 0 to 5, and any
     * other text falls back to index 4, so a stored "57600" shows as "19200". Every value read
     * from Preferences must be non-null, since equalsIgnoreCase is called on each one.
     */
    public SerialConfig(int probe) {
        // The widgets must exist before they are added to the groups and selected below.
        initComponents();
        selecetedProbe=probe;
        // No label is held, so OK only saves and reloads.
        UpdateString=false;
        // configuration de la famille de boutons
        BoutonGroupeLen.add(RadioButton7Bit);
        BoutonGroupeLen.add(RadioButton8Bit);
        BoutonGroupeParity.add(RadioButtonParityNone);
        BoutonGroupeParity.add(RadioButtonParityOdd);
        BoutonGroupeParity.add(RadioButtonParityEven);
        BoutonGroupeStop.add(RadioButtonStop1);
        BoutonGroupeStop.add(RadioButtonStop2);
        // Lecture et sélection préférences avec la bonne combobox et bon radio button
        // dans en fonction de la sonde sélectionénée
        if (selecetedProbe==SONDE_X5000)
        {
            this.setTitle("X5000 serial port setting");
             // lecture préférence associées à la sonde
             Preferences.readPreferencesAssociationX5000();
             // The five getters are called after readPreferencesAssociationX5000, so they see the
             // freshly loaded X5000 values.
             SerialSpeed=Preferences.getX5000Speed();
             SerialLen=Preferences.getX5000BitLen();
             SerialParity=Preferences.getX5000Parity();
             SerialStop=Preferences.getX5000Stop();
             SerialCom=Preferences.getX5000SerialCom();
        }
        else
        {
            this.setTitle("X4000 serial port setting");
            // lecture préférence associées à la sonde
             Preferences.readPreferencesAssociationX4000();
             // Same reading as the X5000 branch, but with the X4000 getters after the X4000
             // reload.
             SerialSpeed=Preferences.getX4000Speed();
             SerialLen=Preferences.getX4000BitLen();
             SerialParity=Preferences.getX4000Parity();
             SerialStop=Preferences.getX4000Stop();
             SerialCom=Preferences.getX4000SerialCom();
        }
        // Positionner les combo and radisbuttons en fonction des préferences mémorisées
       
        if (SerialSpeed.equalsIgnoreCase("1200"))
            SpeedSelector.setSelectedIndex(0);
        else 
            if (SerialSpeed.equalsIgnoreCase("2400"))
                SpeedSelector.setSelectedIndex(1);
            else
                if (SerialSpeed.equalsIgnoreCase("4800"))
                    SpeedSelector.setSelectedIndex(2);
                else
                    if (SerialSpeed.equalsIgnoreCase("9600"))
                        SpeedSelector.setSelectedIndex(3);
                    else
                        if (SerialSpeed.equalsIgnoreCase("19200"))
                            SpeedSelector.setSelectedIndex(4);
                        else
                            if (SerialSpeed.equalsIgnoreCase("38400"))
                                SpeedSelector.setSelectedIndex(5);
                            else
                                SpeedSelector.setSelectedIndex(4);
       
       
        // Any value other than "7", including "8" or text that is not recognised, selects 8 bits.
        if (SerialLen.equalsIgnoreCase("7"))
            this.RadioButton7Bit.setSelected(true);
        else
            this.RadioButton8Bit.setSelected(true);
        
       // "N" and any unrecognised text both fall through to parity none.
       if (SerialParity.equalsIgnoreCase("O"))
           this.RadioButtonParityOdd.setSelected(true);
       else
           if (SerialParity.equalsIgnoreCase("E"))
               this.RadioButtonParityEven.setSelected(true);
           else
               this.RadioButtonParityNone.setSelected(true);
       
       // "1" and anything else except "2" select one stop bit.
       if (SerialStop.equalsIgnoreCase("2"))
           this.RadioButtonStop2.setSelected(true);
       else
           this.RadioButtonStop1.setSelected(true);
       
       // Fills the port list last, after the stored port name has been read into SerialCom.
       list(SerialCom);
       
    }

    
    
    /**
     * Same as the single-argument constructor, but it also keeps LabelToUpdate so that OK can
     * write the new configuration text into it.
     */
    public SerialConfig(JLabel LabelToUpdate,int probe) {
        initComponents();
         // Called before the caller adds the frame to a desktop.
         this.moveToFront();
        selecetedProbe=probe;
        // mémorisation référence du JLabel pour les sondes X5000 et X4000
        outputTextSerial=LabelToUpdate;
        // Enables the label refresh in ButtonOkActionPerformed; the label must be non-null,
        // because setText is called on it.
        UpdateString=true;
        // configuration de la famille de boutons
        BoutonGroupeLen.add(RadioButton7Bit);
        BoutonGroupeLen.add(RadioButton8Bit);
        BoutonGroupeParity.add(RadioButtonParityNone);
        BoutonGroupeParity.add(RadioButtonParityOdd);
        BoutonGroupeParity.add(RadioButtonParityEven);
        BoutonGroupeStop.add(RadioButtonStop1);
        BoutonGroupeStop.add(RadioButtonStop2);
        
        // Lecture et sélection préférences avec la bonne combobox et bon radio button
        // dans en fonction de la sonde sélectionénée
        if (selecetedProbe==SONDE_X5000)
        {
                    // The title replaces the default "Serial configuration" set in initComponents.
                    this.setTitle("X5000 serial port setting");
                     // lecture préférence associées à la sonde
                     Preferences.readPreferencesAssociationX5000();
                     // Values are taken after the reload so they match what the X5000 keys now
                     // hold.
                     SerialSpeed=Preferences.getX5000Speed();
                     SerialLen=Preferences.getX5000BitLen();
                     SerialParity=Preferences.getX5000Parity();
                     SerialStop=Preferences.getX5000Stop();
                     SerialCom=Preferences.getX5000SerialCom();
        }
        else
        {
                    this.setTitle("X4000 serial port setting");
                    // lecture préférence associées à la sonde
                     Preferences.readPreferencesAssociationX4000();
                     // Values are taken after the reload so they match what the X4000 keys now
                     // hold.
                     SerialSpeed=Preferences.getX4000Speed();
                     SerialLen=Preferences.getX4000BitLen();
                     SerialParity=Preferences.getX4000Parity();
                     SerialStop=Preferences.getX4000Stop();
                     SerialCom=Preferences.getX4000SerialCom();
        }
  
        // Positionner les combo and radisbuttons en fonction des préferences mémorisées                         
        if (SerialSpeed.equalsIgnoreCase("1200"))
            SpeedSelector.setSelectedIndex(0);
        else 
            if (SerialSpeed.equalsIgnoreCase("2400"))
                SpeedSelector.setSelectedIndex(1);
            else
                if (SerialSpeed.equalsIgnoreCase("4800"))
                    SpeedSelector.setSelectedIndex(2);
                else
                    if (SerialSpeed.equalsIgnoreCase("9600"))
                        SpeedSelector.setSelectedIndex(3);
                    else
                        if (SerialSpeed.equalsIgnoreCase("19200"))
                            SpeedSelector.setSelectedIndex(4);
                        else
                            if (SerialSpeed.equalsIgnoreCase("38400"))
                                SpeedSelector.setSelectedIndex(5);
                            else
                                SpeedSelector.setSelectedIndex(4);
       
       
        // The data length, parity and stop bit mapping below is the same as in the first
        // constructor.
        if (SerialLen.equalsIgnoreCase("7"))
            this.RadioButton7Bit.setSelected(true);
        else
            this.RadioButton8Bit.setSelected(true);
        
       if (SerialParity.equalsIgnoreCase("O"))
           this.RadioButtonParityOdd.setSelected(true);
       else
           if (SerialParity.equalsIgnoreCase("E"))
               this.RadioButtonParityEven.setSelected(true);
           else
               this.RadioButtonParityNone.setSelected(true);
       
       if (SerialStop.equalsIgnoreCase("2"))
           this.RadioButtonStop2.setSelected(true);
       else
           this.RadioButtonStop1.setSelected(true);
       
       
         // Preselects the stored port if a port with that name is still present; otherwise the
         // first port found is selected.
         list(SerialCom);

       
    }
    
    
    
    
    /**
     * Creates all the widgets, gives each one its text and listener, and arranges them with a
     * GroupLayout. The radio buttons are not grouped here; each constructor groups them after this
     * call.
     */
    private void initComponents() {

        SpeedSelector = new javax.swing.JComboBox<>();
        RadioButton7Bit = new javax.swing.JRadioButton();
        RadioButton8Bit = new javax.swing.JRadioButton();
        RadioButtonParityNone = new javax.swing.JRadioButton();
        RadioButtonParityOdd = new javax.swing.JRadioButton();
        RadioButtonParityEven = new javax.swing.JRadioButton();
        RadioButtonStop1 = new javax.swing.JRadioButton();
        RadioButtonStop2 = new javax.swing.JRadioButton();
        ButtonOk = new javax.swing.JButton();
        ButtonCancel = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        ComSelector = new javax.swing.JComboBox<>();

        // The close box disposes the frame without going through ButtonCancelActionPerformed, so
        // no reload happens on that path.
        setClosable(true);
        // Default title; both constructors replace it with a probe-specific one.
        setTitle("Serial configuration");

        // The order of these six entries must match the index mapping in the constructors (index 3
        // is "9600", index 5 is "38400"). OK saves the selected entry's text unchanged as the
        // speed value.
        SpeedSelector.setModel(new DefaultComboBoxModel<>(new String[] { "1200", "2400", "4800", "9600", "19200", "38400" }));
        // Temporary default; each constructor selects the index that matches the stored speed.
        SpeedSelector.setSelectedIndex(4);
        // The listener calls SpeedSelectorActionPerformed, which has no body, so a new speed is
        // only taken up when OK is pressed.
        SpeedSelector.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SpeedSelectorActionPerformed(evt);
            }
        });

        // The action command strings set on the buttons are not read anywhere in this class;
        // selection is checked with isSelected.
        RadioButton7Bit.setText("7 BIT");
        RadioButton7Bit.setActionCommand("RadioButton7Bit");
        RadioButton7Bit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButton7BitActionPerformed(evt);
            }
        });

        RadioButton8Bit.setText("8 BIT");
        RadioButton8Bit.setActionCommand("RadioButton8Bit");

        RadioButtonParityNone.setText("Parity none");
        RadioButtonParityNone.setActionCommand("RadioButtonParityNone");

        RadioButtonParityOdd.setText("Parity odd");
        RadioButtonParityOdd.setActionCommand("RadioButtonParityOdd");

        // This text is only shown on the button; OK identifies even parity by
        // RadioButtonParityEven.isSelected(), not by the label.
        RadioButtonParityEven.setText("Prity even");
        RadioButtonParityEven.setActionCommand("RadioButtonParityEven");

        RadioButtonStop1.setText("1 stop");
        RadioButtonStop1.setActionCommand("RadioButton1Stop");

        RadioButtonStop2.setText("2 stop");
        RadioButtonStop2.setActionCommand("RadioButton2Stop");

        // OK is the only path that writes preferences.
        ButtonOk.setText("OK");
        ButtonOk.setActionCommand("ButtonOk");
        ButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonOkActionPerformed(evt);
            }
        });

        // Cancel reloads the stored values and closes without writing anything.
        ButtonCancel.setText("Cancel");
        ButtonCancel.setActionCommand("ButtonCancel");
        ButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonCancelActionPerformed(evt);
            }
        });

        jLabel1.setText("Communication port");

        jLabel2.setText("Serial speed");

        // Horizontal layout: the OK and Cancel row, a column of labels and data length buttons,
        // then the port combo, parity and stop columns and the speed combo.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addGap(55, 55, 55)
                    .addComponent(ButtonOk, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, 66, Short.MAX_VALUE)
                    .addComponent(ButtonCancel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addGap(82, 82, 82))
                .addGroup(layout.createSequentialGroup()
                    .addGap(45, 45, 45)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(RadioButton7Bit)
                                .addComponent(RadioButton8Bit))
                            .addGap(18, 18, 18))
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(jLabel1)
                                .addComponent(jLabel2))
                            .addGap(36, 36, 36)))
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(ComSelector, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(RadioButtonParityNone)
                                    .addComponent(RadioButtonParityEven)
                                    .addComponent(RadioButtonParityOdd))
                                .addGap(48, 48, 48)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(RadioButtonStop2)
                                    .addComponent(RadioButtonStop1)))
                            .addComponent(SpeedSelector, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical layout: port row, speed row, the radio button block, then the buttons. Each
        // row's label and combo line up on their text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(22, 22, 22)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addComponent(ComSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(SpeedSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(40, 40, 40)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(RadioButtonStop1)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(RadioButtonStop2))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(RadioButtonParityNone)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(RadioButtonParityOdd))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(RadioButton7Bit)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(RadioButton8Bit)))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(RadioButtonParityEven)))
                    .addPreferredGap(ComponentPlacement.RELATED, 29, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(ButtonOk)
                        .addComponent(ButtonCancel))
                    .addContainerGap())
        );

        // Sizes the frame to the preferred sizes from the layout above.
        pack();
    }

    /**
     * No action; the data length is read only when OK is pressed.
     */
    private void RadioButton7BitActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Discards nothing explicitly. It reloads the stored association for this window's probe and
     * then closes, leaving the stored values unchanged.
     */
    private void ButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Relire les préférences de la sonde de cette fenêtre
         if (selecetedProbe==SONDE_X5000)
             Preferences.readPreferencesAssociationX5000();
         else
             Preferences.readPreferencesAssociationX4000();
        // Releases the frame's resources; the instance should not be shown again afterwards.
        this.dispose();
    }

    /**
     * Writes four settings and the port for the selected probe, each as key, value and
     * description. The probe's association is reloaded after the writes, so getX5000SerialConfig
     * or getX4000SerialConfig builds the label text from the new values. For example, choosing 7
     * bits, Odd parity, 2 stop bits and "9600" on X5000 writes "7", "O", "2" and "9600".
     */
    private void ButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
         // Only SONDE_X5000 uses the X5000 keys; every other probe code writes the X4000 keys.
         if (selecetedProbe==SONDE_X5000)
         {
                 // mémorisation préférences
                 if (RadioButton7Bit.isSelected()==true)
                 Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_BIT_LEN,"7","Data size : 7 bits");
                 else
                 Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_BIT_LEN,"8","Data size : 8 bits");

                 // Even is tested before Odd; the button group allows only one of them, and when
                 // neither is selected "N" is saved.
                 if (RadioButtonParityEven.isSelected()==true)
                 Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_PARITY,"E","Data parity : Even");
                 else
                     if (RadioButtonParityOdd.isSelected()==true)
                     Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_PARITY,"O","Data parity : Odd");
                     else
                     Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_PARITY,"N","Data parity : none");

                 // When Stop1 is selected, or no stop button is, "1" is saved.
                 if (RadioButtonStop2.isSelected()==true)
                 Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_BIT_STOP,"2","Data stop bit : 2 bits");
                 else
                 Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_BIT_STOP,"1","Data stop bit : 1 bit");


                 // Saves the visible text of the speed entry, for example "19200", not its index.
                 Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_SPEED, SpeedSelector.getSelectedItem().toString(), "Serial communication speed");
                 // Saves the port's system name exactly as list added it.
                 Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_COM, ComSelector.getSelectedItem().toString(), "Serial communication");

                 // relire les préférences associées à la sonde pour actualisation labels
                 Preferences.readPreferencesAssociationX5000();
                 // Without a label (first constructor), the reload still runs, but nothing is
                 // displayed.
                 if (this.UpdateString==true)
                 outputTextSerial.setText(Preferences.getX5000SerialConfig());

        }
        else
        {
                 // mémorisation préférences
                 if (RadioButton7Bit.isSelected()==true)
                 Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_BIT_LEN,"7","Data size : 7 bits");
                 else
                 Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_BIT_LEN,"8","Data size : 8 bits");

                 // Same parity precedence as in the X5000 branch: Even, then Odd, otherwise "N".
                 if (RadioButtonParityEven.isSelected()==true)
                 Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_PARITY,"E","Data parity : Even");
                 else
                     if (RadioButtonParityOdd.isSelected()==true)
                     Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_PARITY,"O","Data parity : Odd");
                     else
                     Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_PARITY,"N","Data parity : none");

                 // "2" only for Stop2; otherwise "1".
                 if (RadioButtonStop2.isSelected()==true)
                 Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_BIT_STOP,"2","Data stop bit : 2 bits");
                 else
                 Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_BIT_STOP,"1","Data stop bit : 1 bit");


                 // Speed and port text are saved as in the X5000 branch, under the X4000 keys.
                 Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_SPEED, SpeedSelector.getSelectedItem().toString(), "Serial communication speed");
                 Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_COM, ComSelector.getSelectedItem().toString(), "Serial communication");

                  // relire les préférences associées à la sonde pour actualisation labels
                 Preferences.readPreferencesAssociationX4000();
                 // The label is refreshed only when the two argument constructor supplied one.
                 if (this.UpdateString==true)
                     outputTextSerial.setText(Preferences.getX4000SerialConfig());
        }
        // Both probe branches close the window once saving is done.
        this.dispose();
    }

    /**
     * No action; the selected speed is read only in ButtonOkActionPerformed.
     */
    private void SpeedSelectorActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private javax.swing.JButton ButtonCancel;
    private javax.swing.JButton ButtonOk;
    /**
     * Filled only by list; its entries are the system port names found when list was last called.
     */
    private javax.swing.JComboBox<String> ComSelector;
    private javax.swing.JRadioButton RadioButton7Bit;
    private javax.swing.JRadioButton RadioButton8Bit;
    private javax.swing.JRadioButton RadioButtonParityEven;
    private javax.swing.JRadioButton RadioButtonParityNone;
    private javax.swing.JRadioButton RadioButtonParityOdd;
    private javax.swing.JRadioButton RadioButtonStop1;
    private javax.swing.JRadioButton RadioButtonStop2;
    /**
     * Holds the six fixed speed strings set in initComponents.
     */
    private javax.swing.JComboBox<String> SpeedSelector;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;

    // mettre à jour la liste des com ports
    public void list(String comPortSelected) {

		// Asks jSerialComm for the serial ports present at this moment; the result can change
		// between calls.
		SerialPort[] commPorts = SerialPort.getCommPorts();
		// Stays 0 when no port matches, so the first port found is then selected.
		int indexSelectComPort=0;
                // Counts the ports added; it equals the combo's item count after the loop.
                int indexCount=0;
                // Clears the list first, so that calling list again does not leave duplicate
                // entries.
                ComSelector.removeAllItems();
		// The ports are added in the order jSerialComm returns them.
		for (SerialPort port : commPorts) {
                       
			// The system name (for example "COM3") is both what the user sees and what OK saves.
			ComSelector.addItem(port.getSystemPortName());
                        // The match ignores case, so a stored "com3" selects "COM3". If several
                        // names match, the last one wins. comPortSelected must be non-null.
                        if (comPortSelected.equalsIgnoreCase(port.getSystemPortName())==true)
				indexSelectComPort=indexCount;
		
                        // Increments after the comparison, so the saved index is this port's
                        // position: with ports COM1 and COM3 and a stored "COM3", the index is 1.
                        indexCount++;
		}
                // With no port found the list stays empty and nothing is selected.
                if (indexCount > 0)
                    ComSelector.setSelectedIndex(indexSelectComPort);
	}

	

}
