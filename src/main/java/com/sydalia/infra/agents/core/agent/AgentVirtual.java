/*
 * Builds an agent that stands for an object with no real counterpart, either from explicit values
 * or from an XML element. Both constructors go through initializeVirtual. That method stores the
 * key, name and ids, then builds a Parameters row with fixed values: a Windows platform, no IVP
 * and a proxy alias of "none". It hands this row to initializeAgent together with fresh
 * default-language load data. The key is returned as stored rather than derived. IVP insertion and
 * deletion do nothing, action items are empty, and toXml renames the root element to "agent-xml".
 */
package com.sydalia.infra.agents.core.agent;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.AgentsLoadData;
import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessages;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Collection;
import java.util.HashSet;

import org.jdom.Element;

/**
 * For agents that represent non-existing objects.
 */
public class AgentVirtual extends AgentWithStatus 
{
	private int m_proxyId;
	/**
	 * This is an Integer rather than an int, because the XML constructor reads INSTANCE_ID without
	 * requiring it; loadRelatedInstances checks it for null.
	 */
	private Integer m_instanceId;
	private String m_instanceName;
	private String m_key;
	public static final String ROOT = "agent-xml";
	/**
	 * Only the XML constructor fills this set, so the explicit-values constructor leaves it empty.
	 */
	private HashSet <Integer> m_relatedInstancesIds = new HashSet <Integer> ();

	public AgentVirtual (Agents agents,
						 String serverAlias, int serverId,
						 ProductCode productCode, InstallationCode installationCode, String instanceName,
						 String key, int proxyId, Integer instanceId, int installationId) throws PssInternalException
	{
	    super ();
		initializeVirtual (agents, serverAlias, serverId, productCode, installationCode, instanceName,
						   key, proxyId, instanceId, installationId);
	}
	
	public AgentVirtual (org.jdom.Element xml) throws PssInternalException
	{
		super ();
		Agents agents;
		RegisteredProducts products;
		ProductCode productCode;
		InstallationCode installationCode;
		
		products = RegisteredProducts.getInstance ();
		// The product and installation texts are resolved through the registered products, and a
		// fresh empty Agents object is passed along.
		productCode = products.produceProduct (XmlUtility.getChildTextMandatory (xml, "PRODUCT_CODE"));
		installationCode = products.produceInstallation (XmlUtility.getChildTextMandatory (xml, "INSTALLATION_CODE"));
		agents = new Agents ();
		initializeVirtual (agents, 
						   XmlUtility.getChildTextMandatory (xml, "SERVER_NAME"),
						   XmlUtility.getChildTextMandatoryAsInt (xml, "SERVER_ID"),
						   productCode,
						   installationCode,
						   XmlUtility.getChildTextMandatory (xml, "INSTANCE_NAME"),
						   XmlUtility.getChildTextMandatory (xml, "AGENT_KEY"),
						   XmlUtility.getChildTextMandatoryAsInt (xml, "PROXY_ID"),
						   XmlUtility.getChildTextAsInteger (xml, "INSTANCE_ID"),
						   XmlUtility.getChildTextMandatoryAsInt (xml, "INSTALLATION_ID"));
		// This must follow initializeVirtual, because the fallback reads the m_instanceId that it
		// sets.
		loadRelatedInstances (xml);
	}

	private void loadRelatedInstances (Element xml)
    {
	    Element related;
	    
        related = xml.getChild ("RELATED_INSTANCES_IDS");
        // When RELATED_INSTANCES_IDS is present its text is parsed into ids. Otherwise, an
        // INSTANCE_ID of 5 gives {5}, and with neither the set stays empty.
        if (related != null)
            m_relatedInstancesIds.addAll (EnhancedList.fromNiceInteger (related.getText ()).getRaw ());
        else if (m_instanceId != null)
            m_relatedInstancesIds.add (m_instanceId);
    }
	
	private void initializeVirtual (Agents agents, 
						   		    String serverAlias, int serverId,
						   		    ProductCode productCode, InstallationCode installationCode,
						   		    String instanceName, String key, int proxyId, Integer instanceId, int installationId) throws PssInternalException
	{
		Parameters map;
		AgentsLoadData data;
		
		m_key = key;
		m_instanceName = instanceName;
		m_instanceId = instanceId;
		m_proxyId = proxyId;

		// The synthetic row carries the same keys that initializeAgent reads from database rows.
		// The platform is fixed to Windows whatever the real server is.
		map = new Parameters ();
		map.setParameter ("SERVER_NAME", serverAlias);
		map.setParameter ("SERVER_ID", serverId);
		map.setParameter ("PRODUCT_CODE", productCode);
		map.setParameter ("PRODUCT_FOLDER", productCode.getProductFolder ());
		map.setParameter ("SERVER_PLATFORM_FLAVOR", new OsFlavorWindows ());
		map.setParameter ("SERVER_PLATFORM_OS", new OsTypeWindows ());
		map.setParameter ("INSTALLATION_CODE", installationCode);
		map.setParameter ("INSTALLATION_ID", installationId);
		map.setParameter ("USE_IVP", "F");
		map.setParameter ("PROXY_ALIAS", "none");		
		map.setParameter ("PROXY_ID", proxyId);

		// Each virtual agent gets its own load data in the default UI language.
		data = new AgentsLoadData (UiLanguage.DEFAULT);
		initializeAgent (map, data);
	}

	@Override
	public String getKey (boolean translate) 
	{
		// Returns the stored key whatever the translate flag is.
		return (m_key);
	}
	

	@Override
	protected ClientRequestor getRequestor (String msgCode, Integer serverId) throws PssInternalException 
	{
		ClientRequestor requestor;
		
		// The request path is built from the id of this agent's server.
		requestor = new ClientRequestor (msgCode, "/server_id/" + getServer ().getId ());
		
		return (requestor);
	}
	
	
	@Override
	public String getAgentDescription (UiLanguage language) throws PssInternalException 
	{
		return ("VIRTUAL " + super.getAgentDescription (language));
	}
	

	@Override
	public Element prepareAgentRequest (AgentOperation request) throws PssInternalException 
	{
		Element data;
		
		data = super.prepareAgentRequest (request);
		// INSTANCE_NAME is appended to the request only when a name was given.
		if (m_instanceName != null)
			data.addContent (new Element ("INSTANCE_NAME").setText (m_instanceName));        
		return (data);
	}
	

	@Override
	public ActionItems getActionItems() throws PssInternalException
	{
		return (new ActionItems ());
	}
	
	@Override
	public void deleteIvp () throws PssInternalException
	{
	}

	
	@Override
	public void insertIvp (UiMessages messages) throws PssInternalException
	{
	}
	
    @Override
    public String getDisplayEnvironments ()
    {
        return ("");
    }

	@Override
    public String getDisplayInstanceName () { return (m_instanceName); }
	
	@Override
	public Element toXml (boolean includeIvpResult, boolean alwaysIncludeInstance) throws PssInternalException
	{
		Element result;
		
		result = super.toXml (includeIvpResult, alwaysIncludeInstance);
		// Renames the root so that virtual agents serialize under "agent-xml".
		result.setName (ROOT);
		
		return (result);
	}

	@Override
	public Collection<Integer> getRelatedInstancesIds () throws PssInternalException
	{
	    return (m_relatedInstancesIds);
	}

	@Override
	public boolean isTemplateRelatedAndUpdate () throws PssInternalException
	{
	    return (false);
	}

	public int getProxyId ()
	{
		return (m_proxyId);
	}
}
