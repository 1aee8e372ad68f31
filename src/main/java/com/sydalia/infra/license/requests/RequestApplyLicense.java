/*
 * XML request handler whose type name is apply-license. It applies a license taken from the
 * request and answers with a fresh login result for the same user.
 */
package com.sydalia.infra.license.requests;

import com.sydalia.infra.infraRequest.InfraDBUtils;
import com.sydalia.infra.license.core.actions.apply.LicenseApplier;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;

import java.io.InputStream;

import org.jdom.Element;

public class RequestApplyLicense implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "apply-license";
	
	@Override
	public InputStream getReturnedStream() throws Exception
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		User user = RequestsCommonData.getUserLoggedIn(request);
		
		// The permission is checked before the license is applied.
		user.verifyPermission(UserPermissionsManager.ADMINISTRATE_EXECUTE, ResourceTypeTechnology.getInstance().getResourceById("IN"));
		
		new LicenseApplier().applyLicenseFromRequest(request);
		
		Element result = InfraDBUtils.login(user).getRootElement();
		// detach removes the root from its JDOM document. JDOM refuses to add an element that
		// still has a parent, so this must come before addContent.
		result.detach();
		
		response.addContent(result);
	}
}
