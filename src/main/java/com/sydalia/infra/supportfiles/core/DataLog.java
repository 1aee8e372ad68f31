/*
 * Reads one log's tail length from a settings element whose tag name identifies the log; DataLogs
 * uses it to decide how much of that log to keep.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DataLog {

    private String m_name;
    private long m_size;

    public DataLog(Element settings) throws PssInternalException {
        m_name = settings.getName();

        String size = settings.getChildText("tail-length");

        if (size == null) {
            throw new InfraException(null, "missing size for log (" +
                m_name + ")");
        }

        // A missing tail-length throws above; a non-numeric one fails here with
        // NumberFormatException.
        m_size = (new Long(size)).longValue();
    }

    public String getId() {
        return m_name;
    }

    public long getSize() {
        return m_size;
    }

}
