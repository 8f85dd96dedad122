/*
 * Builds a Swing internal window from which the user picks one of five commands for a single probe
 * address or a range of addresses, then hands that command, with stored serial-port settings, to a
 * new SendNfcCmd. The constructors parse the addresses, store the serial settings and logger,
 * group the radio buttons and fill both combo boxes. The radio handlers enable the two combo boxes
 * only while "Sensor modules" is chosen. The Send button reads the selected radio button, and for
 * the module command also both combo indices, into a ModbusFrame command code and two parameters,
 * creates a SendNfcCmd, and logs a line if a logger was given.
 */
package com.ns.tools;

import java.awt.event.ActionEvent;

/**
 * Closable internal frame; a two-argument-style range constructor and a single-address constructor
 * differ only in the module list, the title and the multiModule flag.
 */
public class FrameNfcCmd extends javax.swing.JInternalFrame {

    /**
     * Module codes sent as the first parameter of the module command; index n of jBoxModule maps
     * to the constant with value n, so index 3 sends 3.
     */
    static final byte MODULE_SENSOR_MOX_1  = 0;
    static final byte MODULE_SENSOR_MOX_2  = 1;
    static final byte MODULE_SENSOR_MOX_3  = 2;
    static final byte MODULE_SENSOR_MOX_4  = 3;
    static final byte MODULE_SENSOR_MOX_5  = 4;
    static final byte MODULE_SENSOR_MOX_6  = 5;

    /**
     * Low byte of the parsed address, e.g. "200" gives -56 after the cast, while the short fields
     * keep 200.
     */
    private byte slaveAddress;
    /**
     * Last module code and module action chosen by a Send press, kept between presses and
     * overwritten by each module command.
     */
    private byte param1;
    private byte param2;
    private Serial SerialCom;
    /**
     * Port name and line settings are kept as the strings the caller gave and are passed on
     * unparsed to each SendNfcCmd.
     */
    private String serialCom;
    private String serialSpeed;
    private String serialDataLen;
    private String serialParity;
    private String serialStop;      	
    /**
     * Replaced by a new SendNfcCmd on every Send press; the previous one is no longer referenced
     * here.
     */
    private SendNfcCmd processNfcCmd;
    byte[] bufferModbusTx= new byte[50];
    int sizeBufferTx = 0;
	/**
	 * May be null; every log call in this class checks it first.
	 */
	LogFrame logger;
	/**
	 * True only from the range constructor; forwarded to SendNfcCmd and also decides which module
	 * list the window offers.
	 */
	boolean multiModule;
	/**
	 * Address used in log messages; both constructors set it to the first address, so a range log
	 * names only its first probe.
	 */
	short  currentSlaveSelected;
	short  lastSlaveSelected;
	short  firstSlaveSelected;
	
    
    /**
     * Builds the widgets only: no radio group, no combo items and no serial settings, so a Send
     * press here passes null port settings and sends a module index of -1 mapped to the first
     * module.
     */
    public FrameNfcCmd() {
        initComponents();
    }
    
    /**
     * Range mode: both addresses are parsed with Short.parseShort, so non-numeric text or a value
     * outside -32768..32767 throws NumberFormatException before the window is usable.
     */
    public FrameNfcCmd(String firstSlave ,  String lastSlave ,  String comPort,  String comSpeed,   String comDataLen,   String comParity,   String comStop, LogFrame log ) {
        initComponents();
        // Grouping makes the five radio buttons mutually exclusive, so exactly one branch of the
        // Send handler applies after the default selection below.
        buttonGroup1.add(RadioButtonUpdate);
        buttonGroup1.add(RadioButtonFactory);
        buttonGroup1.add(RadioButtonFactoryUpdate);
        buttonGroup1.add(RadioButtonReset);
        buttonGroup1.add(RadioButtonUpdateSensor);  
        
        // Only three module entries here, so the module command can send codes 0 to 2 in range
        // mode.
        jBoxModule.addItem("MOX Module Firmware 1");
        jBoxModule.addItem("MOX Module Firmware 2");
        jBoxModule.addItem("MOX Module Firmware 3");
        
        // Item order must match the index checks in ButtonSendActionPerformed.
        jBoxModuleAction.addItem("Prog & update");
        jBoxModuleAction.addItem("Update");
        jBoxModuleAction.addItem("Back to factory");
        jBoxModuleAction.addItem("Update factory");
        
        slaveAddress = (byte) Integer.parseInt(firstSlave) ;
        currentSlaveSelected = Short.parseShort(firstSlave);
        firstSlaveSelected = Short.parseShort(firstSlave);
        lastSlaveSelected  = Short.parseShort(lastSlave);
        multiModule = true;       
        this.setTitle("Sending command to probes from " + firstSlaveSelected +" to "+ lastSlaveSelected );
        serialCom= comPort;
        serialSpeed=    comSpeed;
        serialDataLen=  comDataLen; 
        serialParity=   comParity;
        serialStop=     comStop;    
        SerialCom = new Serial();  
        logger = log;
        // Update is the starting choice, and the combo boxes start disabled to agree with it,
        // because setSelected does not fire the radio's action listener.
        RadioButtonUpdate.setSelected(true);
        jBoxModule.setEnabled(false);
        jBoxModuleAction.setEnabled(false);
    }    
    
