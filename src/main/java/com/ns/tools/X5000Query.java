/*
 * Scans a range of Modbus slave addresses over a serial port for probes, then polls the probes it
 * found, over and over, on a background thread. The constructor parses the settings and opens the
 * port, and it starts the thread only if the connection succeeded. run() is a state machine driven
 * by stepCommunication: steps 0–2 identify each address, 3 ends detection, 4–5 poll each probe in
 * turn and 6 waits for the next cycle. Steps 7–12 send registration, setpoint or exemption writes
 * to the current FrameEp5000 before moving to the next probe. The loop stops when
 * setEndProcess(true) is called or no probe is found, after which each probe frame is closed and
 * the port is disconnected.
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

public class X5000Query implements Runnable {

	
	/**
	 * Compared against the 16-bit code read from response bytes 3 and 4 during identification;
	 * steps 4–5 also store it in probeType to remember which frame kind was last queried.
	 */
	private final short PRODUCT_CODE_AAQ = 3;	
	private final short PRODUCT_CODE_EP5000 = 1;
		
	Thread threadX5000Query;
	private boolean pause = false;
	private boolean cancel = false;
	private Serial SerialCom;
	private boolean processingError;

	private int slaveIndex;
	private int stepCommunication;
	/**
	 * Volatile so that a call to setEndProcess from another thread is seen by the run loop, which
	 * tests it at the top of every pass.
	 */
	private volatile boolean endProcess;
	private int firstAddress;
	private int lastAddress;
	private FrameEp5000 sondeEp5000;
	private FrameAaq sondeAaq;
	private long interrogationRate;
	private String logFilePath;
	private String ep5000LogFileName;
	private String aaqLogFileName;
	
	private Progress progressionBarre;

	public X5000Query() {
	}

	/**
	 * Each numeric argument goes through Integer.parseInt, so a non-numeric string throws
	 * NumberFormatException before the port is opened. rate is in seconds: "5" becomes 5000 ms. If
	 * connect throws, a dialog is shown, the port is disconnected and no thread is started, so run
	 * never executes.
	 */
	public X5000Query(	String comPort, String comSpeed, String comDataLen,
						String comParity, String comStop,String firstAddr, String lastAddr, String rate, String fileName) {
		cancel = false;
		pause = false;
		
		stepCommunication = 0;
		endProcess = false;
		logFilePath = fileName;
		firstAddress = Integer.parseInt(firstAddr);
		lastAddress = Integer.parseInt(lastAddr);
		interrogationRate = Integer.parseInt(rate);
		interrogationRate *= 1000;
		
		SerialCom = new Serial();
		
		try {
			SerialCom.connect(comPort, comSpeed, comDataLen, comParity, comStop);
			processingError = false;
		} catch (Exception e) {
			processingError = true;
			JOptionPane.showConfirmDialog(null, "Error while opening port","Warning",JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
		}
		if (processingError == false) {
			threadX5000Query = new Thread(this,"X5000 thread");
			threadX5000Query.start();
		}
		else	{
			SerialCom.disconnect();
		}
	}

	public void setEndProcess(boolean action) {
		this.endProcess = action;
	}
	
	/**
	 * Integer percentage of the address range covered so far: with first 1, last 11 and current 6
	 * this gives (6-1)*100/10 = 50. A span of zero or less is forced to 1 so that a single-address
	 * scan does not divide by zero.
	 */
	private int GetPercentSearch(int currenAddress) {
		int addressSpan = lastAddress - firstAddress;
		int percent = currenAddress - firstAddress;
		if (addressSpan <= 0)
			addressSpan = 1;
		percent *= 100;
		percent /= addressSpan;
		return percent;
	}
	
	@Override
	public void run() {
		// These 256-byte buffers are reused for every frame sent and received; the sizes returned
		// by the builders and by read tell how much of each buffer is valid.
		byte[] bufferModbusTx = new byte[256];
		byte[] bufferModbusRx = new byte[256];

		int sizeBufferTx = 0;
		int sizeBufferRx = 0;
		int scanAddress = 0;
		long timeStartCount = 0;
		long timeCurrentCount = 0;

		long timeoutComm= 0;
		long timeStartCountCycle = 0;
		long timeCurrentCountCycle = 0;

		// Holds the FrameEp5000 and FrameAaq objects in detection order; indexVecteur selects the
		// current probe during polling.
		Vector vectorProbes = new Vector ();
		short probeType = 0;
		int vectorSize = 0;
		int indexVecteur = 0;
		boolean ep5000Found = false;
		boolean aaqFound = false;
		String fileNameDateTime = null;
		
		
		// Each pass runs one step. Receive steps that have no reply yet leave stepCommunication
		// unchanged, so the same step is run again on the next pass until data arrives or the
		// timeout expires.
		while (endProcess == false) {
			switch(stepCommunication) {
			case 0:	//Init
				
				// The timestamp is taken once per scan and shared by both log file names.
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
				scanAddress = firstAddress;
				fileNameDateTime = dateFormat.format(date);
				
				progressionBarre = new Progress();
				progressionBarre.setVisible(true);
				NS_Tools.getDesktop().add(progressionBarre);
				progressionBarre.moveToFront();
				progressionBarre.setTitleCaption("Searching probes");
				progressionBarre.setTextCaptionLine1(" ");
				progressionBarre.setTextCaptionLine2(" ");
				progressionBarre.setProgression(0);
				
				stepCommunication++;
				break;
			case 1: //Tx Query Basic Probe identification
				// Requests 2 input registers starting at register 0 from slave scanAddress; the
				// address is cast to a byte for the frame.
				sizeBufferTx = ModbusFrame.createMultipleInputRegisterRead(bufferModbusTx, (byte)scanAddress, (short)0, (short)2);
				
				SerialCom.write(bufferModbusTx, sizeBufferTx);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				// The timeout clock starts only after the 1000 ms pause above, so a silent slave
				// costs at least 2 s of scanning.
				timeoutComm = 1000;	//ms
				timeStartCount = System.currentTimeMillis();

				stepCommunication++;
				break;
			case 2:	//Rx Query Basic Probe identification
				sizeBufferRx = SerialCom.read(bufferModbusRx);
				
				if (sizeBufferRx > 0) {
					
					// A reply with a bad CRC keeps the step at 2, so the next pass reads again
					// rather than moving on.
					if (ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx)) {
						//Get product code type
						probeType = bufferModbusRx[3];
						// Builds the product code from bytes 3 (high) and 4 (low), the first
						// register value after the Modbus slave address, function code and byte
						// count.
						probeType <<= 8;
						probeType |= bufferModbusRx[4];
						// Unknown codes create no frame and no file, but the scan still advances
						// to the next address below.
						switch (probeType) {
						case PRODUCT_CODE_EP5000:
							// The header file is written only for the first probe of this type;
							// later probes of the same type get the same file name.
							if (ep5000Found == false) {
								ep5000Found = true;
								// For example, logFilePath + separator + "yyyyMMdd_HH_mm_ss"
								// timestamp + "_Ep5000.csv".
								ep5000LogFileName = logFilePath + File.separator + fileNameDateTime + "_Ep5000.csv";
								//Create header block
								CSVWriter csvFileWriter;
								String[] entree;
								
								entree = FrameEp5000.COLUMNS;
								
								try {
									// Fields are separated by ';' with no quote or escape character,
									// and lines end in CRLF.
									csvFileWriter = new CSVWriter(new FileWriter(ep5000LogFileName),';',CSVWriter.NO_QUOTE_CHARACTER,CSVWriter.NO_ESCAPE_CHARACTER,"\r\n");
									csvFileWriter.writeNext(entree,false);
									csvFileWriter.close();
								} catch (IOException e) {
									JOptionPane.showConfirmDialog(null, "Cannot write the log file " + ep5000LogFileName,"Warning",JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
								}
							}
							
							// The second register (bytes 5 and 6) is reused in probeType and
							// passed to the frame; masking with 0xFF keeps the low byte unsigned,
							// e.g. bytes 0x01, 0x90 give 0x0190 = 400.
							probeType = bufferModbusRx[5];
							probeType <<= 8;
							probeType |= bufferModbusRx[6] & 0xFF;
							
							FrameEp5000 objEp5000 = new FrameEp5000(scanAddress, ep5000LogFileName, probeType);
							vectorProbes.add(objEp5000);
							NS_Tools.getDesktop().add(objEp5000);
							// The frame is added to the desktop, pushed behind other windows and
							// iconified; a veto of the iconify is ignored.
							objEp5000.moveToBack();
							try {
								objEp5000.setIcon(true);
							} catch (PropertyVetoException e) {
							}
							objEp5000.setVisible(true);
							break;
						case PRODUCT_CODE_AAQ:
							if (aaqFound == false) {
								aaqFound = true;
								aaqLogFileName = logFilePath + File.separator + fileNameDateTime + "_Aaq.csv";
								//Create header block
								CSVWriter csvFileWriter;
								String[] entree;
								
								entree = FrameAaq.COLUMNS;
														
								
								try {
									csvFileWriter = new CSVWriter(new FileWriter(aaqLogFileName),';',CSVWriter.NO_QUOTE_CHARACTER,CSVWriter.NO_ESCAPE_CHARACTER,"\r\n");
									csvFileWriter.writeNext(entree,false);
									csvFileWriter.close();
								} catch (IOException e) {
									JOptionPane.showConfirmDialog(null, "Cannot write the log file " + aaqLogFileName,"Warning",JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
								}
							}
							
							// The frame is built with the address and the shared log name, without
							// the second register.
							FrameAaq objAaq = new FrameAaq(scanAddress, aaqLogFileName);
							vectorProbes.add(objAaq);
							NS_Tools.getDesktop().add(objAaq);
							objAaq.moveToBack();
							try {
								objAaq.setIcon(true);
							} catch (PropertyVetoException e) {
							}
							objAaq.setVisible(true);
							break;

						
						default:
							break;
						}
						
						// Progress is computed before the address is incremented, so the reply
						// from lastAddress shows 100.
						progressionBarre.setProgression(GetPercentSearch(scanAddress));
						progressionBarre.setTextCaptionLine1("Number of probe(s) found: " + Integer.toString(vectorProbes.size()));
						scanAddress++;
						// Past the last address the progress window is closed and detection ends
						// in step 3; otherwise step 1 queries the next address.
						if (scanAddress > lastAddress) {
							progressionBarre.dispose();
							progressionBarre = null;
							System.gc();
							stepCommunication++;
						}
						else
							stepCommunication--;
					}
					// This 1000 ms pause follows every non-empty read, including one with a bad
					// CRC.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				else { //Timeout cannot communicate with this probe
					timeCurrentCount = System.currentTimeMillis();

					// After the 1000 ms timeout the address is skipped exactly as after a reply,
					// but the probe count caption is not updated.
					if((timeCurrentCount-timeStartCount) > timeoutComm) {	//Timeout
						progressionBarre.setProgression(GetPercentSearch(scanAddress));
						scanAddress++;
						if (scanAddress > lastAddress) {
							progressionBarre.dispose();
							progressionBarre = null;
							System.gc();
							stepCommunication++;
						}
						else
							stepCommunication--;
					}
					try {
						//No response from slave
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				break;
			case 3: //End of detection
				// The number of probes is fixed here for the polling phase, and the first cycle's
				// timer starts.
				vectorSize = vectorProbes.size();
				indexVecteur = 0;
				timeStartCountCycle = System.currentTimeMillis();
				
				if (vectorSize > 0) {
					stepCommunication++;
				}
				else {
					// With no probe found the loop ends and falls through to the cleanup after it.
					JOptionPane.showConfirmDialog(null, "No probe detected","Warning",JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
					endProcess = true;
				}
				break;
			case 4: //Tx Query
				// The frame kind is chosen by class name. The cast frame becomes the current probe
				// that steps 5 to 12 use, and probeType records its kind.
				if(vectorProbes.get(indexVecteur).getClass().getName().contains("FrameEp5000")) {
					sondeEp5000 = (FrameEp5000) vectorProbes.get(indexVecteur);
					sizeBufferTx = sondeEp5000.getQuery(bufferModbusTx);
					probeType = PRODUCT_CODE_EP5000;
				}
				else if(vectorProbes.get(indexVecteur).getClass().getName().contains("FrameAaq")) {
					sondeAaq = (FrameAaq) vectorProbes.get(indexVecteur);
					sizeBufferTx = sondeAaq.getQuery(bufferModbusTx);
					probeType = PRODUCT_CODE_AAQ;
				}
				
				SerialCom.write(bufferModbusTx, sizeBufferTx);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				// Polling replies get 2000 ms, twice the detection timeout.
				timeoutComm = 2000;	//ms
				timeStartCount = System.currentTimeMillis();

				stepCommunication++;
				break;
			case 5:	//Rx Query
				sizeBufferRx = SerialCom.read(bufferModbusRx);
				
				if (sizeBufferRx > 0) {
					if (ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx)) {
						// For a FrameEp5000, pending actions are checked in order: registration
						// (step 7), then setpoints (step 9), then exemption (step 11). The
						// continue skips the index advance so the same probe stays current, and
						// the follow-up steps advance the index themselves.
						switch (probeType) {
						case PRODUCT_CODE_EP5000:
							sondeEp5000.setData(bufferModbusRx, sizeBufferRx);
							sondeEp5000.setCommunicationStatus("OK");
							if(sondeEp5000.isToBeRegistered() == true ) {
								stepCommunication = 7;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
								}
								//Stay on the same device
								continue;
							}
							else {
								if(sondeEp5000.isSetpointChanged() == true ) {
									stepCommunication = 9;	//Send new setpoints
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
									}
									continue;
								}
								else {
									if(sondeEp5000.isExemptionModified() == true ) {
										stepCommunication = 11;	//Send new exemption selection
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
										}
										continue;
									}
								}
							}
							break;
						case PRODUCT_CODE_AAQ:
							sondeAaq.setData(bufferModbusRx, sizeBufferRx);
							sondeAaq.setCommunicationStatus("OK");
							break;
						default:
							break;
						}
						//End Rx Query
						//Wait for next device
						if (++indexVecteur >= vectorSize) {
							indexVecteur = 0;
							stepCommunication++;
						}
						else
							stepCommunication--;
					}
				}
				else { //Timeout cannot communicate with this probe
					timeCurrentCount = System.currentTimeMillis();

					// On timeout the probe is marked "timeout" and the index advances the same way
					// as after a good reply.
					if((timeCurrentCount-timeStartCount) > timeoutComm) {	//Timeout
						switch (probeType) {
						case PRODUCT_CODE_EP5000:
							sondeEp5000.setCommunicationStatus("timeout");
							break;
						case PRODUCT_CODE_AAQ:
							sondeAaq.setCommunicationStatus("timeout");
							break;
						default:
							break;
						}
						//End Rx Query
						//Wait for next device
						if (++indexVecteur >= vectorSize) {
							indexVecteur = 0;
							stepCommunication++;
						}
						else
							stepCommunication--;
					}
				}
				break;
			case 6: //Wait for next Cycle
				timeCurrentCountCycle = System.currentTimeMillis();
				// The interval is measured from the start of the previous cycle: with a rate of
				// 5000 ms and a polling round of 3000 ms, this step waits about 2000 ms.
				if((timeCurrentCountCycle-timeStartCountCycle) >= interrogationRate) {
					timeStartCountCycle = System.currentTimeMillis();
					stepCommunication = 4;
				}
				break;
			case 7: //Send Registration order
				// Always targets sondeEp5000, the probe that step 5 left current.
				sizeBufferTx = sondeEp5000.getRegistrationQuery(bufferModbusTx);

				SerialCom.write(bufferModbusTx, sizeBufferTx);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				timeoutComm = 2000;	//ms
				timeStartCount = System.currentTimeMillis();

				stepCommunication++;
				break;

			case 8:	//Rx register Query
				sizeBufferRx = SerialCom.read(bufferModbusRx);
				
				if (sizeBufferRx > 0) {
					if (ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx)) {
						// If setpoints are also pending, step 9 runs next for the same probe
						// without advancing the index; otherwise the index advances, jumping
						// straight to step 4 or step 6.
						sondeEp5000.resetRegistrationFlag();
						if(sondeEp5000.isSetpointChanged() == true ) {
							stepCommunication = 9;	//Send new setpoints
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
						}
						else {
							//End Rx Query
							//Wait for next device
							if (++indexVecteur >= vectorSize) {
								indexVecteur = 0;
								stepCommunication = 6;
							}
							else
								stepCommunication = 4;
						}
					}
				}
				else { //Timeout cannot communicate with this probe
					timeCurrentCount = System.currentTimeMillis();

					// On timeout the probe is marked "timeout". The state then moves to 4 for the
					// next probe, or to 6 after the last one.
					if((timeCurrentCount-timeStartCount) > timeoutComm) {	//Timeout
						sondeEp5000.setCommunicationStatus("timeout");
						//End Rx Query
						//Wait for next device
						if (++indexVecteur >= vectorSize) {
							indexVecteur = 0;
							stepCommunication = 6;
						}
						else
							stepCommunication = 4;
					}
				}
				break;
				
			case 9: //Send setpoints
				sizeBufferTx = sondeEp5000.getSetpointsQuery(bufferModbusTx);

				SerialCom.write(bufferModbusTx, sizeBufferTx);
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}

				timeoutComm = 2000;	//ms
				timeStartCount = System.currentTimeMillis();

				stepCommunication++;
				break;
				
			case 10: //Rx Setpoints Query
				sizeBufferRx = SerialCom.read(bufferModbusRx);
				
				if (sizeBufferRx > 0) {
					if (ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx)) {
						sondeEp5000.resetSetpointFlag();
						// A Modbus exception reply sets the high bit of the function code in byte
						// 1, which selects "SP Err" rather than "SP Ok".
						if ((bufferModbusRx[1] & 0x80) == 0 )
							sondeEp5000.setCommunicationStatus("SP Ok");
						else
							sondeEp5000.setCommunicationStatus("SP Err");
						
						if (++indexVecteur >= vectorSize) {
							indexVecteur = 0;
							stepCommunication = 6;
						}
						else
							stepCommunication = 4;
					}
				}
				else { //Timeout cannot communicate with this probe	
					timeCurrentCount = System.currentTimeMillis();

					if((timeCurrentCount-timeStartCount) > timeoutComm) {	//Timeout
						// The setpoint flag is reset on timeout as well as on a reply, before the
						// probe is marked "SP Err".
						sondeEp5000.resetSetpointFlag();
						sondeEp5000.setCommunicationStatus("SP Err");
						//End Rx Query
						//Wait for next device
						if (++indexVecteur >= vectorSize) {
							indexVecteur = 0;
							stepCommunication = 6;
						}
						else
							stepCommunication = 4;
					}
				}
				break;
			case 11: //Send Exemption selection
				sizeBufferTx = sondeEp5000.getExemptionQuery(bufferModbusTx);

				SerialCom.write(bufferModbusTx, sizeBufferTx);
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}

				timeoutComm = 2000;	//ms
				timeStartCount = System.currentTimeMillis();

				stepCommunication++;
				break;
				
			case 12: //Rx Query Exemption selection
				sizeBufferRx = SerialCom.read(bufferModbusRx);
				
				if (sizeBufferRx > 0) {
					if (ModbusFrame.isCrcOk(bufferModbusRx, sizeBufferRx)) {
						sondeEp5000.resetExemptionFlag();
						// As in step 10, the high bit of the function code separates an exception
						// reply ("EX Err") from a normal one ("EX Ok").
						if ((bufferModbusRx[1] & 0x80) == 0 )
							sondeEp5000.setCommunicationStatus("EX Ok");
						else
							sondeEp5000.setCommunicationStatus("EX Err");
						
						if (++indexVecteur >= vectorSize) {
							indexVecteur = 0;
							stepCommunication = 6;
						}
						else
							stepCommunication = 4;
					}
				}
				else { //Timeout cannot communicate with this probe	
					timeCurrentCount = System.currentTimeMillis();

					if((timeCurrentCount-timeStartCount) > timeoutComm) {	//Timeout
						// The exemption flag is reset on timeout too, and the probe is marked "EX
						// Err".
						sondeEp5000.resetExemptionFlag();
						sondeEp5000.setCommunicationStatus("EX Err");
						//End Rx Query
						//Wait for next device
						if (++indexVecteur >= vectorSize) {
							indexVecteur = 0;
							stepCommunication = 6;
						}
						else
							stepCommunication = 4;
					}
				}
				break;
				
			default:
				// An unrecognised step restarts detection from the init step.
				stepCommunication = 0;
				break;
			}
		}
		//Release resources
		//Log file recording is done directly
		//so we have nothing to do but closing streaming resources

		vectorSize = vectorProbes.size();
		// Each frame found during detection is closed, whether the loop ended during detection or
		// during polling.
		if (vectorSize > 0) {
			indexVecteur = 0;
			for (indexVecteur = 0; indexVecteur < vectorSize; ++indexVecteur) {
				if(vectorProbes.get(indexVecteur).getClass().getName().contains("FrameEp5000")) {
					sondeEp5000 = (FrameEp5000) vectorProbes.get(indexVecteur);
					sondeEp5000.close();
				}
				else if(vectorProbes.get(indexVecteur).getClass().getName().contains("FrameAaq")) {
					sondeAaq = (FrameAaq) vectorProbes.get(indexVecteur);
					sondeAaq.close();
				}
			}
		}
		//Disconnect serial port
		if (SerialCom != null)	{
			// The field is set to null so that this disconnect happens only once.
			SerialCom.disconnect();
			SerialCom = null;
		}
		// The progress window is still open only if the loop ended during detection, before step 2
		// disposed of it.
		if (progressionBarre != null)
			progressionBarre.dispose();
		System.gc();
	}
}
