/*
 * Builds Modbus request frames in caller-supplied arrays and reads fields from replies. Each
 * builder writes the slave address at index 0 and a function code at index 1. It then writes
 * big-endian command or register fields and a CRC16 of all preceding bytes, high byte first. It
 * returns the frame length, or -1 with the array untouched if a length check fails. isCrcOk checks
 * a reply's trailing CRC in that same byte order, and the other parsers read the byte-3 flag or
 * the 32-bit CRC at indexes 4 to 7. The parsers keep their results in static fields that each call
 * overwrites.
 */
package com.ns.tools;

public class ModbusFrame {
    // Commandes FCT_FIRMWARE
    static final byte FCT_FIRMWARE_FLASH                           = 0x12;
    /**
     * Command codes for index 2 of frames whose index 1 is FCT_FIRMWARE_FLASH; createData and
     * createCrc write CMD_DATA_SEND and CMD_FINAL_CRC there themselves.
     */
    static final byte CMD_PROG_SENSOR_FLASH                        = 0x60;   
    static final byte CMD_SELECT_FLASH_AREA                        = 0x5E;
    static final byte CMD_ERASE_FLASH                              = (byte)0xEA;
    static final byte CMD_ERASE_CONFIRMATION                       = (byte)0xEC;
    static final byte CMD_DATA_SEND                                = (byte)0xDA;
    static final byte CMD_END_TRANSFERT                            = (byte)0xED;
    static final byte CMD_FINAL_CRC                                = (byte)0xCC;
    static final byte CMD_RQUEST_LAST_FRAME_NUMBER                 = (byte)0x7F;
    static final byte CMD_REQUEST_FINAL_CRC                        = (byte)0xCF;
    static final byte CMD_PROGRAM_AND_UPDATE_FLASH                 = (byte)0x44;
    static final byte CMD_RESTART_AND_UPDATE_FLASH                 = (byte)0x5A;
    static final byte CMD_RESTART_AN_RESTORE_FACTORY               = (byte)0x5F;
    static final byte CMD_UPDATE_FACTORY_FIRMWARE                  = (byte)0xAF;
    static final byte CMD_RESET_PROBE                              = (byte)0xF5;

    // Commandes FCT_FACTORY
    static final byte FCT_FACTORY_CMD                               = 0x18;
    /**
     * Command codes for index 2 of frames built by createFactgoryCommand, whose index 1 is
     * FCT_FACTORY_CMD.
     */
    static final byte CMD_FACT_REINIT_ADDR                          = 0x1A;
    static final byte CMD_FACT_LED                                  = 0x70;
    
    public ModbusFrame()
    {
        //Rien à initialiser
    }    
    
    //fonction createFactgoryCommand
    //Paramètre 1: Buffer contenant la trame à envoyer
    //Paramètre 2: Adresse du destinataire(0x00 pour broadcast, autre pour un seul destinataire)
    //Paramètre 3: Commande
    //Retour: -1 si la taille du buffer est inférieure à 5 octets
    //Retour: Si tout est ok, retourne le nombre d'octets contenus dans le tableau
    static public int createFactgoryCommand(byte buffer[], byte slaveAddress, byte command)
    {
        // Layout is address, FCT_FACTORY_CMD, command, then the two CRC bytes; the CRC covers the
        // first 3 bytes only.
        int crc = 0;
        int size = -1;
        if (buffer.length >= 5)
        {
            buffer[0] = slaveAddress;
            buffer[1] = FCT_FACTORY_CMD;
            buffer[2] = command;
            
            //CRC16
            crc = CRC16.crc16(buffer, 3);
            // The CRC goes high byte first, the order isCrcOk reads it back in; the (byte) cast
            // keeps only the low 8 bits, so crc >> 8 supplies bits 8 to 15.
            buffer[3] = (byte)((crc >> 8));
            buffer[4] = (byte)(crc);
            size = 5;
        }
        return size;  
    } 
    
    /**
     * Same frame with a 16-bit data value inserted big-endian at indexes 3 and 4, making 7 bytes;
     * e.g. data 0x1234 sends 0x12 then 0x34, and the CRC covers indexes 0 to 4.
     */
    static public int createFactgoryCommand(byte buffer[], byte slaveAddress, byte command, short data)
    {
        int crc = 0;
        int size = -1;
        if (buffer.length >= 7)
        {
            buffer[0] = slaveAddress;
            buffer[1] = FCT_FACTORY_CMD;
            buffer[2] = command;
            buffer[3] = (byte)(data >> 8);
            buffer[4] = (byte)(data);
            
            //CRC16
            crc = CRC16.crc16(buffer, 5);
            buffer[5] = (byte)((crc >> 8));
            buffer[6] = (byte)(crc);
            size = 7;
        }
        return size;  
    }     
    
