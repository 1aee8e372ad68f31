package com.sydalia.shared.util.requests;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
A request that writes its result straight to the output of a handler in streaming mode,
instead of building a response element.
@see Handler#isStreamingMode()
*/
public interface InterfaceRequestStreaming
	{
	/**
	Writes the result of the request, as xml text, inside the <code>response</code> element.
	@param request The <code>request</code> element sent by the client.
	@param output The stream to write the result to.
	*/
	public void writeStreamingResult(Element request,PrintStream output) throws Throwable;
	/**
	Returns a binary stream sent back to the client after the written result.
	@return The stream, or <code>null</code> if there is none.
	*/
	public InputStream getReturnedStream() throws Throwable;
	}
