/*
 * Opens a serial port through jSerialComm from text settings, then writes byte arrays to it and
 * polls it for whatever bytes have arrived. connect must succeed before write or read, since both
 * use the port field directly.
 */
package com.ns.tools;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Serial implements SerialPortDataListener 
{
	private final int DATA_ARRAY_SIZE= 300;

	public SerialPort serialPort = null;
	public OutputStream out = null;
	public InputStream in = null; 
	
	private byte[] dataReceivedArray = new byte[DATA_ARRAY_SIZE];
	int indexDataReceivedArray;
	private static long timeStartCount;
	private static long timeCurrentCount;
	int frameSize;
	
	private static boolean dataReceived;
	public static boolean TransmissionSent=false;
	
	public Serial() 
	{

	}

	public void connect(String portName, String speed, String len, String parity, String stop) throws Exception
	{
		int serialSpeed;
		int serialLen;
		int stopValue;
		int serialStop;
		int serialParity;
		
		frameSize = 0;
		dataReceived = false;
		indexDataReceivedArray = 0;			
		
		// Speed, data length and stop are parsed as decimal integers, so a non-numeric value
		// throws NumberFormatException out of connect, just as a failed open does.
		serialSpeed = Integer.parseInt(speed);
		serialLen = Integer.parseInt(len);
		stopValue = Integer.parseInt(stop);
		if (stopValue == 1)
		{
			// Any stop value other than 1 selects two stop bits.
			serialStop = SerialPort.ONE_STOP_BIT;
		}
		else
		{
			serialStop = SerialPort.TWO_STOP_BITS;
		}
		
		// Letters match case-insensitively; anything but E or O, including N, means no parity.
		if (parity.equalsIgnoreCase("E"))
		{
			serialParity = SerialPort.EVEN_PARITY;
		}
		else if (parity.equalsIgnoreCase("O"))
		{
			serialParity = SerialPort.ODD_PARITY;
		}
		else
		{
			serialParity = SerialPort.NO_PARITY;
		}

		serialPort = SerialPort.getCommPort(portName);
		serialPort.setComPortParameters(serialSpeed, serialLen, serialStop, serialParity);

		// A failed open, such as a busy or absent port, throws, so the caller reports it.
		if (serialPort.openPort()) 
		{
			out = serialPort.getOutputStream();
			in = serialPort.getInputStream();
		}
		else
		{
			throw new Exception("Cannot open " + portName);
		}
	}
	
	public void disconnect()
	{
		if (serialPort != null)
		{
			if (out != null)
			{
				try 
				{
					out.close();
				}
				catch (IOException e) 
				{
				}
			}

			serialPort.closePort();
			// Nulling the port makes a second disconnect do nothing.
			serialPort = null;
		}
	}
	
	public void write(byte[] dataArray, int size)
	{		
		serialPort.writeBytes(dataArray, size);
	}
	
	public int read(byte[] dataArray)
	{
		int size = 0;
		
		if (serialPort.bytesAvailable() != 0) 
		{
			// Reads as many bytes as are pending when checked, without waiting for more; the
			// caller's array must be at least that large.
			size = serialPort.readBytes(dataArray, serialPort.bytesAvailable());
		}
		else
		{
			// -1 marks that nothing was waiting at the moment of the poll.
			size = -1;
		}
		return size;	
	}

	@Override
	public int getListeningEvents() 
	{
		// An empty event mask, so the listener asks for no events and serialEvent has nothing to
		// handle; reading relies on polling instead.
		return 0;
	}

	@Override
	public void serialEvent(SerialPortEvent serialPortEvent)
	{
	}
}
