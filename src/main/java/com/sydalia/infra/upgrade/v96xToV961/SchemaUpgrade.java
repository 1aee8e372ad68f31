/*
 * Upgrades the database side of one proxy during the upgrade run. doWork first runs the schema
 * installer script, which is skipped on SQL Server without partitions, and then stamps a new
 * version on the installations of unmonitored servers. Nodes without the main infrastructure
 * installation stop there. The main node goes on to clean the infrastructure database and to
 * repair role permissions whose proxy context names an unknown proxy id. Last, it registers remote
 * installation and product types for web, .NET and insight, and attaches them to every server that
 * has a J2EE remote installation.
 */
package com.sydalia.infra.upgrade.v96xToV961;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.cli.drivers.general.DriverCleanInfraDb;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProductInstallationType;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.infra.db.DbRolesPermissions;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.UpdateConsts;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.dbms.install.SchemaInstaller;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Document;
import org.jdom.Element;

public class SchemaUpgrade {
	/**
	 * Proxy being upgraded: it is checked for SQL Server partitions, its servers are loaded, and
	 * it decides whether the main-only steps run.
	 */
	private DbProxy m_proxy;
	/**
	 * When false, getSchemaScriptStdin clears the main-thread flag before it builds the script
	 * input.
	 */
	private boolean m_isMain;
	
	public SchemaUpgrade(DbProxy proxy,boolean isMain) {
		m_proxy = proxy;
		m_isMain = isMain;
	}
	
	public void doWork() throws PssInternalException {
		runSchemaUpgradeScript();
		upgradeUnmonitoredServers();
		// Only a node where the main infrastructure type is installed gets the role, cleanup and
		// remote-type steps below.
		if (! RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(m_proxy)) {
			// proxy, we stop here
			return;
		}
		DriverCleanInfraDb.clean();
		updateRolesPerProxy();
		handleThinUpgrade();
	}

	
	/**
	 * Returns false straight away outside SQL Server environments. Otherwise it asks the
	 * pw-dbms-connections service on that proxy for USE_PARTITIONS and reports standard when
	 * partitions are off. For example, a reply of USE_PARTITIONS=true gives false, so
	 * runSchemaUpgradeScript goes on and runs the script.
	 */
	public static boolean isSqlServerStandard(DbProxy proxy) throws PssInternalException, CommunicationException {
		ProxyConfiguration proxyConfiguration = new ProxyConfiguration(proxy);
		if (! proxyConfiguration.isSqlServerEnvironment()) {
			return false;
		}
		UpgradeScriptV961.log("checking node " + proxy.getAlias() + " for sql standard");
		
		ClientRequestor cr = new ClientRequestor("pw-dbms-connections","/proxy/" + proxy.getId());
		// Request body: a placeholder root with one parameter child that names the setting being
		// asked for.
		Element data = new Element("dummy");
		data.setAttribute("id", "dummy");
		data.addContent(new Element("parameter").setText("USE_PARTITIONS"));
		ClientData cd = new ClientData(new Document(data));
		cd = cr.sendAndReceive(cd); // TODO catch exception and assume standard ?
		Element result = cd.getReturnedXml().getRootElement();
		boolean usingPartitions = XmlUtility.getChildTextMandatoryAsBoolean(result, "USE_PARTITIONS");
		return ! usingPartitions;
	}
	
	private void handleThinUpgrade() throws PssInternalException {
		// Installation types are added before the product links that refer to them.
		addInstallationType(RegisteredProductWeb.INSTALLATION_REMOTE,RegisteredProductWeb.TECHNOLOGY_WEB);
		addInstallationType(RegisteredProductDotNet.INSTALLATION_REMOTE,RegisteredProductDotNet.TECHNOLOGY_DOTNET);
		addInstallationType(RegisteredProductInsight.INSTALLATION_REMOTE,RegisteredProductInsight.TECHNOLOGY_OS);
		addProductType(RegisteredProductWeb.PRODUCT_CODE,RegisteredProductWeb.INSTALLATION_REMOTE);
		addProductType(RegisteredProductDotNet.PRODUCT_CODE,RegisteredProductDotNet.INSTALLATION_REMOTE);
		addProductType(RegisteredProductInsight.PRODUCT_CODE,RegisteredProductInsight.INSTALLATION_REMOTE);
		// for each server with J2EE remote installation - add the same remote installation for each of the new products
		for(DbInstallation di : DbInstallations.loadByTypeGlobal(RegisteredProductJ2ee.INSTALLATION_REMOTE,true)) {
			addRemoteToSsl(di.getServer(),RegisteredProductInsight.TYPE_REMOTE);
			addRemoteToSsl(di.getServer(),RegisteredProductWeb.TYPE_REMOTE);
			addRemoteToSsl(di.getServer(),RegisteredProductDotNet.TYPE_REMOTE);
		}
		
		// rename J2EE instance vendor J2eeRemote to Remote
		updateJ2eeRemoteVendor();
	}

