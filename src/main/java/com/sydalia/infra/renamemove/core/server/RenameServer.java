/*
 * Renames a server across the setup database, the registry and the focal-point (i3fp) files.
 * invoke first captures the old server's registry settings and renames its database row. It then
 * renames the OS, storage-mapping, VC, SQL and Sybase instances that carry the old name and fixes
 * the proxy alias, full name and URL. When the focal component is installed, it pushes the i3fp
 * file to each non-relay server, runs the inherited operation and writes the registry settings
 * back under the renamed server. Loading process parameters briefly puts the old name back so
 * stored parameters tied to it can be read, and updating them rewrites values and per-server keys
 * from the old name to the new one. All steps share the proxy that getProxy resolves once and
 * caches.
 */
package com.sydalia.infra.renamemove.core.server;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.renamemove.DriverRenameServer;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.renamemove.RenameMoveLogger;
import com.sydalia.infra.renamemove.core.focal.MoveFocalI3fp;
import com.sydalia.infra.renamemove.core.registry.RegistrySettings;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.SetupFileI3fp;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.dormant.DormantActionItem;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.server.I3FocalPointFile;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerVerifyInstance;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;
import com.sydalia.storage.setup.components.RegisteredProductStorage;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.sybase.setup.components.processes.SetupProcessTierSybase;

public class RenameServer extends ServerOperation
{
	/**
	 * Resource id of the action item raised when a server's i3fp file cannot be pushed;
	 * removeActionItem filters on the same id to clear that item after a later push succeeds.
	 */
	private static final int	UPDATE_SERVER_RESOURCE	= 17947;

	private String				m_oldName;
	private String				m_newName;
	private boolean				m_keepOldFullName;
	/**
	 * Also used to produce the edit processes for SQL and Sybase instances.
	 */
	private int					m_userId;
	/**
	 * Null until getProxy first resolves it; reused afterwards.
	 */
	private DbProxy				m_proxy;
	/**
	 * Optional; written to installation-cd-path only when not null.
	 */
	private String				m_cdPath;

	public RenameServer(String proxyAlias, String oldName, String newName, int userId, boolean keepOldFullName, String cdPath)
	{
		// The base operation is built for the new name because the database row is renamed before
		// super.invoke runs.
		super(proxyAlias, newName, userId);

		m_oldName = oldName;
		m_newName = newName;
		m_userId = userId;
		m_keepOldFullName = keepOldFullName;
		m_cdPath = cdPath;
	}

	@Override
	protected DbProxy getProxy() throws PssInternalException
	{
		if (m_proxy == null)
		{
			m_proxy = getProxy(getProxyAlias(), m_oldName, m_newName);
		}
		return m_proxy;
	}

	/**
	 * Looks up the proxy by alias without the strict flag. If that finds nothing and the alias
	 * equals the old server name, the alias may already have been switched by updateProxyEntry, so
	 * the new name is tried. Only then is the alias loaded again with the second argument true.
	 * Example: alias "srv1", old "srv1", new "srv2", proxy already renamed: the first lookup is
	 * null, the second finds "srv2".
	 */
	public static DbProxy getProxy(String alias, String oldName, String newName) throws PssInternalException
	{
		DbProxy proxy = DbProxy.loadByAlias(alias, false);

		if (proxy == null)
		{
			if (alias.equals(oldName))
			{
				proxy = DbProxy.loadByAlias(newName, false);
			}
			if (proxy == null)
			{
				proxy = DbProxy.loadByAlias(alias, true);
			}
		}
		return proxy;
	}

	@Override
	protected String getInformerEvent()
	{
		return "RENAME-SERVER";
	}

	@Override
	protected void updateInformerParameters(InformerParameters parameters) throws PssInternalException
	{
		parameters.addFreeParameter("old-server", m_oldName);
	}

