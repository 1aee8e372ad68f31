package com.sydalia.shared.retriever;

import com.sydalia.shared.util.communication.CommunicationPipedInputStream;
import com.sydalia.shared.util.communication.CommunicationPipedOutputStream;
import com.sydalia.shared.util.xml.EmptySaxErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**  
 * This class offers a handler for SAX parsing of the stream received
 * from the server following a <AP>SQL Request</AP> sent to it.
 * It communicates with the visualizer by calls to the appropriate
 * interface methods.
 */
public class RetrieverRowsetsStreamHandler extends DefaultHandler
{
	private RetrieverRowsetsStreamInterface m_streamImpl = null;
	private OutputStream m_os = null;
	private InputStream m_is = null;
	
	private HashMap<String, String> m_rowValuesMap = null;
	/**
	 * -1 means no row is open. While it is 0 or more, every start tag is taken as a column of the
	 * current row.
	 */
	private int m_rowNum = -1;
	private boolean m_isFilled;
	
	private String m_currColumn = null;
	private StringBuffer m_currColumnValue = new StringBuffer();
	
	private boolean m_isErrorCode = false;
	private boolean m_isErrorDesc = false;

	private boolean m_isExternalErrorCode = false;
	private boolean m_isExternalErrorDesc = false;
	
	protected int m_externalErrorCode = 0;
	protected StringBuffer m_externalErrorDesc = new StringBuffer();
	protected int m_errorCode = 0;
	protected StringBuffer m_errorDesc = new StringBuffer();
	
	protected Throwable m_exception = null;
	
  /**
   * Creates the handler tools.
   * 
   * @param streamImpl the implementation object that will be called for
   *        the various interface calls.
   * @throws IOException if something went wrong
   */
  public RetrieverRowsetsStreamHandler(RetrieverRowsetsStreamInterface streamImpl)
      throws IOException
  {
    m_streamImpl = streamImpl;
    m_rowValuesMap = new HashMap<String, String>();
    // With this constructor the handler owns a pipe. Data written to getOutputStream() is what
    // startParse reads.
    m_is = new CommunicationPipedInputStream();
    m_os = new CommunicationPipedOutputStream((CommunicationPipedInputStream)m_is);
  }

  
  /**
   * Creates the handler tools.
   * 
   * @param streamImpl the implementation object that will be called for
   *        the various interface calls.
   * @param inputStream the stream to read the sax data from
   * @throws IOException if something went wrong
   */
  public RetrieverRowsetsStreamHandler(RetrieverRowsetsStreamInterface streamImpl, InputStream inputStream)
      throws IOException
  {
    m_streamImpl = streamImpl;
    m_rowValuesMap = new HashMap<String, String>();
    // No output stream is created here, so getOutputStream() returns null for handlers built this
    // way.
    m_is = inputStream;
  }

  
	/**  Start listening on the incoming stream, using the configured SAX parser. */
	public void startParse()
	throws SAXException, IOException
	{
    SAXParser parser = new SAXParser();
    // external entities and DTDs are never resolved
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    parser.setErrorHandler(new EmptySaxErrorHandler());
		parser.setContentHandler(this);
		parser.parse(new InputSource(m_is));
	}
	
	/**
	 * Holds the exception thrown by setNextRow. It is kept because the SAXException rethrown in
	 * endElement carries only its message.
	 */
	public Throwable getHandlerException() 
	{
		return m_exception;
	}
	
	/**
	 * Receive notification of character data inside an element.
	 *
	 * @param ch The characters.
	 * @param start The start position in the character array.
	 * @param length The number of characters to use from the
	 *               character array.
	 * @throws org.xml.sax.SAXException Any SAX exception, possibly
	 *            wrapping another exception.
	 * @see org.xml.sax.ContentHandler#characters
	 */
	public void characters (char[] ch, int start, int length)
	throws SAXException
	{              
		// Text goes to the first active target: column value, then external description, then
		// description. Codes are parsed from the first text chunk only, and the flag is then
		// cleared. A non-numeric code throws NumberFormatException.
		if (null != m_currColumn)
	    	m_currColumnValue.append(ch, start, length);
		else if (m_isExternalErrorDesc)
	    	m_externalErrorDesc.append(ch, start, length);
		else if (m_isErrorDesc)
	    	m_errorDesc.append(ch, start, length);
		else if (m_isErrorCode)
		{
      		m_errorCode = Integer.parseInt(new String(ch, start, length));
      		m_isErrorCode = false;
		}
		else if (m_isExternalErrorCode)
		{
      		m_externalErrorCode = Integer.parseInt(new String(ch, start, length));
      		m_isExternalErrorCode = false;
		}
    }    
	
