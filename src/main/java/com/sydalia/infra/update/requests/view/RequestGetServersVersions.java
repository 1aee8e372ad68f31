/*
 * Answers "get-servers-versions" after marking the thread as a main thread. It fetches the
 * servers' versions from UpdatesCache and prints them in the requester's UI language into an
 * in-memory print stream. That buffer is then added to the response as XML rather than streamed.
 */
package com.sydalia.infra.update.requests.view;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetServersVersions implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "get-servers-versions";

	@Override
	public InputStream getReturnedStream() throws Throwable 
	{
		return null;
	}

	@Override
	public void doWork(Element a_request, Element a_response) throws Throwable 
	{
		MainThread.setMainThread(true);
		
		UiLanguage uiLanguage = new UiLanguage(a_request);
		ServersVersions versions = UpdatesCache.getServersVersions(false);
		DynamicBufferPrintStream printStream = new DynamicBufferPrintStream();
		versions.print(uiLanguage, a_request, printStream.getPrint());
		a_response.addContent(printStream.toXml(false));
	}
}
