/*
 * Handles a "delete-sla" XML request: reads the mandatory login user id, loads the existing SLA
 * definition named in the request, checks that user's update permission, then deletes it, writing
 * nothing to the response.
 */
package com.sydalia.infra.applications.requests.sla;

import com.sydalia.infra.applications.core.sla.SlaDefinition;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestDeleteSlaDefinition implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "delete-sla";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		// No stream accompanies this request's result, so null is returned.
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		int loginUserId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		SlaDefinition slaDefinition = SlaDefinition.loadExisting(request);
		slaDefinition.verifyUpdatePermission(loginUserId);
		slaDefinition.delete();
	}
}
