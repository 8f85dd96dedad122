/*
 * Drives the Production menu windows for LED test, address reset and error acknowledgement against
 * simulated probes. It also checks how the serial port settings window saves its choices. Each
 * probe window is reached through the main window's fenetreFille field after its menu item is
 * clicked, and its address is typed into the first text component it holds.
 */
package com.ns.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/** Tools > Production > E5000. */
public class ProductionTest {

	/**
	 * Must match the application's text character for character, including the CRLF line breaks.
	 */
	private static final String BROADCAST_SENT = "Address command sent.\r\nAs it is broadcast command, no response is received.\r\nPlease check that everething is OK";

	@After
	public void tearDown() throws Exception {
		Bench.closeFrames();
	}

	private JInternalFrame open(String menu) throws Exception {
		Bench.onEdt(Bench.find(Bench.window().getJMenuBar(), JMenuItem.class, menu)::doClick);
		// Returns whatever frame the click left in fenetreFille, so it must be called right after
		// the menu item runs.
		return Bench.window().fenetreFille;
	}

	private void type(JInternalFrame frame, String text) throws Exception {
		// Takes the first text component found in the frame, which these tests use as the probe
		// address field.
		Bench.onEdt(() -> Bench.find(frame, JTextComponent.class, null).setText(text));
	}

	@Test
	public void ledsTestSendsTheMaskToAllOrToOneProbe() throws Exception {
		try (Bench.Probes probes = new Bench.Probes("1:ep5000", "2:ep5000", "200:ep5000")) {
			JInternalFrame leds = open("LEDs test");
			Bench.click(leds, "Blue");
			Bench.click(leds, "Send");
			// The default mode is broadcast, so every probe applies mask 0x0002 for Blue and no
			// reply is expected.
			assertEquals(BROADCAST_SENT, Bench.answer(0));
			assertTrue(probes.printed("ep5000@1 LED mask 0x0002") && probes.printed("ep5000@2 LED mask 0x0002"));

			// Blue is clicked again, so its 0x0002 bit is absent from the later mask 0x8011.
			// Broadcast is also switched off, which makes the send go only to the typed address.
			Bench.click(leds, "Blue");
			Bench.click(leds, "Broadcast");
			Bench.click(leds, "Localization");
			Bench.click(leds, "Green left");
			type(leds, "2");
			Bench.click(leds, "Send");
			assertEquals("Command sent.", Bench.answer(0));
			assertTrue(probes.printed("ep5000@2 LED mask 0x8011"));
			// The probe at address 1 was not addressed and must not receive the mask.
			assertFalse(probes.printed("ep5000@1 LED mask 0x8011"));

			type(leds, "200");
			Bench.click(leds, "Send");
			assertEquals("Command sent.", Bench.answer(0));
			assertTrue(probes.printed("ep5000@200 LED mask 0x8011"));

			type(leds, "9");
			Bench.click(leds, "Send");
			// No probe answers at address 9, so the send ends in a communication error.
			assertEquals("Communication error", Bench.answer(0));
		}
	}

	@Test
	public void addressResetSetsEveryProbeToOneAfterOk() throws Exception {
		try (Bench.Probes probes = new Bench.Probes("5:ep5000")) {
			Bench.click(Bench.window().getJMenuBar(), "Address reset");
			// Answering this warning with option 2 must send nothing. Two seconds later the probe
			// still has printed no address line.
			assertTrue(Bench.answer(2).startsWith("This will set the modbus address of all the probes to '1'!"));
			Thread.sleep(2000);
			assertFalse(probes.printed("address"));

			Bench.click(Bench.window().getJMenuBar(), "Address reset");
			// The first answer confirms the warning. The second reads the notice shown after the
			// broadcast.
			Bench.answer(0);
			assertEquals(BROADCAST_SENT, Bench.answer(0));
			assertTrue(probes.printed("ep5000@5 address 5 -> 1"));

			// The probe now sits at address 1, so the default address works and its old address 5
			// gets no answer.
			JInternalFrame acknowledgement = open("Error acknowledgement");
			Bench.click(acknowledgement, "Send ack cmd");
			assertEquals("Command sent.", Bench.answer(0));
			type(acknowledgement, "5");
			Bench.click(acknowledgement, "Send ack cmd");
			assertEquals("Communication error", Bench.answer(0));
		}
	}

	@Test
	public void errorAcknowledgementClearsTheProbesErrors() throws Exception {
		try (Bench.Probes probes = new Bench.Probes("1:ep5000", "200:ep5000")) {
			JInternalFrame acknowledgement = open("Error acknowledgement");
			Bench.click(acknowledgement, "Send ack cmd");
			assertEquals("Command sent.", Bench.answer(0));
			assertTrue(probes.printed("ep5000@1 error acknowledgement 0xA000: error bits now 0x0000"));

			type(acknowledgement, "200");
			Bench.click(acknowledgement, "Send ack cmd");
			assertEquals("Command sent.", Bench.answer(0));
			assertTrue(probes.printed("ep5000@200 error acknowledgement"));

			type(acknowledgement, "9");
			Bench.click(acknowledgement, "Send ack cmd");
			assertEquals("Communication error", Bench.answer(0));
		}
		// With the simulators closed and the serial setting changed, the still-open window must
		// report that the port cannot be opened.
		Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_COM, "1", "Serial communication");
		Bench.click(Bench.window().fenetreFille, "Send ack cmd");
		assertEquals("Error while opening the port", Bench.answer(0));
	}

	private JComboBox<?> speed(JInternalFrame serial) {
		// The speed box is the combo box whose first item is 1200.
		return (JComboBox<?>) List.of(serial.getContentPane().getComponents()).stream()
				.filter(c -> c instanceof JComboBox && "1200".equals(((JComboBox<?>) c).getItemAt(0))).findFirst().get();
	}

	@Test
	public void serialPortSettingsAreSavedOnOkOnly() throws Exception {
		File settings = new File("X5000.ini");
		Bench.click(Bench.window().getJMenuBar(), "x5000 serial port");
		JInternalFrame serial = Bench.frame("X5000 serial port setting");
		Bench.onEdt(() -> speed(serial).setSelectedItem("9600"));
		Bench.click(serial, "2 stop");
		Bench.click(serial, "OK");
		// The file is read only after OK has closed the window.
		Bench.until(() -> !serial.isDisplayable(), 5000, "the window to close");
		String saved = Files.readString(settings.toPath());
		assertTrue(saved, saved.contains("X5000_SPEED=9600") && saved.contains("X5000_BIT_STOP=2"));

		Bench.click(Bench.window().getJMenuBar(), "x5000 serial port");
		JInternalFrame again = Bench.frame("X5000 serial port setting");
		// Reopening the window shows the value saved by OK.
		assertEquals("9600", speed(again).getSelectedItem());
		Bench.onEdt(() -> speed(again).setSelectedItem("1200"));
		Bench.click(again, "Cancel");
		Bench.until(() -> !again.isDisplayable(), 5000, "the window to close");
		// Cancel must leave the file exactly as OK wrote it.
		assertEquals(saved, Files.readString(settings.toPath()));
	}
}
