/*
 * Streams one SLA type for the "get-slas-by-type" request. It resolves the type from the request
 * and has that type print itself and its table to the report stream.
 */
package com.sydalia.infra.applications.requests.sla;

import com.sydalia.infra.applications.core.sla.SlaType;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestGetSlasByType implements InterfaceRequestStreaming
{
	public static final String REQUEST_CODE = "get-slas-by-type";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void writeStreamingResult(Element request, PrintStream reportStream) throws Throwable
	{
		SlaType slaType = RequestHelper.getSlaType(request);
		// The request is passed along as well, so printSelfAndTable can read further options from
		// it.
		slaType.printSelfAndTable(request, reportStream);
	}
}
