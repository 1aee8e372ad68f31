/*
 * Filters an app-tier list sent in the request down to the tiers on which the user holds complete
 * MONITOR_VIEW permission. getResponse puts a code-0 error element first and then the filtered
 * app-tiers element that getPermittedApptiers builds.
 */
package com.sydalia.fs.view.server;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class GetApptierList extends AbstractRequester
{
    private static final String APPTIERS_XML_ELEMENT       = "app-tiers";
    private static final String APPTIER_XML_ELEMENT        = "app-tier";
    private static final String APPTIER_ID_XML_ELEMENT     = "APPTIER_ID_IN_PROXY";
    private static final String ENVIRONMENT_XML_ELEMENT    = "environment";    


    public Element getResponse(Element request, String userId) throws PssInternalException
    {
        String id = request.getAttributeValue("id");
        String errorCode = "0";
               
        Element response = new Element("response");
        response.setAttribute("id", id);
        response.addContent(buildErrorElement(errorCode, null, null));
        response.addContent(getPermittedApptiers(userId, request));
        return response;
    }

    protected Permission getPermission()
    {
        return UserPermissionsManager.MONITOR_VIEW;
    }

    /**
     * Expects the path params/environment/app-tiers in the request; getChild returns null when an
     * element is absent, so each level must be present. userId must parse as an integer.
     */
    private Element getPermittedApptiers(String userId, Element origRequest) throws PssInternalException
    {
        Element permittedApptiersElement = new Element(APPTIERS_XML_ELEMENT);
        UserPermissionsManager userPermsnMgr = new UserPermissionsManager(Integer.parseInt(userId));
        Element params              = origRequest.getChild("params");
        Element environment         = params.getChild(ENVIRONMENT_XML_ELEMENT);
        Element apptiers            = environment.getChild(APPTIERS_XML_ELEMENT);
        
        List<Element> apptierList   = XmlUtility.getChildren(apptiers, APPTIER_XML_ELEMENT);
        Iterator<Element> listIter  = apptierList.iterator();
        Element curApptierElement;
        String  curApptierId;
        
        while (listIter.hasNext())
        {
            curApptierElement   = listIter.next();
            curApptierId        = curApptierElement.getChildText(APPTIER_ID_XML_ELEMENT);
            
            // Tier ids are read from each app-tier's APPTIER_ID_IN_PROXY child; a tier without one
            // is tested with a null id.
            if (userPermsnMgr.hasCompletePermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER, 
                                                    curApptierId, 
                                                    new Permission[]{getPermission()}))
            {
                // A JDOM element already attached to the request cannot gain a second parent, so a
                // copy is added; e.g. of tiers 3, 7 and 9 in the request with only 7 permitted,
                // the result holds a copy of tier 7 alone.
                permittedApptiersElement.addContent((Element)curApptierElement.clone());
            }
        }
        
        return(permittedApptiersElement);
    }
}
