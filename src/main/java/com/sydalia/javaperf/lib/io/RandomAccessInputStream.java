/*
 * Base for input streams that read from a seekable source at an absolute position, optionally
 * through an internal buffer. position is the source offset of buffer[0], current is the index of
 * the next unread byte and end is the count of valid bytes, so the logical position is position +
 * current. Subclasses supply fill0 to refill the buffer and read0 for direct reads when fill0
 * reports that there is no buffer.
 */
package com.sydalia.javaperf.lib.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class RandomAccessInputStream extends InputStream {
    protected RandomAccessInputStream() {
        super();
        this.capacity = 0;
        this.buffer = null;
    }

    /**
     * A capacity of zero or less leaves buffer null, which selects the unbuffered path.
     */
    protected RandomAccessInputStream(int capacity) {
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
        return position + current;
    }

    public void setPosition(long position) throws IOException {
        ensureOpen();
        // A target inside the buffered window only moves current. For example, with position 100
        // and end 8, setPosition(105) sets current to 5, while setPosition(200) discards the
        // buffer and sets position to 200.
        if (this.position <= position && position <= this.position + end) {
            current = (int) (position - this.position);
        } else {
            end = current = 0;
            this.position = position;
        }
    }

    @Override
    public int available() throws IOException {
        // Counts only the bytes already buffered, without touching the source or checking for
        // close.
        return end - current;
    }

    @Override
    public int read() throws IOException {
        ensureOpen();
        int b = -1;

        int available = fill0(position, 1);
        // A result of 0 means there is no buffer, so the byte is read directly; a negative result
        // leaves b at -1.
        if (available == 0) {
            b = read0(position);
            position += 1;
        } else if (available > 0) {
            b = (buffer[current]) & 0xFF;
            current += 1;
        }

        return b;
    }

    protected abstract int read0(long position) throws IOException;

    @Override
    public int read(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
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
        int read = -1;

        int available = fill0(position, length);
        if (available == 0) {
            read = read0(position, bytes, offset, length);
            if (read > 0) {
                position += read;
            }
        } else if (available > 0) {
            // Returns at most what the buffer holds, so a call can yield fewer bytes than
            // requested even before the end of input.
            read = Math.min(available, length);
            System.arraycopy(buffer, current, bytes, offset, read);
            current += read;
        }

        return read;
    }

    protected abstract int fill0(long position, int n) throws IOException;

    protected abstract int read0(long position, byte[] bytes, int offset, int length)
            throws IOException;

    protected abstract void ensureOpen() throws StreamClosedException;

    protected final int capacity;
    protected final byte[] buffer;
    protected int current;
    protected int end;
    protected long position;
}
