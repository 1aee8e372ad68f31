package com.sydalia.javaperf.lib.io.file.attributed.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a reusable stream - it supports unlimited readers.
 * 
 */
public interface Stream {

    /**
     * Returns a new InputStream.
     * 
     * @return an InputStream.
     * @throws IOException
     *             if there was an error.
     */
    InputStream getInputStream() throws IOException;

}
