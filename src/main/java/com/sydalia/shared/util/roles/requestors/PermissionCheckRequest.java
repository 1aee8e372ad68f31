/*
 * Answers whether a user may perform a permission operation on a resource. In the main JVM the
 * check runs locally through RequestCheckUserPermission. Elsewhere getRequestData builds an XML
 * request, the source product is appended to it, and sendRolesRequest sends it either to main or
 * to this product's focal installation. Answers are saved in PermissionsCacheManager except for
 * monitor/view checks. When a request fails for a reason other than denial, the cache supplies the
 * answer instead.
 */
package com.sydalia.shared.util.roles.requestors;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.roles.requests.users.RequestCheckUserPermission;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.cache.PermissionsCacheManager;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.ResourceTechnology;

import org.jdom.Element;

/**
 * Handle check user permission request
 */
public class PermissionCheckRequest extends RolesRequestor {

	/**
	 * Error number of a PssInternalException meaning the check was refused; such a failure is
	 * cached as a denial and rethrown rather than answered from the cache.
	 */
	public final static int	PERMISSION_DENIED_ERROR_CODE	= 17859;

	/**
	 * Check Permission on technology specific proxy
	 */
	public boolean checkPermissionOnTechnologySpecificProxy(int userId, ResourceTechnology resourceTechnology, String permissionType,
			String permissionOperation, boolean mandatory, boolean complete, int proxyId) throws PssInternalException {

		// Checks a technology resource, using the technology's key as the resource id and sending
		// the proxy id along; routing follows the calling thread and is never forced to main.
		return checkPermission(userId, "TECHNOLOGY", resourceTechnology.getKeyValue(), permissionType,
				permissionOperation,
				mandatory, complete, proxyId, false);
	}

	public boolean checkPermission(int userId, String resourceType, String resourceId, String permissionType, String permissionOperation,
			boolean mandatory,
			boolean complete) throws PssInternalException {
		// Defaults alwaysSendToMain to false, so routing depends on whether the caller is on the
		// main thread.
		return checkPermission(userId, resourceType, resourceId, permissionType, permissionOperation, mandatory, complete, false);
	}

	public boolean checkPermission(int userId, String resourceType, String resourceId, String permissionType, String permissionOperation,
			boolean mandatory, boolean complete, boolean alwaysSendToMain) throws PssInternalException {
		// Passes no proxy id, so no proxy-id element is sent and the cache key has a null proxy
		// id.
		return checkPermission(userId, resourceType, resourceId, permissionType, permissionOperation, mandatory, complete, null, alwaysSendToMain);
	}

	private boolean checkPermission(int userId, String resourceType, String resourceId, String permissionType, String permissionOperation,
			boolean mandatory,
			boolean complete, Integer proxyId, boolean alwaysSendToMain) throws PssInternalException {
		if (MainThread.isMainJvm()) {
			return RequestCheckUserPermission.runLocally(userId, resourceType, resourceId, permissionType, permissionOperation,
					mandatory, complete, proxyId);
		}

		Element data = PermissionCheckRequest.getRequestData(userId, resourceType, resourceId, permissionType, permissionOperation, mandatory,
				complete, proxyId);

		// Tags the request with a registered product name, or "unknown" when none is registered,
		// so a request-source element is always added.
		String clientProduct = PreciseServer.getAnyRegisteredProduct();
		if (clientProduct == null) {
			clientProduct = "unknown";
		}
		data.addContent(new Element("request-source").setText(clientProduct));

		try {
			Element response;
			String alias;

			// Goes to main when asked to or when already on the main thread; otherwise goes to an
			// alias built from this product's code and the focal installation code.
			if (alwaysSendToMain || MainThread.isMainThread()) {
				alias = "/main";
			} else {
				alias = "/product_n_code/" + RegisteredProductInfrastructure.PRODUCT_CODE.getCode() + "/" + InstallationCode.FOCAL.getCode();
			}

			response = sendRolesRequest("check-user-permission", data, alias);

			// A missing has-permission child gives null, which Boolean.parseBoolean reads as
			// false.
			boolean hasPermission = Boolean.parseBoolean(response.getChildText("has-permission"));

			// Monitor/view results are returned without being cached, so a later failure of that
			// check finds nothing saved by this method.
			if (permissionType.equals(PermissionTypes.MONITOR.getValue()) && permissionOperation.equals(PermissionOperations.VIEW.getValue())) {
				return hasPermission;
			}
			PermissionsCacheManager.saveResult(userId, resourceType, resourceId, permissionType, permissionOperation, mandatory, complete,
					hasPermission, proxyId);
			return hasPermission;
		} catch (PssInternalException e) {
			int errorNumber = e.getErrorNumber();
			if (errorNumber == PERMISSION_DENIED_ERROR_CODE) {
				PermissionsCacheManager.saveResult(userId, resourceType, resourceId, permissionType, permissionOperation, mandatory, complete,
						false, proxyId);
				throw e;
			}

			// Any other failure is answered by PermissionsCacheManager.getResult, which receives
			// the same key and the exception.
			return PermissionsCacheManager.getResult(userId, resourceType, resourceId, permissionType, permissionOperation, mandatory, complete, e,
					proxyId);
		}
	}

	/**
	 * Create request entity for permission check
	 */
	public static Element getRequestData(int userId, String resourceType, String resourceId, String permissionType, String permissionOperation,
			boolean mandatory, boolean complete, Integer proxyId) {

		// Sends the numeric user id as decimal text, so 42 becomes "42".
		return getRequestData(Integer.toString(userId), resourceType, resourceId, permissionType, permissionOperation, mandatory, complete, proxyId);
	}

	/**
	 * Create request entity for permission check
	 */
	public static Element getRequestData(String userOrEncrypted, String resourceType, String resourceId, String permissionType,
			String permissionOperation, boolean mandatory,
			boolean complete, Integer proxyId) {
		// Children are added in this order: user-id, resource-type, resource-id, permission-type,
		// permission-operation, mandatory and complete, with the booleans written as "true" or
		// "false". A proxy-id child is appended last, and only when a proxy id is given.
		Element data = new Element(REQUEST_DATA);
		data.addContent(new Element("user-id").setText(userOrEncrypted));
		data.addContent(new Element("resource-type").setText(resourceType));
		data.addContent(new Element("resource-id").setText(resourceId));
		data.addContent(new Element("permission-type").setText(permissionType));
		data.addContent(new Element("permission-operation").setText(permissionOperation));
		data.addContent(new Element("mandatory").setText(Boolean.toString(mandatory)));
		data.addContent(new Element("complete").setText(Boolean.toString(complete)));
		if (proxyId != null) {
			data.addContent(new Element("proxy-id").setText(proxyId.toString()));
		}
		return data;
	}

}
