/*
 * Answers a purge-process request with its own QueriesBuilder. After the technology permission
 * check it runs the predefined query with an empty ~conditions~ value and adjusts the INSTANCE_ID
 * column through InstanceParamsManager. The result is wrapped through the base modifyResponse,
 * then m_continueBuildXml is cleared so the shared path cannot send a second reply.
 */
package com.sydalia.pw.gui;

import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class GuiPurgeProcess extends GuiManager
{
	private static final String GET_PURGE_PROCESS_PARAMS_REQUEST_ID_SUFFIX = "select_purge_process_parameters";
		
    @Override
    protected boolean preBuildXml(List<BindVariable> bindVars, String queryId, Element request, Element query, ServerClassDataInterface myData, String queryName) throws Exception
    {    	
    	// Read again from the element; it is the same attribute the caller passes in.
    	queryId = request.getAttributeValue(ID);
        bindVars = buildBindVariables(XmlUtility.getChildren(query, "bind-variable"));

    	// The tech code must be stored before the permission check, which reads it through
    	// getTechCode.
    	if (queryId.endsWith(GET_PURGE_PROCESS_PARAMS_REQUEST_ID_SUFFIX))
        {
            m_technology = request.getChildText("process-tech-code");
        }

        // verifying permissions
        hasPermissionByTechnology(getTechCode(), getPermission());
		        		
    	Document response = null;
    	
    	// building XML for response
    	HashMap<String, String> parameters = new HashMap<String, String>();
    	
    	// getting queries builder instance and building the query
    	String replaceStr = new String();
    	// The query always runs with an empty ~conditions~ value, and any parameter elements on
    	// the request are not read.
    	parameters.put("~conditions~", replaceStr);
    	QueriesBuilder qb1;
    	// A separate builder, so the base qb stays null for this request.
    	qb1 = new QueriesBuilder("pw", true);
    	
    	qb1.addPreDefinedRequest(queryId, queryName, null, null, "ps_pw_predefined_queries.xml", null, parameters, bindVars);
		
    	response = qb1.runRequestInFocal().getDocument();
    	InstanceParamsManager.modifyResponse(response, "INSTANCE_ID");
    	// The rowset id is set to the request id so that modifyResponse below finds the entry
    	// registered for this request.
    	response.getRootElement().getChild("rowset").getAttribute("id").setValue(queryId);
    	
        Document guiResponse = modifyResponse(response.getRootElement());
        
        // return xml to GUI
        myData.putXml(guiResponse);
        
        // no more xml building since the response was already sent
        m_continueBuildXml = false;
        
        // Clearing m_continueBuildXml as well as returning true keeps the shared path off even if
        // a later request in the batch returns false.
        return true;
    }

	@Override
    protected String getTechCode()
	{
		if (m_firstRequestId.endsWith(GET_PURGE_PROCESS_PARAMS_REQUEST_ID_SUFFIX))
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
		// A purge-parameter batch needs VIEW; any other first request needs EXECUTE.
		if (m_firstRequestId.endsWith(GET_PURGE_PROCESS_PARAMS_REQUEST_ID_SUFFIX))
        {
           	return UserPermissionsManager.ADMINISTRATE_VIEW; 
        }
        else
        {
            return UserPermissionsManager.ADMINISTRATE_EXECUTE; 
        }
	}

}
