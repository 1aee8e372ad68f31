/*
 * Limits reading from a wrapped stream to a fixed number of bytes, and reports end of stream after
 * that even if the wrapped stream has more. Closing reaches the wrapped stream only while
 * setAllowClose has not been given false.
 */
package com.sydalia.shared.util.streams;

import java.io.IOException;
import java.io.InputStream;

public class SizedInputStream extends InputStream {
    private InputStream m_in;
    private long m_remainingAmount;
    private boolean m_allowClose = true;

    public SizedInputStream(InputStream in, long amount) {
        m_in = in;
        m_remainingAmount = amount;
    }

    public void setAllowClose(boolean allow) {
        m_allowClose = allow;
    }

    public int read() throws IOException {
        if (m_remainingAmount <= 0) {
            return -1;
        }

        int i = m_in.read();
        if (i == -1) {
            // An early end of the wrapped stream zeroes the remaining count, so later reads return
            // -1 at once.
            m_remainingAmount = 0;
            return -1;
        }

        m_remainingAmount -= 1;
        return i;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (m_remainingAmount <= 0) {
            return -1;
        }

        // Caps the request at what remains: with 10 bytes left, a read of 64 asks for only 10. The
        // cast is safe because the remaining count is below length, which is an int.
        if (length > m_remainingAmount) {
            length = (int)m_remainingAmount;
        }

        int i = m_in.read(buffer, offset, length);
        if (i == -1) {
            m_remainingAmount = 0;
            return -1;
        }

        m_remainingAmount -= i;
        return i;
    }

    public int read(byte[] buffer) throws IOException {
        return read(buffer,0,buffer.length);
    }


    public void close() throws IOException {
        if (m_allowClose) {
            m_in.close();
        }
    }
}