	@Override
	protected void loadProcessParameters(SetupProcess process) throws PssInternalException
	{
		// These lookups use the new name; within invoke and the instance updates they run after
		// updateInfraDbServer and updateInstances have renamed the row and instances.
		DbServer dbServer = DbServer.loadByProxyAndName(getProxy(), m_newName, false, true);
		boolean isMain = RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(dbServer, false);
		DbInstance os = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductInsight.TECHNOLOGY_OS, m_newName, true, false);
		DbInstance vc = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductInsight.TECHNOLOGY_VC, m_newName, true, false);
		DbInstance sm = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING, m_newName, true, false);
		// Snapshot taken before any loading, so a failed old-name attempt can be undone
		// completely.
		Parameters originalParameters = process.getParameters().deepClone();
		try
		{
			try
			{
				temporaryModifyServerToOldName(dbServer, isMain, os, vc, sm);
				RenameMoveLogger.getLogger().fine("trying to load parameters using old name for " + process.getParameters());
				super.loadProcessParameters(process);
			}
			finally
			{
				// Runs in finally so the database and i3fp file always return to the new name,
				// even when switching to or loading under the old name throws.
				modifyServerToBackNewName(dbServer, isMain, os, vc, sm);
			}
		}
		catch (Exception e)
		{
			// Fallback: the parameters are reset to the snapshot and loaded a second time under
			// the new name; an exception from this second load propagates to the caller.
			RenameMoveLogger.getLogger().config("1002042", e);
			process.getParameters().removeAll();
			process.getParameters().setParameters(originalParameters);
			super.loadProcessParameters(process);
		}
	}

	/**
	 * Mirrors modifyServerToBackNewName: the row, the i3fp XML on the main server and each
	 * instance found are switched to the old name.
	 */
	private void temporaryModifyServerToOldName(DbServer dbServer, boolean isMain, DbInstance os, DbInstance vc, DbInstance sm) throws PssInternalException
	{
		dbServer.setName(m_oldName);
		dbServer.update();
		if (isMain)
		{
			// Arguments run from the current name to the target name, here new to old.
			DriverRenameServer.updateI3fpXml(m_newName, m_oldName, true);
		}
		renameInstance(os, m_oldName);
		renameInstance(vc, m_oldName);
		renameInstance(sm, m_oldName);
	}

	/**
	 * Instances absent on this server are looked up as null and skipped here.
	 */
	private void renameInstance(DbInstance instance, String name) throws PssInternalException
	{
		if (instance == null)
		{
			return;
		}
		instance.setName(name);
		instance.update();
	}

	private void modifyServerToBackNewName(DbServer dbServer, boolean isMain, DbInstance os, DbInstance vc, DbInstance sm) throws PssInternalException
	{
		if (os != null)
		{
			os.setName(m_newName);
			os.update();
		}

		if (isMain)
		{
			DriverRenameServer.updateI3fpXml(m_oldName, m_newName, true);
		}

		renameInstance(os, m_newName);
		renameInstance(vc, m_newName);
		renameInstance(sm, m_newName);

		// The server row is switched back last, after the i3fp file and the instances.
		dbServer.setName(m_newName);
		dbServer.update();
	}

	@Override
	protected void updateProcessParameters(SetupProcess process) throws PssInternalException
	{
		Parameters parameters;

		parameters = process.getParameters();
		// Values are rewritten first, then per-server keys are copied, then instance-name is
		// handled on its own, because updateServerParameters only touches parameters whose names
		// contain "server".
		updateServerParameters(parameters, m_oldName, m_newName);
		handleServerIndications(parameters);
		updateInstanceName(parameters);
		parameters.setParameter("component-still-active", true);
		parameters.setParameter("server-operation", ServerOperationMode.RENAME);
		// Both machine names are passed along so later steps can tell which name was replaced.
		parameters.setParameter("move-rename-old-server-machine-name", m_oldName);
		parameters.setParameter("move-rename-new-server-machine-name", m_newName);
		if (m_cdPath != null)
		{
			parameters.setParameter("installation-cd-path", m_cdPath);
		}
	}

	/**
	 * Only an exact, case-sensitive match changes: "srv1" with old name "srv1" becomes "srv2",
	 * while "SRV1" or "srv1\INST" stays unchanged.
	 */
	private void updateInstanceName(Parameters parameters) throws PssInternalException
	{
		String instance;

		instance = parameters.getParameterValue("instance-name", false);
		if (instance == null)
		{
			return;
		}
		if (!instance.equals(m_oldName))
		{
			return;
		}
		parameters.setParameter("instance-name", m_newName);
	}

	private void handleServerIndications(Parameters parameters) throws PssInternalException
	{
		/*
		 * copy the per-server indications kept under the old server name to the new server name.
		 */
		handleServerIndication(parameters, "server-machine-ssl-");
		handleServerIndication(parameters, "server-machine-ssl-port-");
		handleServerIndication(parameters, "server-machine-consumer-mode-");
		handleServerIndication(parameters, "server-machine-consume-target-");
		handleServerIndication(parameters, "server-machine-bind-listener-address-");
	}

	/**
	 * Example: prefix "server-machine-ssl-port-", old "srv1", new "srv2" reads
	 * "server-machine-ssl-port-srv1" and writes its value under "server-machine-ssl-port-srv2".
	 * The old key is left in place, and a missing value copies nothing.
	 */
	private void handleServerIndication(Parameters parameters, String parameterPrefix) throws PssInternalException
	{
		String value;

		value = parameters.getParameterValue(parameterPrefix + m_oldName, false);
		if (value == null)
		{
			return;
		}
		parameters.setParameter(parameterPrefix + m_newName, value);
	}

	@Override
	protected SetupMode getSetupMode() throws PssInternalException
	{
		return FactorySetupMode.INSTALL;
	}

	/**
	 * Considers only parameters whose name contains "server", and replaces the whole value only on
	 * an exact match. Example: server-machine "srv1" becomes "srv2", but "srv1.domain" is kept.
	 * The complex other-remote-servers parameter is also searched entry by entry.
	 */
	public static void updateServerParameters(Parameters parameters, String fromServer, String toServer) throws PssInternalException
	{
		for (Parameter parameter : parameters.getParameters().values())
		{
			if (!parameter.getName().contains("server"))
			{
				continue;
			}

			if (parameter.getValue().equals(fromServer))
			{
				parameter.setValue(toServer);
			}
			handleOtherParameter(parameter, fromServer, toServer);
		}
	}

	private static void handleOtherParameter(Parameter parameter, String fromServer, String toServer) throws PssInternalException
	{
		ComplexParameter complex;

		if (!parameter.getName().equals("other-remote-servers"))
		{
			return;
		}
		if (!(parameter instanceof ComplexParameter))
		{
			return;
		}
		complex = (ComplexParameter) parameter;
		for (ComplexSubParameter sub : complex.getSubParameters())
		{
			// Each remote-server attribute equal to the old name is switched; other entries keep
			// their value.
			if (sub.getAttributeValue("remote-server", true).equals(fromServer))
			{
				sub.setAttribute("remote-server", toServer);
			}
		}
	}

	@Override
	public void invoke() throws PssInternalException
	{
		SetupLogger.trace("rename server from " + m_oldName + " to " + m_newName);
		RegistrySettings registry;

		// Runs first because loadRegistry looks up the row by its old name, which
		// updateInfraDbServer renames right after.
		registry = loadRegistyAndUpdateDb(getProxy(), m_oldName, m_newName, m_keepOldFullName);
		updateInstances();
		updateProxyEntry(m_oldName, m_newName, getProxy());
		new CacheUpdate().updateLocalOnly();
		updateServers(m_newName, getProxy());
		updatePw();
		new RegistrySync().sync();
		new CacheUpdate().updateStandard();
		CacheUpdate.updateMainStandard();
		syncAndinform("RENAME-SERVER-START");
		// Reloaded under the new name so the focal update, the registry save and the dormant item
		// all use the renamed row.
		DbServer newServer = DbServer.loadByProxyAndName(getProxy(), m_newName, false, true);
		MoveFocalI3fp.updateProxiesMain(newServer);
		RenameMoveLogger.getLogger().fine("running base");
		super.invoke();
		RenameMoveLogger.getLogger().fine("saving registry");
		// Settings captured before the rename are written back under the renamed server only after
		// the base operation has finished.
		registry.saveToRegistry(newServer);
		DormantActionItem.createActionItem(newServer);
		CacheUpdate.updateMain(true, false, false, false);
		RenameMoveLogger.getLogger().fine("done");
	}

	private void updateInstances() throws PssInternalException
	{
		updateInfraDbInstanceByServer(RegisteredProductInsight.TECHNOLOGY_OS, RegisteredProductInsight.TYPE_OS);
		updateInfraDbInstanceByServer(RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING, RegisteredProductStorage.TYPE_MAPPING);
		updateInfraDbInstanceByServer(RegisteredProductInsight.TECHNOLOGY_VC, RegisteredProductInsight.TYPE_VMWARE);
		updateInfraDbSqlInstances();
		updateInfraDbSybaseInstances();
	}

	/**
	 * The order is required: the registry must be read while the old row still exists, before it
	 * is renamed.
	 */
	public static RegistrySettings loadRegistyAndUpdateDb(DbProxy proxy, String oldName, String newName, boolean keepOldFullName) throws PssInternalException
	{
		RegistrySettings settings;

		settings = loadRegistry(proxy, oldName);
		updateInfraDbServer(proxy, oldName, newName, keepOldFullName);
		return settings;
	}

	public static void updateProxyEntry(String oldName, String newName, DbProxy dbProxy) throws PssInternalException
	{
		String url;
		String defaultUrl;
		UiMessage message;

		RenameMoveLogger.getLogger().fine("update proxy");
		if (dbProxy.getAlias().equals(oldName))
		{
			dbProxy.setAlias(newName);
		}
		if (dbProxy.getFullName().equals(oldName))
		{
			dbProxy.setFullName(newName);
		}
		url = dbProxy.getUrl();
		// The GUI port is read from the i3fp setup file addressed with the new name and the
		// proxy's port.
		defaultUrl = "http://" + oldName + ":" + getGuiPort(newName, dbProxy.getPort());
		if (url.equals(defaultUrl))
		{
			url = new EnhancedString(url).replaceAll(oldName, newName);
			dbProxy.setUrl(url);
		}
		else
		{
			ActionItem item;
			DbInstallation infra;

			message = new UiMessage(17948, "you might need to update URL");
			message.setParameter("old-name", oldName);
			message.setParameter("new-name", newName);
			infra = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallation(dbProxy);
			item = new ActionItem(infra, null, ActionItemOrigin.INSTALL, null, message, null);
			item.add();
		}
		dbProxy.update();
	}

	private static int getGuiPort(String address, int port) throws PssInternalException
	{
		return new SetupFileI3fp(address, port).getGuiPort();
	}

	private static RegistrySettings loadRegistry(DbProxy dbProxy, String oldName) throws PssInternalException
	{
		DbServer oldServer;
		RegistrySettings registry;

		/*
		 * while the old server is still known, its registry settings are saved to a file; otherwise
		 * they are read back from that file.
		 */
		oldServer = DbServer.loadByProxyAndName(dbProxy, oldName, false, false);
		if (oldServer != null)
		{
			registry = new RegistrySettings(oldServer);
			new XmlPrinter(registry.toXml()).print(getFileNameRegistry(oldName));
		}
		else
		{
			registry = new RegistrySettings(new XmlBuilder(getFileNameRegistry(oldName)).getRoot());
		}

		return registry;
	}

	/**
	 * Relative to the working directory; for "srv1" this gives
	 * ./infra/rename_move/server_rename_srv1.xml.
	 */
	private static String getFileNameRegistry(String serverName) throws PssInternalException
	{
		return "./infra/rename_move/server_rename_" + serverName + ".xml";
	}

	private void updatePw() throws PssInternalException
	{
		RenameMoveLogger.getLogger().fine("update PW");
		// DBMS parameters are renamed only when the PW focal component is installed on the proxy.
		if (!RegisteredProductPw.TYPE_FOCAL.isInstalled(getProxy()))
		{
			return;
		}
		DbmsParameters.rename(getProxy(), m_oldName, m_newName, false);
	}

	/**
	 * Does nothing unless the renamed server hosts the infrastructure focal component; otherwise
	 * all action items are loaded once and shared by each server's update.
	 */
	public static void updateServers(String serverAlias, DbProxy dbProxy) throws PssInternalException
	{
		DbServer server;
		ActionItems items;

		RenameMoveLogger.getLogger().fine("update servers");

		server = DbServer.loadByProxyAndName(dbProxy, serverAlias, false, true);
		if (!RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(server, false))
		{
			return;
		}
		items = ActionItems.getAllItems();
		for (DbServer dbServer : DbServers.loadByProxy(dbProxy, true, false))
		{
			updateServer(items, dbServer);
		}
	}

	/**
	 * Relay servers are skipped. A successful push clears any earlier update-failure item for the
	 * server. A failure is not rethrown: it creates an action item and warns on screen with the
	 * generated file content, so the remaining servers are still processed.
	 */
	private static void updateServer(ActionItems items, DbServer dbServer) throws PssInternalException
	{
		I3FocalPointFile i3fpFile;

		if (dbServer.getRelay())
		{
			return;
		}

		i3fpFile = new I3FocalPointFile(dbServer);
		try
		{
			i3fpFile.updateFileOnServer();
			removeActionItem(items, dbServer);
		}
		catch (Exception e)
		{
			createActionItem(dbServer, i3fpFile);

			UiMessage message = new UiMessage(17929);
			message.setParameter("server", dbServer.getName());
			message.setParameter("data", i3fpFile.generateI3fpFile(false));
			CliLogger.warnToScreenAndContiue(message.getText());
			CliLogger.getLogger().warning("1002022", "server update failed", new Object[] { dbServer.getName() }, e);
		}
	}

	private static void removeActionItem(ActionItems items, DbServer dbServer) throws PssInternalException
	{
		ActionItems toRemove;

		// Narrows the items to this server's installation and to the update-server resource before
		// deleting them from both the list and the store.
		toRemove = items.filterByInstallationServer(dbServer);
		toRemove = toRemove.filterByResourceId(UPDATE_SERVER_RESOURCE);
		items.remove(toRemove);
		toRemove.invokeDelete();
	}

	private static void createActionItem(DbServer dbServer, I3FocalPointFile i3fpFile)
			throws PssInternalException
	{
		UiMessage message;

		message = new UiMessage(UPDATE_SERVER_RESOURCE);
		message.setParameter("server", dbServer.getName());
		String data = i3fpFile.generateI3fpFile(false);
		// Control characters in the generated file text are replaced before the text is stored in
		// the message.
		data = XmlUtility.replaceControlWithString(data, 1);
		message.setParameter("data", data);

		DbInstallation dbInstallation = RegisteredProductInfrastructure.getInfraInstallation(dbServer, false, true);
		ActionItem item = new ActionItem(dbInstallation, null, ActionItemOrigin.INSTALL, null, message, null);
		item.add();
	}

	/**
	 * Handles four cases. If neither row exists, the old name is looked up again with the last
	 * argument true. If both exist, error 17928 is thrown. If only the new row exists, the rename
	 * is already done and nothing changes, which lets a rerun pass. If only the old row exists, it
	 * is renamed, and its full name follows unless keepOldFullName is set.
	 */
	private static void updateInfraDbServer(DbProxy dbProxy, String oldName, String newName, boolean keepOldFullName) throws PssInternalException
	{
		DbServer dbServerOld;
		DbServer dbServerNew;

		RenameMoveLogger.getLogger().fine("update DB");

		dbServerOld = DbServer.loadByProxyAndName(dbProxy, oldName, false, false);
		dbServerNew = DbServer.loadByProxyAndName(dbProxy, newName, false, false);
		if ((dbServerOld == null) && (dbServerNew == null))
		{
			DbServer.loadByProxyAndName(dbProxy, oldName, false, true);
		}
		if ((dbServerOld != null) && (dbServerNew != null))
		{
			InfraException e = new InfraException(null, "cannot rename");
			e.setErrorNumber(17928);
			e.setParameter("old-server", oldName);
			e.setParameter("new-server", newName);
			throw e;
		}
		if (dbServerNew != null)
		{
			return;
		}
		dbServerOld.setName(newName);
		if (!keepOldFullName)
		{
			dbServerOld.setFullName(newName);
		}
		dbServerOld.update();
	}

	/**
	 * Finds the instance of the given technology still named after the old server on the renamed
	 * server, renames it and registers the component type in the registry again; a missing
	 * instance is skipped.
	 */
	private void updateInfraDbInstanceByServer(TechnologyCode technologyCode, ComponentInstallationTypeCollector type) throws PssInternalException
	{
		DbServer server;
		DbInstance instance;

		RenameMoveLogger.getLogger().fine("update of instance " + technologyCode);

		server = DbServer.loadByProxyAndName(getProxy(), m_newName, false, true);
		instance = DbInstance.loadByServerTechnologyAndName(server, technologyCode, m_oldName, true, false);
		if (instance == null)
		{
			return;
		}
		instance.setName(m_newName);
		instance.update();
		type.registryAdd(null, server);
	}

	private void updateInfraDbSqlInstances() throws PssInternalException
	{
		DbServer dbServer;

		RenameMoveLogger.getLogger().fine("update Sql");
		dbServer = DbServer.loadByProxyAndName(getProxy(), m_newName, false, true);
		for (DbInstance dbInstance : dbServer.getInstances(true).filterByTechnology(RegisteredProductSqlServer.TECHNOLOGY_SQL))
		{
			updateInfraDbSqlInstance(dbInstance);
		}
	}

	private void updateInfraDbSybaseInstances() throws PssInternalException
	{
		DbServer dbServer;

		RenameMoveLogger.getLogger().fine("update Sybase");
		dbServer = DbServer.loadByProxyAndName(getProxy(), m_newName, false, true);
		for (DbInstance dbInstance : dbServer.getInstances(true).filterByTechnology(RegisteredProductSybase.TECHNOLOGY_SYBASE))
		{
			updateInfraDbSybaseInstance(dbInstance);
		}
	}

	/**
	 * Sybase instance names have the form PREFIX\SUFFIX, and the prefix is compared to the old
	 * name ignoring case. Example: "srv1\SYB1" with old "SRV1" and new "srv2" becomes "SRV2\SYB1".
	 * A name with no backslash makes indexOf return -1, and substring then throws.
	 */
	private void updateInfraDbSybaseInstance(DbInstance dbInstance) throws PssInternalException
	{
		String name;
		String prefix;
		String suffix;
		DbInstallation collector;
		SetupProcessTierSybase process;

		name = dbInstance.getName();
		prefix = name.substring(0, name.indexOf("\\"));
		suffix = name.substring(name.indexOf("\\") + 1);
		if (!prefix.equalsIgnoreCase(m_oldName))
		{
			return;
		}

		name = EnhancedString.upper(m_newName) + "\\" + suffix;
		collector = dbInstance.getInstanceInstallations(true).getInstallations().filterByInstallationType(RegisteredProductSybase.INSTALLATION_COLLECTOR).getFirst();

		// An edit process is loaded through the old-name swap and updated; instance-name is then
		// overridden so the registry entries are written for the new name before the row itself is
		// renamed.
		process = (SetupProcessTierSybase) SetupProcessTier.produce(dbInstance, m_userId, FactorySetupMode.EDIT);
		loadProcessParameters(process);
		updateProcessParameters(process);
		process.getParameters().setParameter("instance-name", name);

		RegisteredProductSybase.TYPE_COLLECTOR.registryAdd(process, collector.getServer());
		RegisteredProductSybase.TYPE_COLLECTOR.registryAddPerInstance(process, collector.getServer(), dbInstance);

		dbInstance.setName(name);
		dbInstance.update();
	}

	/**
	 * The new name comes from DbmsParameters; an unchanged name needs no work. The new name is
	 * checked first. If it is not reachable, the old name must be reachable or error 17941 is
	 * thrown, and in either case the instance keeps its old name.
	 */
	private void updateInfraDbSqlInstance(DbInstance dbInstance) throws PssInternalException
	{
		String newInstanceName;
		DbInstallation collector;
		SetupProcessTierSqlServer process;

		CliLogger.getLogger().fine("handling SQL instance " + dbInstance.getNiceDescription());
		collector = dbInstance.getInstanceInstallations(true).getInstallations().filterByInstallationType(RegisteredProductSqlServer.INSTALLATION_COLLECTOR).getFirst();
		newInstanceName = DbmsParameters.getUpdateSqlInstanceName(dbInstance.getName(), m_oldName, m_newName);
		if (newInstanceName.equals(dbInstance.getName()))
		{
			CliLogger.getLogger().fine("handling not required");
			return;
		}

		process = (SetupProcessTierSqlServer) SetupProcessTier.produce(dbInstance, m_userId, FactorySetupMode.EDIT);
		loadProcessParameters(process);
		updateProcessParameters(process);
		if (!isSqlInstanceOk(process, newInstanceName, false))
		{
			isSqlInstanceOk(process, dbInstance.getName(), true);
			return;
		}

		CliLogger.getLogger().fine("renaming instance to " + newInstanceName);
		process.getParameters().setParameter("instance-name", newInstanceName);
		RegisteredProductSqlServer.TYPE_COLLECTOR.registryAdd(process, collector.getServer());
		RegisteredProductSqlServer.TYPE_COLLECTOR.registryAddPerInstance(process, collector.getServer(), dbInstance);
		dbInstance.setName(newInstanceName);
		dbInstance.update();
	}

	/**
	 * Leaves instance-name set to the name checked last, as a side effect. If mustBeOk is false, a
	 * script failure only returns false; if true, it is wrapped as error 17941 carrying the
	 * original message.
	 */
	private boolean isSqlInstanceOk(SetupProcessTierSqlServer process, String instanceName, boolean mustBeOk) throws PssInternalException
	{
		process.getParameters().setParameter("instance-name", instanceName);

		CliLogger.getLogger().fine("checking with parameters:" + process.getParameters());
		try
		{
			EntrySqlServerVerifyInstance.runScript(process);
			return true;
		}
		catch (Exception e)
		{
			if (!mustBeOk)
			{
				RenameMoveLogger.getLogger().fine("ignoring error from script since we only check if instance is accessible", e);
				return false;
			}
			InfraException renameMoveException = new InfraException(e, "one of the instances must be valid");
			renameMoveException.setErrorNumber(17941);
			renameMoveException.setParameter("internal", e.getMessage());
			throw renameMoveException;
		}
	}
}
