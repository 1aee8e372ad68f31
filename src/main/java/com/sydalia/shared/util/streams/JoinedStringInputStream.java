/*
 * Presents a header string, encoded as UTF-8, followed by the contents of another stream as one
 * input stream. Header bytes are served first from stringBytes, tracked by pos and left, and reads
 * pass to the wrapped stream only once left reaches zero. inject can rewrite or add a header
 * field, which re-encodes the header and starts serving it again from its first byte.
 */
package com.sydalia.shared.util.streams;

import com.sydalia.shared.util.communication.CommunicationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class JoinedStringInputStream extends InputStream {
    private byte[]      stringBytes;
    private InputStream theInput;
    private int         left;
    private int         pos;
    private String      m_header;

    public JoinedStringInputStream(String header, InputStream in) throws CommunicationException {
        theInput = in;
        m_header = header;
        // With a null header, left is zero and every read goes straight to the wrapped stream.
        // inject cannot be used then, because it reads m_header.
        if (header != null) {
            stringBytes = getBytes();
            left = stringBytes.length;
        }
        else {
            stringBytes = null;
            left = 0;
        }
        pos = 0;

    }

    @Override
    public int read() throws IOException {
        int result;
        if (left > 0) {
            result = (int) stringBytes[pos];
            pos++;
            left--;
        } else {
            // A null input stream ends the data right after the header.
            if (theInput == null) {
                return -1;
            }
            result = theInput.read();
        }
        return result;
    }

    public int read(byte buffer[]) throws IOException {
        return read(buffer,0,buffer.length);
    }

    /**
     * A single call never mixes header and body. With a 10-byte header, reads of length 4 return
     * 4, 4 and then 2, and only the next call reaches the wrapped stream. When left equals len,
     * the else branch copies all of it.
     */
    public int read(byte buffer[], int off, int len) throws IOException {
        if (left > 0) {
            if (left > len) {
                for (int i = 0; i < len; i++) {
                    buffer[i + off] = stringBytes[pos];
                    pos++;
                    left--;
                }
                return len;
            }
            else {
                int i = 0;
                int temp = left;
                while (left > 0) {
                    buffer[i + off] = stringBytes[pos];
                    pos++;
                    left--;
                    i++;
                }
                return temp;
            }
        } else {
            if (theInput == null) {
                return -1;
            }
            return theInput.read(buffer,off,len);
        }
    }

    public void close() throws IOException {
        // Setting left to zero stops any remaining header bytes from being served.
        left = 0;
        if (theInput != null) theInput.close();
    }

    private byte[] getBytes() throws CommunicationException {
        byte[] bytes;
        try {
            bytes = m_header.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CommunicationException("error in converting string to bytes. string was(" + m_header + ")", e);
        }
        return bytes;
    }

    /**
     * A match of parm after the first character counts as existing, and the text from it to the
     * next CRLF is replaced by "parm: color". Otherwise the field is inserted before the first
     * blank line. For "GET / HTTP/1.1\r\nX: a\r\n\r\n", inject("X", "b") yields "GET /
     * HTTP/1.1\r\nX: b\r\n\r\n". If the needed CRLF is missing, the header text stays as it was.
     */
    public void inject(String parm, String color) {
        int parmStartIndex = m_header.indexOf(parm);
        if (parmStartIndex > 0) {
            // key exists
            int colorEndIndex = m_header.indexOf("\r\n", parmStartIndex);
            if (colorEndIndex > 0) {
                m_header = m_header.substring(0, parmStartIndex) + parm + ": " + color + m_header.substring(colorEndIndex);
            }
        } else {
            // key doesn't exist: add it before the blank line ending the header
            int lastHeaderIndex = m_header.indexOf("\r\n\r\n");
            if (lastHeaderIndex > 0) {
                m_header = m_header.substring(0,lastHeaderIndex) + "\r\n" + parm + ": " + color  + m_header.substring(lastHeaderIndex);
            }
        }
        // Resets pos to zero, so the whole header is served again from the start, however much of
        // it was already read.
        stringBytes = m_header.getBytes(Charset.forName("UTF-8"));
        left = stringBytes.length;
        pos = 0;
    }
}
