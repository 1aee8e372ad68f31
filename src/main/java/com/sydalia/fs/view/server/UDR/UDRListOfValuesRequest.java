/*
 * Answers a request for the values an object can take under a filter, after the same
 * apptier-or-environment permission check used by the other report requests here. Before querying,
 * getResponse rewrites the request's "object" element in place: it flattens the selection's nested
 * object list, turns the filter operator name into its symbol and quotes the second operand. The
 * rewritten element and environment id go to ListOfValues, and each returned string becomes a row
 * with a VALUE child, followed by a status element.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.udr.ListOfValues;
import com.sydalia.fs.repgen.udr.UDRException;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Element;

public class UDRListOfValuesRequest extends AbstractRequester {

    @Override
    public org.jdom.Element getResponse(org.jdom.Element elem, String ict) throws
            PssInternalException {

        String id = elem.getAttributeValue("id");
        String envId = elem.getAttributeValue("env_id");
        String apptierId = elem.getAttributeValue("apptier");
        setContextId(apptierId, envId);
        
        String errorCode = "0";

        org.jdom.Element response = new org.jdom.Element("rowset");
        
        response.setAttribute("id", id);

        Element error = null;
        
        // SECURITY VALIDATION
        // check execute permission
        try {
               if (isApptierMode())
                   hasPermissionByApptier(ict, apptierId, getPermission());
               else
                 hasPermissionByEnvironment(ict, envId, getPermission()); 
        }
        catch(PssInternalException exp) {
        	ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048", 
            		"User does not have permission to perform this operation.");
            errorCode = "28059";
            error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
            return(response);
        }

        // Handle multiple SELECTION - put it under single selection
        org.jdom.Element current = elem.getChild("object");
        org.jdom.Element selection = 
            current.getChild("selection");
        org.jdom.Element objs =
            selection.getChild("objects");
        List<Element> objects = XmlUtility.getChildren(objs, "object");
        selection.removeContent(objs);

        for(int i = 0; i < objects.size(); i++) {
            org.jdom.Element obj = objects.get(i);
            // JDOM refuses to add an element that still has a parent, so each object is detached
            // from the wrapper before being added to selection.
            objs.removeContent(obj);
            selection.addContent(obj);
        }

        // Translate the operator and quote operand2
        org.jdom.Element filter =
            current.getChild("filter");
        org.jdom.Element condition =
            filter.getChild("condition");
        org.jdom.Element expression =
            condition.getChild("expression");
        String oper = expression.getAttributeValue("operator");
        expression.removeAttribute("operator");
        // Only EQUAL, NOTEQUAL and NOTLIKE are translated; any other operator text is put back
        // unchanged.
        if(oper.equals("EQUAL"))
            expression.setAttribute("operator","=");
        else if(oper.equals("NOTEQUAL"))
            expression.setAttribute("operator","<>");
        else if(oper.equals("NOTLIKE"))
            expression.setAttribute("operator","NOT LIKE");
        else
            expression.setAttribute("operator",oper);

        // Escape embedded quotes so the value stays a single literal
        String operand2Value = expression.getAttributeValue("operand2");
        if (operand2Value != null)
            operand2Value = operand2Value.replace("'", "''");
        // For example, operand2 O'Br* becomes 'O''Br%': quotes are doubled, the value is wrapped
        // in single quotes, and every * becomes the % wildcard.
        String operand2 = "'" + operand2Value + "'";
        expression.setAttribute("operand2",operand2.replace('*','%'));

        String obj_id = current.getAttributeValue("id");

        List<String> list = null;

        try {
            ListOfValues val = new ListOfValues(current, envId);
            list = val.getValues();
        }
        catch(UDRException exp) {
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520032",
                "Error while trying to get list of values for object id: "+obj_id,
                    new Object[]{obj_id}
            );
            // A UDRException supplies its own resource id as the status, with no parameters; other
            // failures use 28023 naming the object id.
            errorCode = exp.getResourceId();
            error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
            return(response);
            
        }
        catch(Exception exp) {
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520032",
                "Error while trying to get list of values for object id: "+obj_id,
                    new Object[]{obj_id}
            );
            errorCode = "28023";
            String[] name = {"object"};
            String[] value = {obj_id};
            error = buildErrorElement(errorCode, name, value);
            response.addContent(error);
            return(response);
        }

        // Values are emitted as rows in the order ListOfValues returns them, and the success
        // status follows the last row.
        for(int i = 0; i < list.size(); i++) {
            String valueString = list.get(i);
            org.jdom.Element row = new org.jdom.Element("row");

            row.addContent(
                new org.jdom.Element("VALUE").setText(valueString));

            response.addContent(row);
        }

        response.addContent(buildErrorElement(errorCode, null, null));
        return(response);
    }
	@Override
	protected Permission getPermission() {
		
		return UserPermissionsManager.MONITOR_EXECUTE;
	}

} // end of UDRListOfValuesRequest class
