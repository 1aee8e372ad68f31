/*
 * Builds the outbound stream stack for a connection: the socket is buffered and, when encryption
 * is on, wrapped by an encrypting stream, with an optional trace layer on top. Writes go through
 * the stack and are added to the runner's SDK record when SDK use is on. Because of the buffer,
 * data reaches the socket only when flush or close is called or the buffer fills.
 */
package com.sydalia.infra.communication.core.streams;

import com.sydalia.infra.communication.core.CommunicationInternalConsts;
import com.sydalia.infra.communication.core.server.MessageRunnerWorker;
import com.sydalia.infra.communication.core.server.QueryStringParms;
import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.shared.util.communication.CommunicationException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CommunicationOutputStream extends OutputStream
{
    private OutputStream m_stream;
    private MessageRunnerWorker m_runner;
    private boolean m_useSdk;

    public CommunicationOutputStream(OutputStream socket, QueryStringParms parms, MessageRunnerWorker runner) throws CommunicationException
    {
        m_stream=socket;
        m_runner=runner;

        m_useSdk = m_runner.getSdkHandler().use();

        m_stream=new BufferedOutputStream(m_stream, CommunicationInternalConsts.BUFFER_SIZE);
        if(parms.isEncryptionOn())
        {
            // Encryption is outermost, so plaintext is encrypted before it enters the buffer.
            m_stream=CryptStreamFactory.getInstance().produceOutputStream(m_stream, parms.getMsgCode());
        }
    }
    
    public CommunicationOutputStream(OutputStream socket, String msgCode, boolean installModeKey, boolean encrypt, String cryptPath) throws CommunicationException
    {
        m_stream=socket;
        m_runner=null;
        m_useSdk=false;
        
        m_stream=new BufferedOutputStream(m_stream, CommunicationInternalConsts.BUFFER_SIZE);
        if(encrypt)
        {
            m_stream=CryptStreamFactory.getInstance(cryptPath,installModeKey).produceOutputStream(m_stream, msgCode);
        }
    }

    /**
     * The trace wraps the current stack, so it records plaintext before encryption.
     */
    public void setTrace(OutputStream traceFile, String traceHeader)
    {
        m_stream=new TraceOutputStream(m_stream,traceFile,traceHeader);
    }

    public void flush() throws IOException
    {
        m_stream.flush();
    }

    public void write(int val) throws IOException
    {
        m_stream.write(val);
        // The count is added after the write returns, so a write that throws is not counted.
        if (m_useSdk)
        {
            m_runner.getSdkRecord().addBytesWrite(1);
        }
    }

    public void write(byte[] buffer) throws IOException
    {
        // Delegates to the three-argument write so each call is counted once.
        write(buffer,0,buffer.length);
    }

    /**
     * The requested len is counted whole.
     */
    public synchronized void write(byte[] buffer, int off, int len) throws IOException
    {
        m_stream.write(buffer,off,len);
        if (m_useSdk)
        {
            m_runner.getSdkRecord().addBytesWrite(len);
        }
    }

    public void close() throws IOException
    {
        m_stream.close();
    }
}
