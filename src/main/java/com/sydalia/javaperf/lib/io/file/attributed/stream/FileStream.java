package com.sydalia.javaperf.lib.io.file.attributed.stream;

import com.sydalia.javaperf.lib.io.FileHandle;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream from a file.
 * 
 */
public class FileStream implements Stream {

    /**
     * The file.
     */
    private final FileHandle file;

    /**
     * Constructs a FileStream with a File.
     * 
     * @param file
     *            a File.
     */
    public FileStream(final FileHandle file) {
        // No null check; a null handle fails only when getInputStream is called.
        this.file = file;
    }

    /**
     * Returns an input stream of the file.
     * 
     * @return an InputStream.
     * @throws IOException
     *             on IO error.
     */
    public InputStream getInputStream() throws IOException {
        // Each call opens a fresh stream from the handle, which lets the same file be read any
        // number of times as Stream requires; callers close it.
        return this.file.createInputStream();
    }
}
