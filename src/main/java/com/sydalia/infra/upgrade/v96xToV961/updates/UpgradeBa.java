/*
 * Runs one server's step of an upgrade from the 9.6.x line to 9.6.1, through the update
 * framework's InterfaceUpdateClass callbacks; every action goes through the passed
 * InterfaceUpdateClassUtilities. The pre-action step may queue a manual action item. install stops
 * all agents on the server, then runs the main upgrade unless a per-update success commit point
 * already exists. The upgrade first works on the listener agent: it removes obsolete files,
 * extracts shared and agent packages, copies the self-extracting listener package with its .rsa
 * file, updates the listener service init file and restarts the agent. Only after that does it
 * upgrade each product component installed on the server, in a fixed order. The class keeps no
 * mutable state; its fields are constants.
 */
package com.sydalia.infra.upgrade.v96xToV961.updates;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.infra.upgrade.v96xToV961.SchemaUpgrade;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.storage.setup.components.RegisteredProductStorage;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.installers.WebRegistry;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

import org.jdom.Element;

/**
 * Instances hold no per-run data, so install can be called again after a partial failure. The
 * success commit point and the psje_ba_ALL commit point decide what runs again.
 */
public class UpgradeBa
    implements InterfaceUpdateClass
{
    /**
     * Update name passed to the restart and "run another update script" calls, and used to build
     * the result file path and the error parameter. For example, script "01" gives
     * "./infra/patch-scripts/UpgradeBa_01_result.out".
     */
    private static final String UPGRADE_BA                  = "UpgradeBa";
    /**
     * The "before" class-path fragment handed to serviceUpdateInit for the listener init file; it
     * is an empty class-path element.
     */
    private static final String PREVIOUS_BA_CLASS_PATH      = "<class-path></class-path>";
    /**
     * The "before" JVM options fragment for the listener init file, paired with
     * PREVIOUS_BA_CLASS_PATH in the single serviceUpdateInit call made by upgradeBa.
     */
    private static final String PREVIOUS_BA_JVM_OPTIONS     = "<jvm-options>-Xmx256m</jvm-options>";

	/**
	 * Does nothing with the resource element, so the update has no configuration beyond what the
	 * utilities object supplies at run time.
	 */
	@Override
    public void initialize(Element resourceElement) throws PssInternalException
    {
    	// no initialization needed
    }


    //-------------------------------------------------------------------//
    // Pre Action items //
    //-------------------------------------------------------------------//
	@Override
	public void createPreActionItems(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// ask the customer to manually stop the applications
		handlePreActionItems(uc);
	}

	/**
	 * Public and static so other update classes can queue the same action item. Nothing is created
	 * unless the installation with product "DN" and code "DNCOL" exists on the current server.
	 */
	public static void handlePreActionItems(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// Early return means servers without that installation get no manual step for this update.
		if (!uc.isInstallationOnCurrentServer("DN", "DNCOL")) {return;}
		
		// The message code is paired with a short text. The item is filed under the same
		// "DN"/"DNCOL" pair that the guard checked.
		UiMessage msg = new UiMessage(24900, "stop applications");
		uc.actionItemCreateForCurrentServer("DN", "DNCOL", msg);
	}

    //-------------------//
    // install //
    //-------------------//
	@Override
	public void install(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		//
		// Stop the agents:
		// =================
		uc.agentsStopAllOnCurrentServer(true, true);

		// commit point for BA installation
		if (!uc.commitCheckOnCurrentServer(uc.getUpdateId() + "_success"))
		{
			// Runs only while the "<updateId>_success" commit point is missing. If upgradeBa
			// throws, the commit below is never written, so the next install run repeats the whole
			// upgrade from the start.
			upgradeBa(uc);
		}
		// Written after a successful upgrade, or again when it already existed. A later re-run
		// then stops the agents and skips the upgrade.
		uc.commitCreateForCurrentServer(uc.getUpdateId() + "_success");
	}

	/**
	 * Order matters here. Packages are extracted and obsolete files deleted before the listener
	 * service init file is rewritten. The listener is restarted before any product agent is
	 * handled, because handleNonInfraAgents expects the new listener files to be in place.
	 */
	private void upgradeBa(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// extract the upgrade package
		uc.packageExtractOnCurrentServer("psin_upgrade_" +  uc.getServerDetailsCurrent().getOsFlavor() + ".zip", true, FileExtractEventType.UPDATE, false);

		// When the OS type string equals FLAVOR_WIN, runs script "02" of this same update through
		// the setup API. It is filed under the infrastructure product and its BA installation
		// code, with 0 as the last argument.
		if (uc.getServerDetailsCurrent().getOsType().equals(FLAVOR_WIN)) {
			// The two "dummy" arguments are placeholders passed as they stand. The product and
			// installation codes come from RegisteredProductInfrastructure.
			uc.runAnotherUpdateScriptOnCurrentServerSetupApi(UPGRADE_BA, "02", "dummy", "dummy",
				         RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), RegisteredProductInfrastructure.INSTALLATION_BA.getCode(), 0);
		}
		
		//
		// Copy infra files including the one used for the next step
		// ============================================================
		updateDescription(uc, "Precise Listener upgrade starting");
		// handleBa first deletes obsolete files, then extracts the per-product BA packages.
		// Because of this order, a file that is both deleted and shipped in a package ends up
		// present.
		handleBa(uc);
		// Extracts the Java library and shared database packages that the listener restart depends
		// on.
		transferAndExtractFiles(uc);
		// Copies the self-extracting listener package and its .rsa companion to the target. They
		// are not extracted here; the restart script consumes them later.
		transferWithoutExtractFiles(uc);

		//
		// Service level upgrade
		// ======================
		String fileName = "psin_ba_" + uc.getServerDetailsCurrent().getOsType() + ".zip";
		// For OS type T, the package name is "psin_ba_T.zip". That name, the init file path and
		// the two "before" fragments are passed to serviceUpdateInit.
		uc.serviceUpdateInit("infra/bin/psin_listener_java_init.xml", fileName, PREVIOUS_BA_CLASS_PATH, PREVIOUS_BA_JVM_OPTIONS);

		//
		// Now restart ba as the new version
		// ==============================================
		runRestartScript(uc);
		
		// Product agents are handled only after the restart has returned. runRestartScript throws
		// InfraException on failure, so a failed restart leaves every product untouched.
		handleNonInfraAgents(uc);
	}

	/**
	 * Wraps free text in the general "with details" message and shows it as the current progress
	 * text in the GUI. Product handlers call it once before they start work.
	 */
	private static void updateDescription(InterfaceUpdateClassUtilities uc, String details) throws PssInternalException
	{
		// The message code comes from UiMessage itself. The only parameter set is "details".
		UiMessage msg = new UiMessage(UiMessage.CODE_GENERAL_WITH_DETAILS);
		msg.setParameter("details", details);
		uc.guiUpdateDescription(msg);
	}

	/**
	 * Public and static so other updates can reuse it. The server row is loaded once with the true
	 * flag and passed to each handler. Most handlers return at once unless their component's
	 * installation type is on this server. The exceptions are handleAlertsPoint, which always
	 * runs, and handleJ2eeConsumer, which checks for missing J2EE instances instead.
	 */
	public static void handleNonInfraAgents(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// handle other agents
        DbServer server = DbServer.loadById(uc.getCurrentServerId(), true);
        
        // Runs before the product handlers and only acts when the OS type string equals TYPE_WIN.
        updateServices(uc);
        
        // The PMDB handler also runs the schema upgrades for TPM, Insight and Oracle, so it comes
        // before those products' file handlers.
        handlePw(uc, server);
        
        // The SAP focal handler extracts only fixed Windows and ALL packages, whatever the
        // server's flavor.
        handleSapFocal(uc, server);
        
        // DB2 is handled in two parts: the focal packages here and the collector packages on the
        // next line. Each part has its own installed check.
        handleDb2Focal(uc, server);
        handleDb2Collector(uc, server);
        
        // The SQL Server focal and collector both extract fixed WIN packages.
        handleSqlServerFocal(uc, server);
        handleSqlServerCollector(uc, server);
        
        // Sybase follows the same focal-then-collector pattern, again with fixed WIN packages.
        handleSybaseFocal(uc, server); 
        handleSybaseCollector(uc, server);
        
        // Both Oracle handlers extract psor_resources_ALL.zip, so that package is extracted twice
        // when both components are installed.
        handleOracleFocal(uc, server);
        handleOracleCollector(uc, server);
        
        // Storage has only a collector handler. On UNIX flavors it also queues a root script
        // action item.
        handleStorageCollector(uc, server);
        
        // handleInsightFocal checks TYPE_FOCAL. handleInsightAgent looks for any Insight
        // installation whose type is not FOCAL.
        handleInsightFocal(uc, server);
        handleInsightAgent(uc, server);
        
        // The Foresight handler also deletes report rows in the PMDB through queryPwFree.
        handleForesight(uc, server);
        
        // TPM here only extracts files; its schema upgrade is done inside handlePw.
        handleTpm(uc, server);

        // The Web focal and the Web agent handlers both extract the resources, agents, shared and
        // ivp ALL packages, so a server with both gets them twice.
        handleWebFocal(uc, server);
        handleWebAgent(uc, server);
        
        handleAlertsFocal(uc, server);
        handleAlertsPoint(uc, server); // after focal
      
        // The .NET collector handler ends with a restart-applications action item.
        handleDotNetCollector(uc, server);
        
        // The J2EE collector check is on installation type. The consumer check is on
        // J2EE-technology instances. They are independent, so both, one or neither may run.
        handleJ2eeCollector(uc, server);
        handleJ2eeConsumer(uc, server);
	}
	
	/**
	 * Only acts when the OS type string equals TYPE_WIN. It runs the UpdatePsinService class as a
	 * Java script for the infrastructure product "IN", choosing the installation name as shown
	 * below.
	 */
	private static void updateServices(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
        String osType = uc.getServerDetailsCurrent().getOsType();
		// Servers of other OS types return here without loading the server.
		if (!osType.equals(InterfaceUpdateClass.TYPE_WIN)) {return;}
		
		// prefer the FocalPoint installation when one exists on the server
		String name = "INBA";
        // The server is loaded again here, rather than taken from the caller, because this method
        // only receives the utilities object.
        DbServer server = DbServer.loadById(uc.getCurrentServerId(), true);
		// When the infrastructure focal type is installed, "FP" replaces the default "INBA" as the
		// installation name passed to the script.
		if (RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(server, false))
		{
			name = "FP";
		}
        
        // The class name is passed as the script to run, so the Java entry point is
        // UpdatePsinService, resolved at run time.
        String script = UpdatePsinService.class.getName();
        
		// The timeout is 5 × 60 × 1000 = 300000 ms, five minutes. The empty class-path string and
		// the two nulls are passed as they stand.
		uc.runJavaScriptOnCurrentServer(script, "", null, null, "dummy", "dummy", "IN", name, 5 * 60 * 1000);
	}

	/**
	 * Extracts the ALL and OS-type collector packages. For the UNIX flavor only, it also extracts
	 * the flavor package and queues a root.sh action item; other flavors stop after the first two
	 * packages.
	 */
	private static void handleStorageCollector(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductStorage.TYPE_COLLECTOR.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Sorage Collector upgrade starting");
		
		String os =  uc.getServerDetailsCurrent().getOsType();
		String flavor = uc.getServerDetailsCurrent().getOsFlavor();

		// The common package goes first and the OS-type package second. When both hold the same
		// path, the OS-type copy is the one left on disk.
		uc.packageExtractOnCurrentServer("psst_collector_ALL.zip", true);
		uc.packageExtractOnCurrentServer("psst_collector_" + os + ".zip", true);
		// Only the exact FLAVOR_UNIX value continues; any other flavor returns here.
		if (!flavor.equals(InterfaceUpdateClass.FLAVOR_UNIX)) {return;}
		
		uc.packageExtractOnCurrentServer("psst_collector_" + flavor + ".zip", true);

		// the root script is left to the customer as an action item
		String root = uc.getServerDetailsCurrent().getInstallationFolder();
        
        // With installation folder "/opt/x", the file parameter becomes
        // "/opt/x/products/storage/install/root.sh". The host parameter is the current server
        // name.
        UiMessage msg = new UiMessage(799, "run root.sh");
        msg.setParameter("file", root + "/products/storage/install/root.sh");
        msg.setParameter("host", uc.getCurrentServerName());
        // Filed under the storage product with the INSTALLATION_MAPPING code, not a collector
        // code.
        uc.actionItemCreateForCurrentServer(RegisteredProductStorage.PRODUCT_CODE.getCode(), RegisteredProductStorage.INSTALLATION_MAPPING.getCode(), msg);
	}

	/**
	 * Same pattern as the storage collector: ALL package, then OS-type package, then the flavor
	 * package only for FLAVOR_UNIX. No action item is queued.
	 */
	private static void handleDb2Collector(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductDb2.TYPE_COLLECTOR.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "DB2 Collector upgrade starting");
		
		String os =  uc.getServerDetailsCurrent().getOsType();
		String flavor = uc.getServerDetailsCurrent().getOsFlavor();

		uc.packageExtractOnCurrentServer("psud_collector_ALL.zip", true);
		uc.packageExtractOnCurrentServer("psud_collector_" + os + ".zip", true);
		if (!flavor.equals(InterfaceUpdateClass.FLAVOR_UNIX)) {return;}
		
		uc.packageExtractOnCurrentServer("psud_collector_" + flavor + ".zip", true);
	}

	
	/**
	 * Acts only when the server has no instance of J2EE technology; one or more such instances
	 * mean an immediate return. Otherwise it restarts the BA through script "03" of UpgradeBa.
	 */
	private static void handleJ2eeConsumer(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		// only when no J2EE instance is on this server
		if (server.getInstances(false).filterByTechnology(RegisteredProductJ2ee.TECHNOLOGY_J2EE).size() > 0) {return;}
		
		updateDescription(uc, "J2EE Consumer upgrade starting");
		
		// 5 × 60 × 1000 = 300000 ms.
		long millisecondsInFiveMinutesTimeout = 5 * 60 * 1000;
		// Same literal as UPGRADE_BA. The script suffix and result file are built from it, giving
		// "./infra/patch-scripts/UpgradeBa_03_result.out".
		String updateName = "UpgradeBa";
		
		String scriptSuffix = "03";
		
		// The first argument is "dummy" here, while runRestartScript passes "stdin" for script
		// "01".
		uc.restartBaOnCurrentServer("dummy", updateName, scriptSuffix, millisecondsInFiveMinutesTimeout, "./infra/patch-scripts/" + updateName + "_" + scriptSuffix + "_result.out");
	}
	
	/**
	 * Extracts the OS-type agent package and the common package. It then runs the network, Tuxedo
	 * and OS sub-steps, and each of those checks its own installation.
	 */
	private static void handleInsightAgent(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		// Agents count as installed when at least one non-focal Insight installation exists; see
		// isInsightAgentInstalled.
		if (!isInsightAgentInstalled(server)) {return;}
		updateDescription(uc, "Insight agents upgrade starting");
		
		String os = uc.getServerDetailsCurrent().getOsType();
		
		String file = "psis_agent_" + os + ".zip";
		uc.packageExtractOnCurrentServer(file, true);
		
		file = "psis_common_ALL.zip";
		uc.packageExtractOnCurrentServer(file, true);
		
		// Order of the three sub-steps has no data dependency; each reads only the server details
		// and its own installation check.
		handleInsightNetwork(uc);
		handleInsightTuxedo(uc);
		handleInsightOs(uc);
	}

	/**
	 * Walks the server's Insight installations and returns true at the first one whose type code
	 * is not FOCAL. It returns false when there are none or when every one is a focal
	 * installation.
	 */
	private static boolean isInsightAgentInstalled(DbServer server) throws PssInternalException
	{
		for (DbInstallation installation : server.getInstallations(false).filterByProduct(RegisteredProductInsight.PRODUCT_CODE))
		{
			if (!InstallationCode.FOCAL.equals(installation.getType().getCode())) {return true;}
		}
		return false;
	}
	
	/**
	 * Writes the value "30" under the current host's OS key. For host "h1" the key is
	 * "/registry/products/insight/hosts/h1/os/KM_sec_time_slice".
	 */
	private static void handleInsightOs(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
        // Requires the Insight OS installation on the current server.
        if (!uc.isInstallationOnCurrentServer(RegisteredProductInsight.PRODUCT_CODE.getCode(), RegisteredProductInsight.INSTALLATION_OS.getCode())) {return;}

        // Creation of new keys for the KM_os: "sec time slice"
        uc.registrySetValue("/registry/products/insight/hosts/" + uc.getServerDetailsCurrent().getName() + "/os/KM_sec_time_slice", "30");
	}

	/**
	 * Requires the Tuxedo installation and the FLAVOR_UNIX flavor. It then queues an action item
	 * that tells the user to run ./tuxedo_root.sh as root from the Insight install folder.
	 */
	private static void handleInsightTuxedo(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		if (!uc.isInstallationOnCurrentServer(RegisteredProductInsight.PRODUCT_CODE.getCode(), RegisteredProductInsight.INSTALLATION_TUXEDO.getCode())) {return;}
		String flavor = uc.getServerDetailsCurrent().getOsFlavor();
		if (!flavor.equals(InterfaceUpdateClass.FLAVOR_UNIX)) {return;}

        UiMessage msg = new UiMessage(1664, "run command");
        msg.setParameter("user", "root");
        msg.setParameter("action", "./tuxedo_root.sh");
        msg.setParameter("agent", "Tuxedo Agent");
        // With installation folder "/opt/x", the path becomes "/opt/x/products/insight/install".
        msg.setParameter("path", uc.getServerDetailsCurrent().getInstallationFolder() + "/products/insight/install");
        uc.actionItemCreateForCurrentServer(RegisteredProductInsight.PRODUCT_CODE.getCode(), RegisteredProductInsight.INSTALLATION_TUXEDO.getCode(), msg);
	}

	/**
	 * The UNIX flavor gets a manual root-script action item. Every other flavor instead runs
	 * script "01" of update IS_950_001_5 automatically through the wizard API.
	 */
	private static void handleInsightNetwork(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		if (!uc.isInstallationOnCurrentServer(RegisteredProductInsight.PRODUCT_CODE.getCode(), RegisteredProductInsight.INSTALLATION_NETWORK.getCode())) {return;}

		String flavor = uc.getServerDetailsCurrent().getOsFlavor();
		
		// Exact match on FLAVOR_UNIX; any other value takes the else branch.
		if (flavor.equals(InterfaceUpdateClass.FLAVOR_UNIX))
		{
			// root script
	        UiMessage msg = new UiMessage(1664, "run command");
	        msg.setParameter("user", "root");
	        msg.setParameter("action", "./network_root.sh");
	        msg.setParameter("agent", "Network Agent");
	        msg.setParameter("path", uc.getServerDetailsCurrent().getInstallationFolder() + "/products/insight/install");
	        uc.actionItemCreateForCurrentServer(RegisteredProductInsight.PRODUCT_CODE.getCode(), RegisteredProductInsight.INSTALLATION_NETWORK.getCode(), msg);
		}
		else
		{
			// The name of another update whose script is reused here, passed as it stands.
			String update = "IS_950_001_5";
			String script = "01";
			
			// The false flag, the two "dummy" arguments and the trailing 0 are passed unchanged to
			// the wizard API call.
			uc.runAnotherUpdateScriptOnCurrentServerWizardApi(update, script, false, "dummy", "dummy", RegisteredProductInsight.PRODUCT_CODE.getCode(), RegisteredProductInsight.INSTALLATION_NETWORK.getCode(), 0);
		}
	}

	/**
	 * Only on servers with the TPM focal installed. It extracts three ALL packages, one of them
	 * the psje_i3fp package.
	 */
	private static void handleTpm(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductTpm.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "TPM FocalPoint upgrade starting");
		
		uc.packageExtractOnCurrentServer("pstp_fp_ALL.zip", true);
		uc.packageExtractOnCurrentServer("pstp_ini_ALL.zip", true);
		uc.packageExtractOnCurrentServer("psje_i3fp_ALL.zip", true);
	}

	/**
	 * Only on servers with the Web focal installed; it extracts five ALL packages.
	 */
	private static void handleWebFocal(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductWeb.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Web FocalPoint upgrade starting");
		
		uc.packageExtractOnCurrentServer("psww_resources_ALL.zip", true);
		uc.packageExtractOnCurrentServer("psww_agents_ALL.zip", true);
		uc.packageExtractOnCurrentServer("psww_fp_shared_ALL.zip", true);
		uc.packageExtractOnCurrentServer("psww_shared_ALL.zip", true);
		uc.packageExtractOnCurrentServer("psww_ivp_ALL.zip", true);
	}

	/**
	 * Runs when either the dynamic instrumentation type or the filters type is installed, and
	 * returns only when both are missing. Steps in order: extract packages, reset the data
	 * folders, queue action items and fix the Apache registry per instance, then run the Java
	 * upgrade program.
	 */
	private static void handleWebAgent(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductWeb.TYPE_DYNAMIC_INSTRUMENTATION.isInstalled(server, false) &&
			!RegisteredProductWeb.TYPE_FILTERS.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Web agents upgrade starting");
		
		String os = uc.getServerDetailsCurrent().getOsType();
		
		//=====
		// preparations to allow agent start (in action items)
		//======
		uc.packageExtractOnCurrentServer("psww_resources_ALL.zip", true);
		uc.packageExtractOnCurrentServer("psww_agents_ALL.zip", true);
		// The only OS-specific package in this handler; the others are ALL packages.
		uc.packageExtractOnCurrentServer("psww_agents_" + os + ".zip", true);
		uc.packageExtractOnCurrentServer("psww_shared_ALL.zip", true);
		uc.packageExtractOnCurrentServer("psww_ivp_ALL.zip", true);

		// Clears and recreates the three data folders before the Java upgrade runs, so that
		// upgrade starts with those folders empty.
		handleWebAgentDeleteBackup(uc);
		// Loads every Web-technology instance on the server. Each helper skips remote instances
		// itself.
		for (DbInstance instance : DbInstances.loadByServer(server, false).filterByTechnology(RegisteredProductWeb.TECHNOLOGY_WEB))
		{
			// Action items are queued before the Java upgrade runs. They are steps for the user to
			// carry out later.
			handleWebAgentActionItem(uc, instance);
			handleWebApacheRegistry(uc, instance);
		}
			
		//=====
		// upgrade - run java code
		//=====
		uc.runJavaScriptOnCurrentServer("com.sydalia.ifweb.upgrade.Main", "products/www/lib/psww_upgrade.jar;products/www/lib/psww_shared.jar", null, null, "none", "none", "WW", "WWWEB", 300000);
	}
	
	/**
	 * For a non-remote Apache instance that has a dynamic instrumentation installation, it sets
	 * agent-location to "/" when that key has no value, then syncs the instance registry file to
	 * the proxy. All other cases return without changes.
	 */
	private static void handleWebApacheRegistry(InterfaceUpdateClassUtilities uc, DbInstance instance) throws PssInternalException
	{
		if (ThinInstance.isRemote(instance)) {return;}
		DbProxy proxy = instance.getProxy();
		
		// Apache only
		WebRegistry registry = new WebRegistry(instance);

		// The server type is read from the general path built with true. The agent-location key
		// further down uses the path built with false.
		String key = registry.getPathGeneral(true) + "general/web-server-type";
		String type = QuickRegistry.getValue(key, proxy);
		
		// Any web-server type other than APACHE, including a missing value, returns here.
		if (!WebServerTypeCode.APACHE.equals(type)) {return;}
		
		// only care about dynamic instrumentation
		DbInstallations installations = instance.getInstanceInstallations(false).getInstallations().filterByInstallationType(RegisteredProductWeb.INSTALLATION_DYNAMIC_INSTRUMENTATION);
		// Apache instances without a dynamic instrumentation installation need no agent-location.
		if (installations.isEmpty()) {return;}
		
		key = registry.getPathGeneral(false) + "instrument/dynamic-inst/agent-location";
		// The default is null, so a null result means the key is missing. An existing value, even
		// an empty string, is left alone.
		String value = QuickRegistry.getValueWithDefault(key, proxy.getId(), null);
		
		// keep an existing value as-is
		if (value != null) {return;}
		
		// The value is written to the registry through the proxy first. The file sync below then
		// pushes it to the machine.
		QuickRegistry.setValue(key, "/", proxy);
		
		// now save the file back to machine
		key = registry.getPathInstance(true);
		// The sync uses the instance path built with true, not the general path used for the key.
		QuickRegistryFileSync.syncFileToProxyByPath(key, proxy.getId(), false);
	}

	/**
	 * Queues this instance's action items in order: stop the instance (skipped for SAP J2EE), run
	 * the per-instance upgrade script, then either the SAP steps or start the instance, then start
	 * the server agent when a filters installation exists and start the client agent when a
	 * dynamic instrumentation installation exists.
	 */
	private static void handleWebAgentActionItem(InterfaceUpdateClassUtilities uc, DbInstance instance) throws PssInternalException
	{
		// Remote instances get no action items here.
		if (ThinInstance.isRemote(instance)) {return;}
		
		WebRegistry registry = new WebRegistry(instance);
		String key = registry.getPathGeneral(true) + "general/web-server-type";
		String type = QuickRegistry.getValue(key, instance.getProxy());
		
		//=====
		// web agent action items at target
		//=====
		
		// stop instance, except for SAP J2EE
		if (!WebServerTypeCode.SAP_WAS_J2EE.equals(type))
		{
	        // Skipped for SAP_WAS_J2EE, whose restart is covered by the SAP-specific items queued
	        // below.
	        handleWebAgentAddActionItem(uc, instance, new UiMessage(3650, "stop instance"));
		}
		
		// run upgrade
		OsFlavor flavor = instance.getServer().getOsFlavor();
		// Uses the instance server's separator and script extension. For instance "w1" with
		// separator "/" and extension "sh", the result is "products/www/upgrade/upgrade_w1.sh".
		String fileName = "products" + flavor.getPathSeparator() + "www" + flavor.getPathSeparator() + "upgrade" + flavor.getPathSeparator()
				  + "upgrade_" + instance.getName() + "." + flavor.getScriptExtension();
		UiMessage msg = new UiMessage(3651, "run script");
		msg.setParameter("SCRIPT_NAME", fileName);
        handleWebAgentAddActionItem(uc, instance, msg);

        // sap: run sda, restart sap.
		// others: start instance, start agent
        if (WebServerTypeCode.SAP_WAS_J2EE.equals(type))
        {
        	// SAP J2EE gets the SDA install item and a restart item instead of a start-instance
        	// item.
        	handleWebAgentSapActionItems(uc, instance);
        }
        else
        {
        	handleWebAgentAddActionItem(uc, instance, new UiMessage(3652, "start instance"));
        }

        // Only Web-product installations of the instance are considered for the two agent-start
        // items.
        DbInstallations installations = instance.getInstanceInstallations(false).getInstallations().filterByProduct(RegisteredProductWeb.PRODUCT_CODE);
        // The filters and dynamic instrumentation checks are independent, so an instance with both
        // gets both start items.
        if (installations.filterByInstallationType(RegisteredProductWeb.INSTALLATION_FILTERS).size() > 0)
        {
        	handleWebAgentAddActionItem(uc, instance, new UiMessage(3653, "start server agent"));
        }
        if (installations.filterByInstallationType(RegisteredProductWeb.INSTALLATION_DYNAMIC_INSTRUMENTATION).size() > 0)
        {
        	handleWebAgentAddActionItem(uc, instance, new UiMessage(3654, "start client agent"));
        }
	}

	/**
	 * Queues two items: one to run the SDA install script with its file list, and one to restart
	 * SAP. All paths are relative and use the instance server's separator.
	 */
	private static void handleWebAgentSapActionItems(InterfaceUpdateClassUtilities uc, DbInstance instance) throws PssInternalException
	{
		UiMessage msg = new UiMessage(3888, "add filter to sap");
		OsFlavor flavor = instance.getServer().getOsFlavor();
		// With separator "/", the folder is "products/www/install/sap/j2ee/". It ends in a
		// separator, so the file names can be appended directly.
		String folder = "products" + flavor.getPathSeparator() + "www" + flavor.getPathSeparator() + "install" + flavor.getPathSeparator() + "sap" + flavor.getPathSeparator() + "j2ee" + flavor.getPathSeparator();
		msg.setParameter("SEP", flavor.getPathSeparator());
		// With extension "sh", the script parameter is
		// "products/www/install/sap/j2ee/psww_install_sda.sh".
		msg.setParameter("SCRIPT_TO_RUN", folder + "psww_install_sda." + flavor.getScriptExtension());
		msg.setParameter("SAP_SDA_FILE_LIST", folder + "sda-install-list.txt");
        handleWebAgentAddActionItem(uc, instance, msg);
        
        handleWebAgentAddActionItem(uc, instance, new UiMessage(3899, "restart SAP"));
	}

	/**
	 * Sets INSTANCE_NAME on the message. It then files the item per instance under the Web
	 * product, the web technology, the instance's server and instance name, and the installation
	 * code of the instance's first Web installation.
	 */
	private static void handleWebAgentAddActionItem(InterfaceUpdateClassUtilities uc, DbInstance instance, UiMessage msg) throws PssInternalException
	{
		// the action item uses the first web installation of the instance
		msg.setParameter("INSTANCE_NAME", instance.getName());
		DbInstallations installations = instance.getInstanceInstallations(false).getInstallations().filterByProduct(RegisteredProductWeb.PRODUCT_CODE);
		// The installation code is taken from getFirst of the filtered list; the order of that
		// list is whatever getInstallations returns.
		InstallationCode code = installations.getFirst().getType().getInstallationCode();
		uc.actionItemCreateForCurrentServerPerInstance(RegisteredProductWeb.PRODUCT_CODE.getCode(), code.getCode(), RegisteredProductWeb.TECHNOLOGY_WEB.getCode(), instance.getServer().getName(), instance.getName(), msg);
	}

	/**
	 * Each of the three folders is deleted when present and then created, so after this method
	 * each one exists and is empty.
	 */
	private static void handleWebAgentDeleteBackup(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// Relative to the installation folder of the current server; the three sub-paths are
		// appended to it.
		String folder = "products/www/data/";
		
		// backup
		String path = folder + "backup";
		uc.folderDeleteOnCurrentServerIfExists(path);
		uc.folderCreateOnCurrentServer(path);
		
		// url related
		path = folder + "url/proc";
		uc.folderDeleteOnCurrentServerIfExists(path);
		uc.folderCreateOnCurrentServer(path);
		
		// page related
		path = folder + "page/proc";
		uc.folderDeleteOnCurrentServerIfExists(path);
		uc.folderCreateOnCurrentServer(path);
	}

	/**
	 * Always runs, with no installed check. If the point init file exists, it updates that
	 * service; otherwise the ALL package is extracted as a fresh install. It must run after
	 * handleAlertsFocal.
	 */
	private static void handleAlertsPoint(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		updateDescription(uc, "Alerts Point upgrade starting");
		
		// The variable named os holds the OS flavor, so the package is "pspu_point_<flavor>.zip".
		String os = uc.getServerDetailsCurrent().getOsFlavor();
		String file = "pspu_point_" + os + ".zip";
		// Extracted before the init file check below, so that check sees any file this package
		// adds.
		uc.packageExtractOnCurrentServer(file, true);
		
		String fileName = "pspu_point_ALL.zip";
		String initFilePath = "products/pulse/bin/pspu_point_init.xml";

	    // update the existing service, or install a new one
		if (uc.isFileExistOnCurrentServer(initFilePath))
		{
			// On the update path the ALL package is extracted with the default event type. The
			// install path below passes FileExtractEventType.INSTALL instead.
			uc.packageExtractOnCurrentServer(fileName, true);			
			String cpBefore = "<class-path>.;.\\java\\lib\\pspu_PulsePoint.jar;.\\java\\lib\\pspu_PulsePointInfra.jar;.\\java\\3rd_party\\concurrent_comp.jar;</class-path>";
			String jvmBefore = "<jvm-options> <option>-Xmx128m</option> </jvm-options>";
			// The trailing true selects the five-argument overload of serviceUpdateInit, unlike
			// the listener call in upgradeBa.
			uc.serviceUpdateInit(initFilePath, fileName, cpBefore, jvmBefore, true);
		}
		else
		{
			// new deploy
			uc.packageExtractOnCurrentServer(fileName, true, FileExtractEventType.INSTALL);
		}
	}
	
	/**
	 * Only with the Alerts focal installed. Extracts the flavor package and then the ALL package,
	 * updates the focal service init file, and adds a command-timeout registry value when missing.
	 */
	private static void handleAlertsFocal(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Alerts FocalPoint upgrade starting");
		
		// Despite its name, os holds the OS flavor here too.
		String os = uc.getServerDetailsCurrent().getOsFlavor();
		String file = "pspf_focal_" + os + ".zip";
		uc.packageExtractOnCurrentServer(file, true);
		
		String fileName = "pspf_focal_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		// The long class-path is the "before" fragment given to serviceUpdateInit; it is passed as
		// one literal.
		String cpBefore = "<class-path>.;.\\java\\lib\\pspu_PulseFocal.jar;.\\java\\lib\\pspu_PulseFocalInfra.jar;.\\java\\3rd_party\\concurrent_comp.jar;.\\java\\3rd_party\\snmp.jar;.\\java\\3rd_party\\jndi.jar;.\\java\\3rd_party\\mail.jar;.\\java\\3rd_party\\jnet.jar;.\\java\\3rd_party\\xmlparserv2.jar;.\\java\\lib\\psai*.jar;.\\java\\3rd_party\\axis.jar;.\\java\\3rd_party\\wsdl4j-1.5.1.jar;.\\java\\3rd_party\\jaxrpc.jar;.\\java\\3rd_party\\pu_mcf.jar</class-path>";
		String jvmBefore = "<jvm-options> <option>-Xmx128m</option> <option>-Daxis.ClientConfigFile=./products/pulse/pulsefocal/etc/mom-client-config.wsdd</option> </jvm-options>";
		uc.serviceUpdateInit("products/pulse/bin/pspf_focal_init.xml", fileName, cpBefore, jvmBefore, true);

		// add the command timeout to the registry when missing (default 5 min)
		final String KEY = "/registry/products/alerts/pulsefocal/pulsepoint/command-timeout";
		// The IgnoreNotFound variant returns null for a missing key, which is the only case that
		// writes the value.
		String timeout = QuickRegistry.getValueIgnoreNotFound(KEY);
		if (timeout == null)
		   {
		   // 300000 ms is 5 × 60 × 1000, five minutes. An existing value of any kind is kept.
		   QuickRegistry.setValue(KEY, "300000");
		   }
	}

	/**
	 * With the PMDB focal installed, it extracts the focal package, updates the service init file
	 * and runs the PMDB table fixes and schema upgrade. It then runs schema upgrades for the TPM,
	 * Insight and Oracle focals, each guarded by its own installed check.
	 */
	private static void handlePw(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductPw.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Precise PMDB upgrade starting");

		String fileName = "pspw_pwfp_ALL.zip";
		// Also reused as the schema package for the PMDB product in upgradeSchemaIfInstalled.
		uc.packageExtractOnCurrentServer(fileName, true);
		
		final String jvmBefore = "<jvm-options> <option>-Xmx512m</option> <option>-Dwinnt.systemdrive=%SystemDrive%</option> <option>-Dwinnt.systemroot=%SystemRoot%</option> </jvm-options>";
		final String cpBefore = "<class-path>java\\lib\\pspw*.jar;java\\3rd_party\\jtds.jar;java\\3rd_party\\concurrent_comp.jar;java\\lib\\pspu_PulsePointInfra.jar;java\\lib\\pspu_PulsePoint.jar</class-path>";
		// The five-argument serviceUpdateInit call, with true as the last argument.
		uc.serviceUpdateInit("products/pw/bin/pspw_focal_init.xml", fileName, cpBefore, jvmBefore, true);
		
		handlePwSchema(uc);

		// These three upgrades run whether or not those products' file handlers run later, because
		// upgradeSchemaIfInstalled checks the focal itself.
		upgradeSchemaIfInstalled(uc, RegisteredProductTpm.PRODUCT_CODE);
		upgradeSchemaIfInstalled(uc, RegisteredProductInsight.PRODUCT_CODE);
		upgradeSchemaIfInstalled(uc, RegisteredProductOracle.PRODUCT_CODE);
	}
	
	/**
	 * The delete-then-insert pair leaves exactly one PS_INPL_PWH_LOAD row with code 'WWREM', even
	 * when the step runs again. It then removes instance parameters with PWSE id 34 and runs the
	 * PMDB schema upgrade.
	 */
	private static void handlePwSchema(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// Removing any earlier 'WWREM' row first keeps a re-run from adding a duplicate.
		uc.queryPwFree("delete from PS_INPL_PWH_LOAD where INPL_INIT_CODE = 'WWREM'");
		uc.queryPwFree("INSERT INTO PS_INPL_PWH_LOAD VALUES('WWREM','WW','T', 'F')");
		// Runs before the schema upgrade below.
		uc.queryPwFree("delete from PW_PWIP_INSTANCE_PARAM where PWIP_PWSE_ID = 34");
		
		upgradeSchemaIfInstalled(uc, RegisteredProductPw.PRODUCT_CODE);
	}

	/**
	 * Returns without action unless the product's focal is installed in the current node, and also
	 * when the current proxy is SQL Server Standard. Otherwise it applies that product's DDML
	 * package to the PMDB schema.
	 */
	private static void upgradeSchemaIfInstalled(InterfaceUpdateClassUtilities uc, ProductCode productCode) throws PssInternalException
	{
		String code = productCode.getCode();
		if (!uc.isFocalInstalledInCurrentNode(code)) {return;}

		DbProxy proxy = DbProxy.loadById(uc.getCurrentServerProxyId(), true);
		// SchemaUpgrade.isSqlServerStandard decides the skip; no schema package is applied in that
		// case.
		if (SchemaUpgrade.isSqlServerStandard(proxy)) {return;}
		
		// The code is lower-cased into the name. A product code "AB" gives "psab_ddmls_ALL.zip".
		String fileName = "ps" + EnhancedString.lower(code) + "_ddmls_ALL.zip";
		// PMDB is the one product whose schema package is not named from its code.
		if (RegisteredProductPw.PRODUCT_CODE.equals(productCode))
		{
			// PMDB uses its focal package
			fileName = "pspw_pwfp_ALL.zip";
		}
		
	    // Passes the chosen package, true and the product code.
	    uc.schemaPwUpdate(fileName, true, code);
	}

	/**
	 * With the Reports focal installed, it extracts the focal package, updates the service init
	 * file, and then deletes a fixed set of reports with their templates.
	 */
	private static void handleForesight(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductForesight.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Reports FocalPoint upgrade starting");

		String fileName = "psfs_focal_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		// The JVM and class-path "before" fragments are passed as they stand to the five-argument
		// serviceUpdateInit.
		String jvmBefore = "<jvm-options> <option>-Xmx320m</option> <option>-Djava.awt.headless=true</option> </jvm-options>";
		String cpBefore = "<class-path>java\\lib\\psfs*.jar;java\\3rd_party\\jasperreports.jar;java\\3rd_party\\jfreechart.jar;java\\3rd_party\\jcommon.jar;java\\3rd_party\\itext.jar;java\\3rd_party\\iTextAsian.jar;java\\3rd_party\\commons-collections.jar;java\\3rd_party\\commons-dbcp.jar;java\\3rd_party\\commons-pool.jar;java\\3rd_party\\log4j.jar;java\\3rd_party\\servlet.jar;java\\3rd_party\\velocity.jar;java\\3rd_party\\mail.jar;java\\3rd_party\\concurrent_comp.jar;java\\3rd_party\\openmap.jar</class-path>";
		uc.serviceUpdateInit("products/foresight/bin/psfs_focal_init.xml", fileName, cpBefore, jvmBefore, true);

		// Runs after the service init update; it deletes PMDB rows and two template files.
		removeCitrixReports(uc);
	}

	//
	// remove the Citrix reports and their templates
	//
	private static void removeCitrixReports(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// The string starts with a space, so each query ends with "... FSRP_ID in (814,...,821)".
		// Eight report ids are matched in every table.
		String ctxShare = " in (814,815,816,817,818,819,820,821)";
		
		// The reports table rows are deleted first, then the four tables keyed by the same report
		// ids.
		uc.queryPwFree("delete from PS_FSRP_REPORTS where FSRP_ID " + ctxShare);
		uc.queryPwFree("delete from PS_FSRT_REPORT_APP_TIERS where FSRT_FSRP_ID " + ctxShare);
		uc.queryPwFree("delete from PS_FSPV_PARAMETER_VALUES where FSPV_FSRP_ID " + ctxShare);
		uc.queryPwFree("delete from PS_FSRG_REPORT_PARAM_GROUPS where FSRG_FSRP_ID " + ctxShare);
		uc.queryPwFree("delete from PS_FSRC_REPORT_CATEGORIES where FSRC_FSRP_ID " + ctxShare);
		
		// The existing comment names templates; these two .vm files are removed when present.
		uc.fileDeleteOnCurrentServerIfExists("products/foresight/etc/ctProfile.vm");
		uc.fileDeleteOnCurrentServerIfExists("products/foresight/etc/ctException.vm");
	}
	
	/**
	 * Only with the DB2 focal installed; one ALL package.
	 */
	private static void handleDb2Focal(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductDb2.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "DB2 FocalPoint upgrade starting");

		String fileName = "psud_fp_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
	}

	/**
	 * Only with the SQL Server focal installed; it extracts the WIN focal package and an ALL
	 * package.
	 */
	private static void handleSqlServerFocal(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductSqlServer.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "SQL Server FocalPoint upgrade starting");
		
		uc.packageExtractOnCurrentServer("pssq_fp_WIN.zip", true);
		uc.packageExtractOnCurrentServer("pssq_smartune_ALL.zip", true);
	}

	/**
	 * Only with the SQL Server collector installed; it extracts two WIN packages.
	 */
	private static void handleSqlServerCollector(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductSqlServer.TYPE_COLLECTOR.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "SQL Server Collector upgrade starting");
		
		uc.packageExtractOnCurrentServer("pssq_collector_WIN.zip", true);
		uc.packageExtractOnCurrentServer("pssq_shared_WIN.zip", true);
	}

	/**
	 * Only with the Sybase focal installed; one WIN package.
	 */
	private static void handleSybaseFocal(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductSybase.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Sybase FocalPoint upgrade starting");
		
		String fileName = "pssy_fp_WIN.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
	}
	
	/**
	 * Only with the Sybase collector installed; one WIN package.
	 */
	private static void handleSybaseCollector(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductSybase.TYPE_COLLECTOR.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Sybase Collector Point upgrade starting");
		
		uc.packageExtractOnCurrentServer("pssy_collector_WIN.zip", true);
	}

	/**
	 * Only with the SAP focal installed. It extracts five packages in a fixed order, alternating
	 * ALL and WIN, and ends with the WIN collector package.
	 */
	private static void handleSapFocal(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductSap.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "SAP FocalPoint upgrade starting");
		
		String fileName = "pssp_resources_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "pssp_focal_WIN.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "pssp_resources_bi_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "pssp_focal_bi_WIN.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		fileName = "pssp_collector_WIN.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
	}
	
	/**
	 * Only with the Oracle focal installed. It extracts two ALL tuner/fp packages, the flavor
	 * tuner and i4o packages, and the ALL resources package.
	 */
	private static void handleOracleFocal(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductOracle.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Oracle FocalPoint upgrade starting");
		
		String flavor = uc.getServerDetailsCurrent().getOsFlavor();
		
		String fileName = "psor_tuner_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "psor_tuner_" + flavor + ".zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "psor_i4o_" + flavor + ".zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "psor_fp_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "psor_resources_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
	}
	
	/**
	 * Extracts the flavor i4o package and the collector packages for ALL, flavor and OS type, then
	 * resources. When the OS type equals TYPE_LINUX, it also queues a root.sh action item.
	 */
	private static void handleOracleCollector(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductOracle.TYPE_COLLECTOR.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Oracle Collector upgrade starting");
		
		String os = uc.getServerDetailsCurrent().getOsType();
		String flavor = uc.getServerDetailsCurrent().getOsFlavor();
		
		String fileName = "psor_i4o_" + flavor + ".zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		fileName = "psor_collector_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		fileName = "psor_collector_" + flavor + ".zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		// The only package named by OS type rather than flavor in this handler.
		fileName = "psor_collector_" + os + ".zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "psor_resources_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		// Other OS types return after the file work, with no action item.
		if (!os.equals(InterfaceUpdateClass.TYPE_LINUX)) {return;}

        // add root script
        UiMessage msg = new UiMessage(103, "run root.sh");
        // The host parameter comes from getName of the server details, while the storage handler
        // uses getCurrentServerName.
        msg.setParameter("host", uc.getServerDetailsCurrent().getName());
        msg.setParameter("file", uc.getServerDetailsCurrent().getInstallationFolder() + "/products/oracle/install/root.sh");
        uc.actionItemCreateForCurrentServer(RegisteredProductOracle.PRODUCT_CODE.getCode(), RegisteredProductOracle.INSTALLATION_COLLECTOR.getCode(), msg);
	}

	/**
	 * Only with the Insight focal installed. It extracts the flavor fp package, then three ALL
	 * packages, the last being the common package that the agent handler also extracts.
	 */
	private static void handleInsightFocal(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductInsight.TYPE_FOCAL.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "Insight FocalPoint upgrade starting");
		
		String flavor = uc.getServerDetailsCurrent().getOsFlavor();
		
		String fileName = "psis_fp_" + flavor + ".zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		fileName = "psis_fp_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		fileName = "psis_sdk_shared_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "psis_common_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
	}

	//
	// dotnet upgrade
	//
	private static void handleDotNetCollector(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		// Only with the .NET collector installed. It updates the collector init file first, then
		// extracts the instrumentation package and queues a restart-applications action item.
		if (!RegisteredProductDotNet.TYPE_COLLECTOR.isInstalled(server, false)) {return;}
		
		updateDescription(uc, ".Net Collector upgrade starting");
		
		updateDotnetCollectorInitFile(uc);
		
		uc.packageExtractOnCurrentServer("psdn_instr_WIN.zip", true);
		
        UiMessage msg = new UiMessage(11330, "restart applications");
        // The root parameter is the server's installation folder, taken from the DbServer passed
        // in.
        msg.setParameter("root", server.getInstallationFolder());
        uc.actionItemCreateForCurrentServer(RegisteredProductDotNet.PRODUCT_CODE.getCode(), RegisteredProductDotNet.INSTALLATION_COLLECTOR.getCode(), msg);
	}
	
	/**
	 * Always extracts the collector package. The service init update runs only when the init file
	 * exists after that extraction; both "before" fragments are empty elements.
	 */
	private static void updateDotnetCollectorInitFile(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		String fileName = "psdn_collector_WIN.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		// only when the init file exists
		String initFilePath = "products/dotnet/bin/psdn_sts_init.xml";
		String cpBefore = "<class-path></class-path>";
		String jvmBefore = "<jvm-options></jvm-options>";
		// When the init file is absent, only the package extraction above takes effect.
		if (uc.isFileExistOnCurrentServer(initFilePath))
		{
			uc.serviceUpdateInit(initFilePath, fileName, cpBefore, jvmBefore);
		}
	}

	/**
	 * Only with the J2EE collector installed. It backs up the listed configuration files before
	 * extracting packages that may replace them, then updates the init file, extracts resources
	 * and queues a restart action item.
	 */
	private static void handleJ2eeCollector(InterfaceUpdateClassUtilities uc, DbServer server) throws PssInternalException
	{
		if (!RegisteredProductJ2ee.TYPE_COLLECTOR.isInstalled(server, false)) {return;}
		
		updateDescription(uc, "J2EE Collector upgrade starting");
		
		// create backup files
		String root = "products/j2ee/";
		
		// Backup name "j2ee_backup_01" with false, followed by the relative paths to copy.
		uc.backupCreateOnCurrentServer("j2ee_backup_01", false,
									   root + "etc/metrics/OTHER/1.5/measurements.xml",
									   root + "config/instrumenter/EJB.xml",
									   root + "config/instrumenter/JCO_AOP.xml",
									   root + "config/instrumenter/HttpClients.xml",
									   root + "config/instrumenter/JCO_AOP.xml",
									   root + "config/instrumenter/RESTJerseyExitPoints.xml",
									   root + "config/instrumenter/WebService_JAXWS_AOP.xml");
		
		// update the init file
		updateJ2eeCollectorInitFile(uc);
		
		// handle resources folder
		String fileName = "psje_resources_ALL.zip";
		// Extracted after the backup and init update, so the backup holds the files as they were
		// before this package.
		uc.packageExtractOnCurrentServer(fileName, true);
		
		// One item for the whole collector. The message text covers both restarting applications
		// and running a script.
		UiMessage msg = new UiMessage(4551, "restart applications, and run script");
		uc.actionItemCreateForCurrentServer(RegisteredProductJ2ee.PRODUCT_CODE.getCode(), RegisteredProductJ2ee.INSTALLATION_COLLECTOR.getCode(), msg);
	}
	
	/**
	 * Extracts "psje_ba_<osType>.zip" and then updates the init file unconditionally, unlike the
	 * .NET helper, which first checks that the file exists.
	 */
	private static void updateJ2eeCollectorInitFile(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
        String fileName = "psje_ba_" + uc.getServerDetailsCurrent().getOsType() + ".zip";
		uc.packageExtractOnCurrentServer(fileName, true);
        
		String initFilePath = "products/j2ee/bin/psje_j2c_init.xml";
		String cpBefore = "<class-path></class-path>";
		String jvmBefore = "<jvm-options></jvm-options>";
		uc.serviceUpdateInit(initFilePath, fileName, cpBefore, jvmBefore);
	}
	
	//
	// agents backup (libraries for all agents, and agent specific files)
	//
	public static void handleBa(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// Deletion runs before every extraction below.
		deleteOldFiles(uc);
		
		String os = uc.getServerDetailsCurrent().getOsType();
		String fileName = "psdn_ba_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		fileName = "psis_ba_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		fileName = "psis_resources_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		// For OS type T this is "psis_ba_T.zip". The UD package further down follows the same
		// naming.
		fileName = "psis_ba_" + os + ".zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		fileName = "psor_ba_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "pssp_ba_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "psww_ba_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "psud_ba_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		fileName = "pssq_ba_ALL.zip";
		uc.packageExtractOnCurrentServer(fileName, true);

		fileName = "psud_ba_" + os + ".zip";
		uc.packageExtractOnCurrentServer(fileName, true);
		
		// TYPE_WIN adds three WIN packages. Every other OS type adds only the flavor-named UD
		// package.
		if (os.equals(InterfaceUpdateClass.TYPE_WIN))
		{
			fileName = "pssq_ba_WIN.zip";
			uc.packageExtractOnCurrentServer(fileName, true);
			
			fileName = "psdn_ba_WIN.zip";
			uc.packageExtractOnCurrentServer(fileName, true);

			fileName = "psww_ba_WIN.zip";
			uc.packageExtractOnCurrentServer(fileName, true);
		}
	    else
		{
			// UD on UNIX
			String os_flavour = uc.getServerDetailsCurrent().getOsFlavor();
			// Named by flavor rather than OS type, e.g. flavor F gives "psud_ba_F.zip".
			fileName = "psud_ba_" + os_flavour + ".zip";
			uc.packageExtractOnCurrentServer(fileName, true);			
		}

		// extracted once, guarded by a commit point
		String commitPoint = "psje_ba_ALL";
		// The psje_ba_ALL package is extracted once per server. The commit point is written only
		// after extraction succeeds, so a failure here makes the next run extract it again.
		if (!uc.commitCheckOnCurrentServer(commitPoint))
		{
			fileName = "psje_ba_ALL.zip";
			uc.packageExtractOnCurrentServer(fileName, true);
			
			uc.commitCreateForCurrentServer(commitPoint);
		}
	}
	
	/**
	 * Three groups run in order: infra files, then i3fp files and schemas, then product files.
	 */
	private static void deleteOldFiles(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		deleteOldFilesInfra(uc);
		deleteOldFilesI3fp(uc);
		deleteOldFilesProducts(uc);
	}
	
	//
	// delete obsolete product files
	//
	private static void deleteOldFilesProducts(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// Each path is relative to the installation folder and is removed only when present, so a
		// missing file causes no error.
		uc.fileDeleteOnCurrentServerIfExists("products/j2ee/lib/i3cache_default/ps/psinSharedDB.jar");
		
		// api utilities
		uc.fileDeleteOnCurrentServerIfExists("products/api/city.property");
		uc.fileDeleteOnCurrentServerIfExists("products/api/countries.property");
		uc.fileDeleteOnCurrentServerIfExists("products/api/ipfulldb.bin");
		uc.fileDeleteOnCurrentServerIfExists("products/api/iprangesdb.bin");
		uc.fileDeleteOnCurrentServerIfExists("products/api/states.property");

		// foresight - text resources
		uc.folderDeleteOnCurrentServerIfExists("products/foresight/etc/language/en/brand-txtResource.xml");
		uc.folderDeleteOnCurrentServerIfExists("products/foresight/etc/language/ja/brand-txtResource.xml");

		// now jars
		uc.folderDeleteOnCurrentServerIfExists("java/lib/pspw_dn_sts.jar");
		uc.folderDeleteOnCurrentServerIfExists("java/lib/pspw_ww_sts.jar");
	}
		
	//
	// now i3fp
	//
	private static void deleteOldFilesI3fp(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// old POI library
		uc.folderDeleteOnCurrentServerIfExists("java/3rd_party/poi-3.0.2-FINAL-20080204.jar");
		
		// Default schema folders go first, then the manual schema scripts, then the whole
		// install/etc folder.
		deleteDefaultSchema(uc);
		
		deleteManualSchemas(uc);
		
		uc.folderDeleteOnCurrentServerIfExists("products/i3fp/install/etc");
		
        // old predefined queries
		final String queries = "products/dbms/files/predefined_queries/";
		
		// Each predefined query file is removed by name under the shared prefix set just above.
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_attach_translation.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_clusters.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_bundle_version.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_bundle_versions.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_environments_connection.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_environments_connections.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_patch.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_patches.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_product_add_on.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_product_add_ons.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_product_technologies.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_product_technology.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_staging_agent.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_staging_agents.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_url_group.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_db_url_groups.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_patch.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_upgrade_servers.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_wizards70.xml");
		uc.fileDeleteOnCurrentServerIfExists(queries + "in_sdk_queries.xml");
	}

	// remove old manual schema scripts of all databases
    private static void deleteManualSchemas(InterfaceUpdateClassUtilities uc) throws PssInternalException
    {
        // Every per-database sub-folder below loses the same two script names, for both its
        // nopartition and partitioned variants.
        String path = "products/i3fp/install/pw-manual-schemas/";
        
        uc.fileDeleteOnCurrentServerIfExists(path + "MSSQL2005/nopartition/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "MSSQL2005/nopartition/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "MSSQL2005/partitioned/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "MSSQL2005/partitioned/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "MSSQL2008/nopartition/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "MSSQL2008/nopartition/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "MSSQL2008/partitioned/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "MSSQL2008/partitioned/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle10g/nopartition/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle10g/nopartition/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle10g/partitioned/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle10g/partitioned/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle11g/nopartition/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle11g/nopartition/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle11g/partitioned/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle11g/partitioned/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle8i/nopartition/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle8i/nopartition/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle8i/partitioned/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle8i/partitioned/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle9i/nopartition/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle9i/nopartition/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle9i/partitioned/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "oracle9i/partitioned/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB8.1/nopartition/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB8.1/nopartition/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB8.1/partitioned/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB8.1/partitioned/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB9.1/nopartition/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB9.1/nopartition/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB9.1/partitioned/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB9.1/partitioned/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB9.5/nopartition/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB9.5/nopartition/JE_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB9.5/partitioned/DN_install_mssql_9.sql");
        uc.fileDeleteOnCurrentServerIfExists(path + "UDB9.5/partitioned/JE_install_mssql_9.sql");
        
        // The whole MSSQL2000 folder is removed rather than single files.
        uc.folderDeleteOnCurrentServerIfExists(path + "MSSQL2000");
        
        // the generator 
        uc.fileDeleteOnCurrentServerIfExists(path + "pspw_generate_customer_specific_manual_schema_scripts.bat");
        uc.fileDeleteOnCurrentServerIfExists(path + "pspw_generate_customer_specific_manual_schema_scripts.sh");
    }

	// remove default schemas that we might have
    private static void deleteDefaultSchema(InterfaceUpdateClassUtilities uc) throws PssInternalException
    {
        // Three sub-folders of the defaults folder are removed when present.
        String root = "products/i3fp/install/defaults/";
        uc.folderDeleteOnCurrentServerIfExists(root + "dotnet");
        uc.folderDeleteOnCurrentServerIfExists(root + "pw");
        uc.folderDeleteOnCurrentServerIfExists(root + "smartune");
    }
    
    //
	// remove infra files that are no longer in use
	//
	private static void deleteOldFilesInfra(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// Loaded for its OS flavor. The script extension drives one file name, and a WINDOWS
		// flavor adds three deletions.
		DbServer server = DbServer.loadById(uc.getCurrentServerId(), true);
		String script = server.getOsFlavor().getScriptExtension();
		
		// Uses equals against FactoryOsFlavor.WINDOWS; every other flavor skips these three files.
		if (server.getOsFlavor().equals(FactoryOsFlavor.WINDOWS))
		{
            uc.fileDeleteOnCurrentServerIfExists("infra/utils/Process.exe");
            uc.fileDeleteOnCurrentServerIfExists("infra/bin/psin_ivp.exe.manifest");
            uc.fileDeleteOnCurrentServerIfExists("infra/bin/psin_run_install_shield.bat");
		}

		// For script extension "bat" the file is "infra/bin/psin_start_agents_on_server.bat".
		uc.fileDeleteOnCurrentServerIfExists("infra/bin/psin_start_agents_on_server." + script);

		// Both the .bat and .sh variants are deleted on every server, unlike the extension-based
		// file above.
		uc.fileDeleteOnCurrentServerIfExists("infra/bin/create_support.bat");
		uc.fileDeleteOnCurrentServerIfExists("infra/bin/create_support.sh");
		uc.fileDeleteOnCurrentServerIfExists("infra/bin/test_connection.bat");
		uc.fileDeleteOnCurrentServerIfExists("infra/bin/test_connection.sh");
		
		// old logger ini files
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/dotnet/psdn_dataloader.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/dotnet/psdn_focal.ini");

		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_action_item.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_agent_manager.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_common.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_common_time.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_communication.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_controller.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_downtime.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_eventviewer.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_i3fp.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_infra.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_listener.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_lm.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_main.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_registry_service.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_requests.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_roles.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_sdk.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_sentry.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_service_helper.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_setup.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_shared.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_sync.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_upgrade.ini");
		uc.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_util.ini");
		
		// Removed after the logger files, along with one listener entry file below.
		uc.fileDeleteOnCurrentServerIfExists("infra/files/IN_INBA_files.xml");
		
		uc.fileDeleteOnCurrentServerIfExists("infra/listener/etc/entries/VC.xml");
	}

	//
	// runs the update which only restarts the ba infra agent
	//
	private void runRestartScript(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// 10 × 60 × 1000 = 600000 ms, ten minutes, twice the J2EE consumer restart timeout.
		long millisecondsInTenMinutesTimeout = 10 * 60 * 1000;
		try
		{
			// Runs script "01" of UpgradeBa with "stdin" as the first argument. The result file is
			// "./infra/patch-scripts/UpgradeBa_01_result.out".
			uc.restartBaOnCurrentServer("stdin", UPGRADE_BA, "01", millisecondsInTenMinutesTimeout, "./infra/patch-scripts/" + UPGRADE_BA + "_01_result.out");
		}
		catch (Exception e)
		{
			// report the failure to the customer with an OS specific error
			InfraException ex = new InfraException(e, "Unable to upgrade listener agent");
			// Every exception from the restart is wrapped. The error number is 17799 when the OS
			// type equals FLAVOR_WIN and 17800 otherwise.
			if (uc.getServerDetailsCurrent().getOsType().equals(FLAVOR_WIN)) {ex.setErrorNumber(17799);}
			else {ex.setErrorNumber(17800);}
			// Both parameters are set before throwing, e.g. server "s1" and UpdateName
			// "UpgradeBa_01".
			ex.setParameter("server", uc.getCurrentServerName());
			ex.setParameter("UpdateName", UPGRADE_BA + "_01");
			// Rethrown as InfraException, so upgradeBa stops before handleNonInfraAgents and the
			// success commit point is not written.
			throw ex;
		}
	}
	
	//
	// copy listener package and its RSA file
	//
	private void transferWithoutExtractFiles(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		// The loaded server gives both the FilesHandler target and the self-extract suffix of its
		// OS type.
		DbServer dbServer = DbServer.loadById(uc.getCurrentServerId(), true);
		FilesHandler filesHandler = new FilesHandler(dbServer);
		
		// copy listener to target so we can upgrade it
		String baFile = "psin_ba_" + uc.getServerDetailsCurrent().getOsType() + dbServer.getOsType().getPackageSelfExtractSuffix();
		// For OS type T and suffix S, the file name is "psin_ba_T" followed by S. It is copied to
		// staging before being sent to the server.
		uc.packageCopyToStaging(baFile, true);

		// transfer files from staging to target (both listener and RSA file)
		transferFileToServer(filesHandler, baFile);
	}
	
	//
	// transfers files that need to be unzipped before running the upgrade
	//
	private void transferAndExtractFiles(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
        // The Java library package is extracted first, then the shared database ALL and flavor
        // packages.
        uc.packageExtractOnCurrentServer("psin_javalib_ALL.zip", true);
     
        uc.packageExtractOnCurrentServer("pspw_shared_db_ALL.zip", true);
        uc.packageExtractOnCurrentServer("pspw_shared_db_" + uc.getServerDetailsCurrent().getOsFlavor() + ".zip", true);
	}
	
	//
	// helper
	//
	private void transferFileToServer(FilesHandler filesHandler, String file) throws PssInternalException
	{
		// Sends the package under the same name it has in the installer folder.
		filesHandler.transferFileAlways(getLocalFilePath(file), file);
		// The companion file is the package name with ".rsa" appended, sent right after the
		// package.
		filesHandler.transferFileAlways(getLocalFilePath(file + ".rsa"), file + ".rsa");
	}

	//
	// helper
	//
	private String getLocalFilePath(String file) throws PssInternalException
	{
		// Appends the name directly to the installer folder path with no separator inserted.
		return DistributionSource.getInstance().getFolderInstaller() + file;
	}

	//-------------------------------------------------------------------//
	// Rollback
	//-------------------------------------------------------------------//
	@Override
	public void rollback(Throwable th, InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
	}
	
    //-------------------------------------------------------------------//
    // Disk Space Requirements
    //-------------------------------------------------------------------//
	protected static final long VERY_LOW_SPACE_REQUIREMENTS = 1024L * 1024L * 1024L;  // 1G
	
	/**
	 * Returns the fixed constant 1024³ = 1,073,741,824 whatever the server, without using the
	 * utilities object.
	 */
	@Override
	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities uc) throws PssInternalException
	{
		return VERY_LOW_SPACE_REQUIREMENTS;
	}

}
