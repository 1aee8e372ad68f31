/*
 * Passes reads through to a wrapped stream while keeping a copy of everything read as text, which
 * getReadData returns. The copy grows with each read and is kept after close.
 */
package com.sydalia.shared.util.streams;

import java.io.IOException;
import java.io.InputStream;

public class TracedInputStream extends InputStream {
    private InputStream m_input;
    private StringBuffer m_buffer = new StringBuffer();

    public TracedInputStream(InputStream in) {
        m_input = in;
    }

    public int read() throws IOException {
        int result = m_input.read();
        if (result != -1) {
            // A single byte is turned straight into a char, while block reads decode with the
            // platform default charset.
            m_buffer.append((char) result);
        }
        return result;
    }

    public int read(byte[] buffer) throws IOException {
        // The base implementation reads one byte at a time through read(), so each byte is still
        // recorded.
        return super.read(buffer, 0, buffer.length);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int result = m_input.read(buffer, offset, length);
        if (result != -1) {
            m_buffer.append(new String(buffer, offset, result));
        }

        return result;
    }

    public void close() throws IOException {
        m_input.close();
    }

    public String getReadData() {
        return m_buffer.toString();
    }
}
