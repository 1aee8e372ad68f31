/*
 * Forwards every write to the wrapped stream and mirrors it into a trace stream, with a header
 * holding the given details and time written to the trace before the first write.
 */
package com.sydalia.infra.communication.core.streams;

import com.sydalia.shared.util.time.EnhancedTime;

import java.io.IOException;
import java.io.OutputStream;

public class TraceOutputStream extends OutputStream
{
    private OutputStream orig; // original stream
    private OutputStream trace;
    private boolean headerDone=false;
    private String m_headerDetails;
	
    public TraceOutputStream(OutputStream origOutput, OutputStream traceTarget, String headerDetails)
    {
        orig=origOutput;
        trace=traceTarget;
        m_headerDetails = headerDetails;
    }

    public void write(int i) throws IOException
    {
        // The trace is written before the real stream, so a failing real write still shows up in
        // the trace.
        traceHeader();
        trace.write(i);
        orig.write(i);
    }

    public void write(byte[] buffer) throws IOException
    {
        traceHeader();
        trace.write(buffer);
        orig.write(buffer);
    }

    public void write(byte[] buffer, int off, int len) throws IOException
    {
        traceHeader();
        trace.write(buffer,off,len);
        orig.write(buffer,off,len);
    }

    /**
     * Only the wrapped stream is closed; the trace stream stays open for its owner.
     */
    public void close() throws IOException
    {
        orig.close();
        orig=null;
    }

    private void traceHeader() throws IOException
    {
        if(!headerDone)
        {
            headerDone=true;
            String header = "\n\noutput trace ("+m_headerDetails+") starting ("+new EnhancedTime().getTimeForTextMessage(true)+"):\n\n";
            trace.write(header.getBytes("UTF-8"));
        }
    }

    /**
     * Both streams are flushed, the trace first.
     */
    public void flush() throws IOException
    {
        trace.flush();
        orig.flush();
    }

}
