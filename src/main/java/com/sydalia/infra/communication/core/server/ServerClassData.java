/*
 * Holds the per-request state that a server-side handler uses to read its request and write its
 * reply. getXml reads exactly the announced number of XML bytes from the input stream and parses
 * them. The reply goes out either through putXml, which writes a length header, the separator and
 * the XML body, or through getOutputStream, which writes the separator and hands back the body
 * stream. Writing the separator sets m_seperatorPlaced under m_mutex, which wakes a thread blocked
 * in getXmlLen so it can read the reply XML length once the headers are complete.
 */
package com.sydalia.infra.communication.core.server;

import com.sydalia.infra.communication.core.CommunicationInternalConsts;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.Format;

class ServerClassData implements ServerClassDataInterface{
	
	private static final String ACCESS_ERROR="putXml method must be called before any access to the output stream. it can be called only once.";
	
	private InputStream m_inputStream;
	private OutputStream m_responseOutputStream;
    private OutputStream m_responseWrappedOutputStream;
	
	/**
	 * Cached parse result, so repeated getXml calls return the same document without reading the
	 * stream again.
	 */
	private Document m_returnedDocument=null;
	/**
	 * Number of request XML bytes to read before any other request data; zero or less means there
	 * is no request XML.
	 */
	private int m_inputXmlLength=0;
	/**
	 * Byte length of the UTF-8 XML written by putXml; stays 0 when the handler writes no XML, and
	 * getXmlLen returns it.
	 */
	private int m_outputXmlLength=0;
	private String m_messageCode;
	/**
	 * m_gotXml and m_gotStream enforce the call order: getXml must come before getOutputStream.
	 */
	private boolean m_gotXml=false;
	private boolean m_gotStream=false;
	/**
	 * Set once by releaseMutex when the separator is written; guarded by m_mutex and waited on by
	 * getXmlLen.
	 */
	private boolean m_seperatorPlaced;
	private Object m_mutex;
	private String m_version;
	
