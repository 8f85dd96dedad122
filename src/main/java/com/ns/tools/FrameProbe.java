package com.ns.tools;

import com.opencsv.CSVWriter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Window of one probe found by a logger query: one label per value of its CSV line. setData shows
 * the values of a poll reply, and each communication status appends one line to the log file.
 */
public abstract class FrameProbe extends JInternalFrame {

	protected int address;
	private String logFileName;
	/** The columns of the log file header, in the order the query wrote them. */
	private String[] columns;
	/**
	 * Register number of the firmware, which is 0 or 1 depending on the probe type.
	 */
	private int firmwareRegister;
	/**
	 * Registers read from 0. The count sets the reply length that isComplete requires.
	 */
	private int registerCount;
	/** The next CSV line: the values of the last setData, empty before any. */
	private String[] line;
	private JLabel[] labelValues;
	private JPanel panelValues;

	/**
	 * The input register table starts with the firmware and product code registers, then holds one
	 * register per value column in header order; a run of "Pres ..." or "Err ..." columns is one
	 * register of bits, its first column in bit 0.
	 */
	protected FrameProbe(String title, int address, String logFileName, String[] columns, int firmwareRegister, int registerCount) {
		super(title + " @" + address, true, false, true, true);
		this.address = address;
		this.logFileName = logFileName;
		this.columns = columns;
		this.firmwareRegister = firmwareRegister;
		this.registerCount = registerCount;
		line = new String[columns.length];
		Arrays.fill(line, "");
		// columns must hold "Address", or indexOf gives -1 and this line throws.
		line[Arrays.asList(columns).indexOf("Address")] = Integer.toString(address);
		labelValues = new JLabel[columns.length];
		panelValues = new JPanel(new GridLayout(0, 3, 12, 2));
		for (int i = 0; i < columns.length; i++) {
			labelValues[i] = addLabel(columns[i]);
			labelValues[i].setText(line[i]);
		}
		getContentPane().add(new JScrollPane(panelValues), BorderLayout.CENTER);
		pack();
	}

	/** Fills the width of the desktop and keeps within its height; the values scroll. */
	@Override
	public void pack() {
		super.pack();
		setSize(820, Math.min(getHeight(), 470));
	}

	/** Adds a name and a value label to the window and returns the value label. */
	protected JLabel addLabel(String name) {
		JPanel panelValue = new JPanel(new BorderLayout(6, 0));
		panelValue.add(new JLabel(name + " :"), BorderLayout.WEST);
		JLabel labelValue = new JLabel();
		panelValue.add(labelValue, BorderLayout.CENTER);
		panelValues.add(panelValue);
		return labelValue;
	}

	/** Fills buffer with the read of the whole register table and returns its size. */
	public int getQuery(byte[] buffer) {
		// Reads input registers 0 to registerCount - 1.
		return ModbusFrame.createMultipleInputRegisterRead(buffer, (byte) address, (short) 0, (short) registerCount);
	}

	/** Unsigned value of register number index in a read reply. */
	protected static int getRegister(byte[] buffer, int index) {
		// Data starts at byte 3, after the address, function and byte count, high byte first.
		// Register 2 is bytes 7 and 8.
		return Byte.toUnsignedInt(buffer[3 + 2 * index]) << 8 | Byte.toUnsignedInt(buffer[4 + 2 * index]);
	}

	/** True when the reply holds the whole table. */
	protected boolean isComplete(byte[] buffer, int size) {
		// 5 is 3 header bytes plus 2 CRC bytes, so 13 registers need at least 31 bytes. A Modbus
		// exception reply carries another function byte and is refused.
		return buffer[1] == ModbusFrame.MODBUS_READ_INPUT_REGISTERS && size >= 5 + 2 * registerCount;
	}

	public void setData(byte[] buffer, int size) {
		if (!isComplete(buffer, size))
			return;
		// Values start at register 2, after the firmware and product code. bit indexes into the
		// current Pres or Err register.
		int register = 2;
		int bit = 0;
		String run = "";
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			// These are filled elsewhere: Address by the constructor, Time Date and Com. status by
			// setCommunicationStatus.
			if (column.equals("Time Date") || column.equals("Address") || column.equals("Com. status"))
				continue;
			if (column.equals("Firmware")) {
				line[i] = Integer.toString(getRegister(buffer, firmwareRegister));
				continue;
			}
			String kind = column.startsWith("Pres ") || column.startsWith("Err ") ? column.substring(0, column.indexOf(' ')) : "";
			// A bit run holds one register for all its columns. A column of another kind ends the
			// run and moves to the next register, e.g. AAQ Pres in 24 and Err in 25.
			if (!run.isEmpty() && !kind.equals(run)) {
				register++;
				bit = 0;
			}
			run = kind;
			if (!kind.isEmpty())
				line[i] = Integer.toString(getRegister(buffer, register) >> bit++ & 1);
			else if (column.equals("Serial number")) {
				// Two registers, high word first: 0x0001 then 0x0002 give 65538.
				line[i] = Long.toString((long) getRegister(buffer, register) << 16 | getRegister(buffer, register + 1));
				register += 2;
			}
			else {
				// Temperature is in signed tenths, so 0xFFF6 gives -1.0. RH, Absolute hum. and
				// Pressure are unsigned tenths. "VOC (" is thousandths, so 1250 gives 1.25, while
				// "VOC config" stays raw.
				int value = getRegister(buffer, register++);
				if (column.startsWith("Temperature"))
					line[i] = Double.toString((short) value / 10.0);
				else if (column.startsWith("RH") || column.startsWith("Absolute hum.") || column.startsWith("Pressure"))
					line[i] = Double.toString(value / 10.0);
				else if (column.startsWith("VOC ("))
					line[i] = Double.toString(value / 1000.0);
				else
					line[i] = Integer.toString(value);
			}
		}
		// Only shown here; the line is logged by setCommunicationStatus.
		for (int i = 0; i < columns.length; i++)
			labelValues[i].setText(line[i]);
	}

	/** Shows the status and appends the line to the log file, the status under "Com. status". */
	public void setCommunicationStatus(String status) {
		// Time Date must be column 0, as it is in every header here.
		line[0] = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").format(new Date());
		line[Arrays.asList(columns).indexOf("Com. status")] = status;
		for (int i = 0; i < columns.length; i++)
			labelValues[i].setText(line[i]);
		try {
			// The file is reopened in append mode for each line and closed at once. Fields are ';'
			// separated with no quoting or escaping, and lines end in CRLF.
			CSVWriter csvFileWriter = new CSVWriter(new FileWriter(logFileName, true), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER, "\r\n");
			csvFileWriter.writeNext(line, false);
			csvFileWriter.close();
		} catch (IOException e) {
		}
	}

	public void close() {
		dispose();
	}
}
