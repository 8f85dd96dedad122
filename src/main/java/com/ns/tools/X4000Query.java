/*
 * Scans a range of Modbus slave addresses over a serial port for two kinds of probe, then polls
 * every probe it found, over and over, at a fixed cycle rate. The constructor opens the port and,
 * only if that works, starts a thread that runs run(). run() is a state machine driven by
 * stepCommunication: step 0 sets up, steps 1 and 2 scan, step 3 checks the result, steps 4 and 5
 * poll each probe, and step 6 waits for the next cycle. Another thread calls setEndProcess to stop
 * the loop, after which every probe window is closed and the port is disconnected.
 */
package com.ns.tools;

import com.opencsv.CSVWriter;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

public class X4000Query implements Runnable {

	/**
	 * Product codes compared with the type word a probe returns during the scan, and reused in
	 * steps 4 and 5 to mark which probe reference is current.
	 */
	final private short PRODUCT_CODE_E4000	=	0xF;
	final private short PRODUCT_CODE_P4000	=	0x5;
	
	Thread threadX4000Query;
	private boolean pause;
	private boolean cancel;
	
	private Serial SerialCom;
	private boolean processingError;
	
	private int slaveIndex;
	/**
	 * Current state of the run() state machine; step 4 sets it back directly, and any value above
	 * 6 falls to the default branch, which restarts at step 0.
	 */
	private int stepCommunication;
	private volatile boolean endProcess;
	private int firstAddress;
	private int lastAddress;	
	/**
	 * Probe being polled, set in step 4 and read in step 5; only the reference matching probeType
	 * is used.
	 */
	private FrameE4000 sondeE4000;
	private FrameP4000 sondeP4000;	
	/**
	 * Cycle period in milliseconds, converted from the seconds given to the constructor.
	 */
	private long interrogationRate;

	private String logFilePath;
	/**
	 * Shared by every probe of that type found in one scan, so all of them get the same log file
	 * name.
	 */
	private String p4000LogFileName;
	private String E4000LogFileName;
		
	private Progress progressionBarre;
	
	public X4000Query() {
	}

