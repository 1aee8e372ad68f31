/*
 * Turns one cached process row into a dashboard item and settles its criticality and problem
 * during construction. The constructor parses the ids, classifies the row as instance, application
 * (environment) or technology-wide, and fills names and criticality for that kind. It then runs
 * getProblem, which checks in turn for a stopped PW agent on the proxy, a failed status and a
 * missing load. The missing-load check passes through a chain of exclusions before reporting. The
 * factory filters items with hasPermission and isEnvironmentRelated, and the base class reads the
 * stored results through the load overrides.
 */
package com.sydalia.infra.dashboard.core.processes;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.response.AgentResponseStatus;
import com.sydalia.infra.dashboard.core.DashboardCalculation;
import com.sydalia.infra.dashboard.core.DashboardDetailType;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.infra.dashboard.core.DashboardProblem;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.agents.AgentStatus;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.GuiOnlyPwAdminResource;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.storage.setup.components.RegisteredProductStorage;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

import java.util.HashMap;

public class DashboardItemProcess extends DashboardItemBase
{
	/**
	 * Parameter names used by getParameters. PROCESS_ID_FROM_QUERY and INSTANCE_IN_PROXY are
	 * instead column names read from the row.
	 */
	public static final String PROCESS_ID = "processID";
	public static final String JOB_GROUP_ID = "jobGroupID";
	public static final String INSTANCE_ID = "instanceID";
	public static final String INSTANCE_NAME = "instanceName";
	public static final String TIMESTAMP = "timestamp";
	public static final String PROCESS = "process";
	public static final String TECHNOLOGY = "technology";
	public static final String PRODUCT = "product";
	public static final String SERVER_NAME = "serverName";
	public static final String PROCESS_ID_FROM_QUERY = "PROCESS_ID"; // this is field name taken from SQL query
	/**
	 * Holds the process code "J2EE_LOAD"; isWebIgnore and isOsIgnore compare the row's process
	 * code against it.
	 */
	private static final String STS_LOAD = "J2EE_LOAD";
	private static final String INSTANCE_IN_PROXY = "INSTANCE_ID_PROXY";

