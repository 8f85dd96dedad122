/*
 * Shows an internal frame where the user picks a log directory, opens a serial configuration
 * window, sets a slave range and an interrogation rate, and then starts logging for one of two
 * probe types through an X5000Query or X4000Query object. The probe type is fixed at construction.
 * The probe constructors load the matching serial settings and the log path from Preferences
 * before anything else reads them. Start reads the text fields, orders the bounds, stops and joins
 * any query still held for that probe, and creates a new one. Close stops the current query and
 * disposes of the frame. The four-argument constructor creates a query at once, without the
 * ordering step.
 */
package com.ns.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.DecimalFormat;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * The frame's state is the probe type, the last parsed slave bounds, the log path and one query
 * reference per probe. Every Swing component is built in initComponents, so each constructor calls
 * it before touching any field of the form.
 */
public class FrameLogger extends JInternalFrame {

    
	/**
	 * This program permits to log the X5000 and X4000 data to a file
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Either SONDE_X5000 or SONDE_X4000 once a probe constructor has run. The no-argument
	 * constructor leaves it at 0, which matches neither, so Start then creates no query and Serial
	 * setting opens the X4000 window.
	 */
	private int selectedProbe;
    /**
     * Parsed copies of the slave fields. They are reparsed each time a query is created, and the
     * queries receive the field text, not these ints.
     */
    private int firstSlave;
    private int lastSlave;
    /**
     * Directory handed to each new query. It starts from the stored config path and is replaced by
     * the directory chooser.
     */
    private String LoggerFilePath;
    /**
     * Only the field matching selectedProbe is ever assigned. It stays null until the first query
     * for that probe is created, which is why Start and Close check it.
     */
    X5000Query queryX5000;
    X4000Query queryX4000;

    
    /**
     * Probe identifiers passed to the constructors. Any probe number other than 4000 is treated as
     * 5000.
     */
    public static final int SONDE_X5000 = 5000;
    public static final int SONDE_X4000 = 4000;
    
    private JButton ButtonClose;
    private JButton ButtonLogDirectory;
    private JButton ButtonSerialSetting;
    private JButton ButtonStart;
    /**
     * Integer fields holding the slave bounds and the rate in seconds. Their text is passed
     * unchanged to the query constructors.
     */
    private JFormattedTextField TxtFirstSlave;
    private JLabel TxtLogFilePath;
    private JLabel TxtSerialSetting;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JFormattedTextField txtLastSlave;
    private JFormattedTextField txtRate;

    /** Creates new form FrameLogger */
    public FrameLogger() {
        // Leaves selectedProbe at 0 and the labels at their placeholder texts, since no
        // preferences are read.
        initComponents();
    }
    
    
    /** Creates new form FrameLogger 
     * @param ProbeNumber */
    public FrameLogger(int ProbeNumber) {
        initComponents();  
        selectedProbe=ProbeNumber;
        
        // The serial settings for the chosen probe are read before the label shows them.
        if(selectedProbe==SONDE_X4000){
        	setTitle("X4000 data logger");
            Preferences.readPreferencesAssociationX4000();
            TxtSerialSetting.setText(Preferences.getX4000SerialConfig());
        }else{
        	// Normalises any unknown probe number to SONDE_X5000, so later checks only ever see
        	// the two constants.
        	selectedProbe=SONDE_X5000;
        	setTitle("X5000 data logger");
        	Preferences.readPreferencesAssociationX5000();
        	TxtSerialSetting.setText(Preferences.getX5000SerialConfig());
        }
        
		// The general config is read separately from the probe settings. The log path comes from
		// it, and the label is set from the same string, so the two match when the frame opens.
		Preferences.readPreferencesConfig();
		LoggerFilePath=Preferences.getConfLogPath();
		TxtLogFilePath.setText(LoggerFilePath);
    }

