/*
 * Starts the x4000 RTU logger with simulated E4000 and P4000 probes and parses their
 * semicolon-separated log lines, checking address, firmware and several value columns. It then
 * checks that cancelling the log directory chooser keeps the configured path. Finally, pressing
 * Start again must close the running query's probe window and begin polling anew.
 */
package com.ns.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;

import org.junit.After;
import org.junit.Test;

public class X4000LoggerTest {

	@After
	public void tearDown() throws Exception {
		Bench.closeFrames();
	}

	@Test
	public void logsE4000AndP4000() throws Exception {
		try (Bench.Probes probes = new Bench.Probes("3:e4000", "4:p4000")) {
			FrameLogger logger = Bench.startLogger("x4000 (RTU)", "4");
			List<String> e4000 = Bench.log("E4000", 3, "OK");
			List<String> p4000 = Bench.log("P4000NG", 3, "OK");
			assertTrue(e4000.get(0).startsWith("Time Date;Address;Firmware;CO2 ppm;VOC (mg/m3);"));
			String[] values = e4000.get(1).split(";");
			// Column 1 is the address and column 2 the firmware number.
			assertEquals(List.of("3", "772"), List.of(values[1], values[2]));
			assertTrue(Math.abs(Double.parseDouble(values[4]) - 0.4) <= 0.01);  // VOC, in mg/m3
			// Columns 7 to 14 hold the fixed simulated readings and the status.
			assertEquals(List.of("0", "1", "0", "1000", "1500", "35", "0", "OK"), List.of(values).subList(7, 15));
			values = p4000.get(2).split(";");
			assertEquals(List.of("4", "513"), List.of(values[1], values[2]));
			assertEquals(List.of("1", "50", "0", "OK"), List.of(values).subList(11, 15));
			JInternalFrame first = Bench.frame("E4000 @3");
			Bench.frame("P4000NG @4");

			// The configuration is read from disk first, so the path compared later is the one
			// stored before the chooser opened.
			Preferences.readPreferencesConfig();
			String logPath = Preferences.getConfLogPath();
			Bench.click(logger, "Select log directory");
			JFileChooser chooser = Bench.chooser();
			Bench.onEdt(() -> {
				chooser.setSelectedFile(new File(System.getProperty("java.io.tmpdir")));
				chooser.cancelSelection();
			});
			// Running an empty task on the event thread lets any handling of the cancel finish
			// before the configuration is read again.
			Bench.onEdt(() -> {});
			Preferences.readPreferencesConfig();
			assertEquals(logPath, Preferences.getConfLogPath());

			Bench.click(logger, "Start");
			Bench.until(first::isClosed, 15000, "Start to stop the query already running");
			// Polls are counted after the old window closes, so only reads made by the new query
			// can raise the count.
			long polls = probes.count("e4000@3 read registers 0-12");
			Bench.until(() -> probes.count("e4000@3 read registers 0-12") > polls, 30000, "the new query to poll the E4000");
		}
	}
}
