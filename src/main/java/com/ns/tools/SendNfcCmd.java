/*
 * Sends one command frame to one serial slave address, or to each address in a range, on a thread
 * of its own, and reports each reply through a log window, dialogs and, in range mode, a progress
 * frame. The full constructor stores its settings and starts the thread at once, so run works from
 * those values. run opens the port through Serial, then cycles a three-state loop: build and send
 * a frame, read and classify the reply, then update progress and move to the next address. When
 * the loop ends the port is closed and the progress frame disposed.
 */
package com.ns.tools;

import javax.swing.JOptionPane;

public class SendNfcCmd implements Runnable
{
	// Param
	private boolean multiModule;
	private boolean sensorModule;
	private short currentSlaveSelected;
	private short lastSlaveSelected;
	private short firstSlaveSelected;
	private short cmd;
	private short param1;
	private short param2;

	private String comPortSetting;
	private String comSpeedSetting;
	private String comDataLenSetting;
	private String comParitySetting;
	private String comStopSetting;
	
	private LogFrame logger;
	
	private Serial SerialCom;
	private int sendState;
	private Progress progressionBarre;
	/**
	 * Started by the full constructor; the no-argument constructor leaves every field at its
	 * default and starts no thread.
	 */
	Thread threadCmd;

	public SendNfcCmd(short firstSlaveAddress,short lastSlaveAddress,short command,short parameter1,short parameter2, boolean module, boolean modeMulti, String comPort, String comSpeed, String comDataLen, String comParity, String comStop, LogFrame log)
	{
		firstSlaveSelected = firstSlaveAddress;
		currentSlaveSelected = firstSlaveAddress;
		lastSlaveSelected = lastSlaveAddress;
		multiModule = modeMulti;
		sensorModule = module;
		cmd = command;
		param1 = parameter1;
		param2 = parameter2;
		
		comPortSetting = comPort;
		comSpeedSetting = comSpeed;
		comDataLenSetting = comDataLen;
		comParitySetting = comParity;
		comStopSetting = comStop;
		
		logger = log;
		
		sendState = 0;
		threadCmd = new Thread(this, "Cmd thread");
		threadCmd.setPriority(Thread.MAX_PRIORITY);
		threadCmd.start();
	}
	
	public SendNfcCmd()
	{
	}

