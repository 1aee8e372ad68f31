/*
 * Turns a sub-report definition from the request into a generated query, after the usual
 * apptier-or-environment permission check. getResponse passes the sub-report through the inherited
 * buildSubListElements as a one-element list and hands the result to getQuery. getQuery builds a
 * SubReport, asks it for the query text and whether it is a cartesian product, and returns either
 * a "query" element or an error element. The reply is a "response" element rather than a rowset.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.udr.DependedFieldUDRException;
import com.sydalia.fs.repgen.udr.SubReport;
import com.sydalia.fs.repgen.udr.UDRException;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class UDRQueryRequest extends AbstractRequester {

    @Override
    public org.jdom.Element getResponse(org.jdom.Element elem, String ict) throws
        PssInternalException {
        String id = elem.getAttributeValue("id");
        String envId = elem.getAttributeValue("env_id");
        String apptierId = elem.getAttributeValue("apptier");
        setContextId(apptierId, envId);

        String errorCode = "0";

        org.jdom.Element response = new org.jdom.Element("response");
        response.setAttribute("id", id);

        Element error = null;

        // SECURITY VALIDATION
        // check execute permission
        try {
            if (isApptierMode())
                hasPermissionByApptier(ict, apptierId, getPermission());
            else
                hasPermissionByEnvironment(ict, envId, getPermission());
        } catch (PssInternalException exp) {
        	ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048", 
            		"User does not have permission to perform this operation.");
            errorCode = "28059";
            error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
            return (response);
        }

        // Sub report definition is put as one element.
        Element subreport = elem.getChild("subreport");
        // buildSubListElements works on lists, so the single sub-report is wrapped in a
        // one-element list and the first element of the result is taken back.
        List<Element> list = new ArrayList<Element>(1);
        list.add(subreport);
        list = buildSubListElements(list, false);
        subreport = list.get(0);

        Element queryElm = getQuery(subreport, envId);

        // An element with an "error" child marks failure; it is returned as the only content,
        // without the trailing status element.
        if (queryElm.getChild("error") != null) {
            response.addContent(queryElm);
            return (response);
        }

        // query happened ok so return the result
        response.addContent(queryElm);

        response.addContent(buildErrorElement(errorCode, null, null));

        return (response);
    }
    
    /**
     * Never throws: each failure is logged with the sub-report name, null if the SubReport could
     * not be built, and turned into an error element. Success yields a "query" element whose text
     * is the generated query and whose cartesian attribute is "true" or "false".
     */
    public static Element getQuery(Element subreport, String envId) {
        String queryString = null;
        String cartesian = null;
        SubReport subRep = null;
        String errorCode = "0";
        try {
            subRep = new SubReport(subreport, envId);
            queryString = subRep.generateQuery();
            cartesian = subRep.isCartesianProduct()? "true":"false";
        } catch (DependedFieldUDRException e) {
            String subname = subRep != null ? subRep.getName() : null;
            ForesightLogger.log(e, ForesightLogger.SEVERE, "2520039",
                "Error while trying to generate query for Sub Report: "+subname,
                new Object[] { subname });
            errorCode = e.getResourceId();
            Element error = buildErrorElement(errorCode, e.getParamName(), 
                    e.getParamValue());
            return error;
        } catch (UDRException exp) {
            String subname = subRep != null ? subRep.getName() : null;
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520039",
                "Error while trying to generate query for Sub Report: "+subname,
                new Object[] { subname });
            errorCode = exp.getResourceId();
            return buildErrorElement(errorCode, null, null);
        } catch (Exception exp) {
            String subname = subRep != null ? subRep.getName() : null;
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520039",
                "Error while trying to generate query for Sub Report: "+subname,
                    new Object[]{subname});
            errorCode = "28029";
            return buildErrorElement(errorCode, null, null);
        }
        Element query = new Element("query");
        query.setAttribute("cartesian", cartesian);
        query.setText(queryString);
                    
        return query;
    } // getQuery()
    

	/**
	 * Execute rights checked at the start of getResponse.
	 */
	@Override
	protected Permission getPermission() {
		
		return UserPermissionsManager.MONITOR_EXECUTE;
	}
	
} // end of UDRQueryRequest class
