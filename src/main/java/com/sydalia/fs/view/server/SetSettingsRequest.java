/*
 * Applies a settings change sent by the client and answers with a response element that echoes the
 * request id. It reads the flag, dir and launch values from the params child and checks the user's
 * permission with the "IN" technology value. When the flag is "true" it requires the directory to
 * exist before passing flag and dir to PDFSaveUtil and setting the LaunchUtil flag. Each path
 * returns the response holding exactly one error element, with code "0" on success.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.LaunchUtil;
import com.sydalia.fs.util.PDFSaveUtil;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

import org.jdom.Element;

public class SetSettingsRequest extends AbstractRequester {
	/**
	 * The method gets the user id and builds the xml to be passed on to the
	 * client.
	 * 
	 * @param request
	 *            request form the client
	 * @param userId
	 *            id of the given user.
	 * @return the response element
	 * @throws PssInternalException
	 *             if an error occurs
	 */
	@Override
	public Element getResponse(Element request, String userId)
			throws PssInternalException {
		String errorCode = "0";
		String id = request.getAttributeValue("id");
		Element params = request.getChild("params");
		// The params child and its flag, dir and launch children must all be present, since their
		// text is read before any check.
		String flag = params.getChild("flag").getText();
		String dir = params.getChild("dir").getText();
		String launch = params.getChild("launch").getText();

		ForesightLogger.log(ForesightLogger.DEBUG, "2520027",
				"Changing the Settings information.", null);

		Element response = new Element("response");
		response.setAttribute("id", id);

		try {
			// A failed permission check returns code 28059 before any setting is touched.
			hasPermissionByTechnology(userId,
					"IN",
					getPermission());
		} catch (PssInternalException exp) {
			ForesightLogger
					.log(exp,
							ForesightLogger.CONFIG,
							"2520048",
							"User does not have permission to perform this operation.");
			errorCode = "28059";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		File dirObj = new File(dir);
		// The directory is checked only when the flag is exactly "true"; any other flag value lets
		// an arbitrary dir through.
		if (flag.equals("true")) {
			if (!dirObj.isDirectory() || !dirObj.exists()) {
				ForesightLogger.log(ForesightLogger.DEBUG, "2520047",
						"The specified folder does not exist.", null);
				errorCode = "28988";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
		}

		try {
			PDFSaveUtil.setPDFOptions(flag, dir);
			// Any launch value other than exactly "true" clears the launch flag.
			if (launch.equals("true")) {
				LaunchUtil.setLaunchFlag(true);
			} else {
				LaunchUtil.setLaunchFlag(false);
			}
		} catch (Exception exp) {
			ForesightLogger.log(ForesightLogger.DEBUG, "2520037",
					"Error while trying to change the Settings information.",
					null);
			errorCode = "28031";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}
}
