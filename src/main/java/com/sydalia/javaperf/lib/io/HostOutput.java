package com.sydalia.javaperf.lib.io;

import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Filter for endian specific output to handle the quirks of mapping different
 * machine formats to the common Java type system
 * </p>
 * HostOutput objects are not synchronized. Therefore if you want to use the
 * same object on multiple threads (asynchronously) you must enforce
 * synchronization in your application.
 * 
 */
public class HostOutput extends FilterOutputStream implements DataOutput {

	/**
	 * Constructor
	 * 
	 * @param out
	 *            filtered stream
	 * @param byteOrder
	 *            desired byte ordering
	 */
	public HostOutput(OutputStream out, ByteOrder byteOrder) {
		super(out);
		this.byteOrder = byteOrder;
		offset = 0;
	}

	/**
	 * Constructor. This constructor allows the initial offset to be set to
	 * something other than zero, for those cases where the output object does
	 * "bulk writes" somewhere other than at the beginning of a destination file
	 * 
	 * @param out
	 *            filtered stream
	 * @param byteOrder
	 *            desired byte ordering
	 * @param offset
	 *            initial offset
	 */
	public HostOutput(OutputStream out, ByteOrder byteOrder, int offset) {
		// Alignment is computed from this starting offset, so padding matches positions in the
		// destination file rather than in this stream.
		super(out);
		this.byteOrder = byteOrder;
		this.offset = offset;
	}

	/**
	 * @return byteOrder desired byte ordering
	 */
	public ByteOrder getByteOrder() {
		return byteOrder;
	}

	/**
	 * @see DataOutput#writeBoolean(boolean)
	 */
	public void writeBoolean(boolean b) throws IOException {
		writeByte(b ? 1 : 0);
	}

	/**
	 * @see DataOutput#writeByte(int)
	 */
	public void writeByte(int b) throws IOException {
		// This goes through write(int), so the offset is counted.
		write(b);
	}

	/**
	 * @see DataOutput#writeBytes(String)
	 */
	public void writeBytes(String value) throws IOException {
		int length = value.length();
		for (int i = 0; i < length; i++) {
			// Only the low 8 bits of each char are written.
			writeByte((byte) value.charAt(i));
		}
	}

	/**
	 * @see DataOutput#writeChar(int)
	 */
	public void writeChar(int c) throws IOException {
		writeShort(c);
	}

	/**
	 * @see DataOutput#writeChars(String)
	 */
	public void writeChars(String s) throws IOException {
		int clen = s.length();
		for (int i = 0; i < clen; i++) {
			writeChar(s.charAt(i));
		}
	}

	/**
	 * @see DataOutput#writeDouble(double)
	 */
	public void writeDouble(double d) throws IOException {
		writeLong(Double.doubleToLongBits(d));
	}

	/**
	 * @see DataOutput#writeFloat(float)
	 */
	public void writeFloat(float f) throws IOException {
		writeInt(Float.floatToIntBits(f));
	}

	/**
	 * @see DataOutput#writeInt(int)
	 */
	public void writeInt(int i) throws IOException {
		align(4);
		// This mirrors HostInput. Any order other than LSBF, including null, is written most
		// significant byte first.
		if (ByteOrder.LSBF != byteOrder && !ByteOrder.LSBF.equals(byteOrder)) {
			buffer[3] = (byte) (i);
			buffer[2] = (byte) (i >> 8);
			buffer[1] = (byte) (i >> 16);
			buffer[0] = (byte) (i >> 24);

		} else {
			buffer[0] = (byte) (i);
			buffer[1] = (byte) (i >> 8);
			buffer[2] = (byte) (i >> 16);
			buffer[3] = (byte) (i >> 24);
		}
		write(buffer, 0, 4);
	}

	/**
	 * @see DataOutput#writeLong(long)
	 */
	public void writeLong(long l) throws IOException {
		align(8);
		if (ByteOrder.LSBF != byteOrder && !ByteOrder.LSBF.equals(byteOrder)) {
			buffer[7] = (byte) (l);
			buffer[6] = (byte) (l >> 8);
			buffer[5] = (byte) (l >> 16);
			buffer[4] = (byte) (l >> 24);
			buffer[3] = (byte) (l >> 32);
			buffer[2] = (byte) (l >> 40);
			buffer[1] = (byte) (l >> 48);
			buffer[0] = (byte) (l >> 56);
		} else {
			buffer[0] = (byte) (l);
			buffer[1] = (byte) (l >> 8);
			buffer[2] = (byte) (l >> 16);
			buffer[3] = (byte) (l >> 24);
			buffer[4] = (byte) (l >> 32);
			buffer[5] = (byte) (l >> 40);
			buffer[6] = (byte) (l >> 48);
			buffer[7] = (byte) (l >> 56);
		}
		write(buffer, 0, 8);
	}

	/**
	 * @see DataOutput#writeShort(int)
	 */
	public void writeShort(int s) throws IOException {
		align(2);
		if (ByteOrder.LSBF != byteOrder && !ByteOrder.LSBF.equals(byteOrder)) {
			buffer[1] = (byte) (s);
			buffer[0] = (byte) (s >> 8);
		} else {
			buffer[0] = (byte) (s);
			buffer[1] = (byte) (s >> 8);
		}
		write(buffer, 0, 2);
	}

	/** @see DataOutput#writeUTF(String) */
	public void writeUTF(String value) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see DataOutput#write(int)
	 */
	public void write(int b) throws IOException {
		/*
		 * Note: no alignment handled by default
		 */
		buffer[0] = (byte) b;
		write(buffer, 0, 1);
	}

	/**
	 * @see DataOutput#write(byte[])
	 */
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	/**
	 * @see DataOutput#write(byte[], int, int)
	 */
	public void write(byte[] buffer, int offset, int len) throws IOException {
		// Every write, including alignment padding, ends up here, so the offset counts all bytes
		// sent to the underlying stream.
		out.write(buffer, offset, len);
		this.offset += len;
	}

	/**
	 * @param buffer
	 *            of bytes
	 */
	public void writeByteArray(byte[] buffer) throws IOException {
		int len = 0;
		if (buffer != null) {
			len = buffer.length;
		}

		/*
		 * Handle 4 byte int size first (no matter how big)
		 */
		writeInt(len);

		// A null array is written as length 0, so HostInput.readByteArray reads it back as an
		// empty array, not null.
		if (buffer != null) {
			write(buffer);
		}
	}

	/**
	 * Write some number of "garbage" bytes to the associated file in
	 * preparation for alignment of the next written data.
	 * 
	 * @param alignment
	 *            to "align" to
	 * @throws IOException
	 *             upon "problems"
	 */
	private void align(int alignment) throws IOException {
		/*
		 * short-circuit here if already aligned
		 */
		if ((offset % alignment) == 0) {
			return;
		}
		// Padding bytes are whatever is left in the buffer from the last write, not zeros. For
		// example, writeInt at offset 5 first writes 3 such bytes.
		write(buffer, 0, alignment - (offset % alignment));
	}

	/** buffer for "raw" bytes */
	private byte[] buffer = new byte[8];

	/** desired byte ordering */
	private ByteOrder byteOrder;

	/** (relative) offset into the associated file */
	private int offset;
}
