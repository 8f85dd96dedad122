/*
 * The Upload button copies the slave range and flash area into fields on the event thread, then
 * starts a worker running run(). run opens the serial port from the X5000 preferences, computes
 * one CRC-32 of the whole file and calls upload for each address. upload goes through a fixed
 * order: select the area, erase, poll for the erase confirmation, stream numbered data frames, end
 * the transfer, send the file CRC, poll for the final CRC and compare. Every exchange shares
 * bufferModbusTx and bufferModbusRx, so a reply must be read before the next exchange overwrites
 * it.
 */
package com.ns.tools;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.function.Predicate;
import java.util.zip.CRC32;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * E5000 firmware update: uploads a file to a flash area of each probe from the first to the last
 * slave, on its own thread, and opens FrameNfcCmd to send the firmware commands. Every step goes
 * into a LogFrame.
 */
public class E5000_Update extends JInternalFrame implements Runnable {

	/**
	 * The last frame carries whatever remains of the file, so it can be shorter than this.
	 */
	private static final int DATA_FRAME_SIZE = 128;
	/** exchange() results other than a reply size. */
	private static final int NO_ANSWER = -1;
	/**
	 * Bytes arrived but never formed a frame with a right CRC within one second.
	 */
	private static final int BAD_CRC = -2;

	private JLabel TxtSerialSetting;
	private JLabel TxtFilePath;
	private JComboBox<String> BoxFlashArea;
	private JFormattedTextField TxtFirstSlave;
	private JFormattedTextField TxtLastSlave;
	private JButton ButtonUpload;

	private String firmwareFileName;
	/**
	 * firstSlave, lastSlave and flashArea are set on the event thread before the worker starts,
	 * and the worker reads only these copies.
	 */
	private int firstSlave;
	private int lastSlave;
	private byte flashArea;
	/**
	 * Kept across uploads while it stays open; see openLog.
	 */
	private LogFrame logger;
	/**
	 * A new instance for each run, connected at its start and disconnected at its end.
	 */
	private Serial SerialCom;
	private Progress progressionBarre;
	/**
	 * Requests are built here and replies gathered into bufferModbusRx, which the reply predicates
	 * and getExternalFlashCrcRead read after the exchange.
	 */
	private byte[] bufferModbusTx = new byte[256];
	private byte[] bufferModbusRx = new byte[256];

