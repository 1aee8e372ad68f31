/*
 * Writes to a RandomAccessFile for the buffered write path of RandomAccessOutputStream. The base
 * class asks flush0 whether the next write should be copied into its buffer. flush0 writes out
 * pending bytes when the new ones would not fit, and returns false when the write must go straight
 * to the file through write0. Each file access is a seek followed by a write under the
 * RandomAccessFile's monitor, so streams sharing one file do not interleave pointer moves; a null
 * field marks the stream closed.
 */
package com.sydalia.javaperf.lib.io;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileOutputStream extends RandomAccessOutputStream {
    private RandomAccessFile randomAccessFile;

    public RandomAccessFileOutputStream(RandomAccessFile randomAccessFile) {
        super();
        this.randomAccessFile = randomAccessFile;
    }

    public RandomAccessFileOutputStream(RandomAccessFile randomAccessFile, int capacity) {
        super(capacity);
        this.randomAccessFile = randomAccessFile;
    }

    public RandomAccessFile getRandomAccessFile() {
        return this.randomAccessFile;
    }

    @Override
    public long getLength() throws IOException {
        RandomAccessFile randomAccessFile = this.randomAccessFile;
        if (randomAccessFile == null) {
            throw new StreamClosedException();
        }
        return randomAccessFile.length();
    }

    @Override
    protected void write0(long position, int b) throws IOException {
        RandomAccessFile randomAccessFile = this.randomAccessFile;
        if (randomAccessFile == null) {
            throw new StreamClosedException();
        }
        write0(randomAccessFile, position, b);
    }

    private void write0(RandomAccessFile randomAccessFile, long position, int b) throws IOException {
        synchronized (randomAccessFile) {
            randomAccessFile.seek(position);
            randomAccessFile.write(b);
        }
    }

    @Override
    protected boolean flush0(long position, int length) throws IOException {
        RandomAccessFile randomAccessFile = this.randomAccessFile;
        if (randomAccessFile == null) {
            throw new StreamClosedException();
        }
        return flush0(randomAccessFile, position, length);
    }

    /**
     * Returns true when the caller should append length bytes to buffer, and false with no buffer.
     * When length exceeds the capacity, the pending bytes are written and false is returned so the
     * caller writes the data directly. When the data would overflow the pending bytes, those are
     * written first and the buffer restarts empty. For example, capacity 8, end 6 and length 4
     * write 6 bytes, advance position by 6 and then buffer the 4.
     */
    private boolean flush0(RandomAccessFile randomAccessFile, long position, int length) throws IOException {
        int capacity = buffer != null ? buffer.length : 0;
        if (capacity == 0) {
            return false;
        } else if (length > capacity) {
            write0(randomAccessFile, position, buffer, 0, end);
            // position must move past the written bytes, because the caller writes or buffers at
            // position after this returns.
            this.position += end;
            end = 0;
            return false;
        } else if (end + length > capacity) {
            write0(randomAccessFile, position, buffer, 0, end);
            this.position += end;
            end = 0;
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected void write0(long position, byte[] bytes, int offset, int length) throws IOException {
        RandomAccessFile randomAccessFile = this.randomAccessFile;
        if (randomAccessFile == null) {
            throw new StreamClosedException();
        }
        write0(randomAccessFile, position, bytes, offset, length);
    }

    private void write0(RandomAccessFile randomAccessFile, long position, byte[] bytes, int offset, int length)
            throws IOException {
        synchronized (randomAccessFile) {
            randomAccessFile.seek(position);
            randomAccessFile.write(bytes, offset, length);
        }
    }

    @Override
    public void close() throws IOException {
        RandomAccessFile randomAccessFile = this.randomAccessFile;
        if (randomAccessFile == null) {
            throw new StreamClosedException();
        }
        // Pending bytes are flushed while the stream is still open; the finally block clears the
        // field and releases the file even if that flush throws.
        try {
            flush();
        } finally {
            this.randomAccessFile = null;
            close(randomAccessFile);
        }
    }

    /**
     * Hook that subclasses override to release the file in their own way instead of closing it.
     */
    protected void close(RandomAccessFile randomAccessFile) throws IOException {
        randomAccessFile.close();
    }

    @Override
    protected void ensureOpen() throws StreamClosedException {
        if (this.randomAccessFile == null) {
            throw new StreamClosedException();
        }
    }
}
