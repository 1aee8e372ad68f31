/*
 * Streaming request that retrieves all licenses and writes them to the output stream, ignoring the
 * request element; getReturnedStream returns null.
 */
package com.sydalia.infra.license.requests;

import com.sydalia.infra.license.core.actions.LicensesRetriever;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestRetrieveLicenses implements InterfaceRequestStreaming
{
	@Override
	public InputStream getReturnedStream() throws Exception
	{
		return null;
	}

	@Override
	public void writeStreamingResult(Element request, PrintStream output) throws Throwable
	{
		LicensesRetriever.retrieveAllLicenses().listRetrievedLicenses(output);
	}
}
