package com.ns.tools;

/**
 * E4000 probe window: registers 0 firmware, 1 product code, then one per value column.
 */
public class FrameE4000 extends FrameProbe {

	/** Header of the log file, written by X4000Query; the values follow it. */
	static final String[] COLUMNS = {"Time Date","Address","Firmware","CO2 ppm","VOC (mg/m3)",
			"Temperature (°C)","RH (%)","Relay 1","Relay 2","Contact type","Lelve R1","Level R2",
			"Cmd (%)","Status","Com. status"};

	public FrameE4000(int address, String logFileName) {
		// Firmware is in register 0. The 11 value registers from 2 to 12 make the 13 read.
		super("E4000", address, logFileName, COLUMNS, 0, 13);
	}
}
