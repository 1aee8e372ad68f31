/*
 * Gathers the facts of one setup run (component installations, per-server disk-space totals,
 * product messages and changed advanced parameters) through the add methods, then getText turns
 * them into one localized message list. The rendered order is the tier line, the affected
 * environments, one block per server headed by its name (component lines, then copy-files and
 * disk-space lines), the product messages, and last the advanced changes. Component and disk-space
 * lines are first grouped per server in a temporary map so that each server gets a single header.
 * Only what was added before getText is called appears in its output.
 */
package com.sydalia.infra.setup.core.collection;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.dbms.PwDbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiByteSize;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.ui.UiMessages;

import java.util.HashMap;
import java.util.LinkedList;

public class Summary 
{
	private SetupProcess m_process;
	private CollectionEntry m_entry;
	private ComponentsInstallations m_components = new ComponentsInstallations();
	/**
	 * Running byte total per server; repeated addDiskSpace calls for the same server are summed.
	 */
	private HashMap<DbServer, Long> m_diskSpaceBytes = new HashMap<DbServer, Long>();
	private UiMessages m_productMessages = new UiMessages();
	/**
	 * Keyed by the localized display name, so two parameters with the same display name keep only
	 * the later value.
	 */
	private HashMap<String, String> m_advancedChanges = new HashMap<String, String>();
	
	public Summary(SetupProcess process, CollectionEntry entry) 
	{
		m_process = process;
		m_entry = entry;
	}
	
	public void addAdvancedChange(String parameterName) throws PssInternalException
	{
		addAdvancedChange(parameterName, false);
	}
	
	public void addAdvancedChange(String parameterName, boolean force) throws PssInternalException
	{
		// With no explicit value, the value shown is the one held in the entry's defaults for that
		// parameter.
		String value = m_entry.getDefaults().getParameterValue(parameterName);
		addAdvancedChange(parameterName, value, force);
	}
	
	public void addAdvancedChange(String parameterName, String niceValue) throws PssInternalException
	{
		addAdvancedChange(parameterName, niceValue, false);
	}
	
	public void addAdvancedChange(String parameterName, String niceValue, boolean force) throws PssInternalException
	{
		// A change is recorded only when the defaults mark the parameter as changed for the
		// summary, or when force is true.
		if (!m_entry.getDefaults().isChangedForSummary(parameterName) && !force)
		{
			// the UI did not require to change, ignore
			return;
		}
		
		// get the name
		UiLanguage language = new UiLanguage(m_entry.getParameters());
		// The display name is the constant "SETUP_PARAMETER_" plus the raw parameter name,
		// resolved in the entry's language.
		String niceName = new UiMessageConstants(language).getConstant("SETUP_PARAMETER_" + parameterName);
		
		m_advancedChanges.put(niceName, niceValue);
	}
	
	public void addComponents(ComponentsInstallations installations) throws PssInternalException
	{
		m_components.addComponentsInstallations(installations, false);
	}
	
	public void addDiskSpace(DbServer server, long amountBytes) 
	{
		Long current = m_diskSpaceBytes.get(server);
		
		if (current == null)
		{
			current = new Long(0);
		}
		
		// Example: addDiskSpace(s, 100) then addDiskSpace(s, 250) leaves 350 stored for s.
		long newSize = current + amountBytes;
		
		m_diskSpaceBytes.put(server, newSize);
	}
	
	public void addProductMessage(UiMessage message) throws PssInternalException
	{
		m_productMessages.add(message);
	}
	
	public String getText() throws PssInternalException 
	{
		UiMessages messages = new UiMessages();
		
		addTierText(messages);
		addEnvironmentLinksText(messages);
		
		HashMap<DbServer, UiMessages> serversMessages = new HashMap<DbServer, UiMessages>();
		
		// Must run before addDiskSpaceText, which uses the returned servers to decide where a
		// "copy files" line is still needed.
		DbServers serversWithComponents = addComponentsText(serversMessages);
		addDiskSpaceText(serversMessages, serversWithComponents);
		// Server blocks follow the HashMap's iteration order, which is not fixed.
		updateServerSummaryText(messages, serversMessages);	
		
		messages.add(m_productMessages);
		addAdvancedChanges(messages);

		UiLanguage language = new UiLanguage(m_process.getParameters());
		return messages.getText(language, true);
	}
	
