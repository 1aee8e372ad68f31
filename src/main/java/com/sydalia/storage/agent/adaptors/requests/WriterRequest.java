/*
 * Base for requests that produce a file. Subclasses name the target through getFile and supply
 * content through writeBytes or writeString, while the public appand and writeBytes flags both
 * default to true. The protected helpers turn strings into fixed-width, zero-padded byte fields
 * and turn numbers into native-byte-order arrays. add writes one chunk to the stream and returns
 * its length, so subclasses can total the bytes they wrote.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class WriterRequest extends AdaptorRequest
{
	public WriterRequest ()
	{
		super(null, null);
	}

	abstract public long writeBytes (BufferedOutputStream bufferedOutputStream, LogServices logger) throws Exception;

	abstract public long writeString (BufferedWriter bufferedWriter) throws Exception;

	abstract public String getString ();

	/**
	 * Public and initialized to true; isAppand and setAppand read and write this same field.
	 */
	public boolean appand = true;

	public boolean writeBytes = true;

	/**
	 * @return the appand
	 */
	public boolean isAppand ()
	{
		return appand;
	}

	/**
	 * @param appand
	 * the appand to set
	 */
	public void setAppand (boolean appand)
	{
		this.appand = appand;
	}

	abstract public String getFile ();

	// writes the value as a fixed-length, zero-padded field; over-long values keep their tail
	protected byte[] write (String value, int len, LogServices logger)
	{
		if (value == null)
			value = "";

		// Truncation keeps the last len-1 characters, not len. For example, "ABCDEFGHIJ" with len
		// 8 becomes substring(3), which is "DEFGHIJ", followed by one zero byte of padding.
		if (value.length() > len)
		{
			String oldValue = value;
			value = value.substring(value.length() - len + 1);
			// Logs at level 5 under a message id, passing the original value, its length, the
			// limit and the truncated value.
			logger.log(5, "7900502", new Object[] { oldValue, oldValue.length(), len, value });
		}

		// getBytes() uses the platform default charset, so the byte count can exceed the character
		// count for non-ASCII text.
		byte[] stringBytes = value.getBytes();
		// Characters may encode to several bytes; drop leading characters until the bytes fit.
		while (stringBytes.length > len && value.length() > 0)
		{
			// offsetByCodePoints drops one whole code point, so a surrogate pair is never split in
			// half.
			value = value.substring(value.offsetByCodePoints(0, 1));
			stringBytes = value.getBytes();
		}
		int stringBytesLen = stringBytes.length;

		// The loop above ensures that stringBytes.length is at most len, or that the value is
		// empty, so this size is never negative.
		byte[] emptyBytes = new byte[len - stringBytesLen];
		for (int i = 0; i < len - stringBytesLen; i++)
			emptyBytes[i] = '\0';

		// String bytes plus padding total exactly len bytes. For example, "AB" with len 8 gives 2
		// bytes followed by 6 zero bytes.
		return Util.appendByteArray(stringBytes, emptyBytes);

	}

	protected byte[] write (int value)
	{
		ByteBuffer b = ByteBuffer.allocate(4);
		// Native order makes the layout depend on the host CPU. On a little-endian machine the int
		// 1 becomes 01 00 00 00.
		b.order(ByteOrder.nativeOrder());
		b.putInt(value);
		return b.array();
	}

	protected byte[] write (long value)
	{
		ByteBuffer b = ByteBuffer.allocate(8);
		b.order(ByteOrder.nativeOrder());
		b.putLong(value);
		return b.array();
	}

	/**
	 * The byte goes into the first of four bytes and the rest stay zero, so a byte field is as
	 * wide as an int field.
	 */
	protected byte[] write (byte value)
	{
		byte[] b = new byte[4];
		b[0] = value;
		return b;
	}

	/**
	 * A null value is treated as false, which writes 0 into the first byte of a 4-byte field; true
	 * writes 1.
	 */
	protected byte[] write (Boolean value)
	{
		if (value == null)
			value = false;

		byte[] b = new byte[4];

		if (value)
			b[0] = 1;
		else
			b[0] = 0;

		return b;
	}

	/**
	 * Writes the whole array and returns its length, which callers add to their running byte
	 * totals.
	 */
	protected int add (BufferedOutputStream bufferedOutputStream, byte[] res) throws IOException
	{
		bufferedOutputStream.write(res);
		return res.length;
	}
}