    /**
     * Six-byte form with one parameter byte at index 3. Given a byte argument, Java picks this
     * overload over the short one, so a caller wanting the 7-byte form must pass a short.
     */
    static public int createFactgoryCommand(byte buffer[], byte slaveAddress, byte command, byte parameter)
    {
        int crc = 0;
        int size = -1;
        if (buffer.length >= 6)
        {
            buffer[0] = slaveAddress;
            buffer[1] = FCT_FACTORY_CMD;
            buffer[2] = command;
            buffer[3] = parameter;
            
            //CRC16
            crc = CRC16.crc16(buffer, 4);
            buffer[4] = (byte)((crc >> 8));
            buffer[5] = (byte)(crc);
            size = 6;
        }
        return size;  
    }    

    /**
     * Same 5-byte layout as createFactgoryCommand, with FCT_FIRMWARE_FLASH as the function code.
     */
    static public int createCommand(byte buffer[], byte slaveAddress, byte command)
    {
        int crc = 0;
        int size = -1;
        if (buffer.length >= 5)
        {
            buffer[0] = slaveAddress;
            buffer[1] = FCT_FIRMWARE_FLASH;
            buffer[2] = command;
            
            //CRC16
            crc = CRC16.crc16(buffer, 3);
            buffer[3] = (byte)((crc >> 8));
            buffer[4] = (byte)(crc);
            size = 5;
        }
        return size;  
    } 
    
    /**
     * Adds one parameter at index 3: 6 bytes, CRC over indexes 0 to 3.
     */
    static public int createCommand(byte buffer[], byte slaveAddress, byte command, byte parameter)
    {
        int crc = 0;
        int size = -1;
        if (buffer.length >= 6)
        {
            buffer[0] = slaveAddress;
            buffer[1] = FCT_FIRMWARE_FLASH;
            buffer[2] = command;
            buffer[3] = parameter;
            
            //CRC16
            crc = CRC16.crc16(buffer, 4);
            buffer[4] = (byte)((crc >> 8));
            buffer[5] = (byte)(crc);
            size = 6;
        }
        return size;  
    } 

    /**
     * Two parameter bytes at indexes 3 and 4 in argument order, then the CRC over indexes 0 to 4,
     * for 7 bytes.
     */
    static public int createCommand(byte buffer[], byte slaveAddress, byte command, byte parameter1, byte parameter2)
    {
        int crc = 0;
        int size = -1;
        if (buffer.length >= 7)
        {
            buffer[0] = slaveAddress;
            buffer[1] = FCT_FIRMWARE_FLASH;
            buffer[2] = command;
            buffer[3] = parameter1;
            buffer[4] = parameter2;
            
            //CRC16
            crc = CRC16.crc16(buffer, 5);
            buffer[5] = (byte)((crc >> 8));
            buffer[6] = (byte)(crc);
            size = 7;
        }
        return size;  
    }    

    /**
     * Builds a CMD_DATA_SEND frame: address, function, command, 16-bit frameNumber big-endian, one
     * length byte, dataSize payload bytes taken from the start of data, then the CRC. Example:
     * dataSize 64 gives a 72-byte frame with the CRC at indexes 70 and 71.
     */
    static public int createData(byte buffer[], byte slaveAddress, short frameNumber, byte data[], int dataSize)
    {
        int crc = 0, i = 0;
        int size = -1;
        // 8 is the 6 header bytes plus the 2 CRC bytes; data must also hold at least dataSize
        // bytes or nothing is written.
        if (buffer.length >= 8+dataSize && data.length >= dataSize)
        {
            buffer[0] = slaveAddress;
            buffer[1] = FCT_FIRMWARE_FLASH;
            buffer[2] = CMD_DATA_SEND;
            buffer[3] = (byte)(frameNumber >> 8);
            buffer[4] = (byte)(frameNumber);
            // The length byte holds only dataSize's low 8 bits, so it equals dataSize only for
            // values 0 to 255.
            buffer[5] = (byte)(dataSize);
            
            //Copie des données
            for (i = 0; i < dataSize; i++)
            {
                buffer[6+i] = data[i];
            }
            
            //crc 
            // The CRC covers the header and the data, but not the two CRC bytes themselves.
            crc = CRC16.crc16(buffer, 6+dataSize);
            
            buffer[6+dataSize] = (byte)((crc >> 8));
            buffer[6+dataSize+1] = (byte)(crc);
            size = 6+dataSize+2;
        }
        return size;  
    }   
    