	/**
	 * when multiple environemnts are affected, add a line explanning which environments are affected
	 * 
	 * @param messages
	 * @throws PssInternalException
	 */
	private void addEnvironmentLinksText(UiMessages messages) throws PssInternalException
	{
		// Only tier processes in uninstall mode list environments.
		if (!(m_process instanceof SetupProcessTier))
		{
			// not relveant
			return;
		}
		
		SetupProcessTier process = (SetupProcessTier) m_process;
		if (!(process.getMode() instanceof SetupModeUninstall))
		{
			// not relveant
			return;
			
		}
		
		UiMessage message = new UiMessage(17724,"the following environments are affected");
		
		LinkedList<String> links = new LinkedList<String>();
		
		for (DbAppTier appTier : process.getDbInstance().getAppTiers().getApptiers())
		{
			// Each entry reads environment(apptier), e.g. an app tier T1 in environment E1 gives
			// "E1(T1)".
			links.add(appTier.getEnvironment().getName() + "(" + appTier.getName() + ")");
		}
		
		// Entries are joined with ",<BR>" so each environment appears on its own line.
		message.setParameter("environment-links", new EnhancedList(links).toNiceString(",<BR>"));
		
		// only add when more than 1, otherwise we add redundant information
		if (links.size() > 1)
		{
			messages.add(message);
		}
	}
	
	/**
	 * summarize all the advanced changes
	 * @param messages
	 * @throws PssInternalException
	 */
	private void addAdvancedChanges(UiMessages messages) throws PssInternalException 
	{
		if (m_advancedChanges.size() == 0)
		{
			return;
		}
		
		// A header line comes first, then one name/value line per recorded change, in HashMap key
		// order.
		messages.add(new UiMessage(17642));
		
		for (String name : m_advancedChanges.keySet())
		{
			String value = m_advancedChanges.get(name);
			
			UiMessage message = new UiMessage(17643);
			message.setParameter("name", name);
			message.setParameter("value", value);
			
			messages.add(message);
		}
	}

	private void updateServerSummaryText( 
			UiMessages messages,
			HashMap<DbServer, UiMessages> serverMessages) throws PssInternalException 
	{
		for (DbServer server : serverMessages.keySet())
		{
			// Each server gets a header line naming it, followed by all messages gathered for it.
			UiMessage message = new UiMessage(17635);
			message.setParameter("server-name", server.getName());
			
			messages.add(message);
			
			UiMessages currentMessages = serverMessages.get(server);
			
			messages.add(currentMessages);
		}
	}

	private void addDiskSpaceText(HashMap<DbServer, UiMessages> serversMessages,
			DbServers serversWithComponents) throws PssInternalException
	{
		for (DbServer dbServer : m_diskSpaceBytes.keySet())
		{
			// A server with disk space but no component lines gets a "copy files" line so its
			// block still says what is done there.
			if (!serversWithComponents.contains(dbServer))
			{
				UiMessage message = new UiMessage(11300, "copy files");
				addServerMessage(serversMessages, dbServer, message);
			}
			
			long size = m_diskSpaceBytes.get(dbServer);
			// Free space is looked up once per server with a disk-space entry.
			long free = getFreeSpace(dbServer);
			
			UiMessage message = new UiMessage(17639);
			message.setParameter("required-disk-space", UiByteSize.getText(size));
			message.setParameter("available-disk-space", UiByteSize.getText(free));
			
			addServerMessage(serversMessages, dbServer, message);
		}
	}

