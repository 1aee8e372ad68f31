/*
 * Answers get-ssl-status by adding an is-ssl-running element whose text is true or false,
 * according to whether ThinServerListener reports itself initialized.
 */
package com.sydalia.infra.thin.requests;

import com.sydalia.infra.thin.core.server.ThinServerListener;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetSslStatus implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "get-ssl-status";
	public static final String IS_SSL_RUNNING = "is-ssl-running";
	
	@Override
	public InputStream getReturnedStream() throws Throwable 
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		Element element = new Element(IS_SSL_RUNNING);
		element.setText(Boolean.toString(ThinServerListener.isInitialized()));
		response.addContent(element);
	}
}