    /**
     * Sends calculatedCrc under CMD_FINAL_CRC, most significant byte first at indexes 3 to 6, then
     * the frame CRC16 at 7 and 8; e.g. 0x12345678 goes out as 0x12 0x34 0x56 0x78.
     */
    static public int createCrc(byte buffer[], byte slaveAddress, int calculatedCrc)
    {
        int crc = 0;
        int size = -1;
        if (buffer.length >= 9)
        {
            buffer[0] = slaveAddress;
            buffer[1] = FCT_FIRMWARE_FLASH;
            buffer[2] = CMD_FINAL_CRC;
            buffer[3] = (byte)(calculatedCrc >> 24);
            buffer[4] = (byte)(calculatedCrc >> 16);
            buffer[5] = (byte)(calculatedCrc >> 8);
            buffer[6] = (byte)(calculatedCrc);
            
            //crc 
            crc = CRC16.crc16(buffer, 7);
            
            buffer[7] = (byte)((crc >> 8));
            buffer[8] = (byte)(crc);
            size = 9;
        }
        return size;          
    }
    
    /**
     * Holds only the result of the latest isCrcOk call; each call resets it to false first, and
     * the return value carries the same result.
     */
    static private boolean crcOk = false;
    //Retourne vrai si le CRC est OK, faux sinon
    static public boolean isCrcOk(byte buffer[], int len)
    {
        int crcBuffer = 0;
        int crc = 0;
        crcOk = false;
        // There must be more than the 2 CRC bytes; for len 2 or less the method returns false
        // without reading the buffer. Otherwise the last two of the first len bytes are read as
        // the CRC, high byte first, and compared with the CRC16 of the bytes before them; e.g. len
        // 7 compares indexes 5 and 6 against the CRC of indexes 0 to 4. len must not exceed the
        // array length.
        if (len > 2)
        {
            crcBuffer = Byte.toUnsignedInt(buffer[len-2]);
            crcBuffer = crcBuffer << 8;
            crcBuffer |= Byte.toUnsignedInt(buffer[len-1]);
            crc = CRC16.crc16(buffer, len-2);
            if (crc == crcBuffer)
                crcOk = true;
        }
        return crcOk;
    }

    /**
     * A slave address typed by the user, as the frame's address byte: 0 to 255, so 200 is sent as
     * 0xC8. Any other text throws NumberFormatException.
     */
    static public byte parseSlaveAddress(String text)
    {
        int address = Integer.parseInt(text);
        if (address < 0 || address > 255)
            throw new NumberFormatException("Slave address out of range: " + text);
        return (byte)address;
    }

    static private boolean erased = false;
    //Retourne vrai si la flash externe est effacée, faux sinon
    static public boolean isExternalFlashErased(byte buffer[])
    {
        // Only index 3 is read, and only the exact value 1 counts as erased; any other value
        // yields false. The buffer needs at least 4 bytes, and its CRC is not checked here.
        erased = false;
         // b3 = Flash erased(yes = 1 / no = 0)
        if (buffer[3] ==  1)
        {
            erased = true;
        }
        return erased;
    }
    
    static private boolean caclulated = false;
    //Retourne vrai si le calcul du crc est OK, faux sinon
    static public boolean isExternalFlashCrcCalculated(byte buffer[])
    {
        // Same test as isExternalFlashErased: index 3 equal to 1 means calculated, anything else
        // false.
        caclulated = false;
        if (buffer[3] ==  1)
        {
            caclulated= true;
        }
        return caclulated;
    }

    static private int crcExternalFlash = 0;
    //Retourne le CRC du Flash
    static public int getExternalFlashCrcRead(byte buffer[])
    {
        // Assembles indexes 4 to 7 into one int, most significant byte first as in createCrc;
        // bytes 0x80 0x00 0x00 0x01 give 0x80000001, which is negative as a Java int. Needs at
        // least 8 bytes.
        crcExternalFlash = 0;
        crcExternalFlash = Byte.toUnsignedInt(buffer[4]);
        crcExternalFlash = crcExternalFlash << 8;
        crcExternalFlash |= Byte.toUnsignedInt(buffer[5]);
        crcExternalFlash = crcExternalFlash << 8;
        crcExternalFlash |= Byte.toUnsignedInt(buffer[6]);
        crcExternalFlash = crcExternalFlash << 8;
        crcExternalFlash |= Byte.toUnsignedInt(buffer[7]);
        return crcExternalFlash;
    } 
       