	private long getFreeSpace(DbServer dbServer) throws PssInternalException 
	{
		
		// The main infrastructure's own server, and any server the setup process has no Server
		// object for, fall through to the FilesHandler query below.
		if (!RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer().equals(dbServer))
		{
			// check if the product was installed on that host
			Server server = m_entry.getSetupProcess().getServers().getServerByName(dbServer.getName(), false);
			if (server != null)
			{
				// ask the server itself for its free space
				GuiApi guiApi = m_entry.getSetupProcess().getGuiApi();
				return server.getFreeSpaceBytes(guiApi);
			}
		}
		
		FilesHandler handler = new FilesHandler(dbServer);
		// Measures free space of the current directory on that server.
		return handler.freeSpaceBytes(".");
	}

	private void addTierText(UiMessages messages) throws PssInternalException 
	{
		if (!(m_process instanceof SetupProcessTier))
		{
			// not relveant
			return;
		}
		
		SetupProcessTier process = (SetupProcessTier) m_process;
		
		UiMessage message;
		
		if (process.getMode() instanceof SetupModeUninstall)
		{
			// Uninstall shows the historical-data or purge line; every other mode shows the
			// monitored instance or cluster line.
			message = getUninstallMessage(process);
		}
		else
		{
			message = getInstallMessage();
		}
		
		messages.add(message);
		
		message.setParameter("instance-name", process.getInstanceName());
		message.setParameter("instance-server", process.getInstanceServerName());
		message.setParameter("technology-code", process.getInstanceTechnology());
		
		// Tested on the base process mode, so edit mode gets neither the uninstall line nor the
		// environment/tier line.
		if (m_process.getMode() instanceof SetupModeInstall)
		{
			// add part of environemnt/tier message, only on install
			messages.add(getPartOfTierMessage());
		}
	}

	private UiMessage getInstallMessage() throws PssInternalException 
	{
		UiMessage message;
		
		if (isCluster())
		{
			 // A cluster uses its own resource and adds the cluster name; a single instance uses
			 // 17633 without it.
			 message = new UiMessage(17722,"following cluster is monitored");
			 
			 message.setParameter("cluster-name", m_process.getParameters().getParameterValue("cluster-name", true));
		}
		else
		{
			 message = new UiMessage(17633,"following instance is monitored");
		}
		
		return message;
	}

	private boolean isCluster() throws PssInternalException 
	{
		// A missing is-cluster parameter counts as false.
		if (m_process.getParameters().getParameterValueAsBooleanWithDefault("is-cluster", false))
		{
			return true;
		}
		
		return false;
	}

	private UiMessage getPartOfTierMessage() throws PssInternalException 
	{
		int resourceId;
		
		// Same cluster/instance split as getInstallMessage: 17723 for a cluster, 17634 for an
		// instance.
		if (isCluster())
		{
			resourceId = 17723;
		}
		else
		{
			resourceId = 17634;
		}
		
		UiMessage message = new UiMessage(resourceId,"part of environment and tier");
		
		// App tier and environment names are taken from the entry's defaults or parameters.
		message.setParameter("apptier-name", m_entry.getFromDefaultsOrParameters("apptier-name", true));
		message.setParameter("environment-name", m_entry.getFromDefaultsOrParameters("environment-name", true));
		
		return message;
	}
	
	private boolean isShowHistoricalData() throws PssInternalException
	{
		boolean show = m_process.getParameters().getParameterValueAsBooleanWithDefault("show-historical-data", false);
		
		return show; 
	}

