package com.sydalia.fs.view.server;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import org.jdom.Element;

/**
 * Reports a fixed, comma-separated list of technology codes in a TechList element.
 */
public class GetNonSupportedTech extends AbstractRequester
{
	/**
	 * The non-supported tech's list. 
	 */
	private static final String TECH_LIST="NT,OT";

	/**
	 * The code associated with this API call.
	 * @param request The request XML element
	 * @param userId The user id
	 * @return The response element
	 */
	@Override
	public Element getResponse (Element request, String userId) throws PssInternalException 
	{
		
		// Get the request id
		String id = request.getAttributeValue("id");
		String errorCode = "0";
		Element response= new Element("response");
		response.setAttribute("id", id);

		//lets add the tech list
		Element techs=new Element("TechList");
		techs.setText(TECH_LIST);
		response.addContent(techs);
		
		response.addContent(buildErrorElement(errorCode, null, null));
		return response; 
	}

	/**
	 * See superclass for non-null semantics.
	 * 
	 * @return A not null semantics.
	 */
	@Override
	protected Permission getPermission() {
	  return UserPermissionsManager.MONITOR_VIEW;
	}
}
