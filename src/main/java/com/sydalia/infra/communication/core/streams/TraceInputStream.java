/*
 * Copies every byte read from the wrapped stream into a trace stream, preceded once by a header
 * line with the given details and the current time.
 */
package com.sydalia.infra.communication.core.streams;

import com.sydalia.shared.util.time.EnhancedTime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TraceInputStream extends InputStream
{
    private InputStream in;
    private OutputStream trace;
    private boolean headerDone=false;
    private String m_headerDetails;

    public TraceInputStream(InputStream origInput, OutputStream traceTarget, String headerDetails)
    {
        in=origInput;
        trace=traceTarget;
        m_headerDetails=headerDetails;
    }

    public int read() throws IOException
    {
        int i = in.read();
        // The header is written after the first read returns, even when that read hits end of
        // stream, so an empty stream still gets a header.
        traceHeader();
        if(i!=-1)
        {
            // Writing the int writes its low byte; end of stream (-1) is not traced.
            trace.write((char)i);
        }
        return i;
    }

    public int read(byte[] buffer) throws IOException
    {
        int n = in.read(buffer);
        traceHeader();
        if(n>0)
        {
            trace.write(buffer,0,n);
        }
        return n;
    }

    public int read(byte[] buffer, int off, int len) throws IOException
    {
        int n = in.read(buffer,off,len);
        traceHeader();
        if(n>0)
        {
            trace.write(buffer,off,n);
        }
        return n;
    }

    public void close() throws IOException
    {
        in.close();
    }

    /**
     * headerDone makes the header appear once per stream instance.
     */
    private void traceHeader() throws IOException
    {
        if(!headerDone)
        {
            headerDone=true;
            String header = "\n\ninput trace ("+m_headerDetails+") starting ("+new EnhancedTime().getTimeForTextMessage(true)+"):\n\n";
            trace.write(header.getBytes("UTF-8"));
        }
    }	
}
