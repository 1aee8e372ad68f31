package com.sydalia.shared.util.requests;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.InputStream;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

/** -abstract-
This class is used to encapsulate several {@link com.sydalia.shared.util.requests.RequestorRequest}s,
and then send them to the PSS via requestor.

@see com.sydalia.shared.util.requests.RequestorRequest
@see com.sydalia.shared.util.communication.ClientRequestor
*/
public class Requestor
	{
	/**
	 * At most one of server name and alias is set by the constructors; when both stay null the
	 * service code alone picks the target.
	 */
	private String m_serverFullName=null;
	private int m_port;
	private String m_alias=null;
	private String m_serviceCode;
	private LinkedList<RequestorRequest> m_requests=new LinkedList<RequestorRequest>();
	private Element m_responseXml=null;
	private InputStream m_responseStream=null;
	/**
	 * Passed to ClientRequestor unchanged; zero unless setTimeout is called.
	 */
	private int m_timeout=0;
	private boolean m_encrypt=true;
	private String m_encryptionFolder=null;
	private boolean m_checkForErrors=true;
	private boolean m_parseStreamAsXml=false;
	/**
	 * Takes precedence over m_parseStreamAsXml and m_checkForErrors: when set, no xml is read and
	 * no error check runs.
	 */
	private boolean m_parseStreamOnly=false;
	/**
	Create a new <code>Requestor</code>.
	@param serviceCode The code of the PSS service you wish to send a request to.
	@param serverFullName The fully qualified host name of the PSS server.
	@param port The port number on the PSS server.
	*/
	public Requestor(String serviceCode,String serverFullName,int port)
		{
		m_serviceCode=serviceCode;
		m_serverFullName=serverFullName;
		m_port=port;
		}
	/**
	Create a new <code>Requestor</code>.
	@param serviceCode The code of the PSS service you wish to send a request to.
	@param alias The server alias.
	*/
	public Requestor(String serviceCode,String alias)
		{
		m_serviceCode=serviceCode;
		m_alias=alias;
		}

	/**
	Create a new <code>Requestor</code>.
	@param serviceCode The code of the PSS service you wish to send a request to.
	@param dbServer The server whose full name and port are used.
	@throws PssInternalException
	@see com.sydalia.infra.db.DbServer
	*/
	public Requestor(String serviceCode,DbServer dbServer) throws PssInternalException
		{
		// A null dbServer throws NullPointerException before any field is set.
		this(serviceCode,dbServer.getFullName(),dbServer.getPort());
		}
	/**
	Create a new <code>Requestor</code> with no server name, port or alias.
	@param serviceCode The code of the PSS service you wish to send a request to.
	*/
	public Requestor(String serviceCode)
		{
		m_serviceCode=serviceCode;
		}
	/**
	Specify whether or not to throw an exception in case an error is received from the
	called service - by default errors will cause exceptions to be thrown.
	*/
	public void setCheckForErrors(boolean checkForErrors)
		{
		m_checkForErrors=checkForErrors;
		}
	/**
	This allows to turn off the data encryption (encryption is on by default).
	*/
	public void setEncryption(boolean encrypt)
		{
		m_encrypt=encrypt;
		}
	/**
	When set, the returned input stream is kept and no xml is read or checked;
	{@link #sendRequests(InputStream,Integer)} then returns <code>null</code>.
	@param parse Whether to return only the stream.
	*/
	public void setParseStreamOnly(boolean parse)
		{
		m_parseStreamOnly=parse;
		}
	/**
	Determine whether or not a returned stream is parsed as an xml document.
	@param parse A <code>true</code> value will cause the returned stream to be parsed as an xml document
	when the called service returned no xml, otherwise <code>null</code> is returned in that case and the
	stream is available via {@link #getResponseStream()}.
	@see #sendRequests(InputStream)
	@see #getResponseStream()
	*/
	public void setParseStreamAsXml(boolean parse)
		{
		m_parseStreamAsXml=parse;
		}
	/**
	This sets the encryption folder used by the client requestor.
	@param folder
	*/
	public void setEncryptionFolder(String folder)
		{
		m_encryptionFolder=folder;
		}
	/**
	Set the maximum time to wait for the response from the server.
	@param timeout
	*/
	public void setTimeout(int timeout)
		{
		m_timeout=timeout;
		}
	/**
	Add a request with no command parameters to the list of requests that will be sent to the server.
	@param type The name of the command.
	*/
	public void addRequest(String type)
		{
		// The cast selects the Element overload; a bare null would be ambiguous between Element
		// and Parameters.
		addRequest(type,(Element)null);
		}
	/**
	Add a request with a parameter instance to the list of requests that will be sent to the server.
	@param type The name of the command.
	@param data The command parameters, inside a <code>request</code> element.
	@see RequestorRequest#RequestorRequest(String,Element)
	*/
	public void addRequest(String type,Element data)
		{
		// RequestorRequest keeps a clone, so later changes to the caller's element are not sent.
		RequestorRequest request=new RequestorRequest(type,data);
		m_requests.add(request);
		}
	/**
	Add a request with a parameter instance to the list of requests that will be sent to the server.
	@param type The name of the command.
	@param parameters The command parameters.
	@throws PssInternalException
	@see RequestorRequest#RequestorRequest(String, Element)
	*/
	public void addRequest(String type,Parameters parameters) throws PssInternalException
		{
		// Parameters are turned into xml now, so later changes to them are not sent.
		RequestorRequest request=new RequestorRequest(type,ParametersXml.toXml(parameters));
		m_requests.add(request);
		}
	/**
	This method returns an xml deck with all the requests. Call it after all additions
	of requests to this class. It is called automatically before the actual send
	is invoked.
	@return xml deck with xml similar to the following:
	<pre>
	&lt;requests&gt;
	&lt;request type=""&gt;
		&lt;data&gt;..&lt;/data&gt;
	&lt;/request&gt;
	&lt;/requests&gt;
	</pre>
	*/
	public Element getRequests()
		{
		// Rebuilt on every call from m_requests, which is never cleared, so a second send repeats
		// every queued request. With no requests the result is an empty requests element.
		Element requests=new Element("requests");
		for(RequestorRequest request:m_requests)
			requests.addContent(request.toXml());
		return requests;
		}
	/**
	Send the requests added to this object via {@link #addRequest(String)} or {@link #addRequest(String,Element)}
	@return An xml document.
	*/
	public Element sendRequests() throws PssInternalException
		{
		// No binary stream and no data length.
		return sendRequests(null);
		}
	/**
	Send the requests added to this object via {@link #addRequest(String)}
	or {@link #addRequest(String,Element)}.
	@param in An input stream to be sent as the binary portion of the request.
	@param dataLength The length of the data to send, or <code>null</code> if not set.
	@return An xml document.
	*/
	public Element sendRequests(InputStream in,Integer dataLength) throws PssInternalException
		{
		ClientRequestor requestor;
		// Alias wins over server name and port; with neither, ClientRequestor gets only the
		// service code.
		if(m_alias!=null)
			requestor=new ClientRequestor(m_serviceCode,m_alias);
		else if(m_serverFullName!=null)
			requestor=new ClientRequestor(m_serviceCode,m_serverFullName,m_port);
		else
			requestor=new ClientRequestor(m_serviceCode);
		requestor.setEncrypt(m_encrypt);
		requestor.setEncryptionFolder(m_encryptionFolder);
		requestor.setTimeout(m_timeout);
		// Without a length the ClientRequestor keeps its own setting.
		if(dataLength!=null)
			requestor.setDataLength(dataLength);
		ClientData data=new ClientData(new Document(getRequests()),in);
		data=requestor.sendAndReceive(data);
		
		// m_responseXml is not touched here, so getFirstResponse still returns the value from an
		// earlier send.
		if(m_parseStreamOnly)
			{
			m_responseStream=data.getReturnedInputStream();
			return null;
			}
		Document returnedXml=data.getReturnedXml();
		// Stored before the null check so the stream stays available when null is returned below.
		m_responseStream=data.getReturnedInputStream();
		if(returnedXml==null)
			{
			if(!m_parseStreamAsXml)
				return null;
			// The parser consumes the stream, so it is cleared to keep an already read stream from
			// being handed out.
			returnedXml=new XmlBuilder(m_responseStream).getDocument();
			m_responseStream=null;
			}		
		Element result=returnedXml.getRootElement();
		// When the check throws, m_responseXml keeps its previous value.
		if(m_checkForErrors)
			XmlAnswer.checkNoErrorAllLevels(result);
		// Only the first child named response is kept; null if there is none.
		m_responseXml=result.getChild("response");
		return result;	
		}
	/**
	Same as {@link #sendRequests()}, but a binary stream is sent as well.
	@param in The binary stream to send.
	@return An xml document.
	*/
	public Element sendRequests(InputStream in) throws PssInternalException
		{
		return sendRequests(in,null);
		}
	/**
	Returns the returned XML document's first response element, or <code>null</code> 
	if there is none.
	@return An xml <code>response</code> element.    
	*/
	public Element getFirstResponse()
		{
		return m_responseXml;
		}
	/**
	Get the input stream returned by the called service.
	@return An input stream.
	@see #sendRequests()
	@see #sendRequests(InputStream)
	@see #setParseStreamAsXml(boolean)
	*/
	public InputStream getResponseStream()
		{
		return m_responseStream;
		}
	}
