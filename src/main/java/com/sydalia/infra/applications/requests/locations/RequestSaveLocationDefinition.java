/*
 * Saves a location definition from the request for a caller with administrate-execute permission.
 * The mandatory is-edit flag is passed into the Location constructor and also decides whether an
 * existing location is updated or a new one is added.
 */
package com.sydalia.infra.applications.requests.locations;

import com.sydalia.infra.applications.core.locations.Location;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSaveLocationDefinition implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "save-location";

	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable
	{
		RequestHelper.verifyPermissionI3Technology(request, UserPermissionsManager.ADMINISTRATE_EXECUTE);

		// The flag is mandatory and must parse as a boolean, so it is never defaulted.
		boolean isEdit = XmlUtility.getChildTextMandatoryAsBoolean(request, "is-edit");
		// The same flag goes to the constructor, so the Location is built for the operation chosen
		// below.
		Location location = new Location(request, isEdit);
		if (isEdit)
		{
			location.update();
		}
		else
		{
			location.add();
		}
	}
}