	//------------------------------------------------------------------------------------------
	private String m_pwTechnology;
	/**
	 * Starts as the row's TECHNOLOGY column. For instance rows with a known instance, it is
	 * replaced by that instance's technology code. It may be empty, which loadCategory and
	 * hasPermission handle separately.
	 */
	private String m_technology;
	private String m_instanceName;
	private String m_serverName;
	private Criticality m_criticality;
	private String m_processTranslated;
	private ProductCode m_product;
	private int m_jobGroupId;
	private int m_processId;
	/**
	 * Instance id as seen on the proxy. For application rows it is overwritten with the main id,
	 * and getParameters sends it as INSTANCE_ID.
	 */
	private int m_idInProxy;
	/**
	 * Id used to look up the instance in the calculation and to match agents' related instances;
	 * for application rows it is the environment id.
	 */
	private int m_idInMain;
	private String m_timestamp;
	private DashboardProblem m_problem;
	private boolean m_isInstance = false; // true: Instance process, false: Technology process.
	/**
	 * Set only for APPLICATION rows, where the main id names an environment; isEnvironmentRelated
	 * then compares it with the selected environment's id.
	 */
	private boolean m_isEnvironment = false;
	//------------------------------------------------------------------------------------------
	public DashboardItemProcess(DashboardCalculation data, HashMap<String, String> row) throws PssInternalException
	{
		// getKey is static and reads the row directly because it runs inside the super call.
		// PROXY_ID and the ids parsed below must be numeric text, since Integer.valueOf throws
		// NumberFormatException on null or non-numeric input.
		super(data.getLanguage(), row.get("PROXY_ALIAS"), Integer.valueOf(row.get("PROXY_ID")), DashboardDetailType.PROCESS, getKey(row));
		m_processId = Integer.valueOf(row.get(PROCESS_ID_FROM_QUERY));
		m_jobGroupId = Integer.valueOf(row.get("JOB_GROUP_ID"));
		m_technology = row.get("TECHNOLOGY");

		// Handling SMART-LINK technology name here
		handlePwTechnology();

		// handlePwTechnology has already run with m_processId and the row's technology, so
		// m_pwTechnology reflects the row even if the instance branch below replaces m_technology.
		String type = row.get("ROW_TYPE");
		m_idInProxy = Integer.valueOf(row.get(INSTANCE_IN_PROXY));
		m_idInMain = Integer.valueOf(row.get("INSTANCE_ID_MAIN"));
		
		// Row type: instance, application or technology
		if (type.equals("INSTANCE"))
		{
			m_isInstance = true;
			m_instanceName = row.get("INSTANCE_NAME");
			m_serverName = row.get("SERVER_NAME");
			// Only instance rows carry their own criticality; the other two branches default to
			// MEDIUM.
			int iCriticality = Integer.valueOf(row.get("INSTANCE_CRITICALITY"));
			m_criticality = Criticality.produce(iCriticality);
			
			// The instance's technology overrides the row value when the calculation knows the
			// instance; otherwise the row value stays.
			I3Instance instance = data.getInstance(m_idInMain);
			if (instance != null)
			{
				m_technology = instance.getTechnology().getCode();
			}
		}
		else if (type.equals("APPLICATION"))
		{
			// Here: The process is related to an Application from the agent (thought the Instance ID is an Environment id and not Instance, so avoiding its inappropriate use...
			m_isEnvironment = true;
			// The proxy-side id is replaced by the main id, so INSTANCE_ID in the parameters
			// carries the environment id for application rows.
			m_idInProxy = m_idInMain;
			
			// Assuming critical, since the relation from this process to the environment is from the agent itself
			m_criticality = Criticality.MEDIUM;
			m_instanceName = row.get("INSTANCE_NAME");
			m_serverName = new UiMessage(17987, "all servers").getTextSafe(getLanguage()); // Todo: Sort of empty value
		}
		else
		{
			m_criticality = Criticality.MEDIUM;
			m_instanceName = new UiMessage(17988, "all instances").getTextSafe(getLanguage()); // Todo: Sort of empty value
			m_serverName = new UiMessage(17987, "all servers").getTextSafe(getLanguage()); // Todo: Sort of empty value
		}

		String product = row.get("PRODUCT");
		m_product = RegisteredProducts.getInstance().produceProduct(product);
		String processCode = row.get("PROCESS");
		// The resource key is built from "i", the process code and "_PROCESS", passed through
		// EnhancedString.lower.
		m_processTranslated = GuiOnlyPwAdminResource.getInstance().getResource(EnhancedString.lower("i" + processCode + "_PROCESS"));
		// A status of 1 later marks the process as failed. MAX_ROWS feeds the missing-load test,
		// where a value of 0 or less counts as no rows.
		int status = Integer.valueOf(row.get("STATUS"));
		int rows = Integer.valueOf(row.get("MAX_ROWS"));
		m_timestamp = row.get("LAST_RUN");
		String downtime = row.get("DOWNTIME");
		// Any non-empty DOWNTIME value overrides the criticality chosen above, whatever the row
		// type.
		if (!new EnhancedString(downtime).isEmptyOrNull())
			m_criticality = Criticality.DOWNTIME;
		
		// problem
		m_problem = getProblem(data, status, processCode, rows);
	}
	//------------------------------------------------------------------------------------------
	private void handlePwTechnology() throws PssInternalException
	{
		m_pwTechnology = "";
		// Process id 73 and an empty technology both keep the empty text. Otherwise the
		// technology's resource text in the item's language is used.
		if (m_processId == 73) // smartlink process id
			return;
		
		if (m_technology.length() == 0)
			return;
		
		m_pwTechnology = RegisteredProducts.getInstance().produceTechnologyDynamic(m_technology).getResourceText(getLanguage());
	}
	//------------------------------------------------------------------------------------------
	private DashboardProblem getProblem(DashboardCalculation data, int status, String processCode, int rows) throws PssInternalException
	{
		// The checks run in priority order: a stopped PW agent beats a failed status, which beats
		// a missing load. For example, status 1 with the PW agent stopped gives PROCESS_PW_DOWN.
		if (isPwStopped(data))
			return DashboardProblem.PROCESS_PW_DOWN;
		
		if (status == 1)
			return DashboardProblem.PROCESS_FAILED;
		
		if (isReportLoadRequired(data, processCode, rows))
			return DashboardProblem.PROCESS_NO_LOAD;
		
		return DashboardProblem.COMPONENT_OK;
	}
	//------------------------------------------------------------------------------------------
	private static String getKey(HashMap<String, String> row)
	{
		// Process id and proxy-side instance id are joined by "_", e.g. "12_5". The raw column is
		// used, so application rows keep their proxy-side id in the key even though m_idInProxy is
		// overwritten.
		return row.get(PROCESS_ID_FROM_QUERY) + "_" +  row.get(INSTANCE_IN_PROXY); 
	}
	//------------------------------------------------------------------------------------------
	@Override
	public Parameters getParameters(Object configuration) throws PssInternalException
	{
		// Basic parameters
		Parameters parameters = super.getParameters(configuration);

		// Extra parameters
		parameters.setParameter(PROCESS_ID, m_processId);
		parameters.setParameter(INSTANCE_ID, m_idInProxy);
		parameters.setParameter(INSTANCE_NAME, m_instanceName);
		parameters.setParameter(SERVER_NAME, m_serverName);
		parameters.setParameter(PRODUCT, m_product.getResourceText(getLanguage()));
		parameters.setParameter(PROCESS, m_processTranslated);
		parameters.setParameter(JOB_GROUP_ID, m_jobGroupId);
		parameters.setParameter(TIMESTAMP, m_timestamp);
		// TECHNOLOGY carries the translated text from handlePwTechnology, not the raw m_technology
		// code.
		parameters.setParameter(TECHNOLOGY, m_pwTechnology);

		return parameters;
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected String loadCategory() throws PssInternalException
	{
		// Technology
		String technologyName; 
		// An empty technology uses a generic message; otherwise the category reads as the
		// technology name, " - ", and the processes text.
		if (m_technology.length() == 0)
			technologyName = new UiMessage(17980).getText(getLanguage(), false);
		else
		{
			TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnologyDynamic(m_technology);
			technologyName = technologyCode.getResourceText(getLanguage());
		}
		
		// Category
		return technologyName + " - " + new UiMessage(17983, "processes").getText(getLanguage(), false);
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected Criticality loadCriticality() throws PssInternalException
	{
		// Criticality and problem are computed once in the constructor; these overrides only
		// return them.
		return m_criticality;
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected DashboardProblem loadProblem() throws PssInternalException
	{
		return m_problem;
	}
	//------------------------------------------------------------------------------------------
	private boolean isReportLoadRequired(DashboardCalculation data, String processCode, int rows) throws PssInternalException
	{
		// Each test below returns false on its first mismatch. A load gap is therefore reported
		// only when all of these hold: reporting is enabled, the row is an instance row, the
		// process code is a load code, the row count is not positive, the instance is known and
		// monitored, no related agent is stopped, and no storage, web or OS exclusion applies.
		if (!data.getReportNoLoad())
			return false;
		
		// Report load only for instance processes
		if (!m_isInstance)
			return false;

		if (!processCode.equals("LOAD") && !processCode.equals("J2EE_LOAD") && !processCode.equals("SMART_LINK_LOAD"))
			return false;

		// Any positive MAX_ROWS count means rows were loaded, so no gap is reported.
		if (rows > 0)
			return false;
		
		I3Instance instance = data.getInstance(m_idInMain);
		if (instance == null)
			return false;
			
		// Report load only for monitored applications
		if (!instance.isMonitored())
			return false;

		if (isRelatedAgentStopped(data))
			return false;
		
		if (isStorageIgnore())
			return false;
		
		// WEB
		if (isWebIgnore(data, processCode, instance))
			return false;
		
		// OS
		if (isOsIgnore(data, processCode, instance))
			return false;
		
		return true;
	}
	//------------------------------------------------------------------------------------------
	private boolean isWebIgnore(DashboardCalculation data, String processCode, I3Instance instance) throws PssInternalException
	{
		if (!RegisteredProductWeb.TECHNOLOGY_WEB.equals(m_technology))
			return false;

		// For web technology, a J2EE_LOAD process is never reported, nor is any load on a remote
		// thin instance.
		if (processCode.equals(STS_LOAD))
			return true; // Here: STS process. Do not report, load processes only...
		
		// Thin
		if (ThinInstance.isRemote(instance))
			return true; // Thin specific

		// Here: Normal processes of type load 
		String type = instance.getAddtionalParameters(true).getParameterValue("WEB_SERVER_TYPE", true);
		// The WEB_SERVER_TYPE value from the instance's additional parameters decides the last
		// rule: types for which isOnlyStsLoad is true are skipped, and all others are reported.
		WebServerTypeCode webType = WebServerTypeCode.produce(type);
		if (webType.isOnlyStsLoad())
			return true;
		
		return false; // report - anyhow as the last chance to be reported...
	}
	//------------------------------------------------------------------------------------------
	private boolean isOsIgnore(DashboardCalculation data, String processCode, I3Instance instance) throws PssInternalException
	{
		if (!RegisteredProductInsight.TECHNOLOGY_OS.equals(m_technology))
			return false;

		// Both branches keep only J2EE_LOAD. For OS technology, LOAD and SMART_LINK_LOAD are
		// therefore ignored whether or not the instance is remote.
		if (ThinInstance.isRemote(instance))
		{
			if (!processCode.equals(STS_LOAD))
				return true;
			return false;
		}
		
		// Keep STS load processes
		if (processCode.equals(STS_LOAD))
			return false;
		
		return true; // Here: Non thin, non STS load processes
	}
	//------------------------------------------------------------------------------------------
	private boolean isStorageIgnore() throws PssInternalException
	{
		if (!RegisteredProductStorage.TECHNOLOGY_STORAGE.equals(m_technology))
			return false;
		
		// Loads the item's proxy to read its configuration. Storage load gaps are suppressed only
		// on proxies whose configuration reports an Oracle environment.
		DbProxy proxy = new DbProxy(getProxyId(), false);
		if (!new ProxyConfiguration(proxy).isOracleEnvironment())
			return false; // Here: Stop on non oracle proxies

		return true; // Here: Storage on oracle proxy, disable report
	}
	//------------------------------------------------------------------------------------------
	private boolean isPwStopped(DashboardCalculation data) throws PssInternalException
	{
		Agents agents = data.getAgents().filterByProxy(getProxyId());
		agents = agents.filterByProduct(RegisteredProductPw.PRODUCT_CODE);

		// Zero or several PW agents on the proxy count as not stopped; only a single match is
		// examined.
		if (agents.getList().size() != 1)
			return false; // Not found

		AgentWithStatus agentWithStatus = agents.getList().get(0);
		AgentResponseStatus agentResponseStatus = agentWithStatus.getStatus();

		if (agentResponseStatus.getAgentStatus().equals(AgentStatus.STOP))
			return true;

		return false;
	}
	//------------------------------------------------------------------------------------------
	private boolean isRelatedAgentStopped(DashboardCalculation data) throws PssInternalException
	{
		// Loop across agents
		for (AgentWithStatus agent : data.getAgents().getList())
		{
			// Loop across managed instances
			for (Integer instanceId : agent.getRelatedInstancesIds())
				if (m_idInMain == instanceId)
				{
					// Found the instance. Is agent up or down?
					AgentResponseStatus agentResponseStatus = agent.getStatus();
					// Any one stopped agent related to m_idInMain makes the result true; running
					// agents related to the same instance do not override it.
					if (agentResponseStatus.getAgentStatus().equals(AgentStatus.STOP))
						return true;
				}
		}
		
		return false;
	}
	//------------------------------------------------------------------------------------------
	public boolean hasPermission(UserPermissionsManager user) throws PssInternalException
	{
		// Instance rows check view permission on the instance itself through the main id; all
		// other rows check the technology resource.
		if (m_isInstance)
			return user.hasPermission(ResourceTypeInstance.getInstance(), m_idInMain, new Permission[]{UserPermissionsManager.ADMINISTRATE_VIEW});
		
		// technology
		String technology = m_technology;
		// An empty technology, TECHNOLOGY_SMARTLINK, TECHNOLOGY_PEOPLESOFT and
		// RegisteredProductTpm.PRODUCT_CODE fall back to technology "IN"; any other value is
		// checked under its own code.
		if (m_technology.length() == 0)
			technology = "IN";
		else if (RegisteredProductInsight.TECHNOLOGY_SMARTLINK.equals(m_technology))
			technology = "IN"; // Here: Smart- link is not configured the same way on the roles manager, using "all technologies for now" instead
		else if (RegisteredProductInfrastructure.TECHNOLOGY_PEOPLESOFT.equals(m_technology))
			technology = "IN"; // Here: Same for peoplesoft
		else if (RegisteredProductTpm.PRODUCT_CODE.equals(m_technology))
			technology = "IN"; // Here: Same for tpm
		
		return user.hasPermission(ResourceTypeTechnology.getInstance(), technology, new Permission[]{UserPermissionsManager.ADMINISTRATE_VIEW});
	}
	//------------------------------------------------------------------------------------------
	@Override
	public String toString()
	{
		return m_technology + " " + m_serverName + " " + m_instanceName;
	}
	//------------------------------------------------------------------------------------------
	public boolean isEnvironmentRelated(DashboardCalculation data) throws PssInternalException
	{
		if (m_isEnvironment)
		{
			// Expects an environment to be selected, as the factory checks before calling.
			// Environment rows match only when their main id equals that environment's id.
			if (data.getEnvironment().getId() == m_idInMain)
				return true;
			return false;
		}
		
		// Loop across instances
		for (DbInstance dbInstance : data.getApplicationInstances())
			if (m_isInstance)
			{
				// Instance rows match an application instance with the same main id. Technology
				// rows match if any application instance has the same technology code.
				if (dbInstance.getId() == m_idInMain)
					return true;
			}
			else if (dbInstance.getTechnologyCode().equals(m_technology))
				return true;
			
		return false;
	}
	//------------------------------------------------------------------------------------------
	@Override
	protected String getItemDescription() throws PssInternalException
	{
		// Let's show only parameters which are relevant to the user
		UiMessage message = new UiMessage(17997, "item description");
		// Technology-wide rows fill instance and server with the "all instances" and "all servers"
		// texts set in the constructor.
		message.setParameter("instance", m_instanceName);
		message.setParameter("server", m_serverName);
		message.setParameter("product", m_product.getResourceText(getLanguage()));
		message.setParameter("process", m_processTranslated);
		return message.getText(getLanguage(), false);
	}
	//------------------------------------------------------------------------------------------
}
