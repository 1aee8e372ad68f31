/*
 * Updates the mail distribution settings after a permission check against technology "IN".
 * getResponse reads server, sender and activate directly from the request element rather than from
 * a params child and passes them to DistributionUtil. A denied check answers 28059 and a failing
 * setter answers 28031; otherwise the response ends with code "0".
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.util.DistributionUtil;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class SetMailSettings extends AbstractRequester {

	public SetMailSettings() {
		super();
	}

	public Element getResponse(Element request, String userId) throws PssInternalException {
		String id = request.getAttributeValue("id");
		String errorCode = "0";
		Element response = new Element("response");
		response.setAttribute("id", id);
		try {
			hasPermissionByTechnology(userId, "IN", getPermission());
		}
		catch (PssInternalException exp) {
			ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048", "User does not have permission to perform this operation.");
			errorCode = "28059";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		// The settings are read only after the permission check passes, so a denied request never
		// reaches these child elements.
		String server = request.getChild("server").getText();
		String sender = request.getChild("sender").getText();
		String sendMail = request.getChild("activate").getText();
		boolean yseNo = false;
		// Only the exact text "true" turns sending on; any other text, such as "TRUE" or "yes",
		// leaves it off.
		if (sendMail.equals("true")) yseNo = true;
		try {
			// The setters run in this order, so if a later one throws, the earlier settings stay
			// applied while the response reports 28031.
			DistributionUtil.setServer(server);
			DistributionUtil.setSender(sender);
			DistributionUtil.setSendMail(yseNo);
		}
		catch (Exception ex) {
			ForesightLogger.log(ForesightLogger.DEBUG, "2520037", "Error while trying to change the Settings information.", null);
			errorCode = "28031";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}
}
