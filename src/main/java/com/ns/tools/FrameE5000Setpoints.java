/*
 * Edits the setpoints of one EP5000 unit in an internal frame. The constructor copies the parent
 * FrameEp5000's current values into a checkbox and a set of spinners, and the user adjusts them.
 * OK then reads every widget back and passes the values to the parent's setters. The heating and
 * cooling-offset spinners together give a cooling value, heating plus offset, which both of their
 * change listeners recompute into a read-only text field. OK and Cancel both dispose the frame and
 * clear the parent's E5000Setpoints field, but only OK writes anything back to the parent.
 */
package com.ns.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps two parallel sets of short fields. The Previous set is filled once from the parent in the
 * constructor, and the New set is filled from the widgets by the event handlers.
 */
public class FrameE5000Setpoints extends JInternalFrame {


   private static final long serialVersionUID = -86708195476186060L;
   /**
    * Snapshot of the parent's values taken in the constructor. After the widgets are filled from
    * it, no method in this class reads it again, so Cancel has nothing to restore.
    */
   private short PreviousRemediationType;
   private short PreviousSetpointCo2;
   private short PreviousSetpointVoc;
   private short PreviousSetpointRhHigh;
   private short PreviousSetpointPm2_5;
   private short PreviousSetpointProductivity;
   private short PreviousSetpointSleep;
   private short PreviousSetpointHealthLongTerm;
   private short PreviousSetpointHealthShortTerm;
   private short PreviousSetpointRespiratory;
   private short PreviousSetpointOlfactory;
   private short PreviousSetpointBuilding;
   private short PreviousSetpointHeating;
   private short PreviousSetpointCooling;
   private short PreviousSetpointCoolingOffset;

   /**
    * Written by the two spinner listeners and by the OK handler. Only the OK handler passes them
    * on to the parent.
    */
   private short NewRemediationType;
   private short NewSetpointCo2;
   private short NewSetpointVoc;
   private short NewSetpointRhHigh;
   private short NewSetpointPm2_5;
   private short NewSetpointProductivity;
   private short NewSetpointSleep;
   private short NewSetpointHealthLongTerm;
   private short NewSetpointHealthShortTerm;
   private short NewSetpointRespiratory;
   private short NewSetpointOlfactory;
   private short NewSetpointBuilding;
   private short NewSetpointHeating;
   private short NewSetpointCooling;
   private short NewSetpointCoolingOffset;
   /**
    * Both the source of the initial values and the target of the OK handler's setters. Its
    * E5000Setpoints field is set to null when this frame closes.
    */
   FrameEp5000 ParentWindow;

