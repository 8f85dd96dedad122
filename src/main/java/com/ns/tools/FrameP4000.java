package com.ns.tools;

/**
 * P4000NG probe window: registers 0 firmware, 1 product code, then one per value column.
 */
public class FrameP4000 extends FrameProbe {

	/** Header of the log file, written by X4000Query; the values follow it. */
	static final String[] COLUMNS = {"Time Date","Address","Firmware","PM10 (µg/m3)","PM2.5 (µg/m3)",
			"PM1 (µg/m3)","Nb. PM10 (pcs/0.1L)","Nb. PM5 (pcs/0.1L)","Nb. PM2.5 (pcs/0.1L)",
			"Nb. PM1 (pcs/0.1L)","Nb. PM0.5 (pcs/0.1L)","Cmd measures","Cmd PI","Status","Com. status"};

	public FrameP4000(int address, String logFileName) {
		super("P4000NG", address, logFileName, COLUMNS, 0, 13);
	}
}
