/*
 * Answers the "get-sla" request by loading an existing SLA definition described by the request. It
 * then appends that definition's XML form to the response element.
 */
package com.sydalia.infra.applications.requests.sla;

import com.sydalia.infra.applications.core.sla.SlaDefinition;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetSlaDefinition implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "get-sla";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		// The request element itself is passed in, so whatever identifies the definition is read
		// from it by loadExisting.
		SlaDefinition slaDefinition = SlaDefinition.loadExisting(request);
		Element slaElement = slaDefinition.toXml();
		response.addContent(slaElement);
	}
}
