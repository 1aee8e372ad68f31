/*
 * Decodes little-endian values from a DataInput passed in with each call, so one instance can read
 * from many streams; each BinaryParser creates one, and CacheFileRecordProcessor reads its header
 * with one. Fixed-size numbers are assembled in a shared 8-byte buffer. Strings are read at a
 * fixed length and cut at the first zero character, and blank or truncated strings come back as a
 * single space. Calls that need no byte-order change pass straight through to the DataInput.
 */
package com.sydalia.sap.dataloader.parsers;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class Title : BinaryDataTranslator Class Description : These functions
 * translate hardware-specific bytes: byte order and data formats.
 */
public class BinaryDataTranslator
{
  /**
   * Reused by every fixed-size read, so a value must be assembled before the next call overwrites
   * it.
   */
  byte[] mByteArray;

  public BinaryDataTranslator()
  {
    mByteArray = new byte[8];
  }


  public final short readShort(DataInput pInput) throws IOException
  {
    pInput.readFully(mByteArray, 0, 2);
    return (short) ((mByteArray[1] & 0xFF) << 8 | (mByteArray[0] & 0xFF));
  }

  public final int readUnsignedShort(DataInput pInput) throws IOException
  {
    pInput.readFully(mByteArray, 0, 2);
    return ((mByteArray[1] & 0xFF) << 8 | (mByteArray[0] & 0xFF));
  }

  public final char readChar(DataInput pInput) throws IOException
  {
    pInput.readFully(mByteArray, 0, 2);
    return (char) ((mByteArray[1] & 0xFF) << 8 | (mByteArray[0] & 0xFF));
  }

  public final int readInt(DataInput pInput) throws IOException
  {
    pInput.readFully(mByteArray, 0, 4);
    // Little-endian: bytes 01 02 00 00 give 0x0201 = 513; byte 3 keeps its sign, so a high byte of
    // 80 or more gives a negative int.
    return (mByteArray[3] << 24 | (mByteArray[2] & 0xFF) << 16
        | (mByteArray[1] & 0xFF) << 8 | (mByteArray[0] & 0xFF));
  }

  public final long readLong(DataInput pInput) throws IOException
  {
    pInput.readFully(mByteArray, 0, 8);
    return ((long) mByteArray[7] << 56 | (long) (mByteArray[6] & 0xFF) << 48
        | (long) (mByteArray[5] & 0xFF) << 40 | (long) (mByteArray[4] & 0xFF)
        << 32 | (long) (mByteArray[3] & 0xFF) << 24
        | (long) (mByteArray[2] & 0xFF) << 16 | (long) (mByteArray[1] & 0xFF)
        << 8 | (long) (mByteArray[0] & 0xFF));
  }

  public final long readUnsignedLong(DataInput pInput) throws IOException
  {
	    // Clearing bytes 4 to 7 drops leftovers from an earlier readLong, so the four bytes read
	    // form an unsigned 32-bit value, such as FF FF FF FF = 4294967295.
	    mByteArray[4] = 0;
	    mByteArray[5] = 0;
	    mByteArray[6] = 0;
	    mByteArray[7] = 0;
	    pInput.readFully(mByteArray, 0, 4);
	    return ((long) mByteArray[7] << 56 | (long) (mByteArray[6] & 0xFF) << 48
	        | (long) (mByteArray[5] & 0xFF) << 40 | (long) (mByteArray[4] & 0xFF)
	        << 32 | (long) (mByteArray[3] & 0xFF) << 24
	        | (long) (mByteArray[2] & 0xFF) << 16 | (long) (mByteArray[1] & 0xFF)
	        << 8 | (long) (mByteArray[0] & 0xFF));
  }

  public final String readString(DataInput pInput, int Len) throws IOException
  {
    // Read Len bytes; the string ends at the first zero character.
    String out = "";
    byte[] b = new byte[Len];

    try
    {
      pInput.readFully(b);
      // Decoded with the platform default charset; an early end of stream throws EOFException from
      // readFully and leaves out empty.
      out = new String(b);
      if (out.indexOf(0) > -1)
      {
        out = out.substring(0, out.indexOf(0));
      }
    }
    catch (EOFException e)
    {
    }
    // Any empty outcome is returned as " ", which the blankable parsers trim to empty and replace
    // with BLANK.
    if (out == null || out.length() <= 0)
    {
      out = " ";
    }
    return out;
  }

  public final float readFloat(DataInput pInput) throws IOException
  {
    return Float.intBitsToFloat(readInt(pInput));
  }

  public final double readDouble(DataInput pInput) throws IOException
  {
    return Double.longBitsToDouble(readLong(pInput));
  }

  public final int read(InputStream pInput, byte[] b, int off, int len)
      throws IOException
  {
    return pInput.read(b, off, len);
  }

  public final void readFully(DataInput pInput, byte[] b) throws IOException
  {
    pInput.readFully(b, 0, b.length);
  }

  public final void readFully(DataInput pInput, byte[] b, int off, int len)
      throws IOException
  {
    pInput.readFully(b, off, len);
  }

  public final int skipBytes(DataInput pInput, int n) throws IOException
  {
    return pInput.skipBytes(n);
  }

  public final boolean readBoolean(DataInput pInput) throws IOException
  {
    return pInput.readBoolean();
  }

  public final byte readByte(DataInput pInput) throws IOException
  {
    return pInput.readByte();
  }

  public final int readUnsignedByte(DataInput pInput) throws IOException
  {
    return pInput.readUnsignedByte();
  }


  public final String readLine(DataInput pInput) throws IOException
  {
    return pInput.readLine();
  }

  public final String readUTF(DataInput pInput) throws IOException
  {
    return pInput.readUTF();
  }

  public final void close(InputStream pInput) throws IOException
  {
    pInput.close();
  }
  
  /**
   * Reads Len UTF-16 code units: with asChars it makes one readChar call per unit, so byte order
   * follows the DataInput's own readChar; otherwise it decodes Len*2 bytes as UTF-16LE.
   */
  private final String readUStringTmp(DataInput d, int Len, boolean asChars) 
      throws IOException
  {
	  String result = "";
	  try {
		if (asChars) {
			char[] c = new char[Len];
			for (int i = 0; i < c.length; i++) 
				c[i] = d.readChar();
				result = new String(c);
			}			
			else {
				// Example: Len 3 with bytes 41 00 42 00 00 00 decodes to "AB" followed by a zero
				// character, which the cut below removes.
				byte[] b = new byte[Len*2];
				d.readFully(b);
				result = new String(b, "UTF-16LE");
			}
			
			if (result.indexOf(0) > -1)
				result = result.substring(0, result.indexOf(0));

	} catch (EOFException e) {
	}
	// As in readString, an empty or truncated read gives a single space.
	if (result == null || result.length() <= 0)
		result = " ";
	
	return result;
  }
  
  /**
   * The BinaryU* parsers call this with recordLength as the character count, so each of their
   * fields takes up twice that many bytes.
   */
  public final String readUString(DataInput d, int Len) throws IOException
  {
	  return readUStringTmp(d, Len, false);
  }
  
  public final String readUString4Chars(DataInput d, int Len) throws IOException
  {
	  return readUStringTmp(d, Len, true);
  }

 
}
