/*
 * Mirrors the bounded input stream for writing: a window [start, end) of another random-access
 * output stream becomes a stream whose position 0 is absolute position start. Each write hook
 * shifts the position by start. Where the input side would return -1 for a position at or past
 * end, this side throws OverflowException instead. Multi-byte writes and flushes are clipped to
 * end before being delegated, and a negative end removes the upper bound. Close and the open check
 * go to the wrapped stream.
 */
package com.sydalia.javaperf.lib.io;

import java.io.IOException;

public class BoundedRandomAccessOutputStream extends RandomAccessOutputStream {
    private final RandomAccessOutputStream out;

    /**
     * The absolute start position of this segment in the container stream.
     */
    private long start = 0;

    /**
     * The absolute end position of this segment in the container stream (negative value indicates till the end of stream).
     */
    private long end = -1;

    /**
     * Window size, or -1 when end is below start; getLength then uses the wrapped stream's length
     * minus start.
     */
    private long length = -1;

    public BoundedRandomAccessOutputStream(RandomAccessOutputStream out, long start, long end) throws IOException {
        this.out = out;
        setBounds(start, end);
    }

    public BoundedRandomAccessOutputStream(RandomAccessOutputStream out, long start, long end, int capacity) throws IOException {
        super(capacity);
        this.out = out;
        setBounds(start, end);
    }

    protected void setBounds(long start, long end) throws IOException {
        this.start = start;
        this.end = end;
        this.length = end >= start ? end - start : -1;

        setPosition(0);
    }

    public long getAbsolutePosition() throws IOException {
        return getPosition() + start;
    }

    @Override
    public long getLength() throws IOException {
        return length >= 0 ? length : out.getLength() - start;
    }

    @Override
    protected void write0(long position, int buffer) throws IOException {
        long nposition = position + start;

        if (end >= 0 && nposition >= end) {
            // A single byte cannot be clipped, so any byte at or beyond end is rejected outright.
            throw new OverflowException();
        }

        out.write0(nposition, buffer);
    }

    @Override
    protected boolean flush0(long position, int length) throws IOException {
        long nposition = position + start;

        if (end >= 0 && nposition >= end) {
            throw new OverflowException();
        }

        int nlength = (int) (end < 0 ? length : Math.min(nposition + length, end) - nposition);

        if (end >= 0 && nlength < 0) {
            throw new OverflowException();
        }

        return out.flush0(nposition, nlength);
    }

    @Override
    protected void write0(long position, byte[] buffer, int offset, int length) throws IOException {
        long nposition = position + start;

        if (end >= 0 && nposition >= end) {
            throw new OverflowException();
        }

        // Example: with start 0 and end 10, a write at position 8 of 5 bytes gives nlength min(13,
        // 10) - 8 = 2, so only the first two bytes of the caller's range are passed to the wrapped
        // stream.
        int nlength = (int) (end < 0 ? length : Math.min(nposition + length, end) - nposition);

        if (end >= 0 && nlength < 0) {
            throw new OverflowException();
        }

        out.write0(nposition, buffer, offset, nlength);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    protected void ensureOpen() throws StreamClosedException {
        out.ensureOpen();
    }
}
