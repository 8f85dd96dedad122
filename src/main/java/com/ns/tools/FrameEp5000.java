/*
 * User actions change local state and raise flags: the setters change setpoints, Register raises
 * toBeRegistered, and a checkbox click raises exemptionModified. A sender checks each isXxx flag,
 * builds the write with the matching getXxxQuery and must call resetXxxFlag, because nothing else
 * here clears a flag. While a flag is up, setData leaves that part untouched, so a poll reply with
 * the probe's old values cannot overwrite a pending change. Setpoint index i maps to register 41 +
 * i when it is read and when it is written.
 */
package com.ns.tools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * EP5000 probe window: registers 0 product code, 1 firmware, then one per value column, then the
 * setpoints (41-55, in the order of their setters) and the exemption (56). Setpoints, registration
 * and exemption changes wait here until the query sends them.
 */
public class FrameEp5000 extends FrameProbe {

	/** Header of the log file, written by X5000Query; the values follow it. */
	static final String[] COLUMNS = {"Time Date","Address","Firmware","CO2 ppm",
			"VOC (mg/m3)","Sulfuric odors","NOX (ppb)",
			"O3 (ppb)","PM10 (µg/m3)","PM2.5 (µg/m3)",
			"PM1 (µg/m3)","Pressure (mBar)","Temperature (°C)",
			"RH (%)","Absolute hum. (g/m3)","Lux",
			"Light temp (°K)","Light flickering (%)",
			"Noise avg. (dB)","Noise peak (dB)","Index Cognitivity",
			"Index Sleep","Index Long term Health","Index Short term Health",
			"Index Respiratory","Index Olfactory","Index Building health","Index Virus",
			"Ventil On/Off","Ventil linear","Recirc On/Off","Recirc linear",
			"Heating On/Off","Heating linear","Cooling On/Off","Cooling linear",
			"Pres CO2","Pres VOC","Pres O3 NOx","Pres Temp","Pres Hum","Pres PM10",
			"Pres PM2.5","Pres PM1","Pres Pressure","Pres Sound","Pres Lux",
			"Pres Light Temp","Pres Light Flick.",
			"Err CO2","Err VOC","Err T° RH","Err PM","Err Pressure","Err Sound",
			"Err Light","Err NFC","Err Power","Err MCU","Err Temp low","Err Temp high",
			"Err Span life","Err Modbus integr.","Err Led","Err Ext flash",
			"Com. status","POE","VOC config","Serial number"};

	/**
	 * The order here sets both the label order and the register offsets from SETPOINTS_REGISTER.
	 */
	static final String[] SETPOINTS = {"Remediation type","SP CO2 (ppm)","SP VOC (µg)","SP RH high (%RH)",
			"SP PM2.5 (µg)","SP Productivity (%)","SP Sleep (%)","SP Long term health (%)",
			"SP Short term health (%)","SP Respiratory (%)","SP Olfactory (%)","SP Building health (%)",
			"SP Heating (0.1°C)","SP Cooling (0.1°C)","SP Cooling offset (0.1°C)"};

	/**
	 * 41 plus 15 setpoints ends at 55, which puts the exemption at 56. The read of 57 registers
	 * covers 0 to 56, so the registration register 57 is only written, never read back.
	 */
	private static final short SETPOINTS_REGISTER = 41;
	private static final short EXEMPTION_REGISTER = 56;
	private static final short REGISTRATION_REGISTER = 57;

	/** The open setpoints window, null when none is open. */
	FrameE5000Setpoints E5000Setpoints;

	/**
	 * Working copy of the 15 setpoints. It is filled from each complete read while no change is
	 * pending, changed by the setters and written back whole by getSetpointsQuery.
	 */
	private short[] setpoints = new short[SETPOINTS.length];
	private JLabel[] labelSetpoints = new JLabel[SETPOINTS.length];
	private boolean setpointChanged;
	private boolean toBeRegistered;
	/**
	 * Raised by every click, even one that puts the box back to its earlier state.
	 */
	private boolean exemptionModified;
	private JCheckBox CheckBoxExemption;

