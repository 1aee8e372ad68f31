/*
 * Models an agent tied to exactly one monitored instance, whose id and name are read from the
 * agent's parameter row in initializeAgent. That instance id is added to the parent's key, query
 * parameters and XML listing. It also scopes the permission checks and the filtering of action
 * items to that instance. The static isPerInstance and getKey(Parameters) work on raw rows, so a
 * factory can classify and key a row before any agent exists. initializeAgent must run first,
 * because every other method reads the two fields it sets.
 */
package com.sydalia.infra.agents.core.agent;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.agents.core.AgentsLoadData;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.util.Collection;
import java.util.LinkedList;

public class AgentPerInstance extends AgentWithStatus 
{
	/**
	 * Joins the parent key and the instance id; for example a parent key "12" and instance 7 give
	 * "12__7".
	 */
	public static final String KEY_SEPARATOR = "__";
	public static final String INSTANCE_ID = "INSTANCE_ID";
	
	private int m_instanceId;
	private String m_instanceName;

	@Override
	public String getDisplayInstanceName () { return m_instanceName; }

	@Override
    public Collection <Integer> getRelatedInstancesIds () throws PssInternalException
    {
		// Always a one-element list holding this agent's own instance id.
		LinkedList <Integer> list = new LinkedList <Integer> ();
		
		list.add (m_instanceId);
		
		return (list);
    }

	
	@Override
	public void initializeAgent (Parameters row, AgentsLoadData data) throws PssInternalException 
	{
	    // The parent is initialized first from the same row, and then the instance name and id are
	    // read from it.
	    super.initializeAgent (row, data);
		m_instanceName = row.getParameterValue ("INSTANCE_NAME", false);
		m_instanceId = row.getParameterValueAsInteger (INSTANCE_ID, true);
	}

	
	@Override
	protected String listAgentAdditional (boolean alwaysIncludeInstance) throws PssInternalException
	{
		// The instance elements are appended after the parent's own XML, not before it.
		return (super.listAgentAdditional (alwaysIncludeInstance) +
				XmlStreamWriter.getXmlElement ("INSTANCE_NAME", getDisplayInstanceName (), null, false) +
				XmlStreamWriter.getXmlElement (INSTANCE_ID, m_instanceId, null));
	}
	
	
	@Override
	public String getAgentDescription (UiLanguage language) throws PssInternalException
	{
		String agent;
		UiMessage message;
		String description;

		// The four named parameters fill message 11525, which is then rendered in the requested
		// language.
		agent = ComponentInstallationType.getNiceTranslation (getProductCode (), getInstallationCode (), language);
		message = new UiMessage (11525, "agent on server monitoring instance");
		message.setParameter ("agent", agent);
		message.setParameter ("server", getServer ().getName ());
		message.setParameter ("proxy", getProxyAlias ());
		message.setParameter ("instance", m_instanceName);
		description = message.getText (language, false);
		return (description);
	}
	
	
	public static boolean isPerInstance (Parameters row) throws PssInternalException
	{
		String instanceId;

		instanceId = row.getParameterValue (INSTANCE_ID, false);
		// An empty value or "0" marks a per-server row: "" gives false, "0" gives false, and "15"
		// gives true. Any other non-empty text, even non-numeric, gives true.
		if (instanceId.length () == 0 || instanceId.equals ("0"))
			return (false);
		else
			return (true);
	}

	
	@Override
	public String getKey (boolean translateKey, boolean reverseTranslate) throws PssInternalException
	{
	    DbProxy dbProxy;
	    int id;

	    id = m_instanceId;
	    
	    // Without translation the local id is used as is. With reverseTranslate, m_instanceId is
	    // treated as a translated id and mapped back to the local instance through the server's
	    // proxy. Otherwise the local instance is loaded and its translated id is used.
	    if (translateKey)
	    {
	        dbProxy = getServer ().getProxy ();
	        if (reverseTranslate)
	        	id = DbInstance.loadByProxyAndTranslatedId (dbProxy, m_instanceId, true).getId ();
	        else
	        	id = DbInstance.loadById (m_instanceId, true).getTranslatedId ();
	    }
	    
		return (super.getKey (translateKey, reverseTranslate) + KEY_SEPARATOR + id);
	}
	
	
	public static String getKey (Parameters row) throws PssInternalException
	{
		String instanceId;

		// The raw text is used, so a row with "0" would yield "...__0". The factory only calls
		// this for rows that pass isPerInstance.
		instanceId = row.getParameterValue (INSTANCE_ID, false);
		return (AgentWithStatus.getKey (row) + KEY_SEPARATOR + instanceId);
	}
	
	
	public static String getKeyByInstallationAndInstance (int installationId, int instanceId)
	{
	    return (installationId + KEY_SEPARATOR + instanceId);
	}
	
	
    @Override
    protected Parameters getAgentQueryParameters () throws PssInternalException
    {
        Parameters queryParameters;
        
        queryParameters = super.getAgentQueryParameters ();
        // Narrows the parent's query to this single instance.
        queryParameters.setParameter (INSTANCE_ID, Integer.toString (m_instanceId));
        
        return (queryParameters);
    }

    
    @Override
    public String getFieldValue (String fieldName, boolean specialHandleAlerts) throws PssInternalException
    {
        if (fieldName.equals ("INSTANCE_NAME"))
            return (m_instanceName);
        else
            return (super.getFieldValue (fieldName, specialHandleAlerts));
    }


    public String getInstanceName () { return m_instanceName; }
    
    
    @Override
    public ActionItems getActionItems () throws PssInternalException
    {
    	DbInstance dbInstance;
    	
    	// The action items in the shared load data are filtered down to this agent's instance.
    	dbInstance = DbInstance.loadById (m_instanceId, true);
    	return (getData ().getActionItems ().filter (dbInstance));
    }
    
    
    public int getInstanceId () throws PssInternalException
    {
    	return (m_instanceId);
    }

    
	@Override
	public boolean isViewAllowed (UserPermissionsManager user) throws PssInternalException 
	{
		// Viewing requires ADMINISTRATE_VIEW on this specific instance resource, not just on the
		// server.
		return (user.hasPermission (ResourceTypeInstance.getInstance (), getInstanceId (), UserPermissionsManager.ADMINISTRATE_VIEW));
	}
	

	@Override
	public void verifyPermission (UserPermissionsManager user, Permission permission) throws PssInternalException
	{
	    user.verifyPermission (ResourceTypeInstance.getInstance (), getInstanceId (), permission);
	}
	
	
	@Override
	public boolean isTemplateRelatedAndUpdate () throws PssInternalException
	{
	    // The result depends only on the instance name and the technology code; this class changes
	    // no state here.
	    if (I3Instance.isTemplateInstance (m_instanceName, getTechnologyCode ()))
	        return (true);
	    else
	        return (false);
	}

	@Override
	public void deleteIvp () throws PssInternalException
	{
        QuickBind bind;
        
        // The installation is added first and the instance id second, and this order is the order
        // in which the variables reach the DeleteAgentPerInstanceIvp query.
        bind = new QuickBind ();
		bind.add (getInstallation ());
		bind.add (m_instanceId);
		I3DbQuery.runAndCheck ("DeleteAgentPerInstanceIvp", "in_agents.xml", bind.getVariables ());
	}
}
