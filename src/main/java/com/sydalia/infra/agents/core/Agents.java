/*
 * Holds agents keyed by each agent's key and offers loading, filtering, XML listing and bulk start
 * or stop. loadAll fills the map from the agents query and attaches per-server monitored
 * instances. It can drop template-related agents, lets InstancesAgents update what remains, and
 * finally attaches IVP data. The later steps only touch keys that the first query added. Each
 * filter copies matching agents into a new collection and leaves this one unchanged. The listing
 * methods write agents as XML after the enhanced list filters, sorts and pages them. The control
 * methods start or stop agents one at a time in sorted order.
 */
package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.agent.AgentPerInstance;
import com.sydalia.infra.agents.core.agent.AgentPerServer;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.agent.FactoryAgent;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.agents.AgentStatus;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.collection.EnhancedListIterator;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class Agents
{
	public static final String GUI = "gui";
	/**
	 * Error number set on the exception that getAgent throws when a mandatory key is missing.
	 */
	public static final int ERROR_AGENT_NOT_FOUND = 11524;
	/**
	 * Name of the request child whose children each carry one agent key, read by getByKeys.
	 */
	public static final String AGENTS_KEYS = "agents-keys";
	/**
	 * Query file holding the GetAgents, GetAgentsIvp and GetPerServerAgentsInstances queries used
	 * by the loaders.
	 */
	public static final String QUERIES_FILE = "in_agents.xml";

	
	/**
	 * Keyed by getKey(false); adding an agent whose key is already present replaces the earlier
	 * entry.
	 */
	private Hashtable<String, AgentWithStatus> m_agents = new Hashtable<String, AgentWithStatus>();
	private UiLanguage m_language;
	/**
	 * When false, the control methods and getStartedAgents skip agents whose product code is the
	 * infrastructure product.
	 */
	private boolean m_includeInfraAgent = false;
	/**
	 * Handed to each Agent built for control or status calls, and copied into the result of
	 * getStartedAgents.
	 */
	private boolean m_ignoreControlErrors = false;

	
	public Agents(UiLanguage language) throws PssInternalException
	{
		m_language = language;
	}


	public Agents() throws PssInternalException
	{
		m_language = UiLanguage.DEFAULT;
	}
	

	/**
	 * The given map becomes the backing map itself, so later adds and removes here are visible to
	 * any other holder of that map.
	 */
	public Agents(Hashtable<String, AgentWithStatus> agents, UiLanguage language) throws PssInternalException
	{
		m_language = language;
		m_agents = agents;
	}


	public void loadAll(boolean includeTemplateInstance, boolean onlyEnabledProxy) throws PssInternalException
	{
		// This must run first, because the per-server, template, instance and IVP steps below only
		// act on agents already in the map.
		loadAgents(onlyEnabledProxy);
		loadPerServerAgentsInstances();
		
		//in case user does not want to see agents of templates - remove them
		if (!includeTemplateInstance)
		{
			removePerTemplateAgents();
		}

		// InstancesAgents receives the map's values after template agents were removed, so removed
		// agents are not updated.
		InstancesAgents instancesAgents = new InstancesAgents(m_agents.values());
		instancesAgents.updateAgents();

		// IVP rows whose key matches no loaded agent are skipped by loadAgentIvp.
		loadIvpData();
	}


	/**
	 * this method will remove all per template installation agents from current instance
	 */
	private void removePerTemplateAgents() throws PssInternalException
	{
		// Keys are gathered first and removed in a second pass, because removing from a Hashtable
		// while iterating its values view makes the iterator throw
		// ConcurrentModificationException.
		LinkedList<String> keysToRemove = new LinkedList<String>();

		for (AgentWithStatus agent : m_agents.values())
		{
			if (agent.isTemplateRelated())
			{
				keysToRemove.add(agent.getKey(false));
			}
		}

		for (String key : keysToRemove)
		{
			m_agents.remove(key);
		}
	}


	/**
	 * Loads every agent without limiting to enabled proxies, then keeps only those on the given
	 * server; the result uses the default language.
	 */
	public static Agents loadByServer(DbServer dbServer, boolean includeTemplateInstance) throws PssInternalException
	{
		Agents agents = new Agents();
		agents.loadAll(includeTemplateInstance, false);
		return agents.filterByServer(dbServer.getId());
	}


	public void startAndWaitForStatusGuiWrapper(GuiApi guiApi, long timeoutPerAgent) throws PssInternalException
	{
		controlAndWaitForStatusGuiWrapper(guiApi, timeoutPerAgent, false);
	}


	public void stopAndWaitForStatusGuiWrapper(GuiApi guiApi, long timeoutPerAgent) throws PssInternalException
	{
		controlAndWaitForStatusGuiWrapper(guiApi, timeoutPerAgent, true);
	}


	private void controlAndWaitForStatusGuiWrapper(GuiApi guiApi, long timeoutPerAgent, boolean stop) throws PssInternalException
	{
		AgentsLogger.getLogger().fine("stopping(" + stop + ") " + this);
		LinkedList<AgentWithStatus> sorted = getList();

		// Sorting fixes the order by the agents' natural ordering. The iterator is then told
		// whether this is a start (true) or a stop (false).
		Collections.sort(sorted);

		EnhancedListIterator<AgentWithStatus> agents = new EnhancedListIterator<AgentWithStatus>(sorted, (!stop) ? true : false);

		while (agents.hasNext())
		{
			AgentWithStatus agentBase = agents.next();
			// A fresh Agent wraps each entry, so the ignore-errors setting applies to this call
			// only and is not stored on the map's agents.
			Agent agent = new Agent(agentBase);
			
			// Infrastructure agents are skipped unless setIncludeInfraAgent(true) was called
			// first.
			if (!m_includeInfraAgent && agentBase.getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE.getCode()))
			{
				continue;
			}
				
			agent.setIgnoreControlErrors(m_ignoreControlErrors);
			
			if (stop)
			{
				// Agents are handled one after another, and timeoutPerAgent is passed to each call
				// separately rather than shared across the whole run.
				agent.stopAndWaitForStatusGuiWrapper(guiApi, timeoutPerAgent);
			}
			else
			{
				agent.startAndWaitForStatusGuiWrapper(guiApi, timeoutPerAgent);
			}
		}
	}


	public void setIncludeInfraAgent(boolean include)
	{
		m_includeInfraAgent  = include;
	}
	
	
	public void setIgnoreControlErrors(boolean ignore)
	{
		m_ignoreControlErrors = ignore;
	}
	

	/**
	 * Loads all non-template agents, optionally only for enabled proxies, then keeps those the
	 * request's login user may view. Labels come from the request's language.
	 */
	public static Agents getAllByRequest(Element request, boolean onlyEnabledProxy) throws PssInternalException
	{
		Agents agents = new Agents(new UiLanguage(request));
		agents.loadAll(false, onlyEnabledProxy);
		agents = agents.filterByUser(request);
		return agents;
	}


	private void loadAgents(boolean onlyEnabledProxy) throws PssInternalException
	{
		AgentsLoadData data = new AgentsLoadData(m_language);

		Parameters parameters = new Parameters();
		// The flag is sent as a database indication. The SAP product's isAgentPerInstance setting
		// is passed as sap-per-agent alongside it.
		parameters.setParameter("ONLY_ENABLED", DbField.toIndication(onlyEnabledProxy));
		parameters.setParameter("sap-per-agent", RegisteredProductSap.isAgentPerInstance());
		
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetAgents", QUERIES_FILE, parameters, null);

		try
		{
			Parameters row;
	
			// Each row becomes an agent through FactoryAgent. The query is freed in finally even
			// if producing a row's agent throws.
			while ((row = query.getNextRow()) != null)
			{
				loadAgent(row, data);
			}
		}
		finally
		{
			query.free();
		}
	}


	private void loadAgent(Parameters parameters, AgentsLoadData data) throws PssInternalException
	{
		// A row that produces a key already in the map replaces the agent loaded earlier.
		AgentWithStatus agent = new FactoryAgent().produce(parameters, data);
		addAgent(agent);
	}

	
	private void loadIvpData() throws PssInternalException
	{
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetAgentsIvp", QUERIES_FILE);
		
		try
		{
			Parameters row;
			
			while ((row = query.getNextRow()) != null)
			{
				loadAgentIvp(row);
			}
		}
		
		catch (Exception e)
		{
			// Any failure, unchecked ones included, is wrapped in an InfraException naming the IVP
			// load. The other two loaders let their exceptions pass through unchanged.
			throw new InfraException(e, "error getting agents' ivp from INFRA DB");
		}
		
		finally
		{
			query.free();
		}
	}
	
	
	private void loadPerServerAgentsInstances() throws PssInternalException
	{
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetPerServerAgentsInstances", QUERIES_FILE);
		
		try
		{
			Parameters row;

			while ((row = query.getNextRow()) != null)
			{
				loadPerServerAgentsInstances(row);
			}
		}
		finally
		{
			query.free();
		}
	}

	
	private void loadPerServerAgentsInstances(Parameters row) throws PssInternalException
	{
		// Per-server rows take their key from AgentWithStatus.getKey(row), whereas IVP rows use
		// FactoryAgent's getKey.
		String key = AgentWithStatus.getKey(row);
		// An agent stored under a per-server row's key must be an AgentPerServer for this cast to
		// succeed. Rows for unknown keys return just below.
		AgentPerServer existingAgent = (AgentPerServer)getAgent(key, false);
		
		if (existingAgent == null)
		{
			return;
		}
		
		existingAgent.addMonitoredInstance(row);
	}


	public void addAgent(AgentWithStatus agent) throws PssInternalException
	{
		// This is the same key form used by removePerTemplateAgents and removeAgents, so agents
		// added here can be removed by them.
		m_agents.put(agent.getKey(false), agent);
	}
	
	
	public void addAgents(Agents agents)
	{
		// Copies the other collection's entries into this map; on equal keys the incoming agent
		// wins.
		m_agents.putAll(agents.m_agents);
	}


	public AgentWithStatus getAgent(String agentKey, boolean mandatory) throws PssInternalException
	{
		AgentWithStatus agent = m_agents.get(agentKey);

		// With mandatory false, a missing key yields null. With true, an InfraException is thrown
		// carrying ERROR_AGENT_NOT_FOUND, the key and the current pool name.
		if ((agent == null) && mandatory)
		{
			InfraException e = new InfraException(null, "agent not found in INFRA DB");
			e.setErrorNumber(ERROR_AGENT_NOT_FOUND);
			e.setParameter("key", agentKey);
			e.addLogAdditionalParameter("pool is " + I3DbQuery.getPoolName());
			throw e;
		}

		return agent;
	}


	private void loadAgentIvp(Parameters row) throws PssInternalException
	{
		String key = new FactoryAgent().getKey(row);
		AgentWithStatus existingAgent = getAgent(key, false);
		
		if (existingAgent == null)
		{
			return;
		}
		
		existingAgent.initializeIvpData(row);
	}


	public UiLanguage getLanguage()
	{
		return m_language;
	}
	
	
	public Agents filterByServer(int serverId) throws PssInternalException
	{
		// The result takes the default language rather than this collection's, as do
		// filterByInstallationId and filterByInstanceId.
		Agents serverAgents = new Agents();
		
		for (AgentWithStatus agent : m_agents.values())
		{
			if (agent.getServer().getId() == serverId)
			{
				serverAgents.addAgent(agent);
			}
		}
		
		return serverAgents;
	}


	public Agents filterByInstallationId(int installationId) throws PssInternalException
	{
		Agents result = new Agents();

		for (AgentWithStatus agent : m_agents.values())
		{
			if (agent.getInstallation().getId() == installationId)
			{
				result.addAgent(agent);
			}
		}

		return result;
	}
	

	public Agents filterByInstanceId(int instanceId) throws PssInternalException
	{
		Agents result = new Agents();

		for (AgentWithStatus agent : m_agents.values())
		{
			// Only per-instance agents can match here; every other agent kind is left out.
			if (agent instanceof AgentPerInstance)
			{
				AgentPerInstance perInstance = (AgentPerInstance)agent;
			
				if (perInstance.getInstanceId() == instanceId)
				{
					result.addAgent(agent);
				}
			}
		}

		return result;
	}
	
	
	public void listAgents(Element request, OutputStream out, boolean translateKey) throws PssInternalException
	{
		// Rows are written as UTF-8 text to the caller's stream.
		PrintStream printStream = new EnhancedOutputStream(out).getUtf8PrintStream();
		LinkedList<AgentWithStatus> agentsList = new LinkedList<AgentWithStatus>();
		agentsList.addAll(m_agents.values());
		// The enhanced list wraps agentsList, and the loop below prints agentsList after
		// handleFilterSortAndPaging. Whatever that call leaves in the list is what gets written.
		EnhancedList<AgentWithStatus> list = new EnhancedList<AgentWithStatus>(agentsList, new AgentFieldIterface(false));
		list.setNumericFields("IVP_CREATE_TIME", "STATUS_TIME");
		LinkedList<String> complex = new LinkedList<String>();
		complex.add("ENVIRONMENT_NAME");
		complex.add("INSTANCE_NAME");
		// Environment and instance names are set as item-list fields, the same pair that
		// listByColumnName sets.
		list.setItemsListFields(complex);
		
		// The returned row-set information is printed after the rows, still inside the rowset
		// element.
		Element rowsetInfo = list.handleFilterSortAndPaging(request, true, true, true);
		
		XmlStreamWriter.printXmlTagStart(printStream, "rowset", null);

		for (AgentWithStatus agent : agentsList)
		{
			agent.list(printStream, true, translateKey, true);
		}
		
		new XmlPrinter(rowsetInfo).print(printStream);

		XmlStreamWriter.printXmlTagEnd(printStream, "rowset");
		printStream.flush();
	}


	public void listByColumnName(OutputStream out, Element request, String columnName) throws PssInternalException
	{
		LinkedList<AgentWithStatus> agentsList = new LinkedList<AgentWithStatus>();
		agentsList.addAll(m_agents.values());
		// Unlike listAgents, fields are read with special alert handling on. The filter call also
		// passes false for its last two flags before the one column is printed.
		EnhancedList<AgentWithStatus> enhancedList = new EnhancedList<AgentWithStatus>(agentsList, new AgentFieldIterface(true));
		LinkedList<String> complex = new LinkedList<String>();
		complex.add("ENVIRONMENT_NAME");
		complex.add("INSTANCE_NAME");
		enhancedList.setItemsListFields(complex);
		enhancedList.handleFilterSortAndPaging(request, true, false, false);
		enhancedList.printList(out, columnName, getLanguage(), true);
	}
	
	
	public LinkedList<AgentWithStatus> getByKeys(Element request) throws PssInternalException
	{
		LinkedList<AgentWithStatus> agents = new LinkedList<AgentWithStatus>();
		Element agentsKeys = request.getChild(Agents.AGENTS_KEYS);
		
		if (agentsKeys == null)
		{
			throw new InfraException(null, "missing agents keys element (" + Agents.AGENTS_KEYS + ")");
		}
			
		// Keys are resolved in document order and each must exist, so one unknown key fails the
		// whole call. A repeated key appears twice in the result.
		Iterator<?> keys = agentsKeys.getChildren().iterator();
		
		while (keys.hasNext())
		{
			Element keyElement = (Element)keys.next();
			String key = keyElement.getText();
			AgentWithStatus agent = getAgent(key, true);
			agents.addLast(agent);
		}

		return agents;
	}


	public AgentWithStatus getAgentByKey(Element request) throws PssInternalException
	{
		// The key is read from the AGENT_KEY child, and a matching agent is required.
		String key = request.getChildText("AGENT_KEY");
		return getAgent(key, true);
	}


	public LinkedList<AgentWithStatus> getList()
	{
		// A new list is built each time, so callers may sort or change it without affecting the
		// map; the agent objects themselves are shared.
		LinkedList<AgentWithStatus> agents = new LinkedList<AgentWithStatus>();

		for (AgentWithStatus agent : m_agents.values())
		{
			agents.addLast(agent);
		}

		return agents;
	}


	public Element toXml(boolean translateKey) throws PssInternalException
	{
		DynamicBufferOutputStream out = new DynamicBufferOutputStream();
		// The listing is buffered with no request element and then read back from the buffer as an
		// XML element.
		listAgents(null, out, translateKey);
		return out.toXml(false);
	}


	public Agents getStartedAgents(GuiApi guiApi) throws PssInternalException
	{
		AgentsLogger.getLogger().fine("getting started from " + this);
		Agents started = new Agents();
		// The result keeps both control settings, so starting or stopping it later behaves the
		// same as this collection.
		started.setIgnoreControlErrors(m_ignoreControlErrors);
		started.setIncludeInfraAgent(m_includeInfraAgent);

		for (AgentWithStatus agentBase : getList())
		{
			if (!m_includeInfraAgent && agentBase.getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE.getCode()))
			{
				continue;
			}
			
			Agent agent = new Agent(agentBase);
			agent.setIgnoreControlErrors(m_ignoreControlErrors);
			String status = agent.getStatus(guiApi);

			// Only a non-null status that differs from the stop code, compared ignoring case,
			// counts as started. A null status leaves the agent out.
			if ((status != null) && (!status.equalsIgnoreCase(AgentStatus.STOP.getCode())))
			{
				started.addAgent(agentBase);
			}
		}

		AgentsLogger.getLogger().fine("started result: " + started);
		return started;
	}


	public Agents filterByProduct(ProductCode product) throws PssInternalException
	{
		Agents agents = new Agents(m_language);

		for (AgentWithStatus agent : m_agents.values())
		{
			// An agent matches when the given product code equals the agent's product code.
			if (product.equals(agent.getProductCode()))
			{
				agents.addAgent(agent);
			}
		}

		return agents;
	}


	public Agents filterByInstance(String instanceName) throws PssInternalException
	{
		Agents agents = new Agents(m_language);

		for (AgentWithStatus agent : m_agents.values())
		{
			if (agent instanceof AgentPerInstance)
			{
				AgentPerInstance perInstance = (AgentPerInstance)agent;
							
				if (perInstance.getInstanceName().equals(instanceName))
				{
					agents.addAgent(agent);
				}
			}
		}

		return agents;
	}


	public Agents filterByInstallationsExcludeList(String installationsExclude) throws PssInternalException
	{
		Agents agents = new Agents(m_language);

		for (AgentWithStatus agent : m_agents.values())
		{
			// The exclude list must be pipe-delimited with a pipe at each end. For example,
			// "|A|B|" drops agents with installation code A or B but keeps code AB, because "|AB|"
			// is not found.
			if (installationsExclude.indexOf("|" + agent.getInstallationCode().getCode() + "|") == -1)
			{
				agents.addAgent(agent);
			}
		}

		return agents;
	}


	public Agents filterByInstallation(InstallationCode installationCode) throws PssInternalException
	{
		Agents agents = new Agents(m_language);

		for (AgentWithStatus agent : m_agents.values())
		{
			if (installationCode.equals(agent.getInstallationCode()))
			{
				agents.addAgent(agent);
			}
		}

		return agents;
	}
	
	
	public Agents filterByProxy(int proxyId) throws PssInternalException
	{
		Agents agents = new Agents(m_language);
		
		for (AgentWithStatus agent : m_agents.values())
		{
			// Matches on the id of the proxy that serves the agent's server.
			if (agent.getServer().getProxy().getId() == proxyId)
			{
				agents.addAgent(agent);
			}
		}
		
		return agents;
	}
	
	
	public Agents filterByUser(Element request) throws PssInternalException
	{
		// The three overloads chain: the request's mandatory login-user-id is turned into a user
		// id, the id into a permissions manager, and each agent's isViewAllowed then checks that
		// manager.
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		return filterByUser(userId);
	}


	public Agents filterByUser(int userId) throws PssInternalException
	{
		UserPermissionsManager user = new UserPermissionsManager(userId);
		return filterByUser(user);
	}


	public Agents filterByUser(UserPermissionsManager user) throws PssInternalException
	{
		Agents agents = new Agents(m_language);

		for (AgentWithStatus agent : m_agents.values())
		{
			if (agent.isViewAllowed(user))
			{
				agents.addAgent(agent);
			}
		}

		return agents;
	}


	@Override
	public String toString()
	{
		// One line per agent follows a header; this text appears in the fine-level log messages of
		// the control methods.
		String result = "agents are:\n";

		for (AgentWithStatus agent : m_agents.values())
		{
			result += agent + "\n";
		}

		return result;
	}


	public void removeAgents(String productCode, String installationCode) throws PssInternalException
	{
		// Matches are collected first and removed afterwards, as in removePerTemplateAgents, so
		// the map is not changed during iteration.
		LinkedList<AgentWithStatus> removeList = new LinkedList<AgentWithStatus>();
		
		for (AgentWithStatus agent : m_agents.values())
		{
			if (agent.getProductCode().equals(productCode) && agent.getInstallationCode().equals(installationCode))
			{
				removeList.add(agent);
			}
		}
		
		for (AgentWithStatus agent : removeList)
		{
			m_agents.remove(agent.getKey(false));
		}
	}


	public Agents filterByEnvironment(DbEnvironment dbEnvironment, DbServers dbServers) throws PssInternalException
	{
		Agents agents = new Agents(m_language);
		// The environment's instances are fetched once; each agent then decides its relation from
		// those instances and the given servers.
		DbInstances instances = dbEnvironment.getInstances(true);
		
		for (AgentWithStatus agent : m_agents.values())
		{
			if (agent.isEnvironmentRelated(instances, dbServers))
			{
				agents.addAgent(agent);
			}
		}
		
		return agents;
	}


	public Agents filterByType(ComponentInstallationType type) throws PssInternalException
	{
		Agents agents = new Agents(m_language);
		
		for (AgentWithStatus agent : m_agents.values())
		{
			// Both the product code and the installation code of the type must equal the agent's
			// for it to match.
			if (type.getProductCode().equals(agent.getProductCode()) && type.getInstallationCode().equals(agent.getInstallationCode()))
			{
				agents.addAgent(agent);
			}
		}
		
		return agents;
	}
}
