package com.sydalia.shared.util.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
public class NullOutputStream extends OutputStream {

    public void write(int b) throws IOException {
    }

    public void write(byte[] buffer) throws IOException {
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
    }
}
