package com.sydalia.shared.util.streams;

import java.io.IOException;
import java.io.OutputStream;

public class NoClosingOutputStream extends OutputStream {
    private OutputStream m_out;

    public NoClosingOutputStream(OutputStream out) {
        m_out = out;
    }

    public void write(int b) throws IOException {
        m_out.write(b);
    }

    public void write(byte[] buffer) throws IOException {
        m_out.write(buffer);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        m_out.write(buffer, offset, length);
    }

    public void flush() throws IOException {
        m_out.flush();
    }

    /**
     * Don't close!! (only flushes)
     */
    public void close() throws IOException {
        m_out.flush();
    }

    public void realClose() throws IOException {
        m_out.close();
    }
}
