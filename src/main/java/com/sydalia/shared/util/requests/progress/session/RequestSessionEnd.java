package com.sydalia.shared.util.requests.progress.session;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * Ends the session of the request by destroying it, 
 * e.g. when the main window is closed.
 */
public class RequestSessionEnd implements InterfaceRequestXml, InterfaceRequestStreaming {

	/**
	 * Request code from client side.
	 */
	public static final String REQUEST_CODE = "__session_end";

	/**
	 * Destroy the session of the request.
	 */ 
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		// The XML and streaming forms do the same thing and return nothing.
		killSession(request); 
	}

	/**
	 * No stream is returned.
	 */
	@Override
	public InputStream getReturnedStream() throws Exception {

		return null;
	}

	/**
	 * Streaming version: destroy the session of the request.
	 */
	@Override
	public void writeStreamingResult(Element request, PrintStream output) throws Throwable
	{
		killSession(request);
	}

	/**
	 * Destroy the session of the request, if there is one.
	 */ 
	private void killSession(Element request) throws Throwable
	{
		try {
			// An InfraException from the lookup or from destroy is swallowed, so ending a missing
			// or already ended session succeeds quietly.
			GuiApi.getSession(request).destroy();
		}
		catch (InfraException e) {
			// no session is ok
		}
	}
}
