/*
 * Reports whether the role identified by the request's role id holds any permission on all
 * resources, as "true" or "false" text in an all-permitted element.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.io.InputStream;

import org.jdom.Element;

public class RequestPermittedOnAllResources implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "permitted-on-all-resources";

	public void doWork(Element request, Element response) throws Throwable {

		Element permitted = new Element("all-permitted");
		
		int roleId = RequestsCommonData.getRoleId(request);
		
		Role role = Roles.getInstance().getById(roleId);
		
		// A role id that matches no role answers true instead of raising an error, and the role's
		// own permissions are never checked.
		if (role == null){
			response.addContent(permitted.setText(Boolean.toString(true)));
			return;
		}
		
		boolean permittedOnAll = role.hasAnyPermissionOnAllResources();

		response.addContent(permitted.setText(Boolean.toString(permittedOnAll)));
	}

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}
	
}
