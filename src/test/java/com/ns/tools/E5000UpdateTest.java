/*
 * Drives the E5000 firmware update window through its menu item against simulated probes opened
 * with Bench.Probes. It checks three things: the dialog answers, the text of the separate update
 * log window, and the lines each simulated probe prints. The open helper sets the first and last
 * slave address fields, so each scenario can target one probe, a range with a missing address, or
 * a reversed range.
 */
package com.ns.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

public class E5000UpdateTest {

	/**
	 * Cached by open so the menu item is clicked only once per test. JUnit 4 builds a new instance
	 * for each test method, so every test starts with null.
	 */
	private JInternalFrame update;

	@After
	public void tearDown() throws Exception {
		Bench.closeFrames();
	}

	/** Opens Tools > Firmware update > E5000 and sets its first and last slaves. */
	private void open(String firstSlave, String lastSlave) throws Exception {
		if (update == null) {
			Bench.onEdt(Bench.find(Bench.window().getJMenuBar(), JMenuItem.class, "E5000")::doClick);
			update = Bench.frame("E5000 firmware update");
		}
		Bench.onEdt(() -> {
			// Relies on content-pane order: the first formatted text field is the first slave and
			// the second is the last slave.
			List<Component> slaves = List.of(update.getContentPane().getComponents()).stream()
					.filter(c -> c instanceof JFormattedTextField).toList();
			((JFormattedTextField) slaves.get(0)).setText(firstSlave);
			((JFormattedTextField) slaves.get(1)).setText(lastSlave);
		});
	}

	private String log() {
		// Read again on every call, so each assertion sees the log text as it is at that moment.
		return Bench.find(Bench.frame("E5000 update log"), JTextArea.class, null).getText();
	}

	@Test
	public void uploadEndsInCrcOkOnEachProbeThatAnswers() throws Exception {
		// The seed 7 gives the same 3000 bytes on every run, and the CRC-32 computed over them is
		// the value both probes must report back.
		byte[] firmware = new byte[3000];
		new Random(7).nextBytes(firmware);
		File file = File.createTempFile("firmware", ".bin");
		Files.write(file.toPath(), firmware);
		CRC32 crc = new CRC32();
		crc.update(firmware);

		// Only addresses 1 and 2 are simulated, so the range 1 to 3 always ends with a probe that
		// does not answer.
		try (Bench.Probes probes = new Bench.Probes("1:ep5000", "2:ep5000")) {
			open("1", "3");
			Bench.click(update, "Upload");
			// Pressing Upload before a file is chosen must stop at this message instead of
			// starting a transfer.
			assertEquals("Please select a firmware file first", Bench.answer(0));

			Bench.click(update, "Select file");
			JFileChooser chooser = Bench.chooser();
			Bench.onEdt(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			// Index 2 of the combo box is the choice each probe then reports as flash area 2.
			Bench.onEdt(() -> Bench.find(update, JComboBox.class, null).setSelectedIndex(2));
			Bench.click(update, "Upload");

			// Probe 3 is the last address of the range, so its no-answer line marks the end of the
			// whole upload. The wait is bounded at 30 seconds.
			Bench.until(() -> log().contains("Probe 3 : no answer"), 30000, "the upload to end");
			assertTrue(log(), log().contains("Probe 1 : CRC OK") && log().contains("Probe 2 : CRC OK"));
			for (String probe : List.of("ep5000@1", "ep5000@2")) {
				assertTrue(probes.printed(probe + " flash area 2 selected"));
				// The same CRC is formatted twice, once as received and once for the image, as
				// eight uppercase hex digits.
				assertTrue(probes.printed(String.format("%s final CRC 0x%08X received, image CRC-32 0x%08X (3000 bytes): match",
						probe, crc.getValue(), crc.getValue())));
			}
		}
	}

	@Test
	public void commandsAreAcknowledgedByOneProbeOrARange() throws Exception {
		try (Bench.Probes probes = new Bench.Probes("1:ep5000", "2:ep5000")) {
			open("1", "1");
			Bench.click(update, "Send command");
			JInternalFrame command = Bench.frame("Sending command to probe 1");
			Bench.click(command, "Reset");
			Bench.click(command, "Send command");
			// With first and last slave equal, the window title and the answer name a single
			// probe.
			assertEquals("Reset command acknowledgement received from probe 1", Bench.answer(0));
			assertTrue(probes.printed("ep5000@1 reset"));

			open("1", "3");
			Bench.click(update, "Send command");
			command = Bench.frame("Sending command to probes from 1 to 3");
			Bench.click(command, "Sensor modules");
			Bench.click(command, "Send command");
			// Three addresses are sent, but only probes 1 and 2 exist, so two acknowledgements are
			// counted.
			assertEquals("2 probe(s) have acknowledged the command", Bench.answer(0));
			// Waits until probe 2 has printed its command before the log is checked for its
			// acknowledgement line.
			probes.waitFor("ep5000@2 sensor module 0, action 68");
			assertTrue(log().contains("Sensor module command acknowledgement received from probe 2"));
			assertTrue(log().contains("No response from probe 3"));

			// First slave above last slave is still accepted. The title keeps that order, and no
			// command type is chosen before sending.
			open("2", "1");
			Bench.click(update, "Send command");
			command = Bench.frame("Sending command to probes from 2 to 1");
			Bench.click(command, "Send command");
			assertEquals("1 probe(s) have acknowledged the command", Bench.answer(0));
		}
	}
}
