/*
 * Answers whether a user, given by id, holds a permission on a resource. doWork reads the user id,
 * permission type and operation, resource type and id, the mandatory and complete flags, and an
 * optional proxy id from the request's children. runLocally is public and static, so it can be
 * called without a request element. It loads the user, builds the permission and resource through
 * their factories, and picks one of six checks on User; the boolean comes back as a has-permission
 * element.
 */
package com.sydalia.infra.roles.requests.users;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceTechnology;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestCheckUserPermission implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "check-user-permission";

	/**
	 * These constants name the request's child elements; HAS_PERMISSION_PARAMETER names the reply
	 * element and REQUEST_SOURCE the child that identifies the caller.
	 */
	public static final String USER_ID_PARAMETER 			 = "user-id";
	public static final String PERMISSION_TYPE_PARAMETER = "permission-type";
	
	public static final String PERMISSION_OPERATION_PERAMETER = "permission-operation";
	public static final String RESOURCE_TYPE_PARAMETER 		  = "resource-type";
	public static final String RESOURCE_ID_PARAMETER 			  = "resource-id";

	public static final String MANDATORY_PARAMETER = "mandatory";
	public static final String COMPLETE_PARAMETER  = "complete";
	public static final String PROXY_ID_PARAMETER  = "proxy-id";
	
	public static final String HAS_PERMISSION_PARAMETER = "has-permission";
	
	public static final String REQUEST_SOURCE = "request-source";
	
	public void doWork(Element request, Element response) throws Throwable {

		int userId = XmlUtility.getChildTextMandatoryAsInt(request, USER_ID_PARAMETER);
		
		String permissionType      = request.getChildText(PERMISSION_TYPE_PARAMETER	);
		String permissionOperation = request.getChildText(PERMISSION_OPERATION_PERAMETER	);
		String resourceType        = request.getChildText(RESOURCE_TYPE_PARAMETER	);
		String resourceId          = request.getChildText(RESOURCE_ID_PARAMETER	);
		// Boolean.parseBoolean gives false for a missing child (null) or for any text other than
		// "true" ignoring case. So a request that omits both flags runs the non-mandatory,
		// non-complete check.
		boolean mandatory          = Boolean.parseBoolean(request.getChildText(MANDATORY_PARAMETER	));
		boolean complete           = Boolean.parseBoolean(request.getChildText(COMPLETE_PARAMETER));

		Element proxyIdElement = request.getChild(PROXY_ID_PARAMETER);
		Integer proxyId = null;
		// proxy-id is optional, but when present its text must parse as an int; otherwise
		// Integer.parseInt throws NumberFormatException before any check runs.
		if (proxyIdElement != null){
			proxyId =Integer.parseInt(proxyIdElement.getText());
		}
		
		try{
			boolean permitted = runLocally(userId, resourceType, resourceId, permissionType, permissionOperation, mandatory, complete, proxyId);
			response.addContent(new Element(HAS_PERMISSION_PARAMETER).setText(Boolean.toString(permitted)));	
		}
		catch(PssInternalException e){
			// Error 17859, the same number RequestGetUsers uses when permission is refused, is
			// rethrown unchanged. Any other PssInternalException is wrapped in an InfraException
			// whose message adds the request-source text and the original message.
			if (e.getErrorNumber() != 17859){
				InfraException re = new InfraException(e, "Permission check failed. roles API client: " + request.getChildText(REQUEST_SOURCE) +", cause of failure: " + e.getMessage() + ".");
				throw re;
			}
			throw e;
		}
	}	

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}
	
	public static boolean runLocally(int userId, String resourceType, String resourceId, String permissionType,
																   String permissionOperation, boolean mandatory, boolean complete, Integer proxyId) throws PssInternalException {

		User user = Users.getInstance().loadUserById(userId);

		Permission permission = PermissionsFactory.produce(permissionType, permissionOperation);
		Resource<?> resource  = ResourcesFactory.produce(resourceType, resourceId);
		
		boolean permitted = false;
		
		// With a proxy id, the resource is cast to ResourceTechnology, so a resource of another
		// class fails here with ClassCastException. This branch ignores complete; mandatory alone
		// chooses between verifyPermissionOnTechnologySpecificProxy and
		// hasPermissionOnTechnologySpecificProxy.
		if (proxyId != null){

			if (mandatory){
				permitted = user.verifyPermissionOnTechnologySpecificProxy(permission, (ResourceTechnology) resource, proxyId);
			}
			else{
				permitted = user.hasPermissionOnTechnologySpecificProxy(permission, (ResourceTechnology) resource, proxyId);				
			}
		}
		else{
			// Without a proxy id, the four ifs cover each combination of complete and mandatory
			// exactly once, so permitted is always assigned by one of them. For example,
			// complete=true with mandatory=false calls hasCompletePermission.
			if (complete && !mandatory){
				permitted = user.hasCompletePermission(permission, resource);
			}
			if (!complete && !mandatory){
				permitted = user.hasPermission(permission, resource);
			}
			if (complete && mandatory){
				permitted = user.verifyCompletePermission(permission, resource);
			}
			if (!complete && mandatory){
				permitted = user.verifyPermission(permission, resource);
			}
		}
	
		return permitted;
	}
}
