package com.ns.tools;

/**
 * Modbus CRC-16 (start 0xFFFF, reflected polynomial 0xA001).
 */
public class CRC16 {

	/**
	 * Returns the CRC of the first len bytes with its two bytes swapped: ModbusFrame writes the
	 * high byte first, so the frame carries the low byte first as Modbus RTU does. For example
	 * 01 04 00 00 00 02 gives 0x71CB.
	 */
	public static int crc16(byte[] buffer, int len) {
		int crc = 0xFFFF;
		for (int i = 0; i < len; i++) {
			// Unsigned, so a byte such as 0x80 does not sign-extend into the upper bits of crc.
			crc ^= Byte.toUnsignedInt(buffer[i]);
			for (int bit = 0; bit < 8; bit++) {
				// Reflected form: shift right, and fold in 0xA001 when the bit shifted out was 1.
				if ((crc & 1) != 0)
					crc = (crc >> 1) ^ 0xA001;
				else
					crc >>= 1;
			}
		}
		return ((crc & 0xFF) << 8) | (crc >> 8);
	}
}