    /**
     * Single-probe mode: the first and last addresses are the same parsed value, so the range
     * passed to SendNfcCmd covers one probe.
     */
    public FrameNfcCmd(String slave,    String comPort,  String comSpeed,   String comDataLen,   String comParity,   String comStop, LogFrame log) {
        initComponents();
        buttonGroup1.add(RadioButtonUpdate);
        buttonGroup1.add(RadioButtonFactory);
        buttonGroup1.add(RadioButtonFactoryUpdate);
        buttonGroup1.add(RadioButtonReset);
        buttonGroup1.add(RadioButtonUpdateSensor);  
        
        // Six entries, one per MODULE_SENSOR_MOX constant, in the same order.
        jBoxModule.addItem("MOX TVOC, Odors, O3");
        jBoxModule.addItem("MOX TVOC, Odors, O3, NOx");
        jBoxModule.addItem("MOX TVOC, Odors, NOx");
        jBoxModule.addItem("MOX TVOC Well, O3");
        jBoxModule.addItem("MOX TVOC Well, O3 Well, NOx Well");
        jBoxModule.addItem("MOX Specific");
        
        jBoxModuleAction.addItem("Prog & update");
        jBoxModuleAction.addItem("Update");
        jBoxModuleAction.addItem("Back to factory");
        jBoxModuleAction.addItem("Update factory");
        
        // As in the range constructor, a non-numeric or out-of-range address throws here.
        slaveAddress = (byte) Integer.parseInt(slave) ;
        currentSlaveSelected = Short.parseShort(slave);
        firstSlaveSelected = currentSlaveSelected;
        lastSlaveSelected  = currentSlaveSelected;
        this.setTitle("Sending command to probe " + firstSlaveSelected );
        multiModule = false;        
        serialCom= comPort;
        serialSpeed=    comSpeed;
        serialDataLen=  comDataLen; 
        serialParity=   comParity;
        serialStop=     comStop;    
        SerialCom = new Serial();      
        logger = log;
        RadioButtonUpdate.setSelected(true);
        jBoxModule.setEnabled(false);
        jBoxModuleAction.setEnabled(false);
    }
    
    /**
     * Creates the widgets, wires each radio button, the Send button and the module box to its
     * handler, then lays them out; the constructors rely on every field being created here before
     * they add items or group buttons.
     */
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        RadioButtonUpdate = new javax.swing.JRadioButton();
        RadioButtonFactory = new javax.swing.JRadioButton();
        ButtonSend = new javax.swing.JButton();
        RadioButtonFactoryUpdate = new javax.swing.JRadioButton();
        RadioButtonReset = new javax.swing.JRadioButton();
        RadioButtonUpdateSensor = new javax.swing.JRadioButton();
        jBoxModule = new javax.swing.JComboBox<String>();
        jBoxModuleAction = new javax.swing.JComboBox<String>();
        LabelText = new javax.swing.JLabel();

