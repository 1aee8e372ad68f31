/*
 * Passes reads straight to a wrapped stream but ignores close, so code that closes this wrapper
 * leaves the wrapped stream open. realClose is the only way to close the wrapped stream through
 * it.
 */
package com.sydalia.shared.util.streams;

import java.io.IOException;
import java.io.InputStream;

public class NoClosingInputStream extends InputStream {
    private InputStream m_in;

    public NoClosingInputStream(InputStream in) {
        m_in = in;
    }

    public int read() throws IOException {
        return m_in.read();
    }

    public int read(byte[] buffer) throws IOException {
        return m_in.read(buffer);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return m_in.read(buffer, offset, length);
    }

    /**
     * Don't close!!
     */
    public void close() throws IOException {
    }

    public void realClose() throws IOException {
        m_in.close();
    }
}