	  /**
	   * Receive notification of the end of an element.
	   *
	   * @param uri The Namespace URI, or the empty string if the
	   *        element has no Namespace URI or if Namespace
	   *        processing is not being performed.
	   * @param localName The local name (without prefix), or the
	   *        empty string if Namespace processing is not being
	   *        performed.
	   * @param qName The qualified name (with prefix), or the
	   *        empty string if qualified names are not available.
	   * @throws org.xml.sax.SAXException Any SAX exception, possibly
	   *            wrapping another exception.
	   * @see org.xml.sax.ContentHandler#endElement
	   */
	  public void endElement (String uri, String localName,
			  				  String qName)
				  				  throws SAXException
	  {
		  //is this the end of a column tag
		  if (null != m_currColumn)
		  {
			  // Any end tag closes an open column, whatever its name, so nested tags inside a
			  // column are not kept apart.
			  m_rowValuesMap.put(m_currColumn, m_currColumnValue.toString());
			  m_currColumnValue = new StringBuffer();
			  m_currColumn = null;
		  }
		  else if (qName.equals("row"))
		  {
			  try
			  {
		        // The same map instance is passed for every row and cleared right after this call.
		        // The receiver must copy any values it keeps.
		        m_streamImpl.setNextRow(m_rowValuesMap, m_rowNum, m_isFilled);
			  }
			  catch (Throwable exp)
			  {
				//we'll interrupt the parsing and break the stream reading
				//thread by throwing the exception back at the parsing thread.
				//and set the local exception object to give  protected access for it
				//to the visualizer. since we're throwing mew SAXException affter this
				//re-thrown original exception, we (of  course) lose the original
				//exceptin stack trace, but accessing it later (by the visualizer's 
				//marshaller), we peserve this stack trace.
				m_exception = exp;
				throw new SAXException(exp.getMessage());
			  }
			  // Resetting to -1 closes the row, so the tags that follow are no longer read as
			  // columns.
			  m_rowValuesMap.clear();
			  m_rowNum = -1;
		  }
		  else if (qName.equals("description"))
			  m_isErrorDesc = false;
		  else if (qName.equals("external-description"))
			  m_isExternalErrorDesc = false;
		  else if (qName.equals("error"))
		  {
			  try
			  {
		        m_streamImpl.setErrorBlock(m_errorCode,
		        		m_errorDesc.toString(),
		        		m_externalErrorCode,
		        		m_externalErrorDesc.toString());
		        // Only the descriptions are reset after an error block. The numeric codes keep
		        // their values, so a later block without a code reports the previous one.
		        m_errorDesc = new StringBuffer();
		        m_externalErrorDesc = new StringBuffer();
			  }
			  catch (Exception exp)
			  {
				  //we'll just carry the exception as it is
				  throw new SAXException(exp);
			  }
		  }
	  }
	  

	  /**
	   * Receive notification of the beginning of an element.
	   *
	   * @param uri The Namespace URI, or the empty string if the
	   *        element has no Namespace URI or if Namespace
	   *        processing is not being performed.
	   * @param localName The local name (without prefix), or the
	   *        empty string if Namespace processing is not being
	   *        performed.
	   * @param qName The qualified name (with prefix), or the
	   *        empty string if qualified names are not available.
	   * @param attributes The specified or defaulted attributes.
	   * @throws org.xml.sax.SAXException Any SAX exception, possibly
	   *            wrapping another exception.
	   * @see org.xml.sax.ContentHandler#startElement
	   */
	  public void startElement (String uri, String localName,
			  					String qName, Attributes attributes)
			  						throws SAXException
	  {
		  // Each column entry is created empty, so a column without text still appears in the row
		  // map.
		  if (m_rowNum >= 0)
		  {
			  m_currColumn = qName;
			  m_rowValuesMap.put(m_currColumn, "");
		  }
		  else if (qName.equals("row"))
		  {
			  // A missing or non-numeric rownum throws NumberFormatException. The filled flag is
			  // true only for an "id" value of "true" in any case; a missing attribute gives
			  // false.
			  m_rowNum = Integer.valueOf(attributes.getValue("rownum")).intValue();
			  m_isFilled = Boolean.valueOf(attributes.getValue("id")).booleanValue();
		  }
		  else if (qName.equals("rowset"))
		  {
			  try
			  {
				  // Failures of the receiver are wrapped in a SAXException so that the parse
				  // stops.
				  m_streamImpl.setNextRowset(attributes.getValue("id"));
			  }
			  catch (Exception exp)
			  {
				  throw new SAXException(exp);
			  }
		  }
		  else if (qName.equals("code"))
			  m_isErrorCode = true;
		  else if (qName.equals("description"))
			  m_isErrorDesc = true;
		  else if (qName.equals("external-code"))
			  m_isExternalErrorCode = true;
		  else if (qName.equals("external-description"))
			  m_isExternalErrorDesc = true;	  
	  }

	  /**
	 * @return Returns the os.
	 */
	public OutputStream getOutputStream()
	{
		return m_os;
	}
}