        setClosable(true);
        RadioButtonUpdate.setText("Program MCU with updated firmware");
        RadioButtonUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButtonUpdateActionPerformed(evt);
            }
        });

        RadioButtonFactory.setText("Program MCU with factory firmware");
        RadioButtonFactory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButtonFactoryActionPerformed(evt);
            }
        });

        ButtonSend.setText("Send command");
        ButtonSend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ButtonSendActionPerformed(evt);
            }
        });

        RadioButtonFactoryUpdate.setText("Update factory firmware with current firmware");
        RadioButtonFactoryUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButtonFactoryUpdateActionPerformed(evt);
            }
        });

        RadioButtonReset.setText("Reset");
        RadioButtonReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButtonResetActionPerformed(evt);
            }
        });

        RadioButtonUpdateSensor.setText("Sensor modules");
        RadioButtonUpdateSensor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RadioButtonUpdateSensorActionPerformed(evt);
            }
        });

        // Module box selection changes do nothing at once; the index is read only when Send is
        // pressed.
        jBoxModule.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBoxModuleActionPerformed(evt);
            }
        });

        LabelText.setText(" ");

        // Horizontal layout: radio buttons in a left column, combo boxes and the Sensor modules
        // radio in a right column 36 pixels further, the label spanning the width, and Send placed
        // 219 pixels from the left at 120 pixels wide.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(RadioButtonUpdate)
                            .addComponent(RadioButtonFactory)
                            .addComponent(RadioButtonReset)
                            .addComponent(RadioButtonFactoryUpdate))
                        .addGap(36, 36, 36)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jBoxModuleAction, 0, 206, Short.MAX_VALUE)
                                .addGap(63, 63, 63))
                            .addComponent(jBoxModule, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(RadioButtonUpdateSensor, javax.swing.GroupLayout.PREFERRED_SIZE, 137, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 65, javax.swing.GroupLayout.PREFERRED_SIZE))))
                    .addComponent(LabelText, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(219, 219, 219)
                .addComponent(ButtonSend, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical layout pairs rows: Update with Sensor modules, Factory with the module box,
        // Factory update with the action box, then Reset, the label and Send.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(RadioButtonUpdate)
                    .addComponent(RadioButtonUpdateSensor))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(RadioButtonFactory)
                    .addComponent(jBoxModule, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(RadioButtonFactoryUpdate)
                    .addComponent(jBoxModuleAction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(RadioButtonReset)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(LabelText, javax.swing.GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(ButtonSend)
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes of the laid-out components.
        pack();
    }

    

    /**
     * Maps the selected radio button to one command; every branch builds a SendNfcCmd over the
     * same address range and serial settings, and only the last branch fills the two parameters
     * and sets the module flag.
     */
    private void ButtonSendActionPerformed(ActionEvent evt) 
    {
    	// Waits one second before reading the selection; an interrupt ends the wait early and is
    	// ignored.
    	try {Thread.sleep(1000);}  catch (InterruptedException e) {}  
    	if( RadioButtonUpdate.isSelected())
    	{
        	// The third argument is the command code. The two following shorts are parameters
        	// that only the module command fills. The boolean after them is true only for the
        	// module command.
        	processNfcCmd = new SendNfcCmd(firstSlaveSelected,lastSlaveSelected,ModbusFrame.CMD_RESTART_AND_UPDATE_FLASH,(short)0,(short)0,false,multiModule,serialCom,serialSpeed,serialDataLen,serialParity,serialStop,logger);	    	            
        	// The log text differs per branch, but each branch writes a blank line first to
        	// separate entries.
        	if(logger!= null) {logger.addLogLine(" ");logger.addLogLine("Probe "+ currentSlaveSelected +" : Update firmware from flash command sent");}
    	}
    	else if( RadioButtonFactory.isSelected() )
    	{
    		processNfcCmd = new SendNfcCmd(firstSlaveSelected,lastSlaveSelected,ModbusFrame.CMD_RESTART_AN_RESTORE_FACTORY,(short)0,(short)0,false,multiModule,serialCom,serialSpeed,serialDataLen,serialParity,serialStop,logger);	 
    		if(logger!= null) {logger.addLogLine(" ");logger.addLogLine("Probe "+ currentSlaveSelected +" : Restore factory firmware from flash command sent");}
    	}
    	else if( RadioButtonFactoryUpdate.isSelected() ) 
    	{
    		processNfcCmd = new SendNfcCmd(firstSlaveSelected,lastSlaveSelected,ModbusFrame.CMD_UPDATE_FACTORY_FIRMWARE,(short)0,(short)0,false,multiModule,serialCom,serialSpeed,serialDataLen,serialParity,serialStop,logger);	 
    		if(logger!= null) {logger.addLogLine(" ");logger.addLogLine("Probe "+ currentSlaveSelected +" : Update factory firmware whith current firmware command sent");}
    	}
    	else if( RadioButtonReset.isSelected() ) 
    	{
    		processNfcCmd = new SendNfcCmd(firstSlaveSelected,lastSlaveSelected,ModbusFrame.CMD_RESET_PROBE,(short)0,(short)0,false,multiModule,serialCom,serialSpeed,serialDataLen,serialParity,serialStop,logger);	 
    		if(logger!= null) {logger.addLogLine(" ");logger.addLogLine("Probe "+ currentSlaveSelected +" : Reset command sent");}
    	}
    	else 
    	{
    		// Index -1, possible only when the box has no items, falls to the first module code
    		// rather than failing.
    		if      (jBoxModule.getSelectedIndex() == 0)  param1 = MODULE_SENSOR_MOX_1;
    	    else if (jBoxModule.getSelectedIndex() == 1)  param1 = MODULE_SENSOR_MOX_2;
    	    else if (jBoxModule.getSelectedIndex() == 2)  param1 = MODULE_SENSOR_MOX_3;
    	    else if (jBoxModule.getSelectedIndex() == 3)  param1 = MODULE_SENSOR_MOX_4;
    	    else if (jBoxModule.getSelectedIndex() == 4)  param1 = MODULE_SENSOR_MOX_5;
    	    else if (jBoxModule.getSelectedIndex() == 5)  param1 = MODULE_SENSOR_MOX_6;
    	    else param1 = MODULE_SENSOR_MOX_1;
    	    
    	    // These action codes reuse the top-level command values for update, factory and
    	    // factory update, with program and update added for "Prog & update". An unmatched index
    	    // sends 0. The order must stay in step with the items added to jBoxModuleAction in
    	    // both constructors.
    	    if      (jBoxModuleAction.getSelectedIndex() == 0) param2 = ModbusFrame.CMD_PROGRAM_AND_UPDATE_FLASH;
    	    else if (jBoxModuleAction.getSelectedIndex() == 1) param2 = ModbusFrame.CMD_RESTART_AND_UPDATE_FLASH;
    	    else if (jBoxModuleAction.getSelectedIndex() == 2) param2 = ModbusFrame.CMD_RESTART_AN_RESTORE_FACTORY;
    	    else if (jBoxModuleAction.getSelectedIndex() == 3) param2 = ModbusFrame.CMD_UPDATE_FACTORY_FIRMWARE;	    	    
    	    else param2 = 0;
    	    
    		// param1 and param2 are bytes widened to short, so the factory update code stays -81
    		// rather than becoming 175.
    		processNfcCmd = new SendNfcCmd(firstSlaveSelected,lastSlaveSelected,ModbusFrame.CMD_PROG_SENSOR_FLASH,param1,param2,true,multiModule,serialCom,serialSpeed,serialDataLen,serialParity,serialStop,logger);	 
    		// Logged right after SendNfcCmd is constructed, so the line records that the command
    		// was handed over, not that a probe answered.
    		if(logger!= null) {logger.addLogLine(" ");logger.addLogLine("Probe "+ currentSlaveSelected +" : Module sensor command sent");}
    	}    	
    }

    /**
     * Each of the four non-module radio handlers disables both combo boxes, so their values cannot
     * be changed while a command that ignores them is chosen.
     */
    private void RadioButtonFactoryActionPerformed(ActionEvent evt) {
    	if( RadioButtonFactory.isSelected() ) 
    	{
    		jBoxModule.setEnabled(false);
    		jBoxModuleAction.setEnabled(false);
    	}
    }

    private void RadioButtonResetActionPerformed(ActionEvent evt) 
    {
    	if( RadioButtonReset.isSelected() ) 
    	{
    		jBoxModule.setEnabled(false);
    		jBoxModuleAction.setEnabled(false);
    	}
    }


    /**
     * The only handler that enables the combo boxes; the else branch keeps them disabled if this
     * button fires without being selected.
     */
    private void RadioButtonUpdateSensorActionPerformed(ActionEvent evt) 
    {
    	if( RadioButtonUpdateSensor.isSelected() ) 
    	{
    		jBoxModule.setEnabled(true);
    		jBoxModuleAction.setEnabled(true);
    	}
    	else
    	{
    		jBoxModule.setEnabled(false);
    		jBoxModuleAction.setEnabled(false);
    	}
    }

    /**
     * Left empty; the module index matters only at the Send press.
     */
    private void jBoxModuleActionPerformed(ActionEvent evt) {
    	
    }

    /**
     * Same rule as the other non-module handlers: choosing Update disables the module choices.
     */
    private void RadioButtonUpdateActionPerformed(ActionEvent evt)
    {
    	if( RadioButtonUpdate.isSelected() ) 
    	{
    		jBoxModule.setEnabled(false);
    		jBoxModuleAction.setEnabled(false);
    	}    	
    }

    private void RadioButtonFactoryUpdateActionPerformed(ActionEvent evt) 
    {
    	if( RadioButtonFactoryUpdate.isSelected() ) 
    	{
    		jBoxModule.setEnabled(false);
    		jBoxModuleAction.setEnabled(false);
    	}
    }
   /**
    * Widget fields created in initComponents; the button group gets its members in the
    * parameterised constructors.
    */
   private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton ButtonSend;
    private javax.swing.JLabel LabelText;
    private javax.swing.JRadioButton RadioButtonFactory;
    private javax.swing.JRadioButton RadioButtonFactoryUpdate;
    private javax.swing.JRadioButton RadioButtonReset;
    private javax.swing.JRadioButton RadioButtonUpdate;
    private javax.swing.JRadioButton RadioButtonUpdateSensor;
    private javax.swing.JComboBox<String> jBoxModule;
    private javax.swing.JComboBox<String> jBoxModuleAction;
}
