/*
 * Reads a file laid out as a header followed by a data region whose content is stored rotated. The
 * header gives its own length and two offsets, tail and end. The logical content is the data bytes
 * from tail to end followed by those from 0 to tail, for a length of end. Each read turns the
 * logical position into an offset for stream, and it loops until the request is met or the content
 * runs out.
 */
package com.sydalia.javaperf.lib.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class WindowInputStream extends InputStream {
    public WindowInputStream(File file) throws IOException {
        super();
        this.randomAccessFile = new RandomAccessFile(file, "r");
        this.in = new RandomAccessFileInputStream(this.randomAccessFile);
        // header first spans 32 bytes so the fixed fields can be read, and it is narrowed to the
        // real header length afterwards; stream likewise starts after byte 32 and is later moved
        // past the header.
        BoundedRandomAccessInputStream header = new BoundedRandomAccessInputStream(this.in, 0, 32);
        this.stream = new BoundedRandomAccessInputStream(this.in, 32, -1);

        header.setPosition(0);
        byte[] imageOfHeader = new byte[32];
        codec.read(header, imageOfHeader);
        // Three fields are taken from the header image: the header length at 0x08, tail at 0x10
        // and end at 0x18, each 8 bytes long.
        long lengthOfHeader = codec.getU8(imageOfHeader, 0x08, 8);
        this.tail = codec.getU8(imageOfHeader, 0x10, 8);
        this.end = codec.getU8(imageOfHeader, 0x18, 8);
        header.setBounds(0, lengthOfHeader);
        stream.setBounds(lengthOfHeader, -1);
        stream.setPosition(tail);
        this.position = 0;
        this.length = this.end;
    }

    @Override
    public int available() {
        long available = length - position;
        return (int) Math.min(Integer.MAX_VALUE, available);
    }

    @Override
    public int read() throws IOException {
        ensureOpen();
        int b = -1;
        // The one-byte array is shared, so it is locked while read(buffer) fills it and the byte
        // is taken out.
        synchronized (buffer) {
            int n = read(buffer);
            if (n >= 1) {
                b = (buffer[0]) & 0xFF;
            }
        }
        return b;
    }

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
        int read = 0;
        // The position of stream is shared state, so each setPosition and read pair runs under the
        // file's monitor.
        synchronized (randomAccessFile) {
            while (read < length) {
                int available;
                // For example, with tail 3 and end 10, logical positions 0..6 map to offsets 3..9
                // with 7 - position bytes left in that piece. Positions 7..9 map to offsets 0..2,
                // with up to 3 bytes in that piece.
                if (position < end - tail) {
                    stream.setPosition(position + tail);
                    available = (int) Math.min(Integer.MAX_VALUE, end - tail - position);
                } else {
                    stream.setPosition(position - (end - tail));
                    available = (int) Math.min(Integer.MAX_VALUE, tail - (position - (end - tail)));
                }
                int n = Math.min(available, length - read);
                // At or past end, neither piece has bytes left, which ends the loop.
                if (n <= 0) {
                    break;
                }
                n = stream.read(bytes, offset + read, n);
                if (n <= 0) {
                    break;
                }
                read += n;
                position += n;
            }
        }

        // -1 is returned only when bytes were requested and none could be read; a zero-length
        // request returns 0.
        if ((length > 0) && (read <= 0)) {
            return -1;
        } else {
            return read;
        }
    }

    @Override
    public void close() throws IOException {
        // A second close throws; closing in also closes the RandomAccessFile it was built on.
        ensureOpen();
        this.closed = true;
        in.close();
    }

    protected void ensureOpen() throws StreamClosedException {
        if (this.closed) {
            throw new StreamClosedException();
        }
    }

    private final Codec codec = new Codec(ByteOrder.MSBF, 8);
    private final RandomAccessFile randomAccessFile;
    private final RandomAccessFileInputStream in;
    private final BoundedRandomAccessInputStream stream;
    /**
     * tail and end come from the header, length equals end, and position is the logical read
     * offset, counted from 0.
     */
    private long tail;
    private long end;
    private boolean closed;
    private long position;
    private long length;
    private byte[] buffer = new byte[1];
}