	/**
	 * Idempotent: an existing product/type link ends the method. A new link is stored with IVP off
	 * and JRE on, so reruns add nothing.
	 */
	private void addProductType(ProductCode product,InstallationCode installationType)
			throws PssInternalException {
		DbProductInstallationType dbPIT = DbProductInstallationType.loadByProductAndType(product, installationType, false);
		if (dbPIT != null) {
			return;
		}

		dbPIT = new DbProductInstallationType(product, installationType,true);
		dbPIT.setUseIvp(false);
		dbPIT.setUseJre(true);
		dbPIT.add();
	}

	/**
	 * Idempotent like addProductType; a new type is stored as neither agent nor per-instance and
	 * is bound to the given technology.
	 */
	private void addInstallationType(InstallationCode installationCode,TechnologyCode technology)
			throws PssInternalException {
		DbInstallationType installationType = DbInstallationType.loadByCode(installationCode,false);
		if (installationType != null) {
			return;
		}
		UpgradeScriptV961.log("add remote installation type " + installationCode.toString());
		installationType = new DbInstallationType(installationCode,true);
		installationType.setIsAgent(false);
		installationType.setPerInstance(false);
		installationType.setTechnology(technology);
		installationType.add();
	}

	/**
	 * Feeds the generated stdin text to SchemaInstaller and captures its output in a memory buffer
	 * through a UTF-8 print stream. It logs that output whether or not the installer failed, and
	 * then either rethrows the wrapped failure or hands the output to Script.parseResult.
	 */
	private void runSchemaUpgradeScript() throws PssInternalException {
		if (isSqlServerStandard(m_proxy)) {
			return;
		}
		EnhancedString stdin = new EnhancedString(getSchemaScriptStdin());
		InputStream in = stdin.getInputStream();
		DynamicBufferOutputStream outString = new DynamicBufferOutputStream();
		PrintStream print = new EnhancedOutputStream(outString).getUtf8PrintStream();
		InfraException error = null;
		// The main-thread flag is cleared while the installer runs and is set back to true in
		// finally, whatever value it had before.
		MainThread.setMainThread(false);
		try {
			SchemaInstaller installer = new SchemaInstaller(in,print);
			installer.upgradeSchema();
		} catch (Exception e) {
			error = new InfraException(e,"schema script failed");
		} finally {
			MainThread.setMainThread(true);
		}
		// Closing the print stream first makes sure all output has reached the buffer before it is
		// read.
		print.close();
		String stdout = outString.getResultString();
		UpgradeScriptV961.log("output from schema:\n" + stdout);
		// The failure is thrown only after the output has been logged, so the installer's messages
		// appear in the log even when it fails.
		if (error != null) {
			throw error;
		}
		Script.parseResult(stdout);
	}

	/**
	 * Builds the script input for the local proxy id from PmdbManager, not for m_proxy. It uses a
	 * dummy setup process carrying detected-proxy-id, mode "IN", old DDML tag "BEFORE_" plus the
	 * bare version, and an empty new tag. The full input is returned, while only the log form is
	 * written to the log.
	 */
	private String getSchemaScriptStdin() throws PssInternalException {
		// On a non-main node the flag is cleared here; the finally block in runSchemaUpgradeScript
		// later sets it to true.
		if (! m_isMain) {
			MainThread.setMainThread(false);
		}
		int proxyId = PmdbManager.getLocalProxyId();
		DbProxy proxy = new DbProxy(proxyId,false);
		SetupProcessDummy setupProcess = new SetupProcessDummy(null);  // DB SCRIPT DONE
		setupProcess.getParameters().setParameter("detected-proxy-id", proxyId);
		DbmsParameters parameters = new DbmsParameters(proxy);
		String testOrProd = "IN";
		String oldDdmls = "BEFORE_" + UpdateConsts.VERSION_BARE; 
		String newDdmls = "";
	
		ScriptInput scriptInput = SchemaInstallScript.getScriptInput(setupProcess, parameters, testOrProd, oldDdmls, newDdmls);
		String res = scriptInput.getInputForScript();
		UpgradeScriptV961.log("stdin for script is:\n" + scriptInput.getInputForLog());
		return res;
	}

	/**
	 * Adds the installation entity only when the server does not already have that component type.
	 */
	private void addRemoteToSsl(DbServer server,ComponentInstallationType componentInstallationType)
			throws PssInternalException {
		if (componentInstallationType.isInstalled(server,true)) {
			return;
		}
		EntityInstallation entityInstallation = new EntityInstallation(server,componentInstallationType);
		entityInstallation.add();
	}

