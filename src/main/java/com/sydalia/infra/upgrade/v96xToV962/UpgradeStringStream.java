package com.sydalia.infra.upgrade.v96xToV962;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpgradeStringStream {

    private InputStream m_input = null;
    private boolean m_closeInputOnEnd = true;

    /**
     * Constructor.
     */
    public UpgradeStringStream(InputStream input) {
        m_input = input;
    }

    public void setCloseInputOnEnd(boolean closeInputOnEnd) {
        m_closeInputOnEnd = closeInputOnEnd;
    }

    /**
     * Load from input stream to string.
     */
    public String loadAllToString() throws IOException {
        StringBuilder result = new StringBuilder();
        loadAllToStringBuffer(result);
        return result.toString();
    }
    
    /**
     * Load from input stream to buffer.
     */
    public void loadAllToStringBuffer(StringBuilder stringBuffer) throws IOException {
        final byte[] b = new byte[4096];
        // decode once at the end so multi-byte characters split across reads stay intact
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (true) {
            final int numRead = m_input.read(b);
            if (numRead == -1)
                break;
            bytes.write(b, 0, numRead);
        }
        // Bytes are always decoded as UTF-8, whatever the source encoding; an empty stream yields
        // an empty string.
        stringBuffer.append(new String(bytes.toByteArray(), "UTF-8"));
        // The stream is not closed when a read throws, whatever the setting.
        if (m_closeInputOnEnd)
        	m_input.close();
    }
}
