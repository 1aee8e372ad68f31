/*
 * Reads a RandomAccessFile for the buffered read path of RandomAccessInputStream. The base class
 * calls fill0 to top up its buffer, and it falls back to read0 when fill0 reports that there is no
 * buffer. Each real file access is a seek followed by a read, done while holding the
 * RandomAccessFile's monitor, so other streams sharing that file cannot move its pointer between
 * the two calls. A null field means closed: close clears it, and each entry point checks it and
 * throws StreamClosedException.
 */
package com.sydalia.javaperf.lib.io;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileInputStream extends RandomAccessInputStream {
    private RandomAccessFile randomAccessFile;

    public RandomAccessFileInputStream(RandomAccessFile randomAccessFile) {
        super();
        this.randomAccessFile = randomAccessFile;
    }

    public RandomAccessFileInputStream(RandomAccessFile randomAccessFile, int capacity) {
        super(capacity);
        this.randomAccessFile = randomAccessFile;
    }

    public RandomAccessFile getRandomAccessFile() {
        return this.randomAccessFile;
    }

    @Override
    public long getLength() throws IOException {
        ensureOpen();
        return randomAccessFile.length();
    }

    @Override
    protected int read0(long position) throws IOException {
        // The field is copied to a local so the null check and the read below use the same
        // reference.
        RandomAccessFile randomAccessFile = this.randomAccessFile;
        if (randomAccessFile == null) {
            throw new StreamClosedException();
        }
        return read0(randomAccessFile, position);
    }

    private int read0(RandomAccessFile randomAccessFile, long position) throws IOException {
        synchronized (randomAccessFile) {
            randomAccessFile.seek(position);
            return randomAccessFile.read();
        }
    }

    @Override
    protected int fill0(long position, int n) throws IOException {
        RandomAccessFile randomAccessFile = this.randomAccessFile;
        if (randomAccessFile == null) {
            throw new StreamClosedException();
        }
        return fill0(randomAccessFile, position, n);
    }

    /**
     * Tries to make at least n unread bytes available and returns end - current, which may still
     * be less than n. It returns 0 when there is no buffer, so the caller reads the file directly,
     * and -1 when the file yields nothing and the buffer is empty.
     */
    private int fill0(RandomAccessFile randomAccessFile, long position, int n) throws IOException {
        byte[] buffer = this.buffer;
        if (buffer == null) {
            return 0;
        }

        int available = end - current;
        if (n <= available) {
            return available;
        }

        // Moves the unread bytes to the front and advances position past the consumed ones. For
        // example, position 100, current 5 and end 8 become position 105, end 3 and current 0, and
        // the file read below then starts at offset 108 into buffer[3..7].
        int current = this.current;
        if (current > 0) {
            System.arraycopy(buffer, current, buffer, 0, available);
            position += (current);
            this.position = position;
            end -= current;
            current = this.current = 0;
        }

        int capacity = buffer.length;
        // continue filling right after the bytes already held in the buffer
        int read = read0(randomAccessFile, position + end, buffer, end, capacity - end);
        if (read > 0) {
            available = (end += read);
        } else if (available <= 0) {
            available = -1;
        }
        return available;
    }

    @Override
    protected int read0(long position, byte[] bytes, int offset, int length) throws IOException {
        RandomAccessFile randomAccessFile = this.randomAccessFile;
        if (randomAccessFile == null) {
            throw new StreamClosedException();
        }
        return read0(randomAccessFile, position, bytes, offset, length);
    }

    private int read0(RandomAccessFile randomAccessFile, long position, byte[] bytes, int offset, int length)
            throws IOException {
        synchronized (randomAccessFile) {
            randomAccessFile.seek(position);
            return randomAccessFile.read(bytes, offset, length);
        }
    }

    @Override
    public void close() throws IOException {
        RandomAccessFile randomAccessFile = this.randomAccessFile;
        if (randomAccessFile == null) {
            throw new StreamClosedException();
        }
        // The field is cleared before the file is closed, so the stream counts as closed even if
        // closing the file throws.
        this.randomAccessFile = null;
        close(randomAccessFile);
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
