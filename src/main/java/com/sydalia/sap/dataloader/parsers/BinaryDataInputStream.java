/*
 * A DataInput over a raw stream that decodes multi-byte numbers little-endian, least significant
 * byte first, instead of in the big-endian order DataInputStream uses. Fixed-size reads go through
 * an inner DataInputStream into one reusable 8-byte buffer. Single bytes, booleans, lines and UTF
 * strings are handed straight to that DataInputStream. Its decoding matches BinaryDataTranslator,
 * which does the same work on a DataInput passed in with each call.
 */
package com.sydalia.sap.dataloader.parsers;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class Title : BinaryDataInputStream Class Description : You pass a stream to
 * a constructor, and the class then can DataInput functionality.
 */
public class BinaryDataInputStream implements DataInput
{
  protected InputStream mInStream;

  protected DataInputStream mDataInputStream;

  /**
   * Scratch buffer shared by every fixed-size read; each call overwrites it, so its contents only
   * hold until the next read.
   */
  byte[] mByteArray;

  public BinaryDataInputStream(InputStream pIn)
  {
    mInStream = pIn;
    // Both fields wrap the same stream; read() uses mInStream directly, while the other methods go
    // through this DataInputStream.
    mDataInputStream = new DataInputStream(pIn);
    mByteArray = new byte[8];
  }

  public static final String readUTF(DataInput in) throws IOException
  {
    return DataInputStream.readUTF(in);
  }

  public final short readShort() throws IOException
  {
    mDataInputStream.readFully(mByteArray, 0, 2);
    // Bytes FE FF give 0xFFFE, which the short cast turns into -2; readUnsignedShort gives 65534
    // for the same bytes.
    return (short) ((mByteArray[1] & 0xFF) << 8 | (mByteArray[0] & 0xFF));
  }

  public final int readUnsignedShort() throws IOException
  {
    mDataInputStream.readFully(mByteArray, 0, 2);
    return ((mByteArray[1] & 0xFF) << 8 | (mByteArray[0] & 0xFF));
  }

  public final char readChar() throws IOException
  {
    mDataInputStream.readFully(mByteArray, 0, 2);
    return (char) ((mByteArray[1] & 0xFF) << 8 | (mByteArray[0] & 0xFF));
  }

  public final int readInt() throws IOException
  {
    mDataInputStream.readFully(mByteArray, 0, 4);
    // mByteArray[3] is left unmasked so its sign carries into the result; bytes 01 00 00 80 give
    // 0x80000001, a negative int.
    return (mByteArray[3] << 24 | (mByteArray[2] & 0xFF) << 16
        | (mByteArray[1] & 0xFF) << 8 | (mByteArray[0] & 0xFF));
  }

  public final long readLong() throws IOException
  {
    mDataInputStream.readFully(mByteArray, 0, 8);
    return ((long) mByteArray[7] << 56 | (long) (mByteArray[6] & 0xFF) << 48
        | (long) (mByteArray[5] & 0xFF) << 40 | (long) (mByteArray[4] & 0xFF)
        << 32 | (long) (mByteArray[3] & 0xFF) << 24
        | (long) (mByteArray[2] & 0xFF) << 16 | (long) (mByteArray[1] & 0xFF)
        << 8 | (long) (mByteArray[0] & 0xFF));
  }

  public final long readUnsignedLong() throws IOException
  {
    // The upper four bytes are zeroed because the shared buffer may still hold data from an
    // earlier readLong; only four bytes are read, so the result is an unsigned 32-bit value, and
    // FF FF FF FF gives 4294967295.
    mByteArray[4] = 0;
    mByteArray[5] = 0;
    mByteArray[6] = 0;
    mByteArray[7] = 0;
    mDataInputStream.readFully(mByteArray, 0, 4);
    return ((long) mByteArray[7] << 56 | (long) (mByteArray[6] & 0xFF) << 48
        | (long) (mByteArray[5] & 0xFF) << 40 | (long) (mByteArray[4] & 0xFF)
        << 32 | (long) (mByteArray[3] & 0xFF) << 24
        | (long) (mByteArray[2] & 0xFF) << 16 | (long) (mByteArray[1] & 0xFF)
        << 8 | (long) (mByteArray[0] & 0xFF));
  }

  public final String readString(int Len) throws IOException
  {
    // Read Len bytes; the string ends at the first zero character.
    String out = "";
    byte[] b = new byte[Len];
    try
    {
      mDataInputStream.readFully(b);
      // Bytes decode with the platform default charset; readFully throws EOFException if the
      // stream ends early, which leaves out empty.
      out = new String(b);
      if (out.indexOf(0) > -1)
      {
        out = out.substring(0, out.indexOf(0));
      }
    }
    catch (EOFException e)
    {
    }
    // An empty result, from a leading zero byte, a Len of zero or an early end of stream, comes
    // back as a single space rather than an empty string.
    if (out == null || out.length() <= 0)
    {
      out = " ";
    }
    return out;
  }

  public final float readFloat() throws IOException
  {
    return Float.intBitsToFloat(readInt());
  }

  public final double readDouble() throws IOException
  {
    return Double.longBitsToDouble(readLong());
  }

  public final int read(byte[] b, int off, int len) throws IOException
  {
    return mInStream.read(b, off, len);
  }

  public final void readFully(byte[] b) throws IOException
  {
    mDataInputStream.readFully(b, 0, b.length);
  }

  public final void readFully(byte[] b, int off, int len) throws IOException
  {
    mDataInputStream.readFully(b, off, len);
  }

  public final int skipBytes(int n) throws IOException
  {
    return mDataInputStream.skipBytes(n);
  }

  public final boolean readBoolean() throws IOException
  {
    return mDataInputStream.readBoolean();
  }

  public final byte readByte() throws IOException
  {
    return mDataInputStream.readByte();
  }

  public final int readUnsignedByte() throws IOException
  {
    return mDataInputStream.readUnsignedByte();
  }


  public final String readLine() throws IOException
  {
    return mDataInputStream.readLine();
  }

  public final String readUTF() throws IOException
  {
    return mDataInputStream.readUTF();
  }

  public final void close() throws IOException
  {
    mDataInputStream.close();
  }

  public final void debugPrint(InputStream pInput) throws IOException
  {
    System.out.println(pInput.toString());
  }
}