    //Retourne une chaine de caractere contenant les octets en hexadécimal
    static public String toString(byte buffer[], int len)
    {
        // Each of the first len bytes becomes a space, 0x and two lowercase hex digits, so {0x05,
        // (byte)0xAB} gives " 0x05 0xab" with a leading space; len 0 gives an empty string.
        String outString = "";
        int i = 0;
        String s = "";
        String u = "";
        for (i = 0; i < len; i++)
        {
            u = "";
            s = "";
            u = Integer.toHexString(Byte.toUnsignedInt(buffer[i]));
            // Integer.toHexString drops leading zeros, so single-digit values are padded to keep
            // every byte two digits wide.
            if (u.length() < 2)
                s = s + "0"; 
            s = s + u;
            outString =  outString + " 0x" + s; 
        }
        return outString;
    }  
    
    /**
     * Read-input-registers request (function 0x04): start address and register count, both
     * big-endian, then the CRC, always 8 bytes when the buffer is long enough.
     */
    static public int createMultipleInputRegisterRead(byte buffer[], byte slaveAddress, short firstAdress, short noOfRegister)
    {
        int crc = 0;
        int size = -1;
        if (buffer.length >= 8)
        {
            buffer[0] = slaveAddress;
            buffer[1] = MODBUS_READ_INPUT_REGISTERS; 
            buffer[2] = (byte)(firstAdress >> 8);
            buffer[3] = (byte)(firstAdress);
            buffer[4] = (byte)(noOfRegister >> 8);
            buffer[5] = (byte)(noOfRegister);
            
            //CRC16
            crc = CRC16.crc16(buffer, 6);
            buffer[6] = (byte)((crc >> 8));
            buffer[7] = (byte)(crc);
            size = 8;
        }
        return size;  
    } 

    /**
     * Write-single-register request (function 0x06): register address and value big-endian at
     * indexes 2 to 5, CRC at 6 and 7.
     */
    static public int createSingleRegisterWrite(byte buffer[], byte slaveAddress, short registerAddress, short registerData)
    {
        int crc = 0;
        int size = -1;
        if (buffer.length >= 8)
        {
            buffer[0] = slaveAddress;
            buffer[1] = MODBUS_FUNCTION_PRESET_SINGLE_REGS; 
            buffer[2] = (byte)(registerAddress >> 8);
            buffer[3] = (byte)(registerAddress);
            buffer[4] = (byte)(registerData >> 8);
            buffer[5] = (byte)(registerData);

            //CRC16
            crc = CRC16.crc16(buffer, 6);
            buffer[6] = (byte)((crc >> 8));
            buffer[7] = (byte)(crc);
            size = 8;
        }
        return size;  
    } 
    
    /**
     * Write-multiple-registers request (function 0x10). Frame length is 7 header bytes, 2 per
     * register and 2 CRC bytes; e.g. 3 registers give 7 + 6 + 2 = 15 bytes. dataReg must hold at
     * least number_register values.
     */
    static public int createMultipleRegisterWrite(byte buffer[], byte slaveAddress, short start_Address, short number_register, short dataReg[])
    {
        int crc = 0;
        int size = -1;
        int i=0;
        if (buffer.length >=(9+2*number_register) )
        {
            buffer[0] = slaveAddress;
            buffer[1] = MODBUS_FUNCTION_PRESET_MULTIPLE_REGS; 
            buffer[2] = (byte)(start_Address >> 8);
            buffer[3] = (byte)(start_Address);
            buffer[4] = (byte)(number_register>>8);
            buffer[5] = (byte)(number_register);
            // Byte count of the register data that follows: 2 per register, so 3 registers send 6.
            buffer[6] = (byte)(number_register*2);
            size = 7;
            // size serves as the write index, so after the loop it equals the number of bytes the
            // CRC must cover.
            for(i=0;i<number_register;i++){
                buffer[size]=(byte)(dataReg[i] >> 8);
                size++;
                buffer[size]=(byte)(dataReg[i]);
                size++;
            }
            //CRC16
            crc = CRC16.crc16(buffer, size);
            buffer[size] = (byte)((crc >> 8));
            size++;
            buffer[size] = (byte)(crc);
            size++;
        }
        return size;  
    }     
    
	/**
	 * Standard Modbus function codes; the register builders above can use them although they are
	 * declared later, as Java allows for static fields read inside methods.
	 */
	static final byte MODBUS_READ_MULTPILE_HOLDING_REGISTERS    = 0x03; 
    static final byte MODBUS_READ_INPUT_REGISTERS               = 0x04;
	static final byte MODBUS_FUNCTION_PRESET_SINGLE_REGS		= 0x06;
	static final byte MODBUS_FUNCTION_PRESET_MULTIPLE_REGS		= 0x10;
}
