/*
 * Reads one file in order, in chunks, through a single static buffered stream and counts the bytes
 * consumed so callers can size each chunk and show progress. Open must succeed before read or
 * close are called. Open records the file length and resets the offset, read advances the offset,
 * and getPossibleSize and getPercentRead measure against both. Because all state is static, only
 * one file can be open at a time.
 */
package com.ns.tools;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileReader {
	
	private static DataInputStream inputFileStream;
	private static int startOffsetRead	;
	private static int sizeRead			;
	private static String MemoFileName	;
	private static long fileLength		;
	
	
	public static boolean Open(String fileName) {
	try {
		File file = new File(fileName);
		if (file.exists() == false) {
			return false;
		}
		
		fileLength = file.length();
		file = null;
		System.gc(); 
		inputFileStream = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
		
		
		} catch (FileNotFoundException e) {
			System.out.println(e);
			return false;
		}
		MemoFileName = fileName;
		startOffsetRead = 0;

		return true;
	}
	
	public static void reinit() {
		startOffsetRead = 0;
	}

	public static void close() {
		try {
			inputFileStream.close();
		} catch (IOException e) {
			System.out.println(e);
		}
	}
	
	public static int getPossibleSize(int wantedSize){
		int size=0; 
		// Bytes left to read; for example, with a length of 1000, an offset of 900 and a wanted
		// size of 256, this returns 100.
		long  maxSize = fileLength-startOffsetRead;
		if(maxSize>wantedSize)
			size = wantedSize;
		else
			size =  (int) maxSize;
		return size;
		} 
	
	public static int read(byte[] arrayByte, int maxSize)  {
		try {
			sizeRead = inputFileStream.read(arrayByte,0,maxSize);
			startOffsetRead += sizeRead;
		} catch (IOException e) {
			System.out.println(e);
			System.out.println();
			System.out.println("longueure lue : "+sizeRead);
			// -1 tells the caller that nothing was read, so the last read's bytes are not taken again.
			sizeRead = -1;
		}
		return sizeRead;
	}
	
	
	public static int getPercentRead(){
		// Float math keeps offset times 100 from overflowing an int; for example, 250 of 1000
		// bytes gives 25.
		float calculPercent = startOffsetRead*100.0F;
		calculPercent = calculPercent / fileLength;
		return (int)calculPercent;
	}

}
