package com.sydalia.javaperf.lib.io;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Filter for endian specific input to handle the quirks of mapping different
 * machine formats to the common Java type system
 * </p>
 * HostInput objects are not synchronized. Therefore if you want to use the
 * same object on multiple threads (asynchronously) you must enforce
 * synchronization in your application.
 * 
 */
public class HostInput extends FilterInputStream implements DataInput {

	/**
	 * Constructor
	 * 
	 * @param in
	 *            filtered stream
	 * @param byteOrder
	 *            desired byte ordering
	 */
	public HostInput(InputStream in, ByteOrder byteOrder) {
		// A BufferedInputStream is used for its mark/reset support, which readLine needs to look
		// ahead one byte after a carriage return.
		super(new BufferedInputStream(in, 1));
		this.byteOrder = byteOrder;
		// The offset counts bytes consumed since construction or the last setOffset, and every
		// align call is measured from it.
		offset = 0;
	}

	/**
	 * @return byteOrder desired byte ordering
	 */
	public ByteOrder getByteOrder() {
		return byteOrder;
	}

	/**
	 * @return zero-based offset from the start of the file
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Set file "(relative) offset." Note that this does NOT actually change the
	 * file position. The offset is, rather, a convenience for those instances
	 * where structure definitions may be based from somewhere other than the
	 * actual beginning of the file.
	 */
	public void setOffset(int offset) {
		// For example, setOffset(0) at the start of an embedded structure makes the next readInt
		// align to 4 bytes from that point.
		this.offset = offset;
	}

	/**
	 * @see DataInput#readBoolean()
	 */
	public boolean readBoolean() throws IOException {
		byte bite = readByte();
		return bite != 0;
	}

	/**
	 * @see DataInput#readByte()
	 */
	public byte readByte() throws IOException {
		int i = read();
		if (i == -1) {
			throw new EOFException();
		}
		// The offset advances only after a byte was really read; end of stream throws
		// EOFException.
		++offset;
		return (byte) i;
	}

	/**
	 * @see DataInput#readChar()
	 */
	public char readChar() throws IOException {
		// A char is read as an aligned two-byte short in the chosen byte order.
		return (char) readShort();
	}

	/**
	 * @see DataInput#readDouble()
	 */
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * @see DataInput#readFloat()
	 */
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	/**
	 * @see DataInput#readInt()
	 */
	public int readInt() throws IOException {
		int i = 0;
		// Padding is skipped before reading. For example, at offset 5 three bytes are skipped, the
		// int comes from 8..11, and the offset ends at 12.
		align(4);
		readFully(buffer, 0, 4);
		// Any order other than LSBF, including null, is read most significant byte first. For
		// example, bytes 01 02 03 04 give 0x01020304, or 0x04030201 under LSBF.
		if (ByteOrder.LSBF != byteOrder && !ByteOrder.LSBF.equals(byteOrder)) {
			i = ((buffer[3] & 0xff) | ((buffer[2] & 0xff) << 8)
					| ((buffer[1] & 0xff) << 16) | ((buffer[0] & 0xff) << 24));
		} else {
			i = ((buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8)
					| ((buffer[2] & 0xff) << 16) | ((buffer[3] & 0xff) << 24));
		}
		return i;
	}

	/**
	 * @see DataInput#readLong()
	 */
	public long readLong() throws IOException {
		long l = 0;
		align(8);
		readFully(buffer, 0, 8);
		// Same rule as readInt over 8 bytes, aligned to 8. Masking with 0xffL keeps the sign bits
		// of each byte out of the higher positions.
		if (ByteOrder.LSBF != byteOrder && !ByteOrder.LSBF.equals(byteOrder)) {
			l = ((buffer[7] & 0xffL) | ((buffer[6] & 0xffL) << 8)
					| ((buffer[5] & 0xffL) << 16) | ((buffer[4] & 0xffL) << 24)
					| ((buffer[3] & 0xffL) << 32)
					| ((buffer[2] & 0xffL) << 40)
					| ((buffer[1] & 0xffL) << 48) | ((buffer[0] & 0xffL) << 56));
		} else {
			l = ((buffer[0] & 0xffL) | ((buffer[1] & 0xffL) << 8)
					| ((buffer[2] & 0xffL) << 16) | ((buffer[3] & 0xffL) << 24)
					| ((buffer[4] & 0xffL) << 32)
					| ((buffer[5] & 0xffL) << 40)
					| ((buffer[6] & 0xffL) << 48) | ((buffer[7] & 0xffL) << 56));
		}
		return l;
	}

