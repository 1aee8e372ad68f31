package com.sydalia.shared.retriever;

import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Shares its simple name with java.io.OutputStreamWriter, so imports must pick this package's
 * class.
 */
public class OutputStreamWriter {

    public final static String ENCODING = "UTF-8"; // NO i18N
    private OutputStream m_os = null;

    /**
     * C'tor that gets an OutputStream as a parametr and sets the member
     * m_os to that OutputStream.
     *
     * @param os OutputStream to write the XML output to.
     *
     */
    public OutputStreamWriter(OutputStream os) throws RetrieverException {
        if (os == null) {
            throw new RetrieverException("Error outputStream is null"); // NO i18N
        }

        m_os = os;
    }

    /**
     * Writes the output to the OutputStream
     *
     * @param el
     */
    public void writeOutputElement(Element el) throws RetrieverException {
        try {
            if (m_os != null) {
                // The stream is neither closed nor replaced here, so it stays usable for later
                // writes.
                new XMLOutputter().output(el, m_os);
            }
        } catch (IOException e) {
            throw new RetrieverException("error writing to outputstream", e); // NO i18N
        }
    }

    /**
     * Send the output.
     *
     * @param output
     */
    public void writeOutput(String output) throws RetrieverException {
        try {
            // Written as UTF-8 bytes. Any failure, including a null string, is wrapped in
            // RetrieverException.
            m_os.write(output.getBytes(ENCODING));
        } catch (Exception e) {
            throw new RetrieverException("Error writing to outputStream", e); // NO i18N
        }
    }
}