    /** Creates new form FrameLogger and starts the query
     * @param ProbeNumber 
     * @param MinSlave 
     * @param MaxSlave 
     * @param LogRate */
    public FrameLogger(int ProbeNumber,int MinSlave,int MaxSlave,int LogRate) {
        initComponents();  
        selectedProbe=ProbeNumber;
        // The bounds are written to the fields as given. Unlike Start, no swap is done, so
        // MinSlave 20 and MaxSlave 1 reach the query as "20" and "1".
        firstSlave=MinSlave;
        lastSlave=MaxSlave;
        TxtFirstSlave.setText(Integer.toString(firstSlave));
        txtLastSlave.setText(Integer.toString(lastSlave));
        txtRate.setText(Integer.toString(LogRate));
        
        if(selectedProbe==SONDE_X4000){
        	setTitle("X4000 data logger");
            Preferences.readPreferencesAssociationX4000();
            TxtSerialSetting.setText(Preferences.getX4000SerialConfig());
        }else{
        	selectedProbe=SONDE_X5000;
        	setTitle("X5000 data logger");
        	Preferences.readPreferencesAssociationX5000();
        	TxtSerialSetting.setText(Preferences.getX5000SerialConfig());
        }
        
		Preferences.readPreferencesConfig();
		LoggerFilePath=Preferences.getConfLogPath();
		TxtLogFilePath.setText(LoggerFilePath);
		// The branches above already fixed selectedProbe to one of the two constants, so exactly
		// one of these branches runs and a query is created as soon as the frame is built.
		if(selectedProbe==SONDE_X5000){
			// Reparsing the text just written by Integer.toString gives back MinSlave and MaxSlave
			// unchanged.
			firstSlave=Integer.parseInt(TxtFirstSlave.getText());
			lastSlave=Integer.parseInt(txtLastSlave.getText());
			// The serial parameters come from the X5000 preferences loaded in the branch above, so
			// that read has to happen first.
			queryX5000=new X5000Query(Preferences.getX5000SerialCom(),Preferences.getX5000Speed(),Preferences.getX5000BitLen(),Preferences.getX5000Parity(),Preferences.getX5000Stop(),TxtFirstSlave.getText(),txtLastSlave.getText(),txtRate.getText(),LoggerFilePath);
		}else if(selectedProbe==SONDE_X4000){
			firstSlave=Integer.parseInt(TxtFirstSlave.getText());
			lastSlave=Integer.parseInt(txtLastSlave.getText());
			// Same as the X5000 case, using the X4000 preferences.
			queryX4000=new X4000Query(Preferences.getX4000SerialCom(),Preferences.getX4000Speed(),Preferences.getX4000BitLen(),Preferences.getX4000Parity(),Preferences.getX4000Stop(),TxtFirstSlave.getText(),txtLastSlave.getText(),txtRate.getText(),LoggerFilePath);
		}		
    }

