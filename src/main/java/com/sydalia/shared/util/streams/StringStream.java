/*
 * Reads an input stream to its end and returns the bytes as a string decoded with the platform
 * default charset, optionally closing the input afterwards.
 */
package com.sydalia.shared.util.streams;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.InputStream;

public class StringStream {
    private InputStream m_input = null;
    private boolean     m_closeInputOnEnd = true;

    public StringStream(InputStream in) {
        m_input = in;
    }

    public void setCloseInputOnEnd(boolean close) {
        m_closeInputOnEnd = close;
    }

    /**
     * Reads in 4096-byte chunks into a growable buffer. The read count is kept outside the try so
     * that a failure message reports how many bytes had arrived. On failure the input is not
     * closed.
     */
    public String loadAllToString() throws PssInternalException {
        int read = 0;
        try {
            DynamicBufferOutputStream out = new DynamicBufferOutputStream();
            byte[] buffer =new byte[4096];
            int n;
            while ( (n = m_input.read(buffer)) != -1) {
                read += n;

                out.write(buffer, 0, n);
            }
            if (m_closeInputOnEnd) {
                m_input.close();
            }
            out.close();

            return out.getResultString();
        }
        catch (Exception e) {
            throw new InfraException(e, "error loading string, read " + read + " bytes");
        }
    }

    /**
     * Both append variants load the whole stream first, so nothing is appended if loading fails.
     */
    public void loadAllToStringBuffer(StringBuffer strbuf) throws PssInternalException {
        strbuf.append(loadAllToString());
    }

    public void loadAllToStringBuilder(StringBuilder builder) throws PssInternalException {
        builder.append(loadAllToString());
    }
}
