package com.ns.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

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
			Bench.startLogger("x4000 (RTU)", "4");
			List<String> e4000 = Bench.log("E4000", 3, "OK");
			List<String> p4000 = Bench.log("P4000NG", 3, "OK");
			assertTrue(e4000.get(0).startsWith(" Time  Date ;Address;Firmware; CO2  ppm ; VOC  (mg/m3) ;"));
			String[] values = e4000.get(1).split(";");
			assertEquals(List.of("3", "772"), List.of(values[1], values[2]));
			assertTrue(Math.abs(Double.parseDouble(values[4]) - 0.4) <= 0.01);  // VOC, in mg/m3
			assertEquals(List.of("0", "1", "0", "1000", "1500", "35", "0", "OK"), List.of(values).subList(7, 15));
			values = p4000.get(2).split(";");
			assertEquals(List.of("4", "513"), List.of(values[1], values[2]));
			assertEquals(List.of("1", "50", "0", "OK"), List.of(values).subList(11, 15));
			Bench.frame("E4000 @3");
			Bench.frame("P4000NG @4");
		}
	}
}
