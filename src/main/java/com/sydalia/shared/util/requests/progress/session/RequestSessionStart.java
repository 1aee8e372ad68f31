package com.sydalia.shared.util.requests.progress.session;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.RequestExtendedData;
import com.sydalia.shared.util.requests.RequestExtendedDataInterface;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * Creates a new session on the server side and returns
 * the session id to the GUI. 
 */
public class RequestSessionStart implements InterfaceRequestXml, RequestExtendedDataInterface, 
InterfaceRequestStreaming {

	/**
	 * The request code, sent from the GUI to allocate a new session on the server side.
	 */
	public static final String REQUEST_CODE = "__session_start";

	/** 
	 * Set from the extended request data
	 */
	private Handler m_handler;

	/**
	 * Create a new session, and return session id.
	 */
	@Override
	public void doWork(Element request, Element response) throws Exception 
	{	
		response.addContent(allocateSession());
	}

	/**
	 * Keep the handler, it provides the session time to live.
	 */
	@Override
	public void setExtendedData(RequestExtendedData data) 
	{
		m_handler = data.getHandler();
	}

	/**
	 * Streaming version for agent calls
	 */
	@Override
	public InputStream getReturnedStream() throws Exception 
	{
		return null;
	}

	/**
	 * Streaming version for agent calls 
	 */
	@Override
	public void writeStreamingResult(Element request, PrintStream output) throws Throwable 
	{
		// The streaming form prints the same session-id element that doWork adds to the XML
		// response.
		new XmlPrinter(allocateSession()).print(output);
	}

	private Element allocateSession() throws PssInternalException{
		
		// setExtendedData must run before this, or m_handler is null and this throws; the handler
		// supplies the session time to live.
		Session session = new Session(m_handler.getSessionTtlMillis());
		Element result = new Element("session-id");
		result.setText(session.getId());
		
		return result;
	}
}
