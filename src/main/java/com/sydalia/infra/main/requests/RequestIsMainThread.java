/*
 * Reports in the response whether the thread handling this request is flagged as main, as the text
 * "true" or "false".
 */
package com.sydalia.infra.main.requests;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestIsMainThread implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "is-main-thread";
	
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		// The value is the ThreadLocal flag of this request thread, not whether this JVM is the
		// main one.
		response.addContent(new Element("is-main-thread").setText(Boolean.toString(MainThread.isMainThread())));
	}


	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
