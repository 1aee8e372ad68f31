package com.sydalia.shared.util.requests;

import java.io.InputStream;

import org.jdom.Element;

/**
A request that also reads the binary stream sent by the client after the xml.
When the request implements this interface, the handler calls
{@link #doWork(Element,InputStream,Element)} instead of {@link #doWork(Element,Element)}.
*/
public interface InterfaceRequestXmlAndStream extends InterfaceRequestXml
	{
	/**
	Performs the request.
	@param request The <code>request</code> element sent by the client.
	@param in The binary stream sent by the client.
	@param response The <code>response</code> element returned to the client, to be filled.
	*/
	public void doWork(Element request,InputStream in,Element response) throws Throwable;
	}
