/*
 * Streaming request that queries the agent snapshot from the database and writes it as XML
 * straight to the output stream, ignoring the request element; getReturnedStream returns null.
 */
package com.sydalia.infra.license.requests;

import com.sydalia.infra.license.core.actions.snapshot.AgentsSnapshot;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestAgentsSnapshot implements InterfaceRequestStreaming 
{

	@Override
	public InputStream getReturnedStream() throws Exception 
	{
		return null;
	}

	@Override
	public void writeStreamingResult(Element request, PrintStream output) throws Throwable 
	{
		AgentsSnapshot.getAgentsSnapshot().listAgentsSnapshot(output);
	}

}
