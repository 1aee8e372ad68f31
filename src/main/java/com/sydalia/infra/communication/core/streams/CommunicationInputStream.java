/*
 * Builds the inbound stream stack for a connection: the socket is buffered, then optionally
 * wrapped by a decrypting stream, and setExceptionHandler and setTrace can add further layers on
 * top. Each setter wraps whatever stack exists at that moment, so the layer added last sees the
 * data first on the way out to the caller. Reads pass through the stack, add the bytes read to the
 * runner's SDK record when SDK use is on, and log any failure before rethrowing it as an
 * IOException.
 */
package com.sydalia.infra.communication.core.streams;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.CommunicationInternalConsts;
import com.sydalia.infra.communication.core.server.MessageRunnerWorker;
import com.sydalia.infra.communication.core.server.QueryStringParms;
import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.infra.setup.components.types.ProductCodeInfrastructure;
import com.sydalia.shared.util.communication.CommunicationException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommunicationInputStream extends InputStream
{
    private InputStream m_stream;
    private MessageRunnerWorker m_runner;
    private boolean m_useSdk;

    public CommunicationInputStream(InputStream socket, String msgCode,boolean installModeKey, boolean encrypt, String cryptPath) throws CommunicationException
    {
        m_stream=socket;
        m_runner=null;
        m_useSdk=false;
        
        // Buffering sits beneath decryption, so the crypt stream pulls from the buffer rather than
        // from the socket directly.
        m_stream=new BufferedInputStream(m_stream, CommunicationInternalConsts.BUFFER_SIZE);
        if(encrypt)
        {
            // The first constructor has no runner, so SDK byte counting is off for it.
            m_stream=CryptStreamFactory.getInstance(cryptPath, installModeKey).produceInputStream(m_stream, msgCode);
        }
    }
    
    public CommunicationInputStream(InputStream socket, QueryStringParms parms, MessageRunnerWorker runner) throws CommunicationException
    {
        m_stream=socket;
        m_runner=runner;
        
        // The runner must not be null here; its SDK handler decides once, at construction, whether
        // reads are counted.
        m_useSdk = m_runner.getSdkHandler().use();
        
        m_stream=new BufferedInputStream(m_stream, CommunicationInternalConsts.BUFFER_SIZE);
        if(parms.isEncryptionOn())
        {
            m_stream=CryptStreamFactory.getInstance().produceInputStream(m_stream, parms.getMsgCode());
        }
    }
    
    /**
     * Added after decryption, so trailer detection works on decrypted bytes; a trace added later
     * records the data after the trailer check, while one added earlier records it before.
     */
    public void setExceptionHandler(String msg)
    {
        m_stream=new ExceptionHandlingInputStream(m_stream,msg);
    }
    
    
    public void setTrace(OutputStream traceFile, String traceHeader)
    {
        m_stream=new TraceInputStream(m_stream,traceFile,traceHeader);
    }

    public int read() throws IOException
    {
        try
        {
            int result = m_stream.read();
            // End of stream (-1) is not counted, and only single successful byte reads add 1.
            if (m_useSdk && result != -1)
            {
                m_runner.getSdkRecord().addBytesRead(1);
            }
            return result;
        }
        catch (Exception e)
        {
            // Every exception is logged at fine level. IOExceptions are rethrown as they are, and
            // others are converted so callers see only IOException.
            new CommunicationLogger(new ProductCodeInfrastructure().getCode()).logFine("Communication error occurred.",e);
            if (e instanceof IOException)
            {
                throw (IOException)e;
            }
            throw new IOException(e.getMessage());
        }
    }

    public int read(byte[] buffer) throws IOException
    {
        try
        {
            // Delegates to the three-argument read so SDK counting happens once per call.
            return read(buffer,0,buffer.length);
        }
        catch (Exception e)
        {
            new CommunicationLogger(new ProductCodeInfrastructure().getCode()).logFine("Communication error occurred.",e);
            if (e instanceof IOException)
            {
                throw (IOException)e;
            }
            throw new IOException(e.getMessage());
        }
    }

    public int read(byte[] buffer, int off, int len) throws IOException
    {
        try
        {
            int result = m_stream.read(buffer,off,len);
            if (m_useSdk && result != -1)
            {
                m_runner.getSdkRecord().addBytesRead(result);
            }
            return result;
        }
        catch (Exception e)
        {
            new CommunicationLogger(new ProductCodeInfrastructure().getCode()).logFine("Communication error occurred.",e);
            if (e instanceof IOException)
            {
                throw (IOException)e;
            }
            throw new IOException(e.getMessage());
        }
    }



    /**
     * Closing the outermost layer is expected to close the whole chain down to the socket.
     */
    public void close() throws IOException
    {
        m_stream.close();
    }
}
