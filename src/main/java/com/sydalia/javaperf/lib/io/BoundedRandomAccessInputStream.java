/*
 * Exposes a window [start, end) of another random-access input stream as a stream of its own, in
 * which position 0 maps to absolute position start in the wrapped stream. Each read hook adds
 * start to the requested position and answers -1 for anything at or past end. It also clips the
 * requested length so that no read crosses end, then delegates to the wrapped stream. A negative
 * end leaves the window open up to the wrapped stream's end, and closing and the open check both
 * go straight to the wrapped stream.
 */
package com.sydalia.javaperf.lib.io;

import java.io.IOException;

public class BoundedRandomAccessInputStream extends RandomAccessInputStream {
    private final RandomAccessInputStream in;

    /**
     * The absolute start position of this segment in the container stream.
     */
    private long start = 0;

    /**
     * The absolute end position of this segment in the container stream (negative value indicates till the end of stream).
     */
    private long end = -1;

    /**
     * Window size, or -1 when end is below start; getLength then derives the size as the wrapped
     * stream's length minus start.
     */
    private long length = -1;

    public BoundedRandomAccessInputStream(RandomAccessInputStream in, long start, long end) throws IOException {
        this.in = in;
        setBounds(start, end);
    }

    public BoundedRandomAccessInputStream(RandomAccessInputStream in, long start, long end, int capacity) throws IOException {
        super(capacity);
        this.in = in;
        setBounds(start, end);
    }

    public long getAbsolutePosition() throws IOException {
        return getPosition() + start;
    }

    /**
     * Example: start 100 and end 150 give length 50, while start 100 and end -1 give -1, so the
     * length then follows the wrapped stream.
     */
    protected void setBounds(long start, long end) throws IOException {
        this.start = start;
        this.end = end;
        this.length = end >= start ? end - start : -1;

        setPosition(0);
    }

    @Override
    public long getLength() throws IOException {
        return length >= 0 ? length : in.getLength() - start;
    }

    @Override
    protected int read0(long position) throws IOException {
        long nposition = position + start;

        if (end >= 0 && nposition >= end) {
            return -1;
        }

        return in.read0(nposition);
    }

    @Override
    protected int fill0(long position, int length) throws IOException {
        long nposition = position + start;

        if (end >= 0 && nposition >= end) {
            return -1;
        }

        // Example: with start 100 and end 150, a request at position 40 for 20 bytes gives
        // nposition 140 and nlength min(160, 150) - 140 = 10, so only the bytes up to end are
        // requested from the wrapped stream.
        int nlength = (int) (end < 0 ? length : Math.min(nposition + length, end) - nposition);

        if (end >= 0 && nlength < 0) {
            return -1;
        }

        return in.fill0(nposition, nlength);
    }

    @Override
    protected int read0(long position, byte[] buffer, int offset, int length) throws IOException {
        long nposition = position + start;

        if (end >= 0 && nposition >= end) {
            return -1;
        }

        int nlength = (int) (end < 0 ? length : Math.min(nposition + length, end) - nposition);

        if (end >= 0 && nlength < 0) {
            return -1;
        }

        return in.read0(nposition, buffer, offset, nlength);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    protected void ensureOpen() throws StreamClosedException {
        in.ensureOpen();
    }
}
