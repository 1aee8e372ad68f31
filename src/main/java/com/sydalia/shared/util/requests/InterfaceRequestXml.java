package com.sydalia.shared.util.requests;

import java.io.InputStream;

import org.jdom.Element;

/**
Interface of a request that is served by a {@link Handler}: the handler creates the
request class registered for the request type, and the request fills the response element.
@see Handler#addRequestType(String,Class)
*/
public interface InterfaceRequestXml
	{
	/**
	Performs the request.
	@param request The <code>request</code> element sent by the client.
	@param response The <code>response</code> element returned to the client, to be filled.
	@throws Throwable Any failure; it is returned to the client as an error in the response.
	*/
	public void doWork(Element request,Element response) throws Throwable;
	/**
	Returns the binary stream sent back to the client along with the xml response.
	@return The stream, or <code>null</code> when the request returns only xml.
	*/
	public InputStream getReturnedStream() throws Throwable;
	}
