package com.sydalia.shared.util.requests;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.session.RequestSessionEnd;
import com.sydalia.shared.util.requests.progress.session.RequestSessionStart;
import com.sydalia.shared.util.session.SessionManager;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import org.jdom.Document;
import org.jdom.Element;

/** -abstract-
Base class of a service that serves requests. The communication server creates a new instance
of the handler class for every message sent to the service; the handler then runs the
<code>&lt;request&gt;</code> elements of the message via {@link Requests}, each by the class
registered for its <code>type</code> attribute in {@link #fillRequestsTable()}.
<p>
A handler either returns an xml document holding the responses, or, in streaming mode
(see {@link #isStreamingMode()}), writes the responses as xml text straight to the output.
@see Requests
@see InterfaceRequestXml
@see InterfaceRequestStreaming
*/
public abstract class Handler implements ServerClassInterface
	{
	private Hashtable<String,Class<?>> m_requestsTable=new Hashtable<String,Class<?>>();
	private PrintStream m_output=null;
	
	/**
	Create the handler and fill its table of request types.
	@throws PssInternalException
	*/
	public Handler() throws PssInternalException
		{
		fillRequestsTable();
		updateRequestsExit();
		}
	/**
	Implement this method to fill the specific request table, via {@link #addRequestType(String,Class)}.
	*/
	protected abstract void fillRequestsTable() throws PssInternalException;
	/**
	Called after {@link #fillRequestsTable()}, it adds the request types every handler serves
	(session start and end). Extend it to add more.
	*/
	protected void updateRequestsExit() throws PssInternalException
		{
		addRequestType(RequestSessionStart.REQUEST_CODE,RequestSessionStart.class);
		addRequestType(RequestSessionEnd.REQUEST_CODE,RequestSessionEnd.class);
		}
	/**
	Register the class that serves a request type.
	@param type The request type, as sent by the client in the <code>type</code> attribute.
	@param requestClass The class serving it; a new instance serves every request.
	*/
	protected void addRequestType(String type,Class<?> requestClass)
		{
		m_requestsTable.put(type,requestClass);
		}
	/**
	Returns the class registered for a request type.
	@param type The request type.
	@return The class, or <code>null</code> if the type is not served by this handler.
	*/
	public Class<?> getRequestClass(String type)
		{
		return m_requestsTable.get(type);
		}
	/**
	Whether the responses are written straight to the output instead of being returned as a document.
	@return <code>false</code> by default
	*/
	public boolean isStreamingMode()
		{
		return false;
		}
	/**
	The time to live of the sessions created by the requests of this handler.
	@return The time in milliseconds.
	*/
	public long getSessionTtlMillis() throws PssInternalException
		{
		return SessionManager.getSessionTtlMilliseconds();
		}
	/**
	Returns the stream the responses are written to in streaming mode.
	@return The stream, or <code>null</code> when not in streaming mode.
	*/
	public PrintStream getOutput()
		{
		return m_output;
		}
	/**
	In streaming mode, writes the start or the end tag of an element to the output;
	otherwise does nothing.
	@param name The element name.
	@param start <code>true</code> for the start tag, <code>false</code> for the end tag.
	@param attributes The attributes of the start tag, or <code>null</code>.
	*/
	public void printElement(String name,boolean start,Hashtable<String,String> attributes)
		{
		if(m_output==null)
			return;
		if(start)
			XmlStreamWriter.printXmlTagStart(m_output,name,attributes);
		else
			XmlStreamWriter.printXmlTagEnd(m_output,name);
		}
	/**
	In streaming mode, writes a whole element to the output; otherwise does nothing.
	@param element The element to write.
	*/
	public void printElement(Element element) throws PssInternalException
		{
		if(m_output==null)
			return;
		new XmlPrinter(element).print(m_output);
		}
	/**
	Called by the communication server: runs the requests of the message and returns the responses.
	@see ServerClassInterface#serverClassFunction(ServerClassDataInterface)
	*/
	@Override
	public void serverClassFunction(ServerClassDataInterface con) throws Exception
		{
		Document doc=con.getXml();
		InputStream in=con.getInputStream();
		if(isStreamingMode())
			{
			m_output=new EnhancedOutputStream(con.getOutputStream()).getUtf8PrintStream();
			Requests requests=new Requests(doc,this,in);
			requests.invoke();
			m_output.flush();
			return;
			}
		Requests requests=new Requests(doc,this,in);
		requests.invoke();
		con.putXml(requests.getReturnedXml());
		InputStream returnedStream=requests.getReturnedStream();
		if(returnedStream!=null)
			new EnhancedInputStream(returnedStream).copyTo(con.getOutputStream());
		}
	}