    /**
     * Builds every component, attaches the listeners and lays everything out with GroupLayout. The
     * component fields stay null until this runs, which is why each constructor calls it first.
     */
    private void initComponents() {

        ButtonSerialSetting = new JButton();
        jLabel3 = new JLabel();
        TxtSerialSetting = new JLabel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        ButtonStart = new JButton();
        ButtonClose = new JButton();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        ButtonLogDirectory = new JButton();
        jLabel6 = new JLabel();
        TxtLogFilePath = new JLabel();
        TxtFirstSlave = new JFormattedTextField();
        txtLastSlave = new JFormattedTextField();
        txtRate = new JFormattedTextField();

        ButtonSerialSetting.setText("Serial setting");
        // Each listener only forwards to a private handler below, so behaviour changes belong in
        // those handlers.
        ButtonSerialSetting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonSerialSettingActionPerformed(evt);
            }
        });

        jLabel3.setText("Serial settings :");

        TxtSerialSetting.setText("Not configured");

        jLabel1.setText("First slave");

        jLabel2.setText("Last slave");

        ButtonStart.setText("Start");
        ButtonStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonStartActionPerformed(evt);
            }
        });

        ButtonClose.setText("Close");
        ButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonCloseActionPerformed(evt);
            }
        });

        jLabel4.setText("Interrogation rate");

        jLabel5.setText("seconds");

        ButtonLogDirectory.setText("Select log directory");
        ButtonLogDirectory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonLogDirectoryActionPerformed(evt);
            }
        });

        jLabel6.setText("Log directory :");

        TxtLogFilePath.setText("Log directory not selected");

        // The "#0" pattern shows whole numbers with no grouping separator, so 1000 displays as
        // "1000" rather than "1,000" and stays readable by Integer.parseInt in Start.
        TxtFirstSlave.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        TxtFirstSlave.setHorizontalAlignment(JTextField.CENTER);
        // Defaults are slaves 1 to 20 and a rate of 60 seconds, used unless the four-argument
        // constructor overwrites them.
        TxtFirstSlave.setText("1");
        TxtFirstSlave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TxtFirstSlaveActionPerformed(evt);
            }
        });

        txtLastSlave.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        txtLastSlave.setHorizontalAlignment(JTextField.CENTER);
        txtLastSlave.setText("20");
        txtLastSlave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtLastSlaveActionPerformed(evt);
            }
        });

        txtRate.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        txtRate.setHorizontalAlignment(JTextField.CENTER);
        txtRate.setText("60");

        // GroupLayout needs every component in both the horizontal and the vertical group. A
        // component added to only one of them makes layout fail at run time.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the slave and rate labels and fields sit in columns, the two choice
        // buttons and the last-slave field are on the right, Start and Close are separated by a
        // stretchable gap, and the two status labels are indented 12 pixels under their captions.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(45, 45, 45)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                .addGap(3, 3, 3))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addGap(49, 49, 49)))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(TxtFirstSlave, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtRate, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 123, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(ButtonLogDirectory, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(ButtonSerialSetting, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(txtLastSlave, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                                        .addGap(38, 38, 38))))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(4, 4, 4)
                                .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(70, 70, 70)
                        .addComponent(ButtonStart, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(ButtonClose, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                        .addGap(92, 92, 92))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(TxtLogFilePath, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(TxtSerialSetting, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, the form reads top to bottom in five rows: log directory, serial settings,
        // slave bounds, rate, and the Start and Close buttons, with 18-pixel gaps between rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jLabel6)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ButtonLogDirectory)
                    .addComponent(TxtLogFilePath))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(TxtSerialSetting))
                    .addComponent(ButtonSerialSetting))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(TxtFirstSlave, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtLastSlave, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5)
                    .addComponent(txtRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ButtonStart)
                    .addComponent(ButtonClose))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the frame to the preferred sizes of the layout, so it must stay after both groups
        // are set.
        pack();
    }

    /**
     * Reads both slave bounds, puts them in ascending order in the fields and starts a new query
     * for the selected probe. A field that is empty or not a plain integer makes Integer.parseInt
     * throw, and no query is started. Pressing Start again stops the query already running, and
     * waits for it to release the port, before the new query starts.
     */
    private void ButtonStartActionPerformed(ActionEvent evt) {
        // Both bounds are parsed before any field is changed, so a bad entry in either field stops
        // the handler before the swap.
        firstSlave=Integer.parseInt(TxtFirstSlave.getText());
        lastSlave=Integer.parseInt(txtLastSlave.getText());
        // Example: first 20 and last 1 become 1 and 20 in the fields, while firstSlave and
        // lastSlave still hold 20 and 1 until the reparse in the branch below.
        if(firstSlave>lastSlave){
        	TxtFirstSlave.setText(Integer.toString(lastSlave));
        	txtLastSlave.setText(Integer.toString(firstSlave));
        }
    	// Each branch reparses so the ints match the swapped text. With selectedProbe 0, neither
    	// branch runs and nothing starts.
    	if(selectedProbe==SONDE_X5000){
    		firstSlave=Integer.parseInt(TxtFirstSlave.getText());
    		lastSlave=Integer.parseInt(txtLastSlave.getText());
    		if(queryX5000!=null && queryX5000.threadX5000Query!=null){
    			// The end flag is set first so the old query is asked to stop before join waits.
    			// The handler runs on the event thread, so the whole interface is blocked until
    			// that thread ends.
    			queryX5000.setEndProcess(true);
    			try {
    				queryX5000.threadX5000Query.join();
    			} catch (InterruptedException e) {
    			}
    		}
    		// The new query takes the current field text and log path. An interrupted join above
    		// does not prevent this step.
    		queryX5000=new X5000Query(Preferences.getX5000SerialCom(),Preferences.getX5000Speed(),Preferences.getX5000BitLen(),Preferences.getX5000Parity(),Preferences.getX5000Stop(),TxtFirstSlave.getText(),txtLastSlave.getText(),txtRate.getText(),LoggerFilePath );
    		}else if(selectedProbe==SONDE_X4000){
    			firstSlave=Integer.parseInt(TxtFirstSlave.getText());
    			lastSlave=Integer.parseInt(txtLastSlave.getText());
    			if(queryX4000!=null && queryX4000.threadX4000Query!=null){
    				queryX4000.setEndProcess(true);
    				try {
    					queryX4000.threadX4000Query.join();
    				} catch (InterruptedException e) {
    				}
    			}
    			// Mirror of the X5000 path, using the X4000 preferences.
    			queryX4000=new X4000Query(Preferences.getX4000SerialCom(),Preferences.getX4000Speed(),Preferences.getX4000BitLen(),Preferences.getX4000Parity(),Preferences.getX4000Stop(),TxtFirstSlave.getText(),txtLastSlave.getText(),txtRate.getText(),LoggerFilePath);
    	}
    }

    private void ButtonSerialSettingActionPerformed(ActionEvent evt) {
        JInternalFrame SerialWindow;
        if (selectedProbe==SONDE_X5000) {
            // The window receives this frame's status label and the probe constant. Any
            // selectedProbe other than SONDE_X5000, including 0, opens it for X4000.
            SerialWindow = new SerialConfig (TxtSerialSetting,SONDE_X5000);
        } else {
            SerialWindow = new SerialConfig (TxtSerialSetting,SONDE_X4000);
        }
        SerialWindow.setVisible(true);
        // NS_Tools.getDesktop() has to return a desktop for the new window to be shown, and the
        // window must be shown there before it can be selected.
        NS_Tools.getDesktop().add(SerialWindow);
        // A vetoed selection is ignored. The window is still brought to the front.
        try {
            SerialWindow.setSelected(true);
        } catch (PropertyVetoException e) {
        }
        SerialWindow.moveToFront();
    }

    /**
     * Closing requires a Yes, since closing also stops logging. No, or closing the dialog, leaves
     * both the frame and the log running.
     */
    private void ButtonCloseActionPerformed(ActionEvent evt) {
    	int dialogButton = JOptionPane.YES_NO_OPTION;
        // With a null parent, the dialog is centred on the screen rather than over this frame.
        int Response = JOptionPane.showConfirmDialog (null, "Do you really want to stop the log ?","Warning",dialogButton);
        if(Response == JOptionPane.YES_OPTION) {
        	// The null checks cover a frame that was opened without the query constructor and
        	// whose Start button was never pressed. Start stops any earlier query, so only the most
        	// recent one can still be running.
        	if(selectedProbe==SONDE_X5000 && queryX5000!=null){
        		// Only the end flag is set. Unlike Start, there is no join, so dispose runs while
        		// the query may still be finishing.
        		queryX5000.setEndProcess(true);
        	}else if(selectedProbe==SONDE_X4000 && queryX4000!=null){
        		queryX4000.setEndProcess(true);
        	}
            this.dispose();
        }
    }

    private void ButtonLogDirectoryActionPerformed(ActionEvent evt) {
        // A new chooser is made on each click, so it opens at the default directory, not at
        // LoggerFilePath.
        JFileChooser FileChooserWindow = new JFileChooser();
        FileChooserWindow.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int choice = FileChooserWindow.showDialog(NS_Tools.getDesktop(),null);
        // Nothing selected, or the dialog was cancelled
        if(choice!=JFileChooser.APPROVE_OPTION || FileChooserWindow.getSelectedFile()==null){
        	return;
        }
        // A running query keeps the path it was created with. The new directory takes effect at
        // the next Start.
        LoggerFilePath=FileChooserWindow.getSelectedFile().getAbsolutePath();
        TxtLogFilePath.setText(LoggerFilePath);
        // Saves the new path through Preferences under the CONFIG_LOG_PATH key.
        Preferences.writePreferenceConfig(Preferences.CONFIG_LOG_PATH,LoggerFilePath,"File path");
    }

    /**
     * Pressing Enter in the last-slave field lands here and does nothing. The value is only read
     * when Start is pressed.
     */
    private void txtLastSlaveActionPerformed(ActionEvent evt) {
    }

    /**
     * Same as for the last-slave field: Enter has no effect until Start is pressed.
     */
    private void TxtFirstSlaveActionPerformed(ActionEvent evt) {
    }




}