	public void run()
	{
		byte[] bufferModbusRx = new byte[256];
		byte[] bufferModbusTx = new byte[256];
		// Cleared when the port cannot open, which skips the loop so only the cleanup below runs.
		boolean SerialComOk = true;
		String message = "";
		short nbProbesResponses = 0;
		
		SerialCom = new Serial();
		try
		{
			SerialCom.connect(comPortSetting,comSpeedSetting,comDataLenSetting,comParitySetting,comStopSetting);
		}
		catch(Exception e)
		{
			JOptionPane.showConfirmDialog(null, "Error while opening the port", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
			SerialCom = null;
			System.gc();
			SerialComOk = false;
		}
		
		if(SerialComOk)
		{
			boolean continuToSendCmd = true;
			
			// Range mode shows a progress frame on the desktop; single mode reports each result in
			// a dialog instead.
			if(multiModule)
			{
				progressionBarre = new Progress();
				progressionBarre.setVisible(true);
				NS_Tools.getDesktop().add(progressionBarre);
				progressionBarre.moveToFront();
				progressionBarre.setTitleCaption("Command sending progression");
				progressionBarre.setTextCaptionLine1(" ");
				progressionBarre.setTextCaptionLine2(" ");
				progressionBarre.setProgression(0);
			}

			do
			{
				switch (sendState)
				{
					case 0 :
						// Without the sensor module flag the frame carries only address and
						// command; with it, the two parameters are added. Each short is cast to
						// byte, so only its low 8 bits are sent.
						int  sizeBufferTx = 0;
						if(!sensorModule)
						{
							sizeBufferTx = ModbusFrame.createCommand(bufferModbusTx,(byte)currentSlaveSelected,(byte)cmd);
						}
						else
						{
							sizeBufferTx = ModbusFrame.createCommand(bufferModbusTx, (byte)currentSlaveSelected, (byte)cmd, (byte)param1, (byte)param2);
						}
						SerialCom.write(bufferModbusTx, sizeBufferTx);
						try
						{
							// Gives the slave half a second to answer before state 1 polls once.
							Thread.sleep(500);
						} catch (InterruptedException e)
						{
						}
						sendState++;
					break;
					
					case 1 :
						// Polls only once; Serial.read returns -1 when nothing has arrived, which
						// is reported as no response.
						int sizeBufferRx = SerialCom.read(bufferModbusRx);
						if(sizeBufferRx>0)
						{
							// The CRC check always covers the first five bytes of the buffer,
							// whatever count was read, and byte 2 is then matched against the
							// command codes.
							sizeBufferRx = 5;
							
							if(ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx))
							{
								if(bufferModbusRx[2]==ModbusFrame.CMD_RESTART_AND_UPDATE_FLASH)
								{
									message = "Update acknowledgement received from probe " + currentSlaveSelected;
								}
								else if(bufferModbusRx[2]==ModbusFrame.CMD_RESTART_AN_RESTORE_FACTORY)
								{
									message = "Restore factory acknowledgement received from probe " + currentSlaveSelected;
								}
								else if(bufferModbusRx[2]==ModbusFrame.CMD_UPDATE_FACTORY_FIRMWARE)
								{
									message = "Update factory firmawre acknowledgement received from probe " + currentSlaveSelected;
								}
								else if(bufferModbusRx[2]==ModbusFrame.CMD_RESET_PROBE)
								{
									message = "Reset command acknowledgement received from probe " + currentSlaveSelected;
								}
								else if(bufferModbusRx[2]==ModbusFrame.CMD_PROG_SENSOR_FLASH)
								{
									message = "Sensor module command acknowledgement received from probe " + currentSlaveSelected;
								}
								else
								{
									message = "Unknown command received from probe " + currentSlaveSelected;
								}
								if(logger!=null)
								{
									logger.addLogLine("");
									logger.addLogLine(message);
								}
								if(!multiModule)
								{
									JOptionPane.showConfirmDialog(null, message, "Info pobe "+currentSlaveSelected, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
								}
								// Counts every reply whose CRC passes, including the
								// unknown-command case.
								nbProbesResponses++;
							}
							else
							{
								message = "CRC error from probe "+ currentSlaveSelected;
								if(logger!=null)
								{
									logger.addLogLine("");
									logger.addLogLine(message);
								}
								if(!multiModule)
								{
									JOptionPane.showConfirmDialog(null, "CRC error", "Error probe "+currentSlaveSelected, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
								}
							}
						}
						else
						{
							message = "No response from probe "+ currentSlaveSelected;
							if(logger!=null)
							{
								logger.addLogLine("");
								logger.addLogLine(message);
							}
							if(!multiModule)
							{
								JOptionPane.showConfirmDialog(null, "No response from the probe", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
							}
						}
						try
						{
							// A one-second pause follows every reply case before state 2.
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
						}
						sendState++;
					break;
					
					case 2 :
						if(multiModule)
						{
							// Example: first 1, last 4, current 2 gives 200 / 4 = 50 percent. The
							// cap at 100 covers rounding.
							short percentDone = (short)((currentSlaveSelected - firstSlaveSelected + 1)*100);
							// Where first exceeds last, only the first address is sent to, and the
							// divisor is held at 1 so that this gives 100 percent.
							percentDone /= Math.max(lastSlaveSelected - firstSlaveSelected + 1, 1);
							if(percentDone>100)
							{
								percentDone=100;
							}
							// Captions name the address just handled, since the address only
							// advances after them; passing the last address ends the loop.
							progressionBarre.setTextCaptionLine1("Address " + currentSlaveSelected + " done");
							progressionBarre.setTextCaptionLine2("Message : " + message);
							progressionBarre.setProgression(percentDone);
							currentSlaveSelected++;
							if(currentSlaveSelected>lastSlaveSelected)
							{
								continuToSendCmd = false;
							}
						}
						else
						{
							// Single mode always stops after one send and one read.
							continuToSendCmd = false;
						}
						// Back to 0 so the next address starts with a fresh send.
						sendState = 0;
					break;
					
					default :
						sendState = 0;
					break;
				}
			}
			while(continuToSendCmd);
		}
		
		// SerialCom is null only when opening failed, so disconnect runs whenever the port was
		// opened.
		if(SerialCom!=null)
		{
			SerialCom.disconnect();
		}
		
		if(progressionBarre!=null)
		{
			progressionBarre.dispose();
			System.gc();
		}
		
		// The final count is of CRC-valid replies; this dialog also appears when the port failed
		// to open, then showing 0.
		if(multiModule)
		{
			JOptionPane.showConfirmDialog(null, nbProbesResponses+" probe(s) have acknowledged the command", "Info command probe ", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
