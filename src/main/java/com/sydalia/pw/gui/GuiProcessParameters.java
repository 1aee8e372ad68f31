/*
 * Answers a process-parameters request directly from InstanceParamsManager instead of the shared
 * query path, checking technology permission before it fetches anything.
 */
package com.sydalia.pw.gui;

import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class GuiProcessParameters extends GuiManager
{
	private static final String GET_PROCESS_PARAMS_REQUEST_ID_SUFFIX = "select_process_parameters";
	
    @Override
    protected boolean preBuildXml(List<BindVariable> bindVars, String queryId, Element request, Element query, ServerClassDataInterface myData, String queryName) throws Exception
    {    	
    	bindVars = buildBindVariables(XmlUtility.getChildren(query, "bind-variable"));

    	if (queryId.endsWith(GET_PROCESS_PARAMS_REQUEST_ID_SUFFIX))
        {
            // The tech code is stored first because the permission check that follows reads it
            // through getTechCode. The check runs here, per request, since no predefined query is
            // added and the permission loop in serverClassFunction is skipped.
            m_technology = request.getChildText("process-tech-code");
        }
        			
		// verifying permissions
        hasPermissionByTechnology(getTechCode(), getPermission());

        // The first bind variable must hold the process id as an integer.
        int processId = Integer.valueOf(bindVars.get(0).getVarValue());
        		
    	Document response = null;
    	
    	// building XML for response
        response = InstanceParamsManager.getProcessParameters(processId, true);
        // The first rowset's id is set to the request id so the reply carries the id the GUI sent.
        response.getRootElement().getChild("rowset").getAttribute("id").setValue(queryId);
        // The document is sent as it is, without modifyResponse. Returning true below stops
        // serverClassFunction from building another reply when this is the last request.
        myData.putXml(response);

        // no more xml building since the response was already sent
        return true;
    }

	@Override
    protected String getTechCode()
	{
		if (m_firstRequestId.endsWith(GET_PROCESS_PARAMS_REQUEST_ID_SUFFIX))
		{
			return (m_technology.length() == 0 || m_technology.equals("TC")) ? "IN" : m_technology; 
		}
		else
		{
			return "IN";
		}
	}
	
	@Override
    protected Permission getPermission()
	{
		// A process-parameters batch needs VIEW; any other first request needs EXECUTE.
		if (m_firstRequestId.endsWith(GET_PROCESS_PARAMS_REQUEST_ID_SUFFIX))
        {
           	return UserPermissionsManager.ADMINISTRATE_VIEW; 
        }
        else
        {
            return UserPermissionsManager.ADMINISTRATE_EXECUTE; 
        }
	}

}