	/**
	 * The adresse argument is used only in the window title. Parent must not be null, because its
	 * getters are called straight away.
	 */
	public FrameE5000Setpoints(int adresse, FrameEp5000 Parent)
	{
		// Must run first: it creates every widget the rest of the constructor fills, so any
		// setValue or setSelected before it would hit a null field.
		initComponents();	
		setTitle("EP5000 @"+ Integer.toString(adresse) + " Setpoints");
		// Assigned before the getters below, which all go through this field.
		ParentWindow= Parent;
		PreviousRemediationType = ParentWindow.getRemediationType();
		PreviousSetpointCo2= ParentWindow.getSetpointCo2();
		PreviousSetpointVoc = ParentWindow.getSetpointVoc();
		PreviousSetpointRhHigh = ParentWindow.getSetpointRhHigh();
		PreviousSetpointPm2_5 = ParentWindow.getSetpointPm2_5();
		PreviousSetpointProductivity= ParentWindow.getSetpointProductivity();
		PreviousSetpointSleep = ParentWindow.getSetpointSleep();
		PreviousSetpointHealthLongTerm = ParentWindow.getSetpointHealthLongTerm();
		PreviousSetpointHealthShortTerm = ParentWindow.getSetpointHealthShortTerm();
		PreviousSetpointRespiratory = ParentWindow.getSetpointRespiratory();
		PreviousSetpointOlfactory = ParentWindow.getSetpointOlfactory();
		PreviousSetpointBuilding = ParentWindow.getSetpointBuilding();
		PreviousSetpointHeating = ParentWindow.getSetpointHeating();
		// Derived rather than read: the parent's offset is added to its heating value, for example
		// heating 200 plus offset 40 gives 240. The cast back to short is needed because the
		// addition yields an int.
		PreviousSetpointCooling = (short) (ParentWindow.getSetpointCoolingOffset() + ParentWindow.getSetpointHeating());
		PreviousSetpointCoolingOffset = ParentWindow.getSetpointCoolingOffset();
		
		
		// Any nonzero remediation type ticks the box. Because OK writes back only 1 or 0, a stored
		// value such as 2 comes back as 1 after OK.
		if(PreviousRemediationType!= 0)
			this.CheckBoxRemediationType.setSelected(true);
		else
			this.CheckBoxRemediationType.setSelected(false);
		// Each setValue boxes the short into a Short, which matches the Short-typed models set up
		// in initComponents.
		this.SpinnerCo2.setValue(PreviousSetpointCo2);
		this.SpinnerVoc.setValue(PreviousSetpointVoc);
		this.SpinnerRhHigh.setValue(PreviousSetpointRhHigh);
		this.SpinnerPm2_5.setValue(PreviousSetpointPm2_5);
		this.SpinnerProductivity.setValue(PreviousSetpointProductivity);
		this.SpinnerSleep.setValue(PreviousSetpointSleep);
		this.SpinnerLHealth.setValue(PreviousSetpointHealthLongTerm);
		this.SpinnerSHealth.setValue(PreviousSetpointHealthShortTerm);
		this.SpinnerRespiratory.setValue(PreviousSetpointRespiratory);
		this.SpinnerOlfactory.setValue(PreviousSetpointOlfactory);
		this.SpinnerBuilding.setValue(PreviousSetpointBuilding);
		// The change listener is already attached, so when this value differs from the model's
		// current 100 it fires SpinnerHeatingStateChanged. At that moment the cooling spinner
		// still holds its initial 0, so the text field briefly shows heating alone.
		this.SpinnerHeating.setValue(PreviousSetpointHeating);
		// The cooling spinner holds the offset, not the absolute cooling value. Setting it can
		// fire SpinnerCoolingStateChanged, which recomputes the sum from both spinners.
		this.SpinnerCooling.setValue(PreviousSetpointCoolingOffset);
		// Written last, so the field ends up showing the parent's heating plus offset whichever
		// listeners fired on the two lines before.
		this.TextFieldCooling.setText(Short.toString(PreviousSetpointCooling));
		
	}
   	 