	private UiMessage getUninstallMessage(SetupProcessTier process) throws PssInternalException 
	{
		// When historical data is kept, the purge state is not looked up at all.
		if (isShowHistoricalData())
		{
			return new UiMessage(17640,"historical data is available");
		}
		
		UiMessage message = new UiMessage(17641,"instance data purge enabled");
		
		UiLanguage language = new UiLanguage(m_entry.getParameters());
		
		DbProxy dbProxy = process.getProxy();
		
		message.setParameter("enabled", getPurgeEnabledString(language, dbProxy));
		
		return message;
	}
	
	
	/**
	 * Returns one of three localized constants: not relevant when the focal PW product is not
	 * installed on the proxy or a query error is ignored by the general-ignore setting, disabled
	 * when IS_REMOVING is "F", and enabled otherwise.
	 */
	public static String getPurgeEnabledString(UiLanguage language, DbProxy dbProxy) throws PssInternalException 
	{
		UiMessageConstants constants = new UiMessageConstants(language);
		
		if (!RegisteredProductPw.TYPE_FOCAL.isInstalled(dbProxy))
		{
			// pw not installed
			return constants.getConstant("IN_PURGE_NOT_RELEVANT");
		}
		
		boolean enabled = true;
		
		PwDbResultSetQuery query = new PwDbResultSetQuery("GetPwClearData", "in_setup.xml");
		try
		{
			// Only the first row of the query result is read.
			HashMap<String, String> values = query.getNext();
			String clear = values.get("IS_REMOVING");
			// Any IS_REMOVING value other than "F" leaves purge enabled.
			if (clear.equals("F"))
			{
				enabled = false;
			}
		}
		catch(Exception e)
		{
			// When the general-ignore setting is off, the exception is not rethrown and enabled
			// keeps its value.
			if (SetupRegistrySettings.getInstance().getSettingGeneralIgnore())
			{
				SetupLogger.trace(e, "ignoring PW error");
				return constants.getConstant("IN_PURGE_NOT_RELEVANT");
			}
		}
		finally
		{
			// Runs on every path, including the early return from the catch block.
			query.free();
		}
		
		String result;
		
		if (enabled)
		{
			result = constants.getConstant("IN_PURGE_ENABLED");
		}
		else
		{
			result = constants.getConstant("IN_PURGE_DISABLED");
		}
		
		return result;
	}
	
	private void addServerMessage(HashMap<DbServer, UiMessages> serversMessages, DbServer server, UiMessage message) throws PssInternalException 
	{
		UiMessages messages = serversMessages.get(server);
		if (messages == null)
		{
			messages = new UiMessages();
			
			serversMessages.put(server, messages);
		}
		
		// A message already held for that server is not added again.
		messages.addIfNotExist(message);
	}

	private DbServers addComponentsText( HashMap<DbServer, UiMessages> serversMessages) throws PssInternalException 
	{
		// Installations are first grouped by server so that each server's lines are emitted
		// together.
		HashMap<DbServer, LinkedList<ComponentInstallation>> servers = new HashMap<DbServer, LinkedList<ComponentInstallation>>();
		
		for (ComponentInstallation installation : m_components.getList())
		{
			LinkedList<ComponentInstallation> installations = servers.get(installation.getServer());
			if (installations == null)
			{
				installations = new LinkedList<ComponentInstallation>();
				
				servers.put(installation.getServer(), installations);
			}
			
			installations.add(installation);
		}
		
		DbServers serversWithComponents = new DbServers();
		for (DbServer server : servers.keySet())
		{
			for (ComponentInstallation installation : servers.get(server))
			{
				UiMessage message =  new UiMessage(getComponentResource(installation));
				
				message.setParameter("product-code", installation.getComponentInstallationType().getProductCode());
				message.setParameter("installation-code", installation.getComponentInstallationType().getInstallationCode());
				
				addServerMessage(serversMessages, server, message);
				
				// Records each server that got at least one component line; duplicates are
				// skipped.
				serversWithComponents.addIfNotExists(server);
			}
		}
		
		return serversWithComponents;
	}

	private int getComponentResource(ComponentInstallation installation) throws PssInternalException 
	{
		// Edit gives 17637, uninstall gives 17638 with historical data or 11308 without, and any
		// other mode gives 17636.
		if (installation.getMode() instanceof SetupModeEdit)
		{
			return 17637;
		}
		
		if (installation.getMode() instanceof SetupModeUninstall)
		{
			if (isShowHistoricalData())
			{
				return 17638;
			}
			
			return 11308;
		}
		
		return 17636;
	}
}
