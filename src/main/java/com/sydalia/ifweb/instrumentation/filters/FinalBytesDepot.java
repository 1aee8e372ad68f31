/*
 * Keeps only the most recent bytes written to it, in a fixed-size circular array, and hands them
 * back oldest first. m_pos is the next slot to overwrite and m_count the number of valid bytes,
 * capped at the size. Every add path updates both, so getBytes can unwrap the array with two
 * copies.
 */
package com.sydalia.ifweb.instrumentation.filters;

/**
 * Ring buffer that keeps the last bytes added to it.
 */
public final class FinalBytesDepot {
    private final int m_bufSize;
    private final byte[] m_buf;
    private int m_pos;
    private int m_count;

    public FinalBytesDepot() {
        this(20);
    }


    public FinalBytesDepot(int size) {
        m_bufSize = size;
        m_buf = new byte[m_bufSize];
        m_pos = 0;
        m_count = 0;
    }


    public void addByte(byte value) {
        m_buf[m_pos] = value;
        m_pos = (m_pos + 1) % m_bufSize;
        if (m_count < m_bufSize) {
            m_count++;
        }
    }


    public void addByte(byte[] buf) {
        addByte(buf, 0, buf.length);
    }


    public void addByte(byte[] buf, int offset, int len) {

        // An oversized chunk keeps only its tail: with size 20, len 25 and offset 0, reading
        // starts at offset 5 with len 20.
        if (len > m_bufSize) {
            // we are using offset in order to avoid array copy
            offset += (len - m_bufSize);
            // len will be m_bufSize now
            len = m_bufSize;
        }
        // A full-size chunk replaces all contents, so the ring restarts at slot 0 and is full.
        if (len == m_bufSize) {
            // just copy it
            System.arraycopy(buf, offset, m_buf, 0, m_bufSize);
            m_pos = 0;
            m_count = m_bufSize;
        } else {
            // len < m_bufSize
            int copyLen = Math.min(m_bufSize - m_pos, len);
            //copy first chunk until end
            System.arraycopy(buf, offset, m_buf, m_pos, copyLen);

            // Bytes that did not fit before the array end wrap around to slot 0. For example, size
            // 4, pos 3 and len 2 copies one byte to slot 3 and one to slot 0, leaving pos at 1.
            int leftToCopy = len - copyLen;
            if (leftToCopy > 0) {
                // this means copyLen == m_bufSize-m_pos
                System.arraycopy(buf, copyLen + offset, m_buf, 0, leftToCopy);
                m_pos = leftToCopy;
            } else {
                m_pos = (m_pos + copyLen) % m_bufSize;
            }
            if (m_count < m_bufSize) {
                m_count += len;
                if (m_count > m_bufSize) {
                    m_count = m_bufSize;
                }
            }

        }

    }


    public byte[] getBytes() {
        // Returns null, not an empty array, when nothing is held.
        if (m_count == 0) {
            return null;
        }
        byte[] returnBuf = new byte[m_count];
        int returnBufPos = 0;
        // m_count greater than m_pos happens only once the buffer is full and has wrapped, so the
        // older bytes from m_pos to the end come first, then slots 0 up to m_pos. Example: size 4
        // after adding 1 through 6 holds [5,6,3,4] with pos 2 and returns [3,4,5,6].
        if (m_count > m_pos) {
            // left wing is full
            returnBufPos = m_count - m_pos;
            System.arraycopy(m_buf, m_pos, returnBuf, 0, returnBufPos);
        }
        if (m_pos > 0) {
            System.arraycopy(m_buf, 0, returnBuf, returnBufPos, m_pos);
        }
        return returnBuf;
    }


    public byte[] getBytes(int len) {
        // Returns the oldest len of the kept bytes, or null when empty or when len exceeds what is
        // held; in the [3,4,5,6] example, len 3 gives [3,4,5].
        if (m_count == 0 || len > m_count) {
            return null;
        }
        byte[] returnBuf = new byte[len];
        int returnBufPos = 0;
        if (m_count > m_pos) {
            // left wing is full
            returnBufPos = m_count - m_pos;

            int lenToCopyFromRightWing = Math.min(returnBufPos, len);
            len -= lenToCopyFromRightWing;

            System.arraycopy(m_buf, m_pos, returnBuf, 0, lenToCopyFromRightWing);
        }
        if (m_pos > 0 && len > 0) {
            System.arraycopy(m_buf, 0, returnBuf, returnBufPos, len);
        }
        return returnBuf;
    }


    public int getMaxSize() {
        return m_bufSize;
    }


    public int getSize() {

        return m_count;
    }


    public void clear() {
        for (int i = 0; i < m_bufSize; i++) {
            m_buf[i] = 0;
        }
        m_pos = 0;
        m_count = 0;
    }


}