	/**
	 * @see DataInput#readShort()
	 */
	public short readShort() throws IOException {
		short s = 0;
		align(2);
		readFully(buffer, 0, 2);
		if (ByteOrder.LSBF != byteOrder && !ByteOrder.LSBF.equals(byteOrder)) {
			s = (short) ((buffer[1] & 0xff) | ((buffer[0] & 0xff) << 8));
		} else {
			s = (short) ((buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8));
		}
		return s;
	}

	/**
	 * @see DataInput#readUnsignedByte()
	 */
	public int readUnsignedByte() throws IOException {
		return readByte() & 0xff;
	}

	/**
	 * @see DataInput#readUnsignedShort()
	 */
	public int readUnsignedShort() throws IOException {
		return readShort() & 0xffff;
	}

	/**
	 * @see DataInput#readFully(byte[])
	 */
	public void readFully(byte[] buffer) throws IOException {
		readFully(buffer, 0, buffer.length);
	}

	/**
	 * @see DataInput#readFully(byte[], int, int)
	 */
	public void readFully(byte[] buffer, int offset, int len)
			throws IOException {
		int total = 0;
		int num;
		while (total < len) {
			// The parameter offset is a position in the array; this.offset is the position in the
			// stream.
			num = read(buffer, offset + total, len - total);
			this.offset += num;
			if (num <= 0) {
				throw new EOFException();
			} else {
				total += num;
			}
		}
	}

	/** @see DataInput#readUTF() */
	public String readUTF() throws IOException {
		// Always throws; modified UTF-8 is not supported.
		throw new UnsupportedOperationException();
	}

	/** @see DataInput#readLine() */
	public String readLine() throws IOException {
		StringBuffer input = new StringBuffer();
		int c = -1;
		boolean eol = false;
		// Null is returned only at end of stream before any byte; a blank line gives an empty
		// string.
		c = read();
		if (c == -1) {
			return null;
		}
		++offset;
		while (!eol) {
			switch (c) {
			case -1:
			case '\n':
				eol = true;
				break;
			// CR, LF and CRLF all end a line. After a CR one byte is peeked and pushed back unless
			// it is LF, which relies on the mark support from the constructor.
			case '\r':
				eol = true;
				in.mark(1);
				if (in.read() != '\n') {
					in.reset();
				} else {
					++offset;
				}
				break;
			default:
				// Each byte becomes one char with no charset decoding.
				input.append((char) c);
				break;
			}
			if (!eol) {
				c = read();
				if (c != -1) {
					++offset;
				}
			}
		}
		return input.toString();
	}

	/**
	 * @see DataInput#skipBytes(int)
	 */
	public int skipBytes(int numToSkip) throws IOException {
		// skip may move fewer bytes than asked; the count actually skipped is returned and added
		// to the offset.
		int skipped = (int) skip(numToSkip);
		if (skipped >= 0) {
			offset += skipped;
		}
		return skipped;
	}

	/**
	 * @return array of bytes
	 */
	public byte[] readByteArray() throws IOException {
		// The format is a 4-byte aligned length, then the bytes. A negative length returns null
		// and reads nothing more.
		int len = readInt();

		byte[] buf = null;
		if (len >= 0) {
			buf = new byte[len];
			readFully(buf);
		}
		return buf;
	}

	/**
	 * Skip input bytes up to the next multiple of the given alignment and
	 * update the offset accordingly
	 * 
	 * @param value
	 *            to "align" to
	 * @throws IOException
	 *             upon "problems"
	 */
	private void align(int value) throws IOException {
		/*
		 * short-circuit here if already aligned
		 */
		if ((offset % value) == 0) {
			return;
		}
		// For example, offset 6 with value 4 skips 2 bytes. A short skip throws EOFException. The
		// offset is not updated until the check passes.
		long bytesSkipped = skip(value - (offset % value));
		if (bytesSkipped != (value - (offset % value))) {
			throw new EOFException();
		}
		offset += bytesSkipped;
	}

	/** buffer for "raw" bytes */
	private byte[] buffer = new byte[8];

	/** desired byte ordering */
	private final ByteOrder byteOrder;

	/** (relative) offset into the associated file */
	private int offset;
}
