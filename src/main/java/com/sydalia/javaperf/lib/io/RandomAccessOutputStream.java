/*
 * Base for output streams that write to a seekable destination at an absolute position, optionally
 * gathering bytes in an internal buffer. position is the destination offset where buffer[0] will
 * be written and end is the number of pending bytes, so the logical position is position + end.
 * Subclasses decide through flush0 whether a write is buffered, and write0 performs direct writes.
 * Pending bytes are written by flush, setPosition or flush0.
 */
package com.sydalia.javaperf.lib.io;

import java.io.IOException;
import java.io.OutputStream;

public abstract class RandomAccessOutputStream extends OutputStream {
    protected RandomAccessOutputStream() {
        super();
        this.capacity = 0;
        this.buffer = null;
    }

    /**
     * A capacity of zero or less leaves buffer null, which RandomAccessFileOutputStream treats as
     * unbuffered.
     */
    protected RandomAccessOutputStream(int capacity) {
        super();
        byte[] buffer = null;
        if (capacity > 0) {
            buffer = new byte[capacity];
        }
        this.capacity = capacity;
        this.buffer = buffer;
    }

    public abstract long getLength() throws IOException;

    public long getPosition() throws IOException {
        ensureOpen();
        return position + end;
    }

    public void setPosition(long position) throws IOException {
        ensureOpen();
        // Any jump writes the pending bytes first, so they are written at the offset they belong
        // to.
        if (end > 0) {
            flush();
        }
        this.position = position;
    }

    @Override
    public void write(int b) throws IOException {
        ensureOpen();
        // flush0 may write out pending bytes and advance position, so position is read again
        // afterwards for the direct write.
        if (!flush0(position, 1)) {
            write0(position, b);
            position += 1;
        } else {
            buffer[end] = (byte) b;
            end += 1;
        }
    }

    protected abstract void write0(long position, int b) throws IOException;

    @Override
    public void write(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        write(bytes, 0, bytes.length);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        } else if (offset < 0) {
            throw new IndexOutOfBoundsException("(offset = " + offset + ") < 0");
        } else if (length < 0) {
            throw new IndexOutOfBoundsException("(length = " + length + ") < 0");
        } else if (offset + length > bytes.length) {
            throw new IndexOutOfBoundsException(
                    "(offset = " + offset + ") + (length = " + length + ") > bytes.length (" + bytes.length + ")");
        }
        ensureOpen();

        if (!flush0(position, length)) {
            write0(position, bytes, offset, length);
            position += length;
        } else {
            // flush0 returned true, which here means that length bytes fit after end.
            System.arraycopy(bytes, offset, buffer, end, length);
            end += length;
        }
    }

    @Override
    public void flush() throws IOException {
        ensureOpen();

        // With nothing pending there is nothing to write, and position stays where it is.
        if (end <= 0) {
            return;
        }
        write0(position, buffer, 0, end);
        position += end;
        end = 0;
    }

    protected abstract boolean flush0(long position, int length) throws IOException;

    protected abstract void write0(long position, byte[] bytes, int offset, int length)
            throws IOException;

    protected abstract void ensureOpen() throws StreamClosedException;

    protected final int capacity;
    protected final byte[] buffer;
    protected int end;
    protected long position;
}
