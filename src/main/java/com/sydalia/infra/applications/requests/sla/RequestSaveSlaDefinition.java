/*
 * Saves an SLA definition for the "save-sla" request. It reads the SLA type, the is-edit flag and
 * the login user id, then builds the definition from the request. It checks that the user may
 * update it, and finally either updates an existing definition or adds a new one.
 */
package com.sydalia.infra.applications.requests.sla;

import com.sydalia.infra.applications.core.sla.SlaDefinition;
import com.sydalia.infra.applications.core.sla.SlaType;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSaveSlaDefinition implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "save-sla";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		SlaType slaType = RequestHelper.getSlaType(request);
		boolean isEdit = XmlUtility.getChildTextMandatoryAsBoolean(request, "is-edit");
		int loginUserId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");

		SlaDefinition slaDefinition = new SlaDefinition(request, isEdit, slaType);
		// This check runs before either write. If it throws, neither update nor add is reached.
		slaDefinition.verifyUpdatePermission(loginUserId);
		// is-edit true goes to update and false goes to add. The same flag was already given to
		// the constructor.
		if (isEdit)
		{
			slaDefinition.update();
		}
		else
		{
			slaDefinition.add();
		}
	}
}
