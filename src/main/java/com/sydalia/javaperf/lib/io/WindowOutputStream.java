/*
 * Keeps a wrap-around log in one file. A 32-byte header holds version, header length, tail and end
 * as 8-byte MSBF values, and the data region after it receives each write at the tail. After every
 * write the tail advances, end records the furthest valid byte, and once the tail passes the limit
 * it returns to zero, so the header is rewritten each time to match. The main method reads such a
 * file back: first the bytes from tail to end, then those from the start to tail, which is their
 * write order once a wrap has happened.
 */
package com.sydalia.javaperf.lib.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class WindowOutputStream extends OutputStream {

    public static void main(String[] args) throws Exception {
	{
	    // Dumps the file named by the first argument to standard error; the header region is
	    // opened at a fixed 32 bytes and narrowed once its stored length is known.
	    final RandomAccessFile randomAccessFile = new RandomAccessFile(args[0], "r");
	    final RandomAccessFileInputStream in = new RandomAccessFileInputStream(randomAccessFile);

	    BoundedRandomAccessInputStream header = new BoundedRandomAccessInputStream(
		in,
		0,
		32
		);

	    BoundedRandomAccessInputStream stream = new BoundedRandomAccessInputStream(
		in,
		32,
		-1
		);


	    header.setPosition(0);
	    final byte[] imageOfHeader = new byte[32];
	    final Codec codec = new Codec(ByteOrder.MSBF, 8);

	    codec.read(header, imageOfHeader);
	    // The version at offset 0 is read and discarded.
	    codec.getU8(imageOfHeader, 0, 8);
	    final long lengthOfHeader = codec.getU8(imageOfHeader, 8, 8);
	    long tail = codec.getU8(imageOfHeader, 16, 8);
	    long end = codec.getU8(imageOfHeader, 24, 8);

	    header.setBounds(
		0,
		lengthOfHeader
		);

	    // The data positions used below are relative to the start of this region, which follows
	    // the header.
	    stream.setBounds(
		lengthOfHeader,
		-1
		);

	    final byte[] buffer = new byte[10240];


	    long position;

	    System.err.println(tail + " " + end);

	    // Oldest bytes first: after a wrap, the range from tail to end holds what was written
	    // before the wrap.
	    position = tail;

	    stream.setPosition(position);

	    while (position < end) {

		long length = end - position;

		if (length > buffer.length) {
		    length = buffer.length;
		}


		int read = stream.read(
		    buffer,
		    0,
		    (int)length
		    );

		// Stops early if the file holds fewer bytes than the header claims.
		if (read <= 0) {
		    break;
		}

		System.err.write(buffer, 0, read);

		position += read;
	    }

	    position = 0;

	    stream.setPosition(position);

	    while (position < tail) {

		long length = tail - position;

		if (length > buffer.length) {
		    length = buffer.length;
		}


		int read = stream.read(
		    buffer,
		    0,
		    (int)length
		    );

		if (read <= 0) {
		    break;
		}

		System.err.write(buffer, 0, read);

		position += read;
	    }
	}
    }

    /**
     * Opens or creates the file for reading and writing; limit is the data offset past which the
     * tail returns to zero.
     */
    public WindowOutputStream(
	final File file,
	final long limit
	) throws IOException {

	this.limit = limit;

	randomAccessFile = new RandomAccessFile(file, "rw");
	out = new RandomAccessFileOutputStream(randomAccessFile);

	/*
	 * WindowOutputStream Header
	 * 0000 Version
	 * 0008 Length of header
	 * 0010 Tail
	 * 0018 End
	 */
	header = new BoundedRandomAccessOutputStream(
	    out,
	    0,
	    32
	    );

	stream = new BoundedRandomAccessOutputStream(
	    out,
	    32,
	    -1
	    );

	// Adopts the header of an existing file; if it cannot be read, as in a new empty file, the
	// IOException is ignored and the defaults stand: header length 32, tail and end 0.
	try {
	    final RandomAccessFileInputStream in = new RandomAccessFileInputStream(randomAccessFile);

	    BoundedRandomAccessInputStream header = new BoundedRandomAccessInputStream(
		in,
		0,
		32
		);

	    header.setPosition(0);

	    codec.read(header, imageOfHeader);

	    version = codec.getU8(imageOfHeader, 0, 8);
	    lengthOfHeader = codec.getU8(imageOfHeader, 8, 8);
	    tail = codec.getU8(imageOfHeader, 16, 8);
	    end = codec.getU8(imageOfHeader, 24, 8);

	    header.setBounds(
		0,
		lengthOfHeader
		);

	    stream.setBounds(
		lengthOfHeader,
		-1
		);

	} catch (IOException e) {
	    // nop
	}

	// The next write continues at the stored tail, and the header length is put in the image so
	// that every header rewrite keeps it.
	stream.setPosition(tail);
	codec.putU8(lengthOfHeader, imageOfHeader, 8, 8);
    }

    public void write(final int b) throws IOException {

	ensureOpen();

	// One lock on the file keeps each data write and its header update together.
	synchronized (randomAccessFile) {

	    stream.write(b);

	    tail++;

	    if (tail > end) {
		end = tail;
	    }

	    // The wrap test runs after the write, so tail and end may exceed limit by up to the last
	    // write's length; with limit 100 and tail 98, a 5-byte write gives end 103 and tail 0.
	    if (tail > limit) {

		// On a wrap, end is cut to this tail even if an earlier cycle reached further, so bytes
		// beyond it are no longer read back.
		end = tail;

		stream.setPosition(tail = 0);
	    }

	    // The image and the file header are refreshed on every write so a reader sees the current
	    // tail and end.
	    codec.putU8(tail, imageOfHeader, 16, 8);
	    codec.putU8(end, imageOfHeader, 24, 8);

	    header.setPosition(0);
	    header.write(imageOfHeader);
	}
    }

    public void write(final byte[] bytes) throws IOException {

	if (bytes == null) {
	    throw new NullPointerException("bytes");
	}

	write(bytes, 0, bytes.length);
    }

    public void write(final byte[] bytes, final int offset, final int length) throws IOException {

	if (bytes == null) {
	    throw new NullPointerException("bytes");
	}
	if (offset < 0) {
	    throw new IndexOutOfBoundsException("(offset = " + offset + ") < 0");
	}
	if (length < 0) {
	    throw new IndexOutOfBoundsException("(length = " + length + ") < 0");
	}
	if (offset + length > bytes.length) {
	    throw new IndexOutOfBoundsException("(offset = " + offset + ") + (length = " + length + ") > bytes.length (" + bytes.length + ")");
	}

	ensureOpen();

	synchronized (randomAccessFile) {

	    stream.write(bytes, offset, length);

	    // Same bookkeeping as the single-byte write, advancing tail by the whole length at once.
	    tail += length;

	    if (tail > end) {
		end = tail;
	    }

	    if (tail > limit) {

		end = tail;

		stream.setPosition(tail = 0);
	    }

	    codec.putU8(tail, imageOfHeader, 16, 8);
	    codec.putU8(end, imageOfHeader, 24, 8);

	    header.setPosition(0);
	    header.write(imageOfHeader);
	}
    }

    public void flush() throws IOException {

	ensureOpen();

	header.flush();
	stream.flush();
    }

    public void close() throws IOException {

	// Because of this check, a second close throws StreamClosedException.
	ensureOpen();

	closed = true;

	header.flush();
	stream.flush();
	out.close();
    }

    protected void ensureOpen() throws StreamClosedException {
	
	if (closed) {
	    throw new StreamClosedException();
	}
    }

    private final RandomAccessFile randomAccessFile;

    private final Codec codec = new Codec(
	ByteOrder.MSBF,
	8
	);

    private final RandomAccessFileOutputStream out;
    private final BoundedRandomAccessOutputStream header;
    private final BoundedRandomAccessOutputStream stream;

    /**
     * In-memory copy of the 32-byte header, written back whole after each write.
     */
    private final byte[] imageOfHeader = new byte[32];

    private long version = 0; // unused
    private long lengthOfHeader = 32;
    /**
     * Offsets within the data region: tail is where the next byte goes, end is one past the
     * furthest valid byte.
     */
    private long tail;
    private long end;
    /**
     * Data offset after which writing wraps back to zero.
     */
    private final long limit;

    private boolean closed;
}
