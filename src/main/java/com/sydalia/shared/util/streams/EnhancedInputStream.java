/*
 * Wraps one input stream with helpers that drain it into a string, a byte array, a file, any
 * output stream or nowhere, or expose it as a UTF-8 reader. Flags set beforehand control whether
 * the input and output are closed when copying ends, whether each chunk is flushed, and whether
 * chunks are echoed to the console. Each helper consumes the stream, so only one of them is useful
 * per instance.
 */
package com.sydalia.shared.util.streams;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;

public class EnhancedInputStream {

    private InputStream m_in;
    /**
     * Read by loadToString, copyTo and loadToBuffer; the reader getters ignore it.
     */
    private boolean m_closeInputOnEnd = true;
    /**
     * Only copyTo uses this flag.
     */
    private boolean m_closeOutputOnEnd = true;
    private boolean m_consoleDebug = false;
    private boolean m_flush = false;

    public EnhancedInputStream(InputStream in) {
        m_in = in;
    }

    public void setConsoleDebug(boolean debug) {
        m_consoleDebug = debug;
    }

    public void setFlush(boolean flush) {
        m_flush = flush;
    }

    public void setCloseInputOnEnd(boolean close) {
        m_closeInputOnEnd = close;
    }

    public void setCloseOutputOnEnd(boolean close) {
        m_closeOutputOnEnd = close;
    }

    public String loadToString() throws PssInternalException {
        // StringStream does the reading and decoding, and only the input-closing flag is passed on
        // to it.
        StringStream ss = new StringStream(m_in);
        ss.setCloseInputOnEnd(m_closeInputOnEnd);
        String result = ss.loadAllToString();

        return result;
    }

    /**
     * Reads the stream to its end, discarding the data.
     */
    public void copyToNull() throws PssInternalException {
        copyTo(new NullOutputStream());
    }

    public void copyToFile(String path) throws PssInternalException {
        copyTo(new EnhancedFile(path).getOuputStream());
    }

    /**
     * Copies in chunks of up to 64000 bytes, and a null output just drains the input. Closing
     * happens only after the loop reaches end of stream. Any failure, including one while closing,
     * is rethrown as InfraException.
     */
    public void copyTo(OutputStream out) throws PssInternalException {
        try {
            byte[] buffer = new byte[64000];
            int n;
            while ((n = m_in.read(buffer)) != -1) {
                if (m_consoleDebug) {
                    // The debug echo decodes each chunk with the platform default charset.
                    System.out.println("ein debug (" + new String(buffer, 0, n) + ")");
                }
                if (out != null) {

                    out.write(buffer, 0, n);
                    if (m_flush) {
                        out.flush();
                    }
                }
            }
            if (m_closeInputOnEnd) {
                m_in.close();
            }
            if (m_closeOutputOnEnd && (out != null)) {
                out.close();
            }
        } catch (Exception e) {
            throw new InfraException(e, "error copy stream");
        }
    }

    /**
     * Grows the result to the larger of twice its size or the needed size, then trims it to the
     * bytes read. With an initial size of 0 and chunks of 100 and 50 bytes, the array becomes 100,
     * then 200, and is trimmed to 150. An empty stream yields a zero-length array. I/O errors are
     * thrown as IOException, not wrapped.
     */
    public byte[] loadToBuffer(int initialBufferSize) throws IOException {
        byte result[] = new byte[initialBufferSize];
        byte[] buffer = new byte[64000];
        int n;
        int totalRead = 0;
        while ((n = m_in.read(buffer)) != -1) {
            int newSize = totalRead + n;
            if (newSize > result.length) {
                byte newResult[] = new byte[Math.max(2 * result.length, newSize)];
                System.arraycopy(result, 0, newResult, 0, totalRead);
                result = newResult;
            }
            System.arraycopy(buffer, 0, result, totalRead, n);
            totalRead += n;
        }
        if (m_closeInputOnEnd) {
            m_in.close();
        }

        // Trims so that the returned array's length equals the number of bytes read.
        if (totalRead != result.length) {
            byte rc[] = new byte[totalRead];
            System.arraycopy(result, 0, rc, 0, totalRead);
            result = rc;

        }

        return result;
    }

    public byte[] loadToBuffer() throws IOException {
        return loadToBuffer(0);
    }

    public LineNumberReader getLineNumberReader() throws PssInternalException {
        try {
            return new LineNumberReader(getReader());
        } catch (Exception e) {
            throw new InfraException(e, "error getting reader");
        }
    }

    public InputStreamReader getReader() throws PssInternalException {
        try {
            // Decodes as UTF-8 through a 64000-byte buffer, and does not close the wrapped stream
            // here.
            BufferedInputStream buffered = new BufferedInputStream(m_in, 64000);
            return new InputStreamReader(buffered, "UTF-8");
        } catch (Exception e) {
            throw new InfraException(e, "error getting reader");
        }
    }
}
