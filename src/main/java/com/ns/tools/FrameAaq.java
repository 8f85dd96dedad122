package com.ns.tools;

/**
 * AAQ probe window: registers 0 product code, 1 firmware, then one per value column.
 */
public class FrameAaq extends FrameProbe {

	/** Header of the log file, written by X5000Query; the values follow it. */
	static final String[] COLUMNS = {"Time Date","Address","Firmware","Temperature (°C)",
			"RH (%)","Absolute hum. (g/m3)","PM10 (µg/m3)",
			"PM2.5 (µg/m3)","PM1 (µg/m3)","Pressure (mBar)",
			"Noise avg. (dB)","Noise peak (dB)","Measures from modules",
			"Slot 1 type","Value S1","Slot 2 type","Value S2",
			"Slot 3 type","Value S3","Slot 4 type","Value S4",
			"Slot 5 type","Value S5","Slot 6 type","Value S6",
			"Pres Temp","Pres Hum","Pres PM","Pres Pressure","Pres Slot 1",
			"Pres Slot 2","Pres Slot 3","Pres Slot 4","Pres Slot 5","Pres Slot 6",
			"Err Temp","Err Hum","Err PM","Err Pressure","Err Slot 1","Err Slot 2",
			"Err Slot 3","Err Slot 4","Err Slot 5","Err Slot 6",
			"Com. status"};

	public FrameAaq(int address, String logFileName) {
		// Firmware is in register 1. There are 22 value registers from 2 to 23, Pres bits in 24
		// and Err bits in 25: 26 in all.
		super("AAQ", address, logFileName, COLUMNS, 1, 26);
	}
}
