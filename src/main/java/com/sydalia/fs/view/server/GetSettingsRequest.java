package com.sydalia.fs.view.server;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.LaunchUtil;
import com.sydalia.fs.util.PDFSaveUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import org.jdom.Element;

/**
 * Returns the PDF save flag, the PDF save directory and the launch flag.
 */
public class GetSettingsRequest extends AbstractRequester {

	/**
	 * Builds the response to a settings request. It will always
	 * return with a response that represents the result of the operation.
	 * 
	 * @param request
	 *            the jdom element representing the request sent.
	 * @param userId
	 * 			  the requesting user id.          
	 * @return the response element, holding an error element with the result
	 *         code.
	 * @throws PssInternalException 
	 */
	@Override
	public Element getResponse(Element request, String userId) throws PssInternalException {

		String errorCode, id;
		Element response;

		errorCode = "0";
		id = request.getAttributeValue("id");

		// Get the information.
		boolean bool = PDFSaveUtil.getPDFSaveFlag();
		String directory = PDFSaveUtil.getPDFSaveDir();
		boolean launch = LaunchUtil.getLaunchFlag();

		ForesightLogger.log(ForesightLogger.DEBUG, "2520008", "Getting the Settings information.", null);

		// Start building our response.
		response = new Element("response");
		response.setAttribute("id", id);

		try {
			// Run and error check the parameter request.
			hasPermissionByTechnology(userId, "IN", getPermission());
		} catch (PssInternalException exp) {
			ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048",
					"User does not have permission to perform this operation.");
			errorCode = "28059";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		} 

		Element flag = new Element("flag");
		flag.setText(String.valueOf(bool));

		Element dir = new Element("dir");		 
		dir.setText(directory);
		Element lau = new Element("launch");
		lau.setText(String.valueOf(launch));

		response.addContent(flag);
		response.addContent(dir);
		response.addContent(lau);

		// add default error element structure.
		Element error = new Element("error");
		error.addContent(new Element("code").addContent(errorCode));
		response.addContent(error);

		// And finally our response.
		return response;
	}

	@Override
	protected Permission getPermission() {
		return UserPermissionsManager.MONITOR_VIEW;
	}
}