	/**
	 * resp receives the header lines and the separator, and output is the body stream written
	 * after them; the mutex is created first so releaseMutex and waitForMutex always have a lock
	 * object.
	 */
	public ServerClassData(InputStream input,int xmlLen,OutputStream resp,OutputStream output,String msgCode, String version) throws JDOMException, IOException
	{
	    createMutex();
		m_inputStream=input;
		m_responseOutputStream=resp;
		m_responseWrappedOutputStream = output;
		m_messageCode=msgCode;
		m_inputXmlLength=xmlLen;
		m_version=version;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.communication.ServerClassDataInterface#getServiceId()
	 */
	@Override
	public String  getServiceId()
	{
		return m_messageCode;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.communication.ServerClassDataInterface#getOutputStream()
	 */
	@Override
	public OutputStream  getOutputStream() throws CommunicationException
    {
	    // Marking the stream as taken makes a later first call to getXml fail, and writing the
	    // separator here closes the headers, so putXml can no longer be used.
	    m_gotStream=true;
	    seperator();
		return m_responseWrappedOutputStream;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.communication.ServerClassDataInterface#getInputStream()
	 */
	@Override
	public InputStream  getInputStream() throws CommunicationException
	{
		return m_inputStream;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.communication.ServerClassDataInterface#getXml()
	 */
	@Override
	public Document getXml() throws CommunicationException
	{
	    // A second call returns the cached document, or null when there was no request XML, even
	    // after getOutputStream.
	    if(m_gotXml)
            return m_returnedDocument;
	    if(m_gotStream)
	    {
	        throw new CommunicationException("wrong usage of communication package. method getXml must be called before method getOutputStream");
	    }
	    
	    m_gotXml=true;
	    // m_gotXml is already set at this point, so with no request XML later calls also return
	    // null without touching the stream.
	    if(m_inputXmlLength<=0)
        {
            return null;
        }
	    // Each read asks for at most the bytes still missing, so any data that follows the XML
	    // stays in the stream for getInputStream. The chunk is capped by the buffer size, and the
	    // loop runs until gotSoFar reaches m_inputXmlLength.
	    byte[] chunk=new byte[Math.min(m_inputXmlLength,CommunicationInternalConsts.BUFFER_SIZE)];
	    ByteArrayOutputStream received=new ByteArrayOutputStream(chunk.length);
	    int gotSoFar=0;
	    int curr;
	    while(gotSoFar<m_inputXmlLength)
	    {
	        try
            {
	            curr=m_inputStream.read(chunk,0,Math.min(chunk.length,m_inputXmlLength-gotSoFar));
	            if(curr>0)
	            {
	                received.write(chunk,0,curr);
	            }
	            gotSoFar+=curr;
            }
            catch (IOException e)
            {
                throw new CommunicationException("error in reading xml from input stream",e);
            }
	        if(curr==-1)
	        {
	            throw new CommunicationException("got end of data before end of xml. got so far:"+gotSoFar+" xml len:"+m_inputXmlLength);
	        }
	    }
	    try
	    {
	        // Parsing starts only after the full length has arrived; any parse failure is wrapped
	        // as a CommunicationException.
	        m_returnedDocument= new XmlBuilder(new ByteArrayInputStream(received.toByteArray())).getDocument();
	    }
	    catch(Exception e)
	    {
	        throw new CommunicationException("error in building xml from input stream",e);
	    }
	    return m_returnedDocument;
	}


	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.communication.ServerClassDataInterface#putXml(org.jdom.Document)
	 */
	@Override
	public void putXml(Document doc) throws CommunicationException
	{
		if(doc==null)
		{
			throw new CommunicationException("wrong usage of communication package. cannot put null document");
		}
		// Once the separator is placed, whether by an earlier putXml or by getOutputStream, no
		// length header can be added, so a second call or a call after getOutputStream is
		// rejected.
		if(m_seperatorPlaced)
		{
			throw new CommunicationException(ACCESS_ERROR);
		}
		byte[] xmlBuf;
		try
        {
            XmlPrinter xmlPrinter = new XmlPrinter(doc);
            xmlPrinter.setFormat(Format.getRawFormat());
            // The raw format adds no indentation, and the length is counted in UTF-8 bytes, not
            // characters, so the header matches what is written to the body stream.
            xmlBuf=xmlPrinter.toString().getBytes("UTF-8");
        }
        catch (IOException e)
        {
			throw new CommunicationException("error while creating buffer from xml",e);
        }
		// The length is stored before the separator releases the mutex, so a thread woken in
		// getXmlLen reads the final value.
		m_outputXmlLength=xmlBuf.length;
		try
        {
			HeadersHandler.addHeader(m_responseOutputStream, "RETURNED_XML_LEN", Integer.toString(m_outputXmlLength));
        }
        catch (IOException e)
        {
			throw new CommunicationException("error while writing xml length header",e);
        }
		// The separator must follow the last header and precede the XML body.
		seperator();
		try
        {
			m_responseWrappedOutputStream.write(xmlBuf);
        }
        catch (IOException e)
		{
			throw new CommunicationException("error while writing xml buffer",e);
        }
	}
	
	/**
	 * Blocks until the separator has been written or the timeout expires, then returns the reply
	 * XML length, which is 0 if the handler used getOutputStream instead of putXml.
	 */
	int getXmlLen(int timeout) throws CommunicationException
	{
	    waitForMutex(timeout);
		return m_outputXmlLength;
	}
	
	private void seperator() throws CommunicationException
	{
		if(!m_seperatorPlaced)
		{
			// The flag is set before the write, so a later call never writes a second separator
			// even if this write throws; a waiting thread may wake before the bytes are flushed.
			releaseMutex();
			try
            {
                // A CR LF pair ends the header block, and the flush sends the headers out before
                // any body bytes.
                m_responseOutputStream.write("\r\n".getBytes("UTF-8"),0,"\r\n".length());
                m_responseOutputStream.flush();
            }
            catch (IOException e)
			{
				throw new CommunicationException("error while writing separator",e);
            }
		}
	}
	
	private void createMutex()
	{
	    m_mutex= new Object();
		m_seperatorPlaced=false;
	}
	private void waitForMutex(int timeout) throws CommunicationException
	{
		try
        {
			synchronized (m_mutex)
			{
				// Waits once for up to timeout milliseconds; if the separator is still missing
				// after that wait, it throws a CommunicationException flagged as a timeout instead
				// of waiting again. A timeout of 0 waits with no limit, per Object.wait.
				while(!m_seperatorPlaced)
				{
					m_mutex.wait(timeout);
					if(!m_seperatorPlaced)
					{
						CommunicationException e=new CommunicationException("timeout of "+timeout+" expired");
						e.setIsTimeout();
						throw e;
					}
				}
				
			}
        }
        catch (InterruptedException e)
		{
			throw new CommunicationException("error in waiting for mutex",e);
        }
	}
	
	
	/**
	 * Sets the flag and wakes every thread in waitForMutex; it is called from seperator and is
	 * also reachable from the package.
	 */
	void releaseMutex()
	{
	    synchronized (m_mutex)
		{
			m_seperatorPlaced=true;
		    m_mutex.notifyAll();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.communication.ServerClassDataInterface#getVersion()
	 */
	@Override
	public String  getVersion()
	{
		return m_version;
	}
	
	@Override
	public String toString()
	{
		return m_messageCode;
	}
}
