/*
 * Hands out input and output streams over one File while sharing at most one read-only and one
 * read-write RandomAccessFile among them. Input streams reuse the open read-only file, or the
 * read-write one when only that is open, and otherwise open a new read-only file. Output streams
 * reuse or open the read-write file. Each stream is registered in readers or writers according to
 * the file it uses; its close hook removes it and closes a shared file once that file's set is
 * empty, all under lock.
 */
package com.sydalia.javaperf.lib.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

public class RandomAccessFileStream extends RandomAccessStream {
    private File file;

    public RandomAccessFileStream(File file) {
        super();
        this.file = file;
    }

    @Override
    public RandomAccessInputStream createInputStream() throws IOException {
        SharedRandomAccessInputStream in = null;
        synchronized (lock) {
            if (reader != null) {
                in = new SharedRandomAccessInputStream(reader);
                readers.add(in);
            } else if (writer != null) {
                in = new SharedRandomAccessInputStream(writer);
                // An input stream on the read-write file is counted in writers, so that file stays
                // open until this stream closes too.
                writers.add(in);
            } else {
                // Mode "r" opens the file for reading only, and RandomAccessFile throws if the
                // file does not exist.
                reader = new RandomAccessFile(file, "r");
                in = new SharedRandomAccessInputStream(reader);
                readers.add(in);
            }
        }
        return in;
    }

    @Override
    public RandomAccessInputStream createInputStream(int size) throws IOException {
        SharedRandomAccessInputStream in = null;
        synchronized (lock) {
            if (reader != null) {
                in = new SharedRandomAccessInputStream(reader, size);
                readers.add(in);
            } else if (writer != null) {
                in = new SharedRandomAccessInputStream(writer, size);
                writers.add(in);
            } else {
                reader = new RandomAccessFile(file, "r");
                in = new SharedRandomAccessInputStream(reader, size);
                readers.add(in);
            }
        }
        return in;
    }

    @Override
    public RandomAccessOutputStream createOutputStream() throws IOException {
        SharedRandomAccessOutputStream out = null;
        synchronized (lock) {
            if (writer == null) {
                // Mode "rw" allows reading and writing and creates the file if it is missing.
                writer = new RandomAccessFile(file, "rw");
            }
            out = new SharedRandomAccessOutputStream(writer);
            writers.add(out);
        }
        return out;
    }

    @Override
    public RandomAccessOutputStream createOutputStream(int size) throws IOException {
        SharedRandomAccessOutputStream out = null;
        synchronized (lock) {
            if (writer == null) {
                writer = new RandomAccessFile(file, "rw");
            }
            out = new SharedRandomAccessOutputStream(writer, size);
            writers.add(out);
        }
        return out;
    }

    /**
     * Input stream whose close hook hands it back to the enclosing object instead of closing the
     * shared RandomAccessFile itself.
     */
    private class SharedRandomAccessInputStream extends RandomAccessFileInputStream {
        SharedRandomAccessInputStream(RandomAccessFile randomAccessFile) {
            super(randomAccessFile);
        }

        SharedRandomAccessInputStream(RandomAccessFile randomAccessFile, int size) {
            super(randomAccessFile, size);
        }

        protected void close(RandomAccessFile randomAccessFile) throws IOException {
            RandomAccessFileStream.this.close(this);
        }
    }

    /**
     * The stream may be in either set, depending on which file it was given, so it is removed from
     * both. Both files are then checked so the last user of either one closes it, and the finally
     * block runs the writer check even if the reader check throws.
     */
    private void close(SharedRandomAccessInputStream in) throws IOException {
        synchronized (lock) {
            readers.remove(in);
            writers.remove(in);
            try {
                closeReaderIfUnused();
            } finally {
                closeWriterIfUnused();
            }
        }
    }

    /**
     * Clearing reader before closing makes the next createInputStream open a fresh file; a reader
     * that is already null is ignored by the static close.
     */
    private void closeReaderIfUnused() {
        if (readers.size() == 0) {
            RandomAccessFile sreader = reader;
            reader = null;
            close(sreader);
        }
    }

    private class SharedRandomAccessOutputStream extends RandomAccessFileOutputStream {
        SharedRandomAccessOutputStream(RandomAccessFile randomAccessFile) {
            super(randomAccessFile);
        }

        SharedRandomAccessOutputStream(RandomAccessFile randomAccessFile, int size) {
            super(randomAccessFile, size);
        }

        protected void close(RandomAccessFile randomAccessFile) throws IOException {
            RandomAccessFileStream.this.close(this);
        }
    }

    private void close(SharedRandomAccessOutputStream out) throws IOException {
        synchronized (lock) {
            writers.remove(out);
            closeWriterIfUnused();
        }
    }

    private void closeWriterIfUnused() {
        if (writers.size() == 0) {
            RandomAccessFile swriter = writer;
            writer = null;
            close(swriter);
        }
    }

    /**
     * Close failures are printed and swallowed, so they never reach the bookkeeping in the
     * callers.
     */
    private static void close(RandomAccessFile file) {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Monitor that guards reader, writer and both registration sets.
     */
    private final Object lock = new Object() {};
    private RandomAccessFile reader;
    /**
     * Streams currently reading through reader.
     */
    private final Set readers = new HashSet();
    private RandomAccessFile writer;
    /**
     * Streams currently using writer, including input streams that were given writer.
     */
    private final Set writers = new HashSet();
}