	public X4000Query(	String comPort, 
						String comSpeed,
						String comDataLen,
						String comParity,
						String comStop,
						String firstAddr,
						String lastAddr,
						String rate, 
						String fileName) 
	{
		this.cancel = false;
		this.pause = false; 
		this.stepCommunication		= 0;
		this.endProcess				= false;
		this.logFilePath			= fileName;
		
		// A non-numeric address or rate throws NumberFormatException here, before the port is
		// opened.
		this.firstAddress = Integer.parseInt(firstAddr);		
		this.lastAddress = Integer.parseInt(lastAddr);
		this.interrogationRate = Integer.parseInt(rate);
		// Seconds to milliseconds, e.g. "5" becomes 5000.
		this.interrogationRate = this.interrogationRate * 1000;
		
		this.SerialCom = new Serial();

		try {
			SerialCom.connect(comPort, comSpeed, comDataLen, comParity, comStop);
			this.processingError = false;
		} catch (Exception e) {
			this.processingError = true;
			JOptionPane.showConfirmDialog(null, "Error wile opening port", "Warning", 
			JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
		}	

		// The polling thread is started only after a successful connect; otherwise the port is
		// disconnected and this object does nothing further.
		if (!this.processingError)
		{
			this.threadX4000Query = new Thread(this, "X4000 thread");
			this.threadX4000Query.start();
		}
		else
			SerialCom.disconnect();		
	}

	/**
	 * Setting true ends the run() loop at its next pass, which then closes the probe windows and
	 * the port.
	 */
	public void setEndProcess(boolean action)
	{
		this.endProcess = action;
	}
	
	 /**
	  * Scan progress as a whole percent, e.g. first 1, last 11, current 6 gives (5 * 100) / 10 =
	  * 50; a span of zero or less is treated as 1 to avoid dividing by zero.
	  */
	 private int GetPercentSearch(int currenAddress)
	 {
		 int addressSpan = this.lastAddress - this.firstAddress;
		 int percent = currenAddress - this.firstAddress;
		 
		 if (addressSpan <= 0)
			 addressSpan = 1;
		 percent *= 100;
		 percent = percent / addressSpan;
		 
		 return percent;
	 }

	@Override
	public void run() {

		byte[] bufferModbusTx = new byte[256];
		byte[] bufferModbusRx = new byte[256];

		int sizeBufferTx = 0;
		int sizeBufferRx = 0;
		int scanAddress = 0;
		
		long timeStartCount = 0;
		long timeCurrentCount = 0;
		long timeoutComm = 0;
		long timeStartCountCycle = 0;
		long timeCurrentCountCycle = 0;
		
		Vector vectorProbes	= new Vector();
		
		short probeType = 0x0000;

		int vectorSize = 0;
		int indexVecteur = 0;
		
		boolean e4000Found = false;
		boolean p4000Found = false;
		
		String fileNameDateTime = null;
		
		// endProcess is set from another thread; being volatile, it is seen here at the next pass.
		while (!this.endProcess)
		{
			switch(this.stepCommunication)
			{
				// One timestamp per run, so the E4000 and P4000 log files from the same scan share
				// a name prefix.
				case 0:		Date date = new Date();					/* Get the date/time for log file name			*/
							SimpleDateFormat dateFormat =			/* Use this format yyyyMMdd_HH_mm_ss			*/
		                          new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
		            			scanAddress = this.firstAddress;
		            			fileNameDateTime = dateFormat.format(date);
		            			
		            			this.progressionBarre = new Progress();
		            			this.progressionBarre.setVisible(true);
		            			NS_Tools.getDesktop().add(this.progressionBarre);
		            			this.progressionBarre.moveToFront();
		            			this.progressionBarre.setTitleCaption("Searching probes");
		            			this.progressionBarre.setTextCaptionLine1(" ");
		            			this.progressionBarre.setTextCaptionLine2(" ");
		            			this.progressionBarre.setProgression(0);
		            			
			        			this.stepCommunication++;
							break;

				// Asks the slave at scanAddress for two input registers starting at register 0;
				// the address is cast to a byte, so only its low 8 bits are sent.
				case 1:		sizeBufferTx = ModbusFrame.createMultipleInputRegisterRead(bufferModbusTx, 
												  (byte)scanAddress, 
												  (short)0,
												  (short)2);
							SerialCom.write(bufferModbusTx, sizeBufferTx);
			
			                try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}

							// The timeout is counted from after the one-second sleep, so each
							// address takes at least about one second, and up to about two if
							// nothing answers.
							timeoutComm = 1000;
							timeStartCount = System.currentTimeMillis();
							this.stepCommunication++;
							break;	
							
				// A frame that fails the CRC check changes nothing, so the loop keeps reading
				// until a valid frame arrives or the timeout passes.
				case 2:		sizeBufferRx = SerialCom.read(bufferModbusRx);
							if (sizeBufferRx > 0)
							{
								if (ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx))
								{
									/* response OK															*/
									probeType = bufferModbusRx[5];
									probeType = (short) (probeType << 8);
									probeType |= bufferModbusRx[6];
									
									if (probeType == PRODUCT_CODE_E4000)
									{
										/* Create the log file on the first probe of this type found		*/
										if (!e4000Found)
										{
											// The header row is written only for the first probe
											// of a type in this run; probes found later reuse the
											// same file name.
											e4000Found = true;
											
											E4000LogFileName 	= this.logFilePath 
																+ File.separator 
																+ fileNameDateTime 
																+ "_E4000.csv";
											String[] entree=FrameE4000.COLUMNS;
											
											try {
													// Semicolon separator with no quote or escape
													// character, and CRLF line endings; the file is
													// overwritten if it already exists.
													CSVWriter csvFileWriter = new CSVWriter(new FileWriter(E4000LogFileName), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER, "\r\n");
													csvFileWriter.writeNext(entree, false);
													csvFileWriter.close();
													
											} catch (IOException e) {
												JOptionPane.showConfirmDialog(null, "Cannot write the log file " + E4000LogFileName, "Warning",
												JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
											}
										}
										
										// Probes are added in scan order, and steps 4 and 5 poll
										// them in that same order.
										FrameE4000 objE4000 = new FrameE4000(scanAddress, E4000LogFileName);
										
										vectorProbes.add(objE4000);
										NS_Tools.getDesktop().add(objE4000);
										objE4000.moveToBack();
										try {
											objE4000.setIcon(true);
										} catch (PropertyVetoException e) {
										}
										objE4000.setVisible(true);
									}
									else if (probeType == PRODUCT_CODE_P4000)
									{
										/* Create the log file on the first probe of this type found		*/
										if (!p4000Found)
										{
											p4000Found = true;

											p4000LogFileName 	= this.logFilePath 
																+ File.separator 
																+ fileNameDateTime 
																+ "_P4000NG.csv";
											
											String[] entree=FrameP4000.COLUMNS;
											
											try {
													CSVWriter csvFileWriter = new CSVWriter(new FileWriter(p4000LogFileName), ';', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER, "\r\n");
													csvFileWriter.writeNext(entree, false);
													csvFileWriter.close();
												} catch (IOException e) {
												JOptionPane.showConfirmDialog(null, "Cannot write the log file " + p4000LogFileName, "Warning",
												JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
											}	
										}
										
										FrameP4000 objP4000 = new FrameP4000(scanAddress, p4000LogFileName);
										
										vectorProbes.add(objP4000);
										NS_Tools.getDesktop().add(objP4000);
										objP4000.moveToBack();
										try {
											objP4000.setIcon(true);
										} catch (PropertyVetoException e) {
										}
										objP4000.setVisible(true);										
									}

									// A valid reply of any other type still moves the scan on, but
									// it adds no probe.
									this.progressionBarre.setProgression(GetPercentSearch(scanAddress));	
									this.progressionBarre.setTextCaptionLine1(
										"Number of probe(s) found: " + 
										Integer.toString(vectorProbes.size()));
									
									// Goes back to step 1 for the next address, or on to step 3
									// once the last address has been tried.
									scanAddress++;
									if (scanAddress > this.lastAddress)
									{
										this.progressionBarre.dispose();
										this.progressionBarre = null;
										System.gc();
										
										this.stepCommunication++;
									}
									else
										this.stepCommunication--;
								}
							}
							else
							{
								// No reply within the timeout: the address is skipped, and the
								// probe count caption stays as it was.
								timeCurrentCount = System.currentTimeMillis();
								if ((timeCurrentCount - timeStartCount) > timeoutComm)
								{
									this.progressionBarre.setProgression(GetPercentSearch(scanAddress));									
									scanAddress++;
									if (scanAddress > this.lastAddress)
									{
										this.progressionBarre.dispose();
										this.progressionBarre = null;
										System.gc();
										
										this.stepCommunication++;
									}
									else
										this.stepCommunication--;
								}							}
							break;
							
				// The cycle timer starts here, so the first wait in step 6 is measured from the
				// end of the scan.
				case 3:		vectorSize = vectorProbes.size();
							indexVecteur = 0;
							timeStartCountCycle = System.currentTimeMillis();
							if (vectorSize > 0)
								this.stepCommunication++;
							else
							{
								// If no probe was found, the loop ends right after this dialog,
								// and the cleanup after the loop runs.
								JOptionPane.showConfirmDialog(null, "No probe detected", "Warning", 
								JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
								this.endProcess = true;
							}
							break;

				// The probe type is taken from the class name; probeType tells case 5
				// which probe reference to update.
				case 4:		if (vectorProbes.get(indexVecteur).getClass().getName().contains("FrameE4000"))
							{
								this.sondeE4000 = (FrameE4000) vectorProbes.get(indexVecteur);
								// The probe fills the transmit buffer with its own request and
								// returns its length.
								sizeBufferTx = sondeE4000.getQuery(bufferModbusTx);
								probeType = PRODUCT_CODE_E4000;
							}
							else if (vectorProbes.get(indexVecteur).getClass().getName().contains("FrameP4000"))
							{
								this.sondeP4000 = (FrameP4000) vectorProbes.get(indexVecteur);
								sizeBufferTx = sondeP4000.getQuery(bufferModbusTx);
								probeType = PRODUCT_CODE_P4000;
							}
							// The transmit buffer is shared by both probe types, so it is
							// overwritten on every poll.
							SerialCom.write(bufferModbusTx, sizeBufferTx);
				
			                try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}

							timeoutComm = 1000;
							timeStartCount = System.currentTimeMillis();
							this.stepCommunication++;
							break;	
							
				// A reply with a valid CRC is passed to the current probe and marks it "OK"; a
				// timeout marks it "timeout". Either way the index moves on, and after the last
				// probe the machine goes to step 6.
				case 5:		sizeBufferRx = SerialCom.read(bufferModbusRx);
							if (sizeBufferRx > 0)
							{
								if (ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx))
								{
									/* response OK															*/
									if (probeType == PRODUCT_CODE_E4000)
									{
										sondeE4000.setData(bufferModbusRx, sizeBufferRx);
										sondeE4000.setCommunicationStatus("OK");
									}
									else if (probeType == PRODUCT_CODE_P4000)
									{
										sondeP4000.setData(bufferModbusRx, sizeBufferRx);
										sondeP4000.setCommunicationStatus("OK");
									}
									
									indexVecteur++;
									if (indexVecteur >= vectorSize)
									{
										indexVecteur = 0;
										this.stepCommunication++;
									}
									else
										this.stepCommunication--;
								}
							}
							else
							{
								timeCurrentCount = System.currentTimeMillis();
								if ((timeCurrentCount - timeStartCount) > timeoutComm)
								{
									if (probeType == PRODUCT_CODE_E4000)
									{
										sondeE4000.setCommunicationStatus("timeout");
									}
									else if (probeType == PRODUCT_CODE_P4000)
									{
										sondeP4000.setCommunicationStatus("timeout");
									}
									indexVecteur++;
									if (indexVecteur >= vectorSize)
									{
										indexVecteur = 0;
										this.stepCommunication++;
									}
									else
										this.stepCommunication--;
								}
							}
							break;
							
				// The period is measured from the start of the previous cycle, so polling time
				// counts toward it. For example, with a 5000 ms rate and three probes taking about
				// 3 s in all, the wait here is about 2 s. If polling takes longer than the rate,
				// the next cycle starts at once.
				case 6:		timeCurrentCountCycle = System.currentTimeMillis();
							if ((timeCurrentCountCycle - timeStartCountCycle) >= this.interrogationRate)
							{
								timeStartCountCycle = System.currentTimeMillis();
								this.stepCommunication = 4;
							}
							break;
							
				default:	this.stepCommunication = 0;
							break;
			}
		}

		// Runs once the loop ends, whether it was stopped from outside or because no probe was
		// found, and closes every probe window that was created.
		vectorSize = vectorProbes.size();
		if (vectorSize > 0)
		{
			indexVecteur = 0;
			for (indexVecteur=0; indexVecteur<vectorSize; indexVecteur++)
			{
				if (vectorProbes.get(indexVecteur).getClass().getName().contains("FrameE4000"))
				{
					this.sondeE4000 = (FrameE4000) vectorProbes.get(indexVecteur);
					this.sondeE4000.close();
				}
				else if (vectorProbes.get(indexVecteur).getClass().getName().contains("FrameP4000"))
				{
					this.sondeP4000 = (FrameP4000) vectorProbes.get(indexVecteur);
					this.sondeP4000.close();
				}
			}
		}

		// The reference is set to null so that the port is disconnected only once.
		if (this.SerialCom != null)
		{
			this.SerialCom.disconnect();
			this.SerialCom = null;
		}

		// The progress window is still open only if the loop stopped before the scan finished.
		if (this.progressionBarre != null)
			this.progressionBarre.dispose();
		
		System.gc();
	}
	
}
