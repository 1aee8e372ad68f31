/*
 * Handles GUI requests for process and instance scheduling. Request ids are matched whole with
 * equals. An instances request is rewritten into the query name chosen by
 * SchedulerInstancesManager, and an update of a scheduled process refreshes the scheduler after
 * the batch runs. Permission and tech code for the whole batch come from the first request's id.
 */
package com.sydalia.pw.gui;

import com.sydalia.pw.scheduler.Scheduler;
import com.sydalia.pw.scheduler.SchedulerInstancesManager;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Element;

public class GuiProcInstanceScheduling extends GuiManager
{

    protected static final String PROCESS_SCHEDULING_REQUEST_IDENTIFIER = "_get-process-scheduling";
    protected static final String INSTANCE_SCHEDULING_REQUEST_IDENTIFIER = "_get-instances-scheduling";
    protected static final String UPDATE_PROCESS_SCHEDULING_REQUEST_IDENTIFIER = "_update_scheduled_process";
    protected static final String DELETE_INSTANCE_SCHEDULING_REQUEST_IDENTIFIER = "_delete_scheduled_instance_process";
    protected static final String INSERT_INSTANCE_SCHEDULING_REQUEST_IDENTIFIER = "_insert_scheduled_instance_process";

    /**
     * Set when an update_scheduled_process query is added; preModifyResponseOperations reads it
     * after the batch runs.
     */
    boolean m_isSchedulerUpdated = false;

    @Override
    protected boolean preBuildXml(List<BindVariable> bindVars, String queryId, Element request, Element query, ServerClassDataInterface myData, String queryName) throws Exception
    {
        bindVars = buildBindVariables(XmlUtility.getChildren(query, "bind-variable"));

        if (queryId.equals(PROCESS_SCHEDULING_REQUEST_IDENTIFIER) || queryId.equals(UPDATE_PROCESS_SCHEDULING_REQUEST_IDENTIFIER)
                || queryId.equals(DELETE_INSTANCE_SCHEDULING_REQUEST_IDENTIFIER) || queryId.equals(INSERT_INSTANCE_SCHEDULING_REQUEST_IDENTIFIER))
        {
            // Overwritten by each matching request, so getTechCode sees the value from the last
            // one.
            m_technology = request.getChildText("process-tech-code");
        }
            
        // request to get instances according to cluster id (technology, product)
        if (queryName.equalsIgnoreCase("get_process_instances_scheduling"))
        {
            // This request needs at least three bind variables: index 0 is an integer passed to
            // getInstancesRequest, 1 is the technology and 2 is the product code.
            String technology = bindVars.get(1).getVarValue(); 
            String productCode = bindVars.get(2).getVarValue();
            if (technology.equalsIgnoreCase("MQ") || technology.equalsIgnoreCase("TU") ||
            		(technology.equalsIgnoreCase("JE") && productCode.equalsIgnoreCase("IS")) ||
            		technology.equalsIgnoreCase("OA") || technology.equalsIgnoreCase("OS") ||
            		technology.equalsIgnoreCase("OT") || technology.equalsIgnoreCase("VC"))
            {
            	// replacing technology with "IS" only for functionality of Informatica Services .
            	technology = "IS";
            }
            // The listed technology codes, and JE only with product IS, are passed as IS. For
            // example, MQ with any product becomes IS, while JE with product XY stays JE. The
            // product code is then removed, leaving two bind variables for the query.
            queryName = SchedulerInstancesManager.getInstancesRequest(technology,productCode, Integer.valueOf(bindVars.get(0).getVarValue()));
            // removing product code from bind variables, since it is not needed anymore and was already handled
            bindVars.remove(2);
        }
        
        buildPredefinedQuery(request.getAttributeValue(ID), queryName, bindVars, buildParameters(XmlUtility.getChildren(query, "parameter")));
        if (queryName.equals("update_scheduled_process"))
        {
            m_isSchedulerUpdated = true;
        }
        return false;
    }

    /**
     * Replaces the base steps entirely, since there is no super call: no permission filtering of
     * rows, no focal-point notice and no summary refresh. Only the scheduler is refreshed, and
     * only after an update.
     */
    @Override
    protected void preModifyResponseOperations() throws Exception
    {
        if (m_isSchedulerUpdated)
        {
            Scheduler.getInstance().refresh();
        }
    }
    
   	/**
   	 * The first request decides for the whole batch: process scheduling needs VIEW, instance
   	 * scheduling needs no check, and any other id needs EXECUTE.
   	 */
   	@Override
    protected Permission getPermission()
	{
    	if (m_firstRequestId.equals(PROCESS_SCHEDULING_REQUEST_IDENTIFIER))
        {
           	return UserPermissionsManager.ADMINISTRATE_VIEW; 
        }
           	
    	if (m_firstRequestId.equals(INSTANCE_SCHEDULING_REQUEST_IDENTIFIER))
        {
           // current tech code is equal to 'informatica'
           return null;            
        }
        
    	return UserPermissionsManager.ADMINISTRATE_EXECUTE;
	}
   
	/**
	 * Uses the same mapping as the base class, but for the four process scheduling ids matched
	 * exactly: an empty code or TC gives IN, any other code is kept, and every other batch uses
	 * IN.
	 */
	@Override
    protected String getTechCode()
	{
		if (m_firstRequestId.equals(PROCESS_SCHEDULING_REQUEST_IDENTIFIER) || m_firstRequestId.equals(UPDATE_PROCESS_SCHEDULING_REQUEST_IDENTIFIER) || 
				m_firstRequestId.equals(DELETE_INSTANCE_SCHEDULING_REQUEST_IDENTIFIER) || m_firstRequestId.equals(INSERT_INSTANCE_SCHEDULING_REQUEST_IDENTIFIER))
        {
			return (m_technology.length() == 0 || m_technology.equals("TC")) ? "IN" : m_technology; 
        }
        else
        {
            return "IN";
        }
	}
	
}
