/*
 * Wraps a stream whose first six bytes are a status code. Before the first read of any kind,
 * doChecks reads that code. For 000000 it lets the data through; otherwise it reads the rest of
 * the stream as the error text and throws IOException carrying it.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.shared.util.streams.StringStream;

import java.io.IOException;
import java.io.InputStream;

public class ErrorCheckInputStream extends InputStream
{
    private InputStream m_in;
    private boolean m_checkDone;

    public ErrorCheckInputStream(InputStream in)
    {
        m_checkDone = false;
        m_in = in;
    }

    public int read() throws IOException
    {
        doChecks();
        return m_in.read();
    }
    public int read(byte[] b, int off, int len) throws IOException
    {
        doChecks();
        return m_in.read(b, off, len);
    }
    public int read(byte[] b) throws IOException
    {
        return read(b,0,b.length);
    }
    /**
     * Closing does not run the check.
     */
    public void close() throws IOException
    {
        m_in.close();
    }
    public void doChecks() throws IOException
    {
        if (m_checkDone)
            return; // only the first time
        // Set before the header is read, so after a failed check, later reads go straight to the
        // wrapped stream.
        m_checkDone = true;
        
        //
        // first read the error code from the stream
        //
        String errCode = "";
        int i;
        for (i = 0; i < 6; i = i + 1)
        {
            int b = m_in.read();
            if (b == -1)
                throw new IOException("unexpected EOF, while waiting for error code in stream");
            // Each byte becomes one char, so the code is compared as six single-byte characters.
            errCode = errCode + (char)b;                
        }
        
        //        
        // if no error, continue
        //        
        if (errCode.equals("000000"))
            return; 

        //
        // if not, read the rest of the stream and throw an exception with the error
        //
        try
        {
            // The IOException thrown here is caught by the catch below. The caller therefore gets
            // an IOException whose cause carries the code and the error text.
            String errorDesc = new StringStream(m_in).loadAllToString();
            throw new IOException("error (" + errCode + ") in stream:" + errorDesc);
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
    }
}
