/*
 * Runs the x5000 logger against simulated EP5000 and AAQ probes and checks the columns of their
 * log lines. Closing the simulators must turn the logs to timeout lines, and the Close button asks
 * for confirmation before the probe window goes away. A second test edits setpoints and uses
 * Register and Exemption in the EP5000 frame, then checks that the probe printed each write and
 * that the log reports it.
 */
package com.ns.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.After;
import org.junit.Test;

public class X5000LoggerTest {

	@After
	public void tearDown() throws Exception {
		Bench.closeFrames();
	}

	@Test
	public void logsEachProbeFoundThenTimeoutsUntilClosed() throws Exception {
		// Declared outside the try block so it can be closed after the simulators have shut down.
		FrameLogger logger;
		try (Bench.Probes probes = new Bench.Probes("1:ep5000", "2:aaq")) {
			logger = Bench.startLogger("x5000", "3");
			List<String> ep5000 = Bench.log("Ep5000", 2, "OK");
			List<String> aaq = Bench.log("Aaq", 2, "OK");
			assertTrue(ep5000.get(0).startsWith("Time Date;Address;Firmware;CO2 ppm;"));
			String[] values = ep5000.get(1).split(";");
			assertEquals(List.of("1", "656"), List.of(values[1], values[2]));
			// Simulated CO2 must be within 13 ppm of 650.
			assertTrue(Math.abs(Integer.parseInt(values[3]) - 650) <= 13);
			assertEquals("1", values[36]);                                  // Pres CO2, bit 0
			assertEquals(List.of("1", "0", "1"), List.of(values[49], values[50], values[51])); // errors 0x0005
			assertEquals(List.of("OK", "1", "2", "123456"), List.of(values).subList(65, 69));
			values = aaq.get(1).split(";");
			assertEquals(List.of("2", "261"), List.of(values[1], values[2]));
			assertTrue(Math.abs(Double.parseDouble(values[3]) - 22.3) <= 0.5);  // Temperature, in 0.1 °C
			assertEquals(List.of("0", "1"), List.of(values[35], values[36]));   // Err Temp, Err Hum
			assertEquals("OK", values[45]);
		}
		// Once try-with-resources has closed the simulators, both probe logs must record timeouts.
		Bench.log("Ep5000", 2, "timeout");
		Bench.log("Aaq", 2, "timeout");

		Bench.click(logger, "Close");
		// Answering 0 confirms the stop, which must close the probe window.
		assertEquals("Do you really want to stop the log ?", Bench.answer(0));
		JInternalFrame ep5000 = Bench.frame("EP5000 @1 firmware 656");
		Bench.until(() -> !ep5000.isDisplayable(), 10000, "the probe window to close");
	}

	@Test
	public void setpointsRegistrationAndExemptionReachTheProbe() throws Exception {
		try (Bench.Probes probes = new Bench.Probes("1:ep5000")) {
			Bench.startLogger("x5000", "3");
			Bench.log("Ep5000", 2, "OK");
			FrameEp5000 ep5000 = (FrameEp5000) Bench.frame("EP5000 @1");
			Bench.click(ep5000, "Setpoints");
			JInternalFrame setpoints = Bench.frame("EP5000 @1 Setpoints");
			Bench.onEdt(() -> {
				for (JSpinner spinner : List.of(setpoints.getContentPane().getComponents()).stream()
						.filter(c -> c instanceof JSpinner).map(c -> (JSpinner) c).toList()) {
					SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
					// The bounds are compared with boxed Short values. An Integer 500 would never
					// equal the model's Short minimum.
					if (model.getMinimum().equals((short) 500))
						spinner.setValue((short) 900);                      // CO2
					if (model.getMaximum().equals((short) 255))
						spinner.setValue(spinner.getNextValue());          // PM2.5, one step up
					if (model.getMaximum().equals((short) 90))
						assertEquals((short) 80, spinner.getValue());      // productivity read from the probe
				}
			});
			Bench.click(setpoints, "OK");
			// Blocks until the probe prints registers 41 to 55 as written, with the CO2 value 900
			// set above in the second position.
			probes.waitFor("ep5000@1 setpoints 41-55 = 0 900 300 70 26 80 70 80 80 80 80 80 200 225 25");
			Bench.log("Ep5000", 3, ";SP Ok;");
			// The frame must read 900 back from the probe and clear its pending change flag.
			Bench.until(() -> ep5000.getSetpointCo2() == 900 && !ep5000.isSetpointChanged(), 10000, "the new setpoint read back");

			Bench.click(ep5000, "Register");
			Bench.click(ep5000, "Exemption");
			// Both commands must reach the probe before the log line reports the exemption as OK.
			probes.waitFor("ep5000@1 registration 1");
			probes.waitFor("ep5000@1 exemption 1");
			Bench.log("Ep5000", 4, ";EX Ok;");
		}
	}
}