	public E5000_Update() {
		super("E5000 firmware update", false, true, false, true);
		// The preferences are read before the label is built, so the label shows the stored serial
		// setting.
		Preferences.readPreferencesAssociationX5000();
		TxtSerialSetting = new JLabel(Preferences.getX5000SerialConfig());
		TxtFilePath = new JLabel("No file selected");
		// The selected index is sent as the flash area byte: 0 for the MCU, 1 to 6 for the VOC
		// areas.
		BoxFlashArea = new JComboBox<String>(new String[] {"MCU firmware", "VOC firmware 1", "VOC firmware 2",
				"VOC firmware 3", "VOC firmware 4", "VOC firmware 5", "VOC firmware 6"});
		TxtFirstSlave = slaveField();
		TxtLastSlave = slaveField();
		JButton ButtonSerialSetting = new JButton("Serial setting");
		JButton ButtonSelectFile = new JButton("Select file");
		ButtonUpload = new JButton("Upload");
		JButton ButtonSendCommand = new JButton("Send command");

		ButtonSerialSetting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ButtonSerialSettingActionPerformed(evt);
			}
		});
		ButtonSelectFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ButtonSelectFileActionPerformed(evt);
			}
		});
		ButtonUpload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ButtonUploadActionPerformed(evt);
			}
		});
		ButtonSendCommand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ButtonSendCommandActionPerformed(evt);
			}
		});

		getContentPane().setLayout(new GridLayout(0, 2, 10, 6));
		getContentPane().add(TxtSerialSetting);
		getContentPane().add(ButtonSerialSetting);
		getContentPane().add(TxtFilePath);
		getContentPane().add(ButtonSelectFile);
		getContentPane().add(new JLabel("Flash area"));
		getContentPane().add(BoxFlashArea);
		getContentPane().add(new JLabel("First slave"));
		getContentPane().add(TxtFirstSlave);
		getContentPane().add(new JLabel("Last slave"));
		getContentPane().add(TxtLastSlave);
		getContentPane().add(ButtonUpload);
		getContentPane().add(ButtonSendCommand);
		pack();
	}

	private static JFormattedTextField slaveField() {
		JFormattedTextField field = new JFormattedTextField();
		// The "#0" pattern limits the field to whole numbers; each field starts at "1".
		field.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
		field.setHorizontalAlignment(JTextField.CENTER);
		field.setText("1");
		return field;
	}

	private void ButtonSerialSettingActionPerformed(ActionEvent evt) {
		JInternalFrame SerialWindow = new SerialConfig(TxtSerialSetting, SerialConfig.SONDE_X5000);
		SerialWindow.setVisible(true);
		NS_Tools.getDesktop().add(SerialWindow);
		SerialWindow.moveToFront();
	}

	private void ButtonSelectFileActionPerformed(ActionEvent evt) {
		JFileChooser FileChooserWindow = new JFileChooser();
		if (FileChooserWindow.showOpenDialog(NS_Tools.getDesktop()) == JFileChooser.APPROVE_OPTION) {
			firmwareFileName = FileChooserWindow.getSelectedFile().getAbsolutePath();
			TxtFilePath.setText(firmwareFileName);
		}
	}

	/** Opens the log, or brings it back to the front. */
	private void openLog() {
		// A closed frame stays in the field, so isClosed is checked as well as null before the
		// frame is reused.
		if (logger == null || logger.isClosed()) {
			logger = new LogFrame("E5000 update log");
			logger.setVisible(true);
			NS_Tools.getDesktop().add(logger);
		}
		logger.moveToFront();
	}

	private void ButtonUploadActionPerformed(ActionEvent evt) {
		if (firmwareFileName == null) {
			JOptionPane.showConfirmDialog(null, "Please select a firmware file first", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
			return;
		}
		firstSlave = Integer.parseInt(TxtFirstSlave.getText());
		lastSlave = Integer.parseInt(TxtLastSlave.getText());
		flashArea = (byte) BoxFlashArea.getSelectedIndex();
		openLog();
		// Keeps a second upload from starting while this thread owns the port; run enables the
		// button again on both of its exits.
		ButtonUpload.setEnabled(false);
		new Thread(this, "E5000 update thread").start();
	}

	/** Opens the command window for one probe when first equals last, for the range otherwise. */
	private void ButtonSendCommandActionPerformed(ActionEvent evt) {
		// Reads the preferences again so the command window uses any change made in the serial
		// window.
		Preferences.readPreferencesAssociationX5000();
		openLog();
		JInternalFrame command;
		// The comparison is numeric, so "01" and "1" count as the same probe.
		if (Integer.parseInt(TxtFirstSlave.getText()) == Integer.parseInt(TxtLastSlave.getText()))
			command = new FrameNfcCmd(TxtFirstSlave.getText(), Preferences.getX5000SerialCom(), Preferences.getX5000Speed(),
					Preferences.getX5000BitLen(), Preferences.getX5000Parity(), Preferences.getX5000Stop(), logger);
		else
			command = new FrameNfcCmd(TxtFirstSlave.getText(), TxtLastSlave.getText(), Preferences.getX5000SerialCom(), Preferences.getX5000Speed(),
					Preferences.getX5000BitLen(), Preferences.getX5000Parity(), Preferences.getX5000Stop(), logger);
		command.setVisible(true);
		NS_Tools.getDesktop().add(command);
		command.moveToFront();
	}

	/** Uploads the file to each probe in turn; a failed probe does not stop the next. */
	@Override
	public void run() {
		// Reads the preferences again so a serial change made after the frame opened is used.
		Preferences.readPreferencesAssociationX5000();
		SerialCom = new Serial();
		try {
			SerialCom.connect(Preferences.getX5000SerialCom(), Preferences.getX5000Speed(), Preferences.getX5000BitLen(), Preferences.getX5000Parity(), Preferences.getX5000Stop());
		} catch (Exception e) {
			JOptionPane.showConfirmDialog(null, "Error while opening the port", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
			// The port is disconnected even though connect failed, before the button is enabled
			// again.
			SerialCom.disconnect();
			ButtonUpload.setEnabled(true);
			return;
		}
		// Computed once and sent to every probe. The (int) cast below keeps all 32 bits: a
		// getValue of 0xFFFFFFFF becomes -1, which %08X still prints as FFFFFFFF.
		CRC32 crcFile = new CRC32();
		try {
			crcFile.update(Files.readAllBytes(Paths.get(firmwareFileName)));
		} catch (IOException e) {
			logger.addLogLine("Cannot read " + firmwareFileName);
		}
		progressionBarre = new Progress();
		progressionBarre.setVisible(true);
		NS_Tools.getDesktop().add(progressionBarre);
		progressionBarre.moveToFront();
		progressionBarre.setTitleCaption("Firmware upload");
		progressionBarre.setTextCaptionLine2(firmwareFileName);
		// The range is inclusive, so first 3 and last 5 uploads to 3, 4 and 5; when first is
		// greater than last, nothing is sent.
		for (int address = firstSlave; address <= lastSlave; address++) {
			progressionBarre.setTextCaptionLine1("Probe " + address);
			progressionBarre.setProgression(0);
			logger.addLogLine(" ");
			// A failure comes back as text and is logged, and the loop goes on to the next
			// address.
			logger.addLogLine("Probe " + address + " : " + upload((byte) address, (int) crcFile.getValue()));
		}
		progressionBarre.dispose();
		SerialCom.disconnect();
		ButtonUpload.setEnabled(true);
	}

	private String upload(byte address, int crcFile) {
		int size;
		step(address, "select " + BoxFlashArea.getItemAt(flashArea));
		// Each step stops at the first negative exchange result, and failure() turns that result
		// into text.
		if ((size = exchange(ModbusFrame.createCommand(bufferModbusTx, address, ModbusFrame.CMD_SELECT_FLASH_AREA, flashArea))) < 0)
			return failure(size);
		step(address, "erase flash");
		if ((size = exchange(ModbusFrame.createCommand(bufferModbusTx, address, ModbusFrame.CMD_ERASE_FLASH))) < 0)
			return failure(size);
		step(address, "wait for the erase confirmation");
		String failed = askUntil(address, ModbusFrame.CMD_ERASE_CONFIRMATION, ModbusFrame::isExternalFlashErased, "flash not erased");
		if (failed != null)
			return failed;

		step(address, "send the file");
		// FileReader is used statically and opened again for each probe; each return below closes
		// it first.
		if (!FileReader.Open(firmwareFileName))
			return "cannot open " + firmwareFileName;
		byte[] data = new byte[DATA_FRAME_SIZE];
		short frameNumber = 0;
		// The loop ends when getPossibleSize reports nothing left, reading at most DATA_FRAME_SIZE
		// bytes per frame.
		while (FileReader.getPossibleSize(DATA_FRAME_SIZE) > 0) {
			int dataSize = FileReader.read(data, FileReader.getPossibleSize(DATA_FRAME_SIZE));
			if (dataSize < 0) {
				FileReader.close();
				return "cannot read " + firmwareFileName;
			}
			// frameNumber is post-incremented, so the first frame is 0 and frameNumber - 1 names
			// the frame that failed. As a short, it wraps to negative after 32767, which is about
			// 4 MiB of data at 128 bytes per frame.
			size = exchange(ModbusFrame.createData(bufferModbusTx, address, frameNumber++, data, dataSize));
			progressionBarre.setProgression(FileReader.getPercentRead());
			if (size < 0) {
				FileReader.close();
				return failure(size) + " to frame " + (frameNumber - 1);
			}
		}
		FileReader.close();
		// After the loop frameNumber is the count of frames sent: a 300-byte file goes as 128, 128
		// and 44 bytes, giving 3.
		step(address, frameNumber + " frames sent, end of transfer");
		if ((size = exchange(ModbusFrame.createCommand(bufferModbusTx, address, ModbusFrame.CMD_END_TRANSFERT))) < 0)
			return failure(size);
		step(address, String.format("send the file CRC 0x%08X", crcFile));
		if ((size = exchange(ModbusFrame.createCrc(bufferModbusTx, address, crcFile))) < 0)
			return failure(size);
		step(address, "wait for the final CRC");
		failed = askUntil(address, ModbusFrame.CMD_REQUEST_FINAL_CRC, ModbusFrame::isExternalFlashCrcCalculated, "final CRC not calculated");
		if (failed != null)
			return failed;
		// bufferModbusRx still holds the reply of the last poll in askUntil, the one the predicate
		// accepted.
		int crcProbe = ModbusFrame.getExternalFlashCrcRead(bufferModbusRx);
		if (crcProbe != crcFile)
			return String.format("CRC mismatch: file 0x%08X, probe 0x%08X", crcFile, crcProbe);
		return "CRC OK";
	}

	/**
	 * Sends command every half second until the reply says done, for 15 seconds at most. Returns
	 * null when done, or why not.
	 */
	private String askUntil(byte address, byte command, Predicate<byte[]> done, String notDone) {
		// Sends up to 31 requests. A reply that is not done is followed by a 500 ms pause, so the
		// wait is about 15.5 s plus the exchange times.
		for (int tries = 0; tries <= 30; tries++) {
			int size = exchange(ModbusFrame.createCommand(bufferModbusTx, address, command));
			if (size < 0)
				return failure(size);
			// The predicate reads the reply that this exchange left in bufferModbusRx.
			if (done.test(bufferModbusRx))
				return null;
			pause(500);
		}
		return notDone;
	}

	private void step(byte address, String text) {
		logger.addLogLine("Probe " + address + " : " + text);
	}

	private static String failure(int size) {
		// Any negative value other than BAD_CRC reads as "no answer".
		return size == BAD_CRC ? "bad CRC" : "no answer";
	}

	private static void pause(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Sends the first sizeBufferTx bytes of bufferModbusTx and gathers the reply in bufferModbusRx
	 * until its CRC is right. Returns the reply size, NO_ANSWER or BAD_CRC after one second.
	 */
	private int exchange(int sizeBufferTx) {
		byte[] bufferRead = new byte[256];
		// Starting at 0 means each reply overwrites bufferModbusRx from its first byte, and the
		// returned size bounds what counts.
		int sizeBufferRx = 0;
		SerialCom.write(bufferModbusTx, sizeBufferTx);
		long timeStartCount = System.currentTimeMillis();
		// The one-second window starts right after the write, with a read every 20 ms, so about 50
		// reads.
		while (System.currentTimeMillis() - timeStartCount < 1000) {
			pause(20);
			int sizeRead = SerialCom.read(bufferRead);
			if (sizeRead > 0) {
				// The clamp keeps a long burst from overrunning the 256-byte receive buffer; bytes
				// beyond it are dropped.
				sizeRead = Math.min(sizeRead, bufferModbusRx.length - sizeBufferRx);
				System.arraycopy(bufferRead, 0, bufferModbusRx, sizeBufferRx, sizeRead);
				sizeBufferRx += sizeRead;
				// The CRC is checked on everything gathered after each read, so a reply split over
				// several reads returns as soon as it is complete.
				if (ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx))
					return sizeBufferRx;
			}
		}
		// Some bytes without a valid frame give BAD_CRC; none at all give NO_ANSWER.
		return sizeBufferRx > 0 ? BAD_CRC : NO_ANSWER;
	}
}
