/*
 * Reports the mail distribution settings (server, sender and whether sending is switched on) to a
 * user holding MONITOR_VIEW for the IN technology; a denied user gets error 28059 and no settings.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.util.DistributionUtil;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import org.jdom.Element;

public class GetMailSettings extends AbstractRequester
{
    public Element getResponse(Element request, String userId) throws PssInternalException
    {
        String id = request.getAttributeValue("id");
        String errorCode = "0";
        Element response = new Element ("response");
        response.setAttribute("id", id);
        
        // The check is made per technology, fixed here to "IN"; any PssInternalException from it
        // ends the request with 28059.
        try
		{ 
        	//Check permissions for IN
            hasPermissionByTechnology(userId, "IN", getPermission());  
        } 
        catch (PssInternalException exp)
        {
            ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048"
                                ,"User does not have permission to perform this operation.");
            errorCode = "28059";
            Element error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
            return response;
        }
        
        // The values come from DistributionUtil at request time, not from the request.
        String server = DistributionUtil.getServer();
        String sender = DistributionUtil.getSender();
        boolean yesNo = DistributionUtil.getSendMail();
        // The flag is written as the text "true" or "false" inside the activate element.
        String yseNoStr = yesNo ? "true" : "false";
        
        response.addContent(new Element("server").setText(server));
        response.addContent(new Element("sender").setText(sender));
        response.addContent(new Element("activate").setText(yseNoStr));
                
    	// Code 0 follows the three setting elements.
    	response.addContent(buildErrorElement(errorCode, null, null));
        return response;
    }

    protected Permission getPermission()
    {
        return UserPermissionsManager.MONITOR_VIEW;
    }
}
