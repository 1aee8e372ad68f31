/*
 * Wraps an output stream with helpers that create a UTF-8 print stream over it, write a string's
 * bytes, and close it, rethrowing any failure as InfraException.
 */
package com.sydalia.shared.util.streams;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.OutputStream;
import java.io.PrintStream;

public class EnhancedOutputStream {
    private OutputStream m_output;

    public EnhancedOutputStream(OutputStream out) {
        m_output = out;
    }

    public PrintStream getUtf8PrintStream() throws PssInternalException {
        // Defaults to auto-flush, so println pushes each line through to the wrapped stream.
        return getUtf8PrintStream(true);
    }
    
    public PrintStream getUtf8PrintStream(boolean autoFlush) throws PssInternalException {
        try {
            // Each call creates a new print stream over the same stream, and closing any of them
            // closes the wrapped stream.
            return new PrintStream(m_output, autoFlush, "UTF-8");
        } catch (Exception e) {
            throw new InfraException(e, "error creating print stream");
        }
    }


    public void write(String data) throws PssInternalException {
        try {
            // The byte encoding comes from EnhancedString.getBytes.
            m_output.write(new EnhancedString(data).getBytes());
        } catch (Exception e) {
            throw new InfraException(e, "error writing data to stream");
        }
    }

    public void close() throws PssInternalException {
        try {
            m_output.close();
        } catch (Exception e) {
            throw new InfraException(e, "error closing stream");
        }
    }
}