	/**
	 * Builds every widget, gives each spinner its range model, wires the button and change
	 * listeners, and arranges everything with a GroupLayout. Called only from the constructor,
	 * before any field is read.
	 */
	private void initComponents() {
        jSpinner5 = new JSpinner();
        jSpinner8 = new JSpinner();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        jButtonCancel = new JButton();
        jButtonOk = new JButton();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        SpinnerCo2 = new JSpinner();
        SpinnerVoc = new JSpinner();
        SpinnerRhHigh = new JSpinner();
        SpinnerPm2_5 = new JSpinner();
        SpinnerHeating = new JSpinner();
        SpinnerCooling = new JSpinner();
        SpinnerProductivity = new JSpinner();
        SpinnerSleep = new JSpinner();
        SpinnerLHealth = new JSpinner();
        SpinnerSHealth = new JSpinner();
        SpinnerRespiratory = new JSpinner();
        SpinnerOlfactory = new JSpinner();
        SpinnerBuilding = new JSpinner();
        jLabel14 = new JLabel();
        TextFieldCooling = new JTextField();
        CheckBoxRemediationType = new JCheckBox();

        jLabel1.setText("CO2 (ppm)");

        jLabel2.setText("VOC (\u00b5g)");

        jLabel3.setText("RH High (%RH)");

        jLabel4.setText("PM 2.5 (\u00b5g)");

        jLabel5.setText("Productivity (%)");

        jLabel6.setText("Quality of sleep (%)");

        jLabel7.setText("Long term Health (%)");

        jLabel8.setText("Short term Health (%)");

        jLabel9.setText("Respiratory (%)");

        jLabel10.setText("Olfactory (%)");

        jLabel11.setText("Building health (%)");

        jButtonCancel.setText("Cancel");
        // The Cancel button routes to jButtonCancelActionPerformed, which closes the frame without
        // writing to the parent.
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOk.setText("OK");
        // The OK button routes to jButtonOkActionPerformed, which is the only path that sends the
        // edited values to the parent.
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });

        jLabel12.setText("Heating (0.1\u00b0C)");

        jLabel13.setText("Cooling Offset (0.1\u00b0C)");

        // SpinnerNumberModel takes the value, minimum, maximum and step in that order. CO2 starts
        // at 600 and runs from 500 to 2550 in steps of 10.
        SpinnerCo2.setModel(new SpinnerNumberModel(Short.valueOf((short)600), Short.valueOf((short)500), Short.valueOf((short)2550), Short.valueOf((short)10)));

        // VOC runs from 0 to 25500 in steps of 100. The top stays below Short.MAX_VALUE (32767),
        // so parseShort on the read value cannot overflow.
        SpinnerVoc.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)25500), Short.valueOf((short)100)));

        // Short-typed like the others, since the constructor puts the parent's short values in.
        // It is read back through parseShort, which is why values are converted via strings.
        SpinnerRhHigh.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)100), Short.valueOf((short)1)));

        // PM 2.5 runs from 10 to 255 in steps of 1, so its minimum is 10, not 0.
        SpinnerPm2_5.setModel(new SpinnerNumberModel(Short.valueOf((short)10), Short.valueOf((short)10), Short.valueOf((short)255), Short.valueOf((short)1)));

        // Heating is in tenths of a degree according to its label, so 100 to 350 means 10.0 to
        // 35.0 °C. Its listener refreshes the derived cooling field whenever the committed value
        // changes.
        SpinnerHeating.setModel(new SpinnerNumberModel(Short.valueOf((short)100), Short.valueOf((short)100), Short.valueOf((short)350), Short.valueOf((short)1)));
        SpinnerHeating.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                SpinnerHeatingStateChanged(evt);
            }
        });

        // The offset runs from 0 to 250. The largest sum with heating is 350 + 250 = 600, which
        // fits a short, so the cast in the listeners never wraps.
        SpinnerCooling.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)250), Short.valueOf((short)1)));
        SpinnerCooling.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                SpinnerCoolingStateChanged(evt);
            }
        });

        // Productivity tops out at 90 and sleep at 80, while the other percentage spinners below
        // go up to 100.
        SpinnerProductivity.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)90), Short.valueOf((short)1)));

        SpinnerSleep.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)80), Short.valueOf((short)1)));

        SpinnerLHealth.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)100), Short.valueOf((short)1)));

        SpinnerSHealth.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)100), Short.valueOf((short)1)));

        SpinnerRespiratory.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)100), Short.valueOf((short)1)));

        SpinnerOlfactory.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)100), Short.valueOf((short)1)));

        SpinnerBuilding.setModel(new SpinnerNumberModel(Short.valueOf((short)0), Short.valueOf((short)0), Short.valueOf((short)100), Short.valueOf((short)1)));

        jLabel14.setText("Cooling  (0.1°C)");

        // Display only. The user cannot type here, and only the constructor and the two spinner
        // listeners set its text.
        TextFieldCooling.setEditable(false);
        TextFieldCooling.setHorizontalAlignment(JTextField.RIGHT);
        TextFieldCooling.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TextFieldCoolingActionPerformed(evt);
            }
        });

        // Its selected state maps to remediation type 1, and unselected maps to 0, in the OK
        // handler.
        CheckBoxRemediationType.setText("Remediation on physiological effects");

        // GroupLayout needs the container it manages, so it is built on the content pane and then
        // installed as that pane's layout.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally there are two blocks of label and spinner pairs: the environmental
        // setpoints on the left, with labels 89 wide and spinners 100 wide plus the 85-wide
        // cooling field, then a 65 gap and the physiological percentages on the right. Above them
        // is a row holding the checkbox with Cancel, then OK.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(CheckBoxRemediationType, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                            .addGap(93)
                            .addComponent(jButtonOk, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                            .addGap(112))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(SpinnerVoc, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(SpinnerRhHigh, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(SpinnerPm2_5, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(SpinnerHeating, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(SpinnerCooling, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(SpinnerCo2, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(TextFieldCooling, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)))
                            .addGap(65)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                                .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(SpinnerProductivity, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(SpinnerSleep, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(SpinnerLHealth, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(SpinnerSHealth, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(SpinnerRespiratory, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(SpinnerOlfactory, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(SpinnerBuilding, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        // Vertically, each row aligns one left item with one right item on their baselines, for
        // example CO2 with Productivity and Heating with Respiratory. It ends with the checkbox, a
        // stretchable gap of at least 16, and the two buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(jLabel5)
                        .addComponent(SpinnerCo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(SpinnerProductivity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel2)
                        .addComponent(jLabel6)
                        .addComponent(SpinnerVoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(SpinnerSleep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel3)
                        .addComponent(jLabel7)
                        .addComponent(SpinnerRhHigh, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(SpinnerLHealth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel4)
                        .addComponent(jLabel8)
                        .addComponent(SpinnerPm2_5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(SpinnerSHealth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel9)
                        .addComponent(jLabel12)
                        .addComponent(SpinnerHeating, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(SpinnerRespiratory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel13)
                            .addComponent(SpinnerCooling, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel10)
                            .addComponent(SpinnerOlfactory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(jLabel11)
                            .addComponent(SpinnerBuilding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel14)
                            .addComponent(TextFieldCooling, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGap(18)
                    .addComponent(CheckBoxRemediationType)
                    .addPreferredGap(ComponentPlacement.RELATED, 16, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonCancel)
                        .addComponent(jButtonOk))
                    .addContainerGap())
        );

        // Sizes the frame to the preferred sizes the layout computes, so no explicit size is
        // needed.
        pack();
    }

	/**
	 * Closes the frame without calling any of the parent's setters, so the parent keeps the values
	 * it had when the frame opened.
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt) {
		this.dispose();
		// Cleared after dispose, so the parent no longer refers to this frame.
		ParentWindow.E5000Setpoints=null;
		 // Only a request to the JVM; collection is not guaranteed to run here.
		 System.gc();
	}
	
	private void TextFieldCoolingActionPerformed(ActionEvent evt) {
	
	}
	
	/**
	 * Runs when the offset spinner's committed value changes. It recomputes the absolute cooling
	 * value shown in the read-only field.
	 */
	private void SpinnerCoolingStateChanged(ChangeEvent evt) {
		try {
			// Pushes any text typed into the heating spinner's editor but not yet committed into
			// its model, so the sum below uses what the user sees rather than a stale value.
			this.SpinnerHeating.commitEdit();
		} catch (ParseException e) {
			// Edited value is invalid, spinner.getValue() will return
			// the last valid value
		}
		// Values are read through toString and then parseShort, whatever number type the model
		// holds.
		NewSetpointHeating = Short.parseShort(this.SpinnerHeating.getValue().toString());
		NewSetpointCoolingOffset = Short.parseShort(this.SpinnerCooling.getValue().toString());
		// For example, heating 215 plus offset 25 gives 240, which is 24.0 °C in tenths. The int
		// result of the addition is cast back to short.
		NewSetpointCooling = (short) (NewSetpointHeating + NewSetpointCoolingOffset);
		this.TextFieldCooling.setText(Short.toString(NewSetpointCooling));
	}
	
	/**
	 * Mirrors the cooling handler, but it does not commit the cooling spinner's editor first, so
	 * it uses that spinner's last committed value.
	 */
	private void SpinnerHeatingStateChanged(ChangeEvent evt) {
		
		NewSetpointHeating = Short.parseShort(this.SpinnerHeating.getValue().toString());
		NewSetpointCoolingOffset = Short.parseShort(this.SpinnerCooling.getValue().toString());
		NewSetpointCooling = (short) (NewSetpointHeating + NewSetpointCoolingOffset);
		this.TextFieldCooling.setText(Short.toString(NewSetpointCooling));
	}
	
	/**
	 * Reads every widget, stores the values in the New fields, passes them through the parent's
	 * setters and then closes the frame the same way Cancel does.
	 */
	private void jButtonOkActionPerformed(ActionEvent evt) {
		// The checkbox is collapsed to exactly 1 or 0, whatever the original nonzero value was.
		if(this.CheckBoxRemediationType.isSelected())
			NewRemediationType = 1;
		else
			NewRemediationType=0;
		// Each value comes from the spinner's model, which SpinnerNumberModel keeps within the
		// range given in initComponents when the user steps it.
		NewSetpointCo2 = Short.parseShort(this.SpinnerCo2.getValue().toString());
		NewSetpointVoc =  Short.parseShort(this.SpinnerVoc.getValue().toString());
		NewSetpointRhHigh = Short.parseShort(this.SpinnerRhHigh.getValue().toString());
		NewSetpointPm2_5 = Short.parseShort(this.SpinnerPm2_5.getValue().toString());
		NewSetpointProductivity= Short.parseShort(this.SpinnerProductivity.getValue().toString());
		NewSetpointSleep=Short.parseShort(this.SpinnerSleep.getValue().toString());
		NewSetpointHealthLongTerm=Short.parseShort(this.SpinnerLHealth.getValue().toString());
		NewSetpointHealthShortTerm= Short.parseShort(this.SpinnerSHealth.getValue().toString());
		NewSetpointRespiratory = Short.parseShort(this.SpinnerRespiratory.getValue().toString());
		NewSetpointOlfactory = Short.parseShort(this.SpinnerOlfactory.getValue().toString());
		NewSetpointBuilding= Short.parseShort(this.SpinnerBuilding.getValue().toString());
		NewSetpointHeating = Short.parseShort(this.SpinnerHeating.getValue().toString());
		NewSetpointCoolingOffset = Short.parseShort(this.SpinnerCooling.getValue().toString());
		// Recomputed here from the spinners rather than taken from the text field, so the value
		// sent matches the two spinner values at the moment OK is pressed.
		NewSetpointCooling = (short) (NewSetpointHeating + NewSetpointCoolingOffset);
		
		// The parent receives the absolute cooling value and the offset separately, in that order,
		// after the heating value.
		ParentWindow.setRemediationType(NewRemediationType);
		ParentWindow.setSetpointCo2(NewSetpointCo2);
		ParentWindow.setSetpointVoc(NewSetpointVoc);
		ParentWindow.setSetpointRhHigh(NewSetpointRhHigh);
		ParentWindow.setSetpointPm2_5(NewSetpointPm2_5);
		ParentWindow.setSetpointProductivity(NewSetpointProductivity);
		ParentWindow.setSetpointSleep(NewSetpointSleep);
		ParentWindow.setSetpointHealthLongTerm(NewSetpointHealthLongTerm);
		ParentWindow.setSetpointHealthShortTerm(NewSetpointHealthShortTerm);
		ParentWindow.setSetpointRespiratory(NewSetpointRespiratory);
		ParentWindow.setSetpointOlfactory(NewSetpointOlfactory);
		ParentWindow.setSetpointBuilding(NewSetpointBuilding);
		ParentWindow.setSetpointHeating(NewSetpointHeating);
		ParentWindow.setSetpointCooling(NewSetpointCooling);
		ParentWindow.setSetpointCoolingOffset(NewSetpointCoolingOffset);
		// Same closing steps as Cancel. The frame is disposed first, and then the parent's
		// reference to it is cleared.
		this.dispose();
		ParentWindow.E5000Setpoints=null;
		 System.gc();
	}
	
	
	/**
	 * Widget fields, all assigned in initComponents. They are null until the constructor's first
	 * call has run.
	 */
	private JCheckBox CheckBoxRemediationType;
    private JSpinner SpinnerBuilding;
    private JSpinner SpinnerCo2;
    private JSpinner SpinnerCooling;
    private JSpinner SpinnerHeating;
    private JSpinner SpinnerLHealth;
    private JSpinner SpinnerOlfactory;
    private JSpinner SpinnerPm2_5;
    private JSpinner SpinnerProductivity;
    private JSpinner SpinnerRespiratory;
    private JSpinner SpinnerRhHigh;
    private JSpinner SpinnerSHealth;
    private JSpinner SpinnerSleep;
    private JSpinner SpinnerVoc;
    private JTextField TextFieldCooling;
    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JSpinner jSpinner5;
    private JSpinner jSpinner8;

      }
