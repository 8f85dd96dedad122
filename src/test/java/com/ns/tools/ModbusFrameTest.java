/*
 * Builds Modbus frames into caller-supplied buffers and checks their CRC, with results compared
 * byte for byte.
 */
package com.ns.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ModbusFrameTest {

	@Test
	public void crcIsSentLowByteFirstAndChecked() {
		byte[] buffer = new byte[8];
		assertEquals(8, ModbusFrame.createMultipleInputRegisterRead(buffer, (byte) 1, (short) 0, (short) 2));
		// Address 1, function 4, start register 0 and count 2, followed by the two CRC bytes with
		// the low byte first.
		assertArrayEquals(new byte[] {1, 4, 0, 0, 0, 2, 0x71, (byte) 0xCB}, buffer);
		assertTrue(ModbusFrame.isCrcOk(buffer, 8));
		// Changing a single payload byte must make the CRC check fail.
		buffer[3] = 1;
		assertFalse(ModbusFrame.isCrcOk(buffer, 8));
	}

	@Test
	public void dataFrameCarriesNumberSizeAndCrc() {
		byte[] data = new byte[128];
		Arrays.fill(data, (byte) 0x5A);
		byte[] buffer = new byte[256];
		int size = ModbusFrame.createData(buffer, (byte) 2, (short) 300, data, 128);
		// 136 is 6 header bytes, 128 data bytes and 2 CRC bytes. Frame number 300 is written high
		// byte first as 1, 44, since 1 × 256 + 44 = 300.
		assertEquals(136, size);
		assertArrayEquals(new byte[] {2, 0x12, (byte) 0xDA, 1, 44, (byte) 128}, Arrays.copyOf(buffer, 6));
		assertTrue(ModbusFrame.isCrcOk(buffer, size));
	}
}