	public FrameEp5000(int address, String logFileName, int firmware) {
		// The firmware is in register 1, and 57 registers take in the setpoints and the exemption.
		super("EP5000", address, logFileName, COLUMNS, 1, 57);
		setTitle(getTitle() + " firmware " + firmware);
		for (int i = 0; i < SETPOINTS.length; i++)
			labelSetpoints[i] = addLabel(SETPOINTS[i]);

		JButton ButtonSetpoints = new JButton("Setpoints");
		ButtonSetpoints.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ButtonSetpointsActionPerformed(evt);
			}
		});
		JButton ButtonRegister = new JButton("Register");
		ButtonRegister.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only raises the flag; the write frame is built later by getRegistrationQuery.
				toBeRegistered = true;
			}
		});
		CheckBoxExemption = new JCheckBox("Exemption");
		CheckBoxExemption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exemptionModified = true;
			}
		});
		JPanel panelButtons = new JPanel();
		panelButtons.add(ButtonSetpoints);
		panelButtons.add(ButtonRegister);
		panelButtons.add(CheckBoxExemption);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		pack();
	}

	/** Opens the setpoints window unless one is open already. */
	private void ButtonSetpointsActionPerformed(ActionEvent evt) {
		// A second click while the window is open does nothing.
		if (E5000Setpoints != null)
			return;
		E5000Setpoints = new FrameE5000Setpoints(address, this);
		E5000Setpoints.setVisible(true);
		NS_Tools.getDesktop().add(E5000Setpoints);
		try {
			E5000Setpoints.setSelected(true);
		} catch (PropertyVetoException e) {
		}
		E5000Setpoints.moveToFront();
	}

	/** While a setpoint or exemption change waits to be sent, the probe's values are not shown. */
	@Override
	public void setData(byte[] buffer, int size) {
		super.setData(buffer, size);
		// Required here too: the setpoint and exemption reads go up to register 56, beyond a short
		// reply.
		if (!isComplete(buffer, size))
			return;
		if (!setpointChanged) {
			for (int i = 0; i < setpoints.length; i++)
				setpoints[i] = (short) getRegister(buffer, SETPOINTS_REGISTER + i);
			showSetpoints();
		}
		if (!exemptionModified)
			CheckBoxExemption.setSelected(getRegister(buffer, EXEMPTION_REGISTER) != 0);
	}

	private void showSetpoints() {
		for (int i = 0; i < setpoints.length; i++)
			labelSetpoints[i].setText(Short.toString(setpoints[i]));
	}

	private void setSetpoint(int index, short value) {
		setpoints[index] = value;
		// Raising the flag first keeps the next poll from replacing the value just set.
		setpointChanged = true;
		showSetpoints();
	}

	public boolean isSetpointChanged() {
		return setpointChanged;
	}

	public void resetSetpointFlag() {
		setpointChanged = false;
	}

	public int getSetpointsQuery(byte[] buffer) {
		// One frame writes all 15 registers from 41 onward, with the count taken from
		// setpoints.length.
		return ModbusFrame.createMultipleRegisterWrite(buffer, (byte) address, SETPOINTS_REGISTER, (short) setpoints.length, setpoints);
	}

	public boolean isToBeRegistered() {
		return toBeRegistered;
	}

	public void resetRegistrationFlag() {
		toBeRegistered = false;
	}

	public int getRegistrationQuery(byte[] buffer) {
		return ModbusFrame.createSingleRegisterWrite(buffer, (byte) address, REGISTRATION_REGISTER, (short) 1);
	}

	public boolean isExemptionModified() {
		return exemptionModified;
	}

	public void resetExemptionFlag() {
		exemptionModified = false;
	}

	public int getExemptionQuery(byte[] buffer) {
		// The box is read when the frame is built, not when it was clicked, so the last state
		// wins.
		return ModbusFrame.createSingleRegisterWrite(buffer, (byte) address, EXEMPTION_REGISTER, (short) (CheckBoxExemption.isSelected() ? 1 : 0));
	}

	@Override
	public void close() {
		// The setpoints window is disposed along with this one, so it cannot outlive it.
		if (E5000Setpoints != null)
			E5000Setpoints.dispose();
		super.close();
	}

	/**
	 * Each getter returns index i, which is register 41 + i: getSetpointHeating is index 12,
	 * register 53.
	 */
	public short getRemediationType() { return setpoints[0]; }
	public short getSetpointCo2() { return setpoints[1]; }
	public short getSetpointVoc() { return setpoints[2]; }
	public short getSetpointRhHigh() { return setpoints[3]; }
	public short getSetpointPm2_5() { return setpoints[4]; }
	public short getSetpointProductivity() { return setpoints[5]; }
	public short getSetpointSleep() { return setpoints[6]; }
	public short getSetpointHealthLongTerm() { return setpoints[7]; }
	public short getSetpointHealthShortTerm() { return setpoints[8]; }
	public short getSetpointRespiratory() { return setpoints[9]; }
	public short getSetpointOlfactory() { return setpoints[10]; }
	public short getSetpointBuilding() { return setpoints[11]; }
	public short getSetpointHeating() { return setpoints[12]; }
	public short getSetpointCoolingOffset() { return setpoints[14]; }

	/**
	 * Each setter goes through setSetpoint, which updates the label and marks the setpoints
	 * pending.
	 */
	public void setRemediationType(short value) { setSetpoint(0, value); }
	public void setSetpointCo2(short value) { setSetpoint(1, value); }
	public void setSetpointVoc(short value) { setSetpoint(2, value); }
	public void setSetpointRhHigh(short value) { setSetpoint(3, value); }
	public void setSetpointPm2_5(short value) { setSetpoint(4, value); }
	public void setSetpointProductivity(short value) { setSetpoint(5, value); }
	public void setSetpointSleep(short value) { setSetpoint(6, value); }
	public void setSetpointHealthLongTerm(short value) { setSetpoint(7, value); }
	public void setSetpointHealthShortTerm(short value) { setSetpoint(8, value); }
	public void setSetpointRespiratory(short value) { setSetpoint(9, value); }
	public void setSetpointOlfactory(short value) { setSetpoint(10, value); }
	public void setSetpointBuilding(short value) { setSetpoint(11, value); }
	public void setSetpointHeating(short value) { setSetpoint(12, value); }
	public void setSetpointCooling(short value) { setSetpoint(13, value); }
	public void setSetpointCoolingOffset(short value) { setSetpoint(14, value); }
}
