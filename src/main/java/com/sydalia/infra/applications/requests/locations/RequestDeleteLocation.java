/*
 * Deletes an existing location for a caller with administrate-execute permission. The permission
 * check runs before the location is loaded from the request and deleted, and nothing is written to
 * the response.
 */
package com.sydalia.infra.applications.requests.locations;

import com.sydalia.infra.applications.core.locations.Location;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;

import java.io.InputStream;

import org.jdom.Element;

public class RequestDeleteLocation implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "delete-location";

	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable
	{
		RequestHelper.verifyPermissionI3Technology(request, UserPermissionsManager.ADMINISTRATE_EXECUTE);
		// The location to delete is identified from the request by Location.loadExisting.
		Location location = Location.loadExisting(request);
		location.delete();
	}

}
