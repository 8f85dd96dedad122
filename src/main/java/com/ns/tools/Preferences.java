/*
 * Keeps serial settings for two device kinds and a log path in static fields, each group backed by
 * its own java.util.Properties object and its own .ini file in the working directory. A read
 * method loads its file into the shared Properties, then copies each key into a static field,
 * using a fixed default for any key or file that is missing. The getters only return those fields,
 * so they give null until the matching read has run. A write method sets one key in the same
 * Properties and rewrites the whole file from it, so keys loaded or written earlier in the run are
 * kept.
 */
package com.ns.tools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Preferences 
{
	/**
	 * Streams are kept in static fields; the read method tests its input field afterwards to
	 * decide whether the file was ever opened.
	 */
	private static FileInputStream preferenceInputFile=null;
	private static FileOutputStream preferenceOutputFile=null;
	/**
	 * Scratch holder for each looked-up key value in turn during a read, not a setting itself.
	 */
	private static String preferenceFound;
	/**
	 * Created by whichever read or write runs first and never reset, so a later load adds to or
	 * replaces keys rather than clearing them.
	 */
	private static Properties propertiesX5000 = null;
	
	private static String X5000Speed;
	private static String X5000BitLen;
	private static String X5000Stop;
	private static String X5000Parity;
	private static String X5000SerialCom;
	private static String X5000SerialConf;
	
	
	private static FileInputStream preferenceInputFileX4000=null;
	private static FileOutputStream preferenceOutputFileX4000=null;
	private static String preferenceFoundX4000;
	private static Properties propertiesX4000 = null;
	
	private static String X4000Speed;
	private static String X4000BitLen;
	private static String X4000Stop;
	private static String X4000Parity;
	private static String X4000SerialCom;
	private static String X4000SerialConf;
	
	private static FileInputStream preferenceInputFileConfig=null;
	private static FileOutputStream preferenceOutputFileConfig=null;
	private static String preferenceFoundConfig;
	private static Properties propertiesConfig = null;
	
	private static String ConfigLogPath; 

	
	/**
	 * Key names as they appear in X5000.ini; the X4000 set and CONFIG_LOG_PATH below follow the
	 * same pattern for their own files.
	 */
	public static final String X5000_SERIAL_SPEED = "X5000_SPEED";
	public static final String X5000_SERIAL_BIT_LEN = "X5000_BIT_LEN";
	public static final String X5000_SERIAL_BIT_STOP = "X5000_BIT_STOP";
	public static final String X5000_SERIAL_PARITY = "X5000_PARITY";
	public static final String X5000_SERIAL_COM = "X5000_SERIAL_COM";
	
	public static final String X4000_SERIAL_SPEED = "X4000_SPEED";
	public static final String X4000_SERIAL_BIT_LEN = "X4000_BIT_LEN";
	public static final String X4000_SERIAL_BIT_STOP = "X4000_BIT_STOP";
	public static final String X4000_SERIAL_PARITY = "X4000_PARITY";
	public static final String X4000_SERIAL_COM = "X4000_SERIAL_COM";
	
	public static final String CONFIG_LOG_PATH = "CONFIG_LOG_PATH";
	
	public Preferences() 
	{	
	}
	
	public static String getX5000Speed() 
	{
		return X5000Speed;
	}
	
	public static String getX5000BitLen() 
	{
		return X5000BitLen;
	}

	public static String getX5000Stop() 
	{
		return X5000Stop;
	}

	public static String getX5000Parity() 
	{
		return X5000Parity;
	}

	public static String getX5000SerialCom() 
	{
		return X5000SerialCom;
	}
	
	public static String getX5000SerialConfig()
	{
		// Joins the fields as port, speed, data bits, parity and stop bits; with the defaults this
		// gives "1 : 19200, 8, N, 1", and before any read each part prints as "null".
		X5000SerialConf = X5000SerialCom + " : " + X5000Speed + ", " + X5000BitLen + ", " + X5000Parity + ", " + X5000Stop;
		return X5000SerialConf;
	}

	/**
	 * Stores one key/value with aCommentaire as the file header; the file is recreated each time,
	 * so if readPreferencesAssociationX5000 has not run first, keys already in the file but not
	 * set in this run are lost. Failures are only printed, never passed to the caller.
	 */
	public static void writePreferenceAssociationX5000(String aLibellePropriete, String aValeur,String aCommentaire)
	{
		try
		{
			if(propertiesX5000==null) 
			{
				propertiesX5000 = new Properties();		
			} 
			preferenceOutputFile = new FileOutputStream("X5000.ini");
			propertiesX5000.setProperty(aLibellePropriete, aValeur);
			propertiesX5000.store(preferenceOutputFile, aCommentaire);	
			preferenceOutputFile.close();	
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e1) 
		{
			// Only store or close can throw here, so the stream was created and is not null.
			try { preferenceOutputFile.close(); } catch (IOException eClose) {}
			e1.printStackTrace();
		}
	}

	/**
	 * Fills the five X5000 fields from X5000.ini, defaulting to speed 19200, 8 data bits, parity
	 * N, 1 stop bit and port "1".
	 */
	public static void readPreferencesAssociationX5000()
	{
		try
		{
			if(propertiesX5000==null) 
			{
				propertiesX5000 = new Properties();		
			} 
			preferenceInputFile = new FileInputStream("X5000.ini");	
			propertiesX5000.load(preferenceInputFile);	
			preferenceInputFile.close();
		}
		catch (FileNotFoundException aFNFE) 
		{
			// The stream constructor failed, so the input field keeps its previous value; on a
			// first call it is still null and these defaults stand.
			X5000Speed = "19200";
			X5000BitLen= "8";
			X5000Parity = "N";
			X5000Stop = "1";
			X5000SerialCom= "1";
		} 
		catch (IOException aIOE) 
		{
			// Load failed after the stream opened, so the field is non-null and the lookups below
			// still run, possibly replacing these defaults with keys the Properties already holds.
			try { preferenceInputFile.close(); } catch (IOException eClose) {}
			X5000Speed = "19200";
			X5000BitLen= "8";
			X5000Parity = "N";
			X5000Stop = "1";
			X5000SerialCom= "1";
		}
				
		// Non-null once any call has opened the file, so a later call that cannot find it still
		// takes values from the keys held since that earlier load.
		if(preferenceInputFile!=null)
		{			
			// Each key is looked up on its own; a missing key gets the same default as a missing
			// file, so a file holding only X5000_SPEED=9600 gives 9600, 8, N, 1 on port 1.
			preferenceFound = propertiesX5000.getProperty(X5000_SERIAL_SPEED);
			if(preferenceFound!=null)
			{
				X5000Speed = preferenceFound;		
			}
			else
			{
				X5000Speed = "19200";
			}
			
			preferenceFound = propertiesX5000.getProperty(X5000_SERIAL_BIT_LEN);
			if(preferenceFound!=null)
			{
				X5000BitLen = preferenceFound;		
			}
			else
			{
				X5000BitLen = "8";
			}
						
			preferenceFound = propertiesX5000.getProperty(X5000_SERIAL_PARITY);
			if(preferenceFound!=null)
			{
				X5000Parity = preferenceFound;		
			}
			else
			{
				X5000Parity = "N";
			}
			
			preferenceFound = propertiesX5000.getProperty(X5000_SERIAL_BIT_STOP);
			if(preferenceFound!=null)
			{
				X5000Stop = preferenceFound;		
			}
			else
			{
				X5000Stop = "1";
			}
			
			preferenceFound = propertiesX5000.getProperty(X5000_SERIAL_COM);
			if(preferenceFound!=null)
			{
				X5000SerialCom = preferenceFound;		
			}
			else
			{
				X5000SerialCom = "1";
			}
			
		}				
	}
	
	public static String getX4000Speed() 
	{
		return X4000Speed;
	}
	
	public static String getX4000BitLen() 
	{
		return X4000BitLen;
	}

	public static String getX4000Stop() 
	{
		return X4000Stop;
	}

	public static String getX4000Parity() 
	{
		return X4000Parity;
	}

	public static String getX4000SerialCom() 
	{
		return X4000SerialCom;
	}
	
	public static String getX4000SerialConfig()
	{
		// Same layout as the X5000 string, built from the X4000 fields.
		X4000SerialConf = X4000SerialCom + " : " + X4000Speed + ", " + X4000BitLen + ", " + X4000Parity + ", " + X4000Stop;
		return X4000SerialConf;
	}
	
	/**
	 * Same behaviour as the X5000 writer but against X4000.ini and its own Properties, so the two
	 * files never share keys.
	 */
	public static void writePreferenceAssociationX4000(String aLibellePropriete, String aValeur,String aCommentaire)
	{
		try
		{
			if(propertiesX4000==null) 
			{
				propertiesX4000 = new Properties();		
			} 
			preferenceOutputFileX4000 = new FileOutputStream("X4000.ini");
			propertiesX4000.setProperty(aLibellePropriete, aValeur);
			propertiesX4000.store(preferenceOutputFileX4000, aCommentaire);	
			preferenceOutputFileX4000.close();	
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e1) 
		{
			try { preferenceOutputFileX4000.close(); } catch (IOException eClose) {}
			e1.printStackTrace();
		}
	}

	/**
	 * Mirrors readPreferencesAssociationX5000 for X4000.ini, with the same defaults and the same
	 * reliance on the input field to decide whether the lookups run.
	 */
	public static void readPreferencesAssociationX4000()
	{
		try
		{
			if(propertiesX4000==null) 
			{
				propertiesX4000 = new Properties();		
			} 
			preferenceInputFileX4000 = new FileInputStream("X4000.ini");	
			propertiesX4000.load(preferenceInputFileX4000);	
			preferenceInputFileX4000.close();
		}
		catch (FileNotFoundException aFNFE) 
		{
			X4000Speed = "19200";
			X4000BitLen= "8";
			X4000Parity = "N";
			X4000Stop = "1";
			X4000SerialCom= "1";
		} 
		catch (IOException aIOE) 
		{
			try { preferenceInputFileX4000.close(); } catch (IOException eClose) {}
			X4000Speed = "19200";
			X4000BitLen= "8";
			X4000Parity = "N";
			X4000Stop = "1";
			X4000SerialCom= "1";
		}
				
		if(preferenceInputFileX4000!=null)
		{			
			preferenceFoundX4000 = propertiesX4000.getProperty(X4000_SERIAL_SPEED);
			if(preferenceFoundX4000!=null)
			{
				X4000Speed = preferenceFoundX4000;		
			}
			else
			{
				X4000Speed = "19200";
			}
			
			preferenceFoundX4000 = propertiesX4000.getProperty(X4000_SERIAL_BIT_LEN);
			if(preferenceFoundX4000!=null)
			{
				X4000BitLen = preferenceFoundX4000;		
			}
			else
			{
				X4000BitLen = "8";
			}
						
			preferenceFoundX4000 = propertiesX4000.getProperty(X4000_SERIAL_PARITY);
			if(preferenceFoundX4000!=null)
			{
				X4000Parity = preferenceFoundX4000;		
			}
			else
			{
				X4000Parity = "N";
			}
			
			preferenceFoundX4000 = propertiesX4000.getProperty(X4000_SERIAL_BIT_STOP);
			if(preferenceFoundX4000!=null)
			{
				X4000Stop = preferenceFoundX4000;		
			}
			else
			{
				X4000Stop = "1";
			}
			
			preferenceFoundX4000 = propertiesX4000.getProperty(X4000_SERIAL_COM);
			if(preferenceFoundX4000!=null)
			{
				X4000SerialCom = preferenceFoundX4000;		
			}
			else
			{
				X4000SerialCom = "1";
			}	
		}				
	}
	
	public static String getConfLogPath() 
	{
		return ConfigLogPath;
	}

	/**
	 * Rewrites NsToolsConfig.ini in full from the shared config Properties, like the device
	 * writers.
	 */
	public static void writePreferenceConfig(String aLibellePropriete, String aValeur,String aCommentaire)
	{
		try
		{
			if(propertiesConfig==null) 
			{
				propertiesConfig = new Properties();		
			} 
			preferenceOutputFileConfig = new FileOutputStream("NsToolsConfig.ini");
			propertiesConfig.setProperty(aLibellePropriete, aValeur);
			propertiesConfig.store(preferenceOutputFileConfig, aCommentaire);	
			preferenceOutputFileConfig.close();	
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e1) 
		{
			try { preferenceOutputFileConfig.close(); } catch (IOException eClose) {}
			e1.printStackTrace();
		}
	}

		public static void readPreferencesConfig()
		{
			try
			{
				if(propertiesConfig==null) 
				{
					propertiesConfig = new Properties();		
				} 
				preferenceInputFileConfig = new FileInputStream("NsToolsConfig.ini");	
				propertiesConfig.load(preferenceInputFileConfig);	
				preferenceInputFileConfig.close();
			}
			catch (FileNotFoundException aFNFE) 
			{
				ConfigLogPath = "No log path not selected";		
			} 
			catch (IOException aIOE) 
			{
				try { preferenceInputFileConfig.close(); } catch (IOException eClose) {}
				ConfigLogPath = "No log path not selected";
			}
					
					
				// Unlike the device readers this lookup is not guarded by the stream field;
				// propertiesConfig exists before the open is tried, so a missing file or key
				// simply leaves the placeholder text.
				preferenceFoundConfig = propertiesConfig.getProperty(CONFIG_LOG_PATH);
				if(preferenceFoundConfig!=null)
				{
					ConfigLogPath = preferenceFoundConfig;		
				}
				else
				{
					ConfigLogPath = "No log path not selected";
				}
					
				
					
		}	

}
