/*
 * Loads an existing location identified by the request and appends its XML form to the response.
 */
package com.sydalia.infra.applications.requests.locations;

import com.sydalia.infra.applications.core.locations.Location;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetLocation implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "get-location";

	/**
	 * No stream is returned; the location XML goes into the response element instead.
	 */
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable
	{
		Location location = Location.loadExisting(request);
		response.addContent(location.toXml());
	}
}