	/**
	 * Only vendors exactly equal to "J2eeRemote" are renamed and saved, so a second run changes
	 * nothing.
	 */
	private void updateJ2eeRemoteVendor() throws PssInternalException {
		for(DbInstance instance : DbInstances.loadByTechnologyOnAllProxies(RegisteredProductJ2ee.TECHNOLOGY_J2EE, true)) {
			if (! instance.getVendor().equals("J2eeRemote")) {
				continue;
			}
			instance.setVendor("Remote");
			instance.update();
		}
	}
	
	private void updateRolesPerProxy() throws PssInternalException {
		// role permissions whose proxy context refers to an undefined proxy id are replaced or removed
		UpgradeScriptV961.log("updating roles per proxy");
		// Proxies are loaded once and reused for checking every permission.
		DbProxies proxies = DbProxies.loadAll(false);
		for(DbRolePermission rolePermission : DbRolesPermissions.loadAll()) {
			updateRolesPerProxy(proxies, rolePermission);
		}
	}

	/**
	 * Wildcard contexts and contexts naming a loaded proxy are left alone. Otherwise the old
	 * permission is deleted, and a copy with the corrected context is added first when one is
	 * found. Example: context proxy "7", proxies 1 and 3, and an environment context pointing at
	 * proxy 3 give a new permission with "3", and the one with "7" is removed.
	 */
	private void updateRolesPerProxy(DbProxies proxies, DbRolePermission rolePermission) throws PssInternalException {
		PermissionResourceContext context = new PermissionResourceContext(rolePermission.getContextString());
		if (context.getProxyContext().equals("*")) {
			return;
		}
		// A non-wildcard proxy context must be numeric; parseInt throws on anything else and the
		// exception leaves the method.
		int proxyId = Integer.parseInt(context.getProxyContext());
		for(DbProxy proxy : proxies) {
			if (proxy.getId() == proxyId) {
				return;
			}
		}
		// found proxy-id which is not a defined proxy, we try to replace it with other id
		String newProxyContext = getCorrectProxyContext(context,proxies);
		if (newProxyContext != null) {
			context.setProxyContext(newProxyContext);
			DbRolePermission newRolePermission = new DbRolePermission(rolePermission.getRole(),rolePermission.getPermissionType(),rolePermission.getPermissionOperation(),context.getKey(),true);
			newRolePermission.add();
		}
		// Runs even when no replacement was found, so permissions that cannot be mapped are
		// dropped.
		rolePermission.delete();
	}

	/**
	 * Checks run in order: a single defined proxy, then technology, environment, app tier and
	 * instance contexts, and the first one that applies wins. A null result, when the referenced
	 * environment, tier or instance no longer exists, makes the caller drop the permission; "*"
	 * widens it to all proxies.
	 */
	private String getCorrectProxyContext(PermissionResourceContext context,DbProxies proxies) throws PssInternalException {
		// With one proxy defined, any stale id is mapped to that proxy.
		if (proxies.size() == 1) {
			return Integer.toString(proxies.getFirst().getId());
		}
		// check other resources which refer to proxy indirectly
		if (! context.getTechnologyCodeContext().equals("*")) {
			// we can not handle, we will only set the proxy context to all
			return "*";
		}
		if (! context.getEnvironmentNameContext().equals("*")) {
			DbEnvironment environment = DbEnvironment.loadByName(context.getEnvironmentNameContext(), false);
			if (environment == null) {
				return null;
			}
			return Integer.toString(environment.getProxy().getId());
		}
		if (! context.getApptierContextValue().equals("*")) {
			int apptierId = Integer.parseInt(context.getApptierContextValue());
			DbAppTier appTier = DbAppTier.loadById(apptierId, false);
			if (appTier == null) {
				return null;
			}
			return Integer.toString(appTier.getProxy().getId());
			
		}
		if (! context.getInstanceIdContext().equals("*")) {
			int instanceId = Integer.parseInt(context.getInstanceIdContext());
			DbInstance instance = DbInstance.loadById(instanceId,false);
			if (instance == null) {
				return null;
			}
			return Integer.toString(instance.getProxy().getId());
		}
		return "*";
	}
		
	/**
	 * Servers are taken in the order loaded; monitored servers are skipped, so every unmonitored
	 * server is upgraded.
	 */
	private void upgradeUnmonitoredServers() throws PssInternalException {
		UpgradeScriptV961.log("updating unmonitored servers");
		DbServers servers = DbServers.loadByProxy(m_proxy, true, true);
		for(DbServer server : servers) {
			if (server.getMonitored()) {
				// skip active servers
				continue;
			}
			upgradeUnmonitoredServer(server);
		}
		
	}
	private void upgradeUnmonitoredServer(DbServer server) throws PssInternalException {
		for (DbInstallation installation : server.getInstallations(true)) {
			installation.setVersion("9.6.3.000");
			installation.update();
		}
	}
}
