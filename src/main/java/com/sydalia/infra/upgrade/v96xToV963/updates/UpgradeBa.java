/*
 * Upgrades one server in place. It stops the agents, swaps the listener (BA) files, updates the
 * service init files and restarts the listener. It then upgrades each product component found
 * installed on that server. install drives the run: unless the "<updateId>_success" commit point
 * already exists, it calls upgradeBa, which runs handleBa, the package extraction and transfer
 * steps, the listener init update, runRestartScript and handleNonInfraAgents, in that order. Each
 * product handler decides from a DbServer loaded once by handleNonInfraAgents whether to extract
 * its packages and queue action items for manual steps, so progress that must survive a rerun
 * lives only in the server's commit points.
 */
package com.sydalia.infra.upgrade.v96xToV963.updates;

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
 * Carries out the update through the InterfaceUpdateClass hooks, of which only
 * createPreActionItems and install do work. handlePreActionItems, handleNonInfraAgents and
 * handleBa are public static, so they can be called without an instance; the other helpers are
 * private and are reached from upgradeBa.
 */
public class UpgradeBa implements InterfaceUpdateClass {
  /**
   * Previous class-path value for the listener init file: an empty class-path element, passed to
   * serviceUpdateInit together with the listener package name.
   */
  private static final String PREVIOUS_BA_CLASS_PATH
      = "<class-path></class-path>";
  /**
   * Previous jvm-options value for the listener init file. -Xmx256m is the standard JVM
   * maximum-heap option, set here to 256 MB.
   */
  private static final String PREVIOUS_BA_JVM_OPTIONS
      = "<jvm-options>-Xmx256m</jvm-options>";
  /**
   * Script name used when running update scripts "01", "02" and "03" through utilities. It is also
   * the prefix of the "UpgradeBa_01" update name that runRestartScript puts on the error it
   * raises.
   */
  private static final String UPGRADE_BA = "UpgradeBa";

  /**
   * Takes no parameters from the XML element; nothing is read or stored.
   */
  @Override
  public void initialize(Element parameters)
      throws PssInternalException {
  }

  /**
   * Delegates to the static handler, so the same pre-action logic can also be reached without an
   * instance of this class.
   */
  @Override
  public void createPreActionItems(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    handlePreActionItems(utilities);
  }

  /**
   * Queues at most one action item before the install runs, and only when installation "DNCOL" of
   * product "DN" is on the current server. Otherwise it returns without queuing anything.
   */
  public static void handlePreActionItems(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    if (!utilities.isInstallationOnCurrentServer(
        "DN", "DNCOL")) {
      return;
    }
    UiMessage message = new UiMessage(24900, "stop applications");
    // The item is tied to the same product and installation codes that gated it, so it shows up
    // against that installation.
    utilities.actionItemCreateForCurrentServer("DN", "DNCOL", message);
  }

  /**
   * Agents are stopped on every call, even when the commit check finds the upgrade already done.
   * The success commit is written only after upgradeBa returns. If upgradeBa throws, no commit
   * exists and a rerun repeats the whole upgrade, except the psje_ba_ALL extraction that handleBa
   * guards with its own commit point. When the commit already exists, upgradeBa is skipped but the
   * create call is still made.
   */
  @Override
  public void install(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    // Runs before any extraction, so the agents are already stopped when upgradeBa deletes and
    // replaces their files.
    utilities.agentsStopAllOnCurrentServer(true, true);
    if (!utilities.commitCheckOnCurrentServer(
        utilities.getUpdateId() + "_success")) {
      upgradeBa(utilities);
    }
    utilities.commitCreateForCurrentServer(
        utilities.getUpdateId() + "_success");
  }

  /**
   * Order matters. The upgrade package comes first, then the optional script "02", file deletion
   * and listener package extraction (handleBa), shared libraries, the self-extracting transfer,
   * the listener init update, the listener restart, and the product handlers last. An exception at
   * any step stops the steps after it.
   */
  private void upgradeBa(InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    // Package name follows the OS flavor: a flavor value F gives psin_upgrade_F.zip. Unlike most
    // extractions in this class, it passes the UPDATE event type explicitly.
    utilities.packageExtractOnCurrentServer(
        "psin_upgrade_" + utilities.getServerDetailsCurrent().getOsFlavor()
        + ".zip",
        true,
        FileExtractEventType.UPDATE,
        false);
    if (utilities.getServerDetailsCurrent().getOsType().equals(FLAVOR_WIN)) {
      // Runs script "02" of UpgradeBa through the setup API, tied to the infrastructure product
      // and its BA installation code, before handleBa deletes or extracts any listener files.
      utilities.runAnotherUpdateScriptOnCurrentServerSetupApi(
          UPGRADE_BA,
          "02",
          "dummy",
          "dummy",
          RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),
          RegisteredProductInfrastructure.INSTALLATION_BA.getCode(),
          0);
    }
    // Progress text shown in the GUI; each product handler below posts its own text before doing
    // its work.
    updateDescription(utilities, "Precise Listener upgrade starting");
    // Deletion of old files happens inside handleBa before its extractions, so the deletes cannot
    // remove files the new packages have just placed.
    handleBa(utilities);
    // Extracts the shared Java library and shared-DB packages; the second shared-DB package is
    // chosen by OS flavor.
    transferAndExtractFiles(utilities);
    // Copies the self-extracting listener package and its .rsa file to the server without
    // extracting them.
    transferWithoutExtractFiles(utilities);
    // The name follows the OS type, so an OS type value T gives psin_ba_T.zip. serviceUpdateInit
    // receives it with the listener init file path and the two previous-value constants.
    String baPackageName
        = "psin_ba_" + utilities.getServerDetailsCurrent().getOsType()
          + ".zip";
    utilities.serviceUpdateInit(
        "infra/bin/psin_listener_java_init.xml",
        baPackageName,
        PREVIOUS_BA_CLASS_PATH,
        PREVIOUS_BA_JVM_OPTIONS);
    // The restart comes after every listener file and the init update are in place and before any
    // product handler. A failure raises InfraException, so handleNonInfraAgents does not run and
    // no success commit is written.
    runRestartScript(utilities);
    // Product upgrades run against the restarted listener.
    handleNonInfraAgents(utilities);
  }

  /**
   * Wraps free text in a general-with-details message under the "details" parameter and sends it
   * as the GUI description. It is only a progress marker and changes nothing on the server.
   */
  private static void updateDescription(
      InterfaceUpdateClassUtilities utilities,
      String text)
      throws PssInternalException {
    UiMessage message = new UiMessage(UiMessage.CODE_GENERAL_WITH_DETAILS);
    message.setParameter("details", text);
    utilities.guiUpdateDescription(message);
  }

  /**
   * Loads the current server once and passes the same DbServer to every product handler. Each
   * handler checks its own component and returns at once when it is absent, so a server with no
   * products only gets the service update and the Alerts Point step. The call order fixes the
   * order of extractions and of queued action items, with the J2EE consumer restart last.
   */
  public static void handleNonInfraAgents(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    DbServer server = DbServer.loadById(utilities.getCurrentServerId(), true);
    updateServices(utilities);
    handlePw(utilities, server);
    handleSapFocal(utilities, server);
    handleDb2Focal(utilities, server);
    handleDb2Collector(utilities, server);
    handleSqlServerFocal(utilities, server);
    handleSqlServerCollector(utilities, server);
    handleSybaseFocal(utilities, server);
    handleSybaseCollector(utilities, server);
    handleOracleFocal(utilities, server);
    handleOracleCollector(utilities, server);
    handleStorageCollector(utilities, server);
    handleInsightFocal(utilities, server);
    handleInsightAgent(utilities, server);
    handleForesight(utilities, server);
    handleTpm(utilities, server);
    handleWebFocal(utilities, server);
    handleWebAgent(utilities, server);
    handleAlertsFocal(utilities, server);
    handleAlertsPoint(utilities, server);
    handleDotNetCollector(utilities, server);
    handleJ2eeCollector(utilities, server);
    handleJ2eeConsumer(utilities, server);
  }

  /**
   * Windows OS type only; other types return at once. The installation code defaults to "INBA" and
   * becomes "FP" when the infrastructure focal is installed on this server. The UpdatePsinService
   * class is then run under product "IN" with that code and the same 300000 last argument used by
   * the other script runs here.
   */
  private static void updateServices(InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    String osType = utilities.getServerDetailsCurrent().getOsType();
    if (!osType.equals(InterfaceUpdateClass.TYPE_WIN)) {
      return;
    }

    String installationCode = "INBA";
    // Loads its own copy of the current server instead of taking the one handleNonInfraAgents
    // loaded, because the caller does not pass it in.
    DbServer server = DbServer.loadById(utilities.getCurrentServerId(), true);
    if (RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(server, false)) {
      installationCode = "FP";
    }
    utilities.runJavaScriptOnCurrentServer(
        UpdatePsinService.class.getName(),
        "",
        null,
        null,
        "dummy",
        "dummy",
        "IN",
        installationCode,
        300000);
  }

  /**
   * Storage collector upgrade. It extracts the ALL package and the OS-type package; on the Unix
   * flavor it also extracts the flavor package and asks the operator to run root.sh.
   */
  private static void handleStorageCollector(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductStorage.TYPE_COLLECTOR.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "Sorage Collector upgrade starting");
    String osType = utilities.getServerDetailsCurrent().getOsType();
    String osFlavor = utilities.getServerDetailsCurrent().getOsFlavor();
    utilities.packageExtractOnCurrentServer("psst_collector_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "psst_collector_" + osType + ".zip",
        true);
    // Non-Unix flavors stop here, after two extractions. Only Unix gets the flavor package and the
    // root.sh action item.
    if (!osFlavor.equals(InterfaceUpdateClass.FLAVOR_UNIX)) {
      return;
    }
    utilities.packageExtractOnCurrentServer(
        "psst_collector_" + osFlavor + ".zip",
        true);

    String folder = utilities.getServerDetailsCurrent().getInstallationFolder();
    // The message carries the full root.sh path under the installation folder and the host name,
    // so the operator knows where to run it. The item is filed under the storage product's MAPPING
    // installation code.
    UiMessage message = new UiMessage(799, "run root.sh");
    message.setParameter(
        "file",
        folder + "/products/storage/install/root.sh");
    message.setParameter("host", utilities.getCurrentServerName());
    utilities.actionItemCreateForCurrentServer(
        RegisteredProductStorage.PRODUCT_CODE.getCode(),
        RegisteredProductStorage.INSTALLATION_MAPPING.getCode(),
        message);
  }

  /**
   * DB2 collector upgrade. It follows the same package pattern as the storage collector (ALL, then
   * OS type, then the Unix-flavor package), but queues no action item.
   */
  private static void handleDb2Collector(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductDb2.TYPE_COLLECTOR.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "DB2 Collector upgrade starting");
    String osType = utilities.getServerDetailsCurrent().getOsType();
    String osFlavor = utilities.getServerDetailsCurrent().getOsFlavor();
    utilities.packageExtractOnCurrentServer("psud_collector_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "psud_collector_" + osType + ".zip",
        true);
    if (!osFlavor.equals(InterfaceUpdateClass.FLAVOR_UNIX)) {
      return;
    }
    utilities.packageExtractOnCurrentServer(
        "psud_collector_" + osFlavor + ".zip",
        true);
  }

  /**
   * Posts progress, then restarts the listener again with script "03" and a 300000 timeout. Output
   * goes to infra/patch-scripts/UpgradeBa_03_result.out. Because handleNonInfraAgents calls this
   * last, every product package is already extracted when the restart happens.
   */
  private static void handleJ2eeConsumer(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (server.getInstances(false).filterByTechnology(
        RegisteredProductJ2ee.TECHNOLOGY_J2EE).size() > 0) {
      return;
    }
    updateDescription(utilities, "J2EE Consumer upgrade starting");
    utilities.restartBaOnCurrentServer(
        "dummy",
        UPGRADE_BA,
        "03",
        300000l,
        "./infra/patch-scripts/UpgradeBa_03_result.out");
  }

  /**
   * Insight agent upgrade. It extracts the OS-type agent package and the common package, then
   * hands off to the network, Tuxedo and OS sub-handlers, and each of these checks its own
   * installation on the current server.
   */
  private static void handleInsightAgent(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!isInsightAgentInstalled(server)) {
      return;
    }

    updateDescription(utilities, "Insight agents upgrade starting");
    String osType = utilities.getServerDetailsCurrent().getOsType();
    utilities.packageExtractOnCurrentServer(
        "psis_agent_" + osType + ".zip", true);
    utilities.packageExtractOnCurrentServer(
        "psis_common_ALL.zip", true);
    handleInsightNetwork(utilities);
    handleInsightTuxedo(utilities);
    handleInsightOs(utilities);
  }

  /**
   * True as soon as any Insight installation on the server has a type code other than FOCAL. With
   * no Insight installations, or only focal ones, the loop finds nothing and the result is false.
   * A server with both a focal and an agent installation returns true.
   */
  private static boolean isInsightAgentInstalled(DbServer server)
      throws PssInternalException {
    for (DbInstallation
        dbInstallation
        : server.getInstallations(false).filterByProduct(
        RegisteredProductInsight.PRODUCT_CODE)) {
      if (!InstallationCode.FOCAL.equals(
          dbInstallation.getType().getCode())) {
        return true;
      }
    }
    return false;
  }

  /**
   * When the Insight OS installation is on this server, the registry value KM_sec_time_slice under
   * this host's name is set to "30". The call has no prior-value check, so any existing value is
   * overwritten on every run.
   */
  private static void handleInsightOs(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    if (!utilities.isInstallationOnCurrentServer(
        RegisteredProductInsight.PRODUCT_CODE.getCode(),
        RegisteredProductInsight.INSTALLATION_OS.getCode())) {
      return;
    }
    utilities.registrySetValue(
        "/registry/products/insight/hosts/"
        + utilities.getServerDetailsCurrent().getName() + "/os/KM_sec_time_slice",
        "30");
  }

  /**
   * Tuxedo agent step, Unix flavor only. It asks the operator to run ./tuxedo_root.sh as root from
   * products/insight/install under the installation folder. Other flavors get nothing.
   */
  private static void handleInsightTuxedo(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    if (!utilities.isInstallationOnCurrentServer(
        RegisteredProductInsight.PRODUCT_CODE.getCode(),
        RegisteredProductInsight.INSTALLATION_TUXEDO.getCode())) {
      return;
    }

    if (!utilities.getServerDetailsCurrent().getOsFlavor().equals(
        InterfaceUpdateClass.FLAVOR_UNIX)) {
      return;
    }
    UiMessage message = new UiMessage(1664, "run command");
    message.setParameter("user", "root");
    message.setParameter("action", "./tuxedo_root.sh");
    message.setParameter("agent", "Tuxedo Agent");
    message.setParameter(
        "path",
        utilities.getServerDetailsCurrent().getInstallationFolder()
        + "/products/insight/install");
    utilities.actionItemCreateForCurrentServer(
        RegisteredProductInsight.PRODUCT_CODE.getCode(),
        RegisteredProductInsight.INSTALLATION_TUXEDO.getCode(),
        message);
  }

  /**
   * Network agent step. On the Unix flavor it queues a root action item for ./network_root.sh. On
   * other flavors it runs update script IS_950_001_5, step "01", through the wizard API, so no
   * manual step is left.
   */
  private static void handleInsightNetwork(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    if (!utilities.isInstallationOnCurrentServer(
        RegisteredProductInsight.PRODUCT_CODE.getCode(),
        RegisteredProductInsight.INSTALLATION_NETWORK.getCode())) {
      return;
    }

    if (utilities.getServerDetailsCurrent().getOsFlavor().equals(
        InterfaceUpdateClass.FLAVOR_UNIX)) {
      UiMessage message = new UiMessage(1664, "run command");
      message.setParameter("user", "root");
      message.setParameter("action", "./network_root.sh");
      message.setParameter("agent", "Network Agent");
      message.setParameter(
          "path",
          utilities.getServerDetailsCurrent().getInstallationFolder()
          + "/products/insight/install");
      utilities.actionItemCreateForCurrentServer(
          RegisteredProductInsight.PRODUCT_CODE.getCode(),
          RegisteredProductInsight.INSTALLATION_NETWORK.getCode(),
          message);
    } else {
      utilities.runAnotherUpdateScriptOnCurrentServerWizardApi(
          "IS_950_001_5",
          "01",
          false,
          "dummy",
          "dummy",
          RegisteredProductInsight.PRODUCT_CODE.getCode(),
          RegisteredProductInsight.INSTALLATION_NETWORK.getCode(),
          0
      );
    }
  }

  /**
   * TPM focal upgrade. It extracts three ALL packages, one of which is the J2EE i3fp package
   * (psje_i3fp_ALL.zip) rather than a TPM one.
   */
  private static void handleTpm(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductTpm.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "TPM FocalPoint upgrade starting");
    utilities.packageExtractOnCurrentServer(
        "pstp_fp_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "pstp_ini_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "psje_i3fp_ALL.zip", true);
  }

  /**
   * Web focal upgrade. It extracts five ALL packages. Three of them are also extracted by
   * handleWebAgent, so a server with both focal and agents extracts those three twice.
   */
  private static void handleWebFocal(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductWeb.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "Web FocalPoint upgrade starting");
    utilities.packageExtractOnCurrentServer("psww_resources_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_agents_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_fp_shared_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_shared_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_ivp_ALL.zip", true);
  }

  /**
   * Runs when either dynamic instrumentation or filters is installed; it returns only when both
   * are missing. The steps are: extract the packages, reset the data folders, create per-instance
   * action items and fix the registry, then run the Java upgrade main class.
   */
  private static void handleWebAgent(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductWeb.TYPE_DYNAMIC_INSTRUMENTATION.isInstalled(
        server, false)
        && !RegisteredProductWeb.TYPE_FILTERS.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "Web agents upgrade starting");
    String osType = utilities.getServerDetailsCurrent().getOsType();
    utilities.packageExtractOnCurrentServer("psww_resources_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_agents_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "psww_agents_" + osType + ".zip", true);
    utilities.packageExtractOnCurrentServer("psww_shared_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_ivp_ALL.zip", true);

    // Runs before the per-instance work, so the backup and processing folders are empty and
    // present before any instance is touched.
    handleWebAgentDeleteBackup(utilities);

    // Covers every web-technology instance on the server. Remote instances are skipped inside both
    // helpers, not here.
    for (DbInstance instance
        : DbInstances.loadByServer(
        server, false)
          .filterByTechnology(RegisteredProductWeb.TECHNOLOGY_WEB)) {

      handleWebAgentActionItem(utilities, instance);
      handleWebApacheRegistry(utilities, instance);
    }

    // Runs the upgrade main class once for all instances. The class-path is two jars joined by
    // ';', under product WW and installation WWWEB, with the usual 300000 last argument.
    utilities.runJavaScriptOnCurrentServer(
        "com.sydalia.ifweb.upgrade.Main",
        "products/www/lib/psww_upgrade.jar;products/www/lib/psww_shared.jar",
        null,
        null,
        "none",
        "none",
        "WW",
        "WWWEB",
        300000);
  }

  /**
   * Fills in a missing dynamic-instrumentation agent location for local Apache instances. It
   * returns early for remote instances, for web server types other than APACHE, for instances with
   * no dynamic-instrumentation installation, and when a location is already set, so an existing
   * value is never overwritten.
   */
  private static void handleWebApacheRegistry(
      InterfaceUpdateClassUtilities utilities,
      DbInstance instance)
      throws PssInternalException {
    if (ThinInstance.isRemote(instance)) {
      return;
    }
    DbProxy proxy = instance.getProxy();
    WebRegistry registry = new WebRegistry(instance);
    String webTypePath = registry.getPathGeneral(true) + "general/web-server-type";
    String type = QuickRegistry.getValue(webTypePath, proxy);
    // The constant is on the left of equals, so a null type read from the registry gives false and
    // returns instead of throwing.
    if (!WebServerTypeCode.APACHE.equals(
        type)) {
      return;
    }

    DbInstallations installations = instance
        .getInstanceInstallations(false)
        .getInstallations()
        .filterByInstallationType(
            RegisteredProductWeb.INSTALLATION_DYNAMIC_INSTRUMENTATION);
    if (installations.isEmpty()) {
      return;
    }
    String agentLocationPath = registry.getPathGeneral(false)
        + "instrument/dynamic-inst/agent-location";

    // A non-null value means a location is already configured; the default null is what marks the
    // value as missing.
    if (QuickRegistry.getValueWithDefault(
        agentLocationPath,
        proxy.getId(), null)
        != null) {
      return;
    }

    // Writes "/" as the location, then syncs the instance registry file to the proxy so that the
    // proxy's copy carries the new value.
    QuickRegistry.setValue(agentLocationPath, "/", proxy);
    String instancePath = registry.getPathInstance(true);
    QuickRegistryFileSync.syncFileToProxyByPath(
        instancePath,
        proxy.getId(),
        false);
  }

  /**
   * Queues this instance's manual steps in order. Non-SAP types get "stop instance" first. Every
   * type then gets "run script". SAP gets the SAP steps, and the others get "start instance".
   * Finally, a server-agent start is added if filters are installed and a client-agent start if
   * dynamic instrumentation is installed. Remote instances get nothing.
   */
  private static void handleWebAgentActionItem(
      InterfaceUpdateClassUtilities utilities,
      DbInstance instance)
      throws PssInternalException {
    if (ThinInstance.isRemote(instance)) {
      return;
    }

    WebRegistry registry = new WebRegistry(instance);
    String webTypePath = registry.getPathGeneral(true) + "general/web-server-type";
    String type = QuickRegistry.getValue(webTypePath, instance.getProxy());
    // A null or unknown type is treated as non-SAP, so the stop item is added for it.
    if (!WebServerTypeCode.SAP_WAS_J2EE.equals(
        type)) {
      handleWebAgentAddActionItem(
          utilities,
          instance,
          new UiMessage(3650, "stop instance"));
    }

    OsFlavor flavor = instance.getServer().getOsFlavor();
    // With separator "/", extension "sh" and instance "web1", this gives
    // products/www/upgrade/upgrade_web1.sh. The dot is added here, so the extension is used
    // without one.
    String scriptName = "products" + flavor.getPathSeparator()
        + "www" + flavor.getPathSeparator() + "upgrade"
        + flavor.getPathSeparator() + "upgrade_" + instance.getName()
        + "." + flavor.getScriptExtension();
    UiMessage message = new UiMessage(3651, "run script");
    message.setParameter("SCRIPT_NAME", scriptName);
    handleWebAgentAddActionItem(utilities, instance, message);
    // Same type test as above, so SAP instances get no start item but do get the filter and
    // restart steps.
    if (WebServerTypeCode.SAP_WAS_J2EE.equals(
        type)) {
      handleWebAgentSapActionItems(utilities, instance);
    } else {
      handleWebAgentAddActionItem(
          utilities,
          instance,
          new UiMessage(3652, "start instance"));
    }

    DbInstallations
        installations
        = instance
            .getInstanceInstallations(false)
            .getInstallations()
            .filterByProduct(RegisteredProductWeb.PRODUCT_CODE);
    // Checked separately from dynamic instrumentation, so an instance with both installation types
    // gets both start items, server agent first.
    if (installations.filterByInstallationType(
        RegisteredProductWeb.INSTALLATION_FILTERS).size() > 0) {
      handleWebAgentAddActionItem(
          utilities,
          instance,
          new UiMessage(3653, "start server agent"));
    }
    if (installations.filterByInstallationType(
        RegisteredProductWeb.INSTALLATION_DYNAMIC_INSTRUMENTATION).size() > 0) {
      handleWebAgentAddActionItem(
          utilities,
          instance,
          new UiMessage(3654, "start client agent"));
    }
  }

  /**
   * Adds two SAP action items to the instance. The first asks for the SDA install script to be
   * run; the second asks for a SAP restart. With separator "/" the folder is
   * products/www/install/sap/j2ee/, so the script is psww_install_sda.<ext> there, next to
   * sda-install-list.txt. The separator is also passed on its own as SEP.
   */
  private static void handleWebAgentSapActionItems(
      InterfaceUpdateClassUtilities utilities,
      DbInstance instance)
      throws PssInternalException {
    UiMessage message = new UiMessage(3888, "add filter to sap");
    OsFlavor flavor = instance.getServer().getOsFlavor();
    String
        folder
        = "products" + flavor.getPathSeparator() + "www"
          + flavor.getPathSeparator()
          + "install" + flavor.getPathSeparator() + "sap" + flavor.getPathSeparator() + "j2ee"
          + flavor.getPathSeparator();
    message.setParameter("SEP", flavor.getPathSeparator());
    message.setParameter(
        "SCRIPT_TO_RUN",
        folder + "psww_install_sda." + flavor.getScriptExtension());
    message.setParameter("SAP_SDA_FILE_LIST", folder + "sda-install-list.txt");
    handleWebAgentAddActionItem(utilities, instance, message);
    handleWebAgentAddActionItem(
        utilities,
        instance,
        new UiMessage(3899, "restart SAP"));
  }

  /**
   * Sets INSTANCE_NAME on the message and files the item per instance under the web technology,
   * the instance's server name and the instance name. The installation code comes from the first
   * Web installation of the instance, so the instance must have at least one.
   */
  private static void handleWebAgentAddActionItem(
      InterfaceUpdateClassUtilities utilities,
      DbInstance instance,
      UiMessage message)
      throws PssInternalException {
    message.setParameter("INSTANCE_NAME", instance.getName());
    DbInstallations
        installations
        = instance.getInstanceInstallations(false)
            .getInstallations()
            .filterByProduct(RegisteredProductWeb.PRODUCT_CODE);
    InstallationCode
        installation
        = installations.getFirst().getType().getInstallationCode();
    utilities.actionItemCreateForCurrentServerPerInstance(
        RegisteredProductWeb.PRODUCT_CODE.getCode(),
        installation.getCode(),
        RegisteredProductWeb.TECHNOLOGY_WEB.getCode(),
        instance.getServer().getName(),
        instance.getName(),
        message);

  }

  /**
   * Deletes and then recreates backup, url/proc and page/proc under products/www/data/, so each
   * exists and is empty before the agents are upgraded.
   */
  private static void handleWebAgentDeleteBackup(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    String root = "products/www/data/", folder;
    folder = root + "backup";
    utilities.folderDeleteOnCurrentServerIfExists(folder);
    utilities.folderCreateOnCurrentServer(folder);
    folder = root + "url/proc";
    utilities.folderDeleteOnCurrentServerIfExists(folder);
    utilities.folderCreateOnCurrentServer(folder);
    folder = root + "page/proc";
    utilities.folderDeleteOnCurrentServerIfExists(folder);
    utilities.folderCreateOnCurrentServer(folder);
  }

  /**
   * Oracle focal upgrade. The tuner and i4o packages are chosen by OS flavor; the focal and
   * resources packages are ALL.
   */
  private static void handleOracleFocal(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductOracle.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "Oracle FocalPoint upgrade starting");
    String osFlavor = utilities.getServerDetailsCurrent().getOsFlavor();
    utilities.packageExtractOnCurrentServer("psor_tuner_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "psor_tuner_" + osFlavor + ".zip", true);
    utilities.packageExtractOnCurrentServer("psor_i4o_" + osFlavor + ".zip", true);
    utilities.packageExtractOnCurrentServer("psor_fp_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psor_resources_ALL.zip", true);
  }

  /**
   * SQL Server focal upgrade. It extracts only WIN packages and does no OS check of its own.
   */
  private static void handleSqlServerFocal(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductSqlServer.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "SQL Server FocalPoint upgrade starting");
    utilities.packageExtractOnCurrentServer("pssq_fp_WIN.zip", true);
    utilities.packageExtractOnCurrentServer("pssq_smartune_ALL.zip", true);
  }

  /**
   * SQL Server collector upgrade, WIN packages only. The shared package is the SQL Server one, not
   * the Sybase one extracted below.
   */
  private static void handleSqlServerCollector(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductSqlServer.TYPE_COLLECTOR.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "SQL Server Collector upgrade starting");
    utilities.packageExtractOnCurrentServer("pssq_collector_WIN.zip", true);
    utilities.packageExtractOnCurrentServer("pssq_shared_WIN.zip", true);
  }

  /**
   * Sybase focal upgrade. It extracts pssy_shared_WIN.zip, as the collector handler does, so a
   * server with both extracts it twice.
   */
  private static void handleSybaseFocal(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductSybase.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "Sybase FocalPoint upgrade starting");
    utilities.packageExtractOnCurrentServer(
        "pssy_fp_WIN.zip", true);
    utilities.packageExtractOnCurrentServer(
        "pssy_shared_WIN.zip", true);
  }

  /**
   * Sybase collector upgrade. It extracts WIN packages only and queues no action item.
   */
  private static void handleSybaseCollector(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductSybase.TYPE_COLLECTOR.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "Sybase Collector Point upgrade starting");
    utilities.packageExtractOnCurrentServer(
        "pssy_collector_WIN.zip",
        true);
    utilities.packageExtractOnCurrentServer(
        "pssy_shared_WIN.zip",
        true);
  }

  /**
   * DB2 focal upgrade; a single ALL package.
   */
  private static void handleDb2Focal(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductDb2.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "DB2 FocalPoint upgrade starting");
    utilities.packageExtractOnCurrentServer(
        "psud_fp_ALL.zip",
        true);
  }

  /**
   * SAP focal upgrade. Five packages in a fixed order: resources, focal, BI resources, BI focal
   * and the collector. Three of the five are WIN packages.
   */
  private static void handleSapFocal(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductSap.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "SAP FocalPoint upgrade starting");
    utilities.packageExtractOnCurrentServer(
        "pssp_resources_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "pssp_focal_WIN.zip", true);
    utilities.packageExtractOnCurrentServer(
        "pssp_resources_bi_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "pssp_focal_bi_WIN.zip", true);
    utilities.packageExtractOnCurrentServer(
        "pssp_collector_WIN.zip", true);
  }

  /**
   * Oracle collector upgrade. It extracts the flavor-specific i4o package first, then the
   * collector ALL, flavor and OS-type packages, then the resources. Only the Linux OS type also
   * gets a root.sh action item.
   */
  private static void handleOracleCollector(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductOracle.TYPE_COLLECTOR.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "Oracle Collector upgrade starting");
    String osType = utilities.getServerDetailsCurrent().getOsType();
    String osFlavor = utilities.getServerDetailsCurrent().getOsFlavor();
    utilities.packageExtractOnCurrentServer("psor_i4o_" + osFlavor + ".zip", true);
    utilities.packageExtractOnCurrentServer(
        "psor_collector_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "psor_collector_" + osFlavor + ".zip", true);
    utilities.packageExtractOnCurrentServer(
        "psor_collector_" + osType + ".zip", true);
    utilities.packageExtractOnCurrentServer(
        "psor_resources_ALL.zip", true);

    if (!osType.equals(InterfaceUpdateClass.TYPE_LINUX)) {
      return;
    }

    UiMessage message = new UiMessage(103, "run root.sh");
    // The host here comes from the server details name, whereas handleStorageCollector uses
    // getCurrentServerName.
    message.setParameter(
        "host",
        utilities.getServerDetailsCurrent().getName());
    message.setParameter(
        "file",
        utilities.getServerDetailsCurrent().getInstallationFolder()
        + "/products/oracle/install/root.sh");
    utilities.actionItemCreateForCurrentServer(
        RegisteredProductOracle.PRODUCT_CODE.getCode(),
        RegisteredProductOracle.INSTALLATION_COLLECTOR.getCode(),
        message);
  }

  /**
   * Insight focal upgrade. The flavor-specific focal package goes first, then three ALL packages.
   * The common package is also extracted by handleInsightAgent.
   */
  private static void handleInsightFocal(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductInsight.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "Insight FocalPoint upgrade starting");
    String osFlavor = utilities.getServerDetailsCurrent().getOsFlavor();
    utilities.packageExtractOnCurrentServer("psis_fp_" + osFlavor + ".zip", true);
    utilities.packageExtractOnCurrentServer("psis_fp_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psis_sdk_shared_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psis_common_ALL.zip", true);
  }

  /**
   * .NET collector upgrade. The init file is updated (which extracts the collector package) before
   * the instrumentation package. The operator is then asked to restart applications, with root set
   * to the server's installation folder.
   */
  private static void handleDotNetCollector(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductDotNet.TYPE_COLLECTOR.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, ".Net Collector upgrade starting");
    updateDotnetCollectorInitFile(utilities);
    utilities.packageExtractOnCurrentServer("psdn_instr_WIN.zip", true);
    UiMessage message = new UiMessage(11330, "restart applications");
    message.setParameter("root", server.getInstallationFolder());
    utilities.actionItemCreateForCurrentServer(
        RegisteredProductDotNet.PRODUCT_CODE.getCode(),
        RegisteredProductDotNet.INSTALLATION_COLLECTOR.getCode(),
        message);
  }

  /**
   * Extracts the collector package, then updates products/dotnet/bin/psdn_sts_init.xml only when
   * that file exists. A server without the file still gets the package. The previous class-path
   * and jvm-options passed are empty elements.
   */
  private static void updateDotnetCollectorInitFile(InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    String packageName = "psdn_collector_WIN.zip";
    utilities.packageExtractOnCurrentServer(packageName, true);

    String fileName = "products/dotnet/bin/psdn_sts_init.xml";
    String previousClassPath = "<class-path></class-path>";
    String previousJvmOptions = "<jvm-options></jvm-options>";
    if (utilities.isFileExistOnCurrentServer(fileName)) {
      utilities.serviceUpdateInit(
          fileName,
          packageName,
          previousClassPath,
          previousJvmOptions);
    }
  }

  /**
   * J2EE collector upgrade. The named instrumenter and metrics files are backed up under
   * "j2ee_backup_01" before the init update and the resources extraction, so the backup holds
   * their content from before this upgrade. An action item then asks for applications to be
   * restarted and a script to be run.
   */
  private static void handleJ2eeCollector(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductJ2ee.TYPE_COLLECTOR.isInstalled(server, false)) {
      return;
    }

    updateDescription(utilities, "J2EE Collector upgrade starting");
    String folder = "products/j2ee/";
    utilities.backupCreateOnCurrentServer(
        "j2ee_backup_01",
        false,
        folder + "etc/metrics/OTHER/1.5/measurements.xml",
        folder + "config/instrumenter/EJB.xml",
        folder + "config/instrumenter/JCO_AOP.xml",
        folder + "config/instrumenter/HttpClients.xml",
        folder + "config/instrumenter/JCO_AOP.xml",
        folder + "config/instrumenter/RESTJerseyExitPoints.xml",
        folder + "config/instrumenter/WebService_JAXWS_AOP.xml");
    updateJ2eeCollectorInitFile(utilities);
    utilities.packageExtractOnCurrentServer(
        "psje_resources_ALL.zip", true);

    UiMessage message = new UiMessage(4551, "restart applications, and run script");
    utilities.actionItemCreateForCurrentServer(
        RegisteredProductJ2ee.PRODUCT_CODE.getCode(),
        RegisteredProductJ2ee.INSTALLATION_COLLECTOR.getCode(),
        message);
  }

  /**
   * Extracts psje_ba_<OS type>.zip and updates psje_j2c_init.xml with empty previous values.
   * Unlike the .NET case there is no file-existence check first.
   */
  private static void updateJ2eeCollectorInitFile(InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    String packageName
        = "psje_ba_" + utilities.getServerDetailsCurrent().getOsType() + ".zip";
    utilities.packageExtractOnCurrentServer(packageName, true);
    String fileName = "products/j2ee/bin/psje_j2c_init.xml";
    String previousClassPath = "<class-path></class-path>";
    String previousJvmOptions = "<jvm-options></jvm-options>";
    utilities.serviceUpdateInit(
        fileName,
        packageName,
        previousClassPath,
        previousJvmOptions);

  }

  /**
   * PMDB focal upgrade. It extracts the package, then updates the focal init file. Next come the
   * PW table edits and the PW schema upgrade, then schema upgrades for TPM, Insight and Oracle
   * when their focal is installed on this node.
   */
  private static void handlePw(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductPw.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }
    updateDescription(utilities, "Precise PMDB upgrade starting");
    String packageName = "pspw_pwfp_ALL.zip";
    utilities.packageExtractOnCurrentServer(packageName, true);
    // Each "\\" in the Java literal is one backslash, so this is a ';'-separated Windows-style
    // relative class-path. It and the jvm-options element are passed as the previous values, with
    // a fifth argument of true.
    String previousClassPath
        = "<class-path>java\\lib\\pspw*.jar;java\\3rd_party\\jtds.jar;java\\3rd_party\\concurrent_comp.jar"
        + ";java\\lib\\pspu_PulsePointInfra.jar;java\\lib\\pspu_PulsePoint.jar</class-path>";
    String previousJvmOptions
        = "<jvm-options> <option>-Xmx512m</option> <option>-Dwinnt.systemdrive=%SystemDrive%</option>"
        + " <option>-Dwinnt.systemroot=%SystemRoot%</option> </jvm-options>";
    utilities.serviceUpdateInit(
        "products/pw/bin/pspw_focal_init.xml",
        packageName,
        previousClassPath,
        previousJvmOptions,
        true);
    handlePwSchema(utilities);
    upgradeSchemaIfInstalled(utilities, RegisteredProductTpm.PRODUCT_CODE);
    upgradeSchemaIfInstalled(utilities, RegisteredProductInsight.PRODUCT_CODE);
    upgradeSchemaIfInstalled(utilities, RegisteredProductOracle.PRODUCT_CODE);
  }

  /**
   * Deletes the WWREM load row before inserting it again, so a rerun leaves one row, not two. The
   * INSERT gives values by position, so it depends on the table's column order. The PW schema
   * upgrade runs after these edits.
   */
  private static void handlePwSchema(InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    utilities.queryPwFree(
        "delete from PS_INPL_PWH_LOAD where INPL_INIT_CODE = 'WWREM'");
    utilities.queryPwFree(
        "INSERT INTO PS_INPL_PWH_LOAD VALUES('WWREM','WW','T', 'F')");
    utilities.queryPwFree(
        "delete from PW_PWIP_INSTANCE_PARAM where PWIP_PWSE_ID = 34");

    upgradeSchemaIfInstalled(utilities, RegisteredProductPw.PRODUCT_CODE);
  }

  /**
   * Does nothing unless the product's focal is installed on the current node. The DDL package name
   * is "ps" plus the lowercased code plus "_ddmls_ALL.zip": a code "XY" gives psxy_ddmls_ALL.zip.
   * The PW product instead uses its focal package, pspw_pwfp_ALL.zip.
   */
  private static void upgradeSchemaIfInstalled(
      InterfaceUpdateClassUtilities utilities,
      ProductCode productCode)
      throws PssInternalException {
    String code = productCode.getCode();
    if (!utilities.isFocalInstalledInCurrentNode(code)) {
      return;
    }

    DbProxy.loadById(utilities.getCurrentServerProxyId(), true);
    String ddmls = "ps" + EnhancedString.lower(code) + "_ddmls_ALL.zip";
    if (RegisteredProductPw.PRODUCT_CODE.equals(productCode)) {
      ddmls = "pspw_pwfp_ALL.zip";
    }
    utilities.schemaPwUpdate(ddmls, true, code);
  }

  /**
   * Reports focal upgrade. It extracts the focal package and updates its init file with the
   * previous Windows-style class-path and jvm-options, then removes the report rows and templates
   * in removeCitrixReports.
   */
  private static void handleForesight(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductForesight.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }
    updateDescription(utilities, "Reports FocalPoint upgrade starting");
    String packageName = "psfs_focal_ALL.zip";
    utilities.packageExtractOnCurrentServer(packageName, true);
    String previousClassPath
        = "<class-path>java\\lib\\psfs*.jar;java\\3rd_party\\jasperreports.jar;java\\3rd_party\\jfreechart.jar"
        + ";java\\3rd_party\\jcommon.jar;java\\3rd_party\\itext.jar;java\\3rd_party\\iTextAsian.jar"
        + ";java\\3rd_party\\commons-collections.jar;java\\3rd_party\\commons-dbcp.jar"
        + ";java\\3rd_party\\commons-pool.jar;java\\3rd_party\\log4j.jar;java\\3rd_party\\servlet.jar"
        + ";java\\3rd_party\\velocity.jar;java\\3rd_party\\mail.jar;java\\3rd_party\\concurrent_comp.jar"
        + ";java\\3rd_party\\openmap.jar</class-path>";
    String previousJvmOptions
        = "<jvm-options> <option>-Xmx320m</option> <option>-Djava.awt.headless=true</option> </jvm-options>";
    utilities.serviceUpdateInit(
        "products/foresight/bin/psfs_focal_init.xml",
        packageName,
        previousClassPath,
        previousJvmOptions,
        true);
    removeCitrixReports(utilities);
  }

  /**
   * The shared suffix builds conditions such as "FSRP_ID in (814,...,821)", covering eight report
   * ids in five tables. The report table is deleted first and the linked tables after. Two
   * template files are then deleted from products/foresight/etc.
   */
  private static void removeCitrixReports(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    String ids = " in (814,815,816,817,818,819,820,821)";
    utilities.queryPwFree(
        "delete from PS_FSRP_REPORTS where FSRP_ID " + ids);
    utilities.queryPwFree(
        "delete from PS_FSRT_REPORT_APP_TIERS where FSRT_FSRP_ID " + ids);
    utilities.queryPwFree(
        "delete from PS_FSPV_PARAMETER_VALUES where FSPV_FSRP_ID " + ids);
    utilities.queryPwFree(
        "delete from PS_FSRG_REPORT_PARAM_GROUPS where FSRG_FSRP_ID " + ids);
    utilities.queryPwFree(
        "delete from PS_FSRC_REPORT_CATEGORIES where FSRC_FSRP_ID " + ids);
    utilities.fileDeleteOnCurrentServerIfExists(
        "products/foresight/etc/ctProfile.vm");
    utilities.fileDeleteOnCurrentServerIfExists(
        "products/foresight/etc/ctException.vm");
  }

  /**
   * Alerts focal upgrade. It extracts the flavor package, then the ALL package, and updates the
   * init file. It also sets a command timeout when none exists.
   */
  private static void handleAlertsFocal(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    if (!RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(server, false)) {
      return;
    }
    updateDescription(utilities, "Alerts FocalPoint upgrade starting");
    utilities.packageExtractOnCurrentServer(
        "pspf_focal_" + utilities.getServerDetailsCurrent().getOsFlavor() + ".zip", true);
    String packageName = "pspf_focal_ALL.zip";
    utilities.packageExtractOnCurrentServer(packageName, true);
    String previousClassPath
        = "<class-path>.;.\\java\\lib\\pspu_PulseFocal.jar;.\\java\\lib\\pspu_PulseFocalInfra.jar"
        + ";.\\java\\3rd_party\\concurrent_comp.jar;.\\java\\3rd_party\\snmp.jar;.\\java\\3rd_party\\jndi.jar"
        + ";.\\java\\3rd_party\\mail.jar;.\\java\\3rd_party\\jnet.jar;.\\java\\3rd_party\\xmlparserv2.jar"
        + ";.\\java\\lib\\psai*.jar;.\\java\\3rd_party\\axis.jar;.\\java\\3rd_party\\wsdl4j-1.5.1.jar"
        + ";.\\java\\3rd_party\\jaxrpc.jar;.\\java\\3rd_party\\pu_mcf.jar</class-path>";
    String previousJvmOptions
        = "<jvm-options> <option>-Xmx128m</option>"
        + " <option>-Daxis.ClientConfigFile=./products/pulse/pulsefocal/etc/mom-client-config.wsdd</option>"
        + " </jvm-options>";
    utilities.serviceUpdateInit(
        "products/pulse/bin/pspf_focal_init.xml",
        packageName,
        previousClassPath,
        previousJvmOptions,
        true);
    // Sets "300000" only when the value is missing (null), so a value already configured is kept
    // on every run.
    String timeout = QuickRegistry.getValueIgnoreNotFound(
        "/registry/products/alerts/pulsefocal/pulsepoint/command-timeout");
    if (timeout == null) {
      QuickRegistry.setValue(
          "/registry/products/alerts/pulsefocal/pulsepoint/command-timeout",
          "300000");
    }
  }

  /**
   * Alerts Point step. It has no installed-check, so it runs on every server this update reaches,
   * after extracting the flavor-specific point package.
   */
  private static void handleAlertsPoint(
      InterfaceUpdateClassUtilities utilities,
      DbServer server)
      throws PssInternalException {
    updateDescription(utilities, "Alerts Point upgrade starting");
    utilities.packageExtractOnCurrentServer(
        "pspu_point_" + utilities.getServerDetailsCurrent().getOsFlavor() + ".zip", true);
    String packageName = "pspu_point_ALL.zip";
    String serviceInit = "products/pulse/bin/pspu_point_init.xml";
    // An existing init file decides the path. When it is present, the ALL package is extracted and
    // the init file updated. When it is absent, the package is extracted with the INSTALL event
    // type instead.
    if (utilities.isFileExistOnCurrentServer(serviceInit)) {
      utilities.packageExtractOnCurrentServer(packageName, true);
      String previousClassPath
          = "<class-path>.;.\\java\\lib\\pspu_PulsePoint.jar;.\\java\\lib\\pspu_PulsePointInfra.jar"
          + ";.\\java\\3rd_party\\concurrent_comp.jar;</class-path>";
      String previousJvmOptions = "<jvm-options> <option>-Xmx128m</option> </jvm-options>";
      utilities.serviceUpdateInit(
          serviceInit,
          packageName,
          previousClassPath,
          previousJvmOptions,
          true);
    } else {
      utilities.packageExtractOnCurrentServer(
          packageName,
          true,
          FileExtractEventType.INSTALL);
    }
  }

  /**
   * Listener package step. Old files are deleted first and the shared ALL and OS-type BA packages
   * of several products are extracted after. Windows then gets three extra WIN packages; other
   * types get the DB2 flavor package. The psje_ba_ALL package is extracted last, under its own
   * commit point.
   */
  public static void handleBa(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    deleteOldFiles(utilities);
    String osType = utilities.getServerDetailsCurrent().getOsType();
    utilities.packageExtractOnCurrentServer("psdn_ba_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psis_ba_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psis_resources_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psis_ba_" + osType + ".zip", true);
    utilities.packageExtractOnCurrentServer("psor_ba_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("pssp_ba_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_ba_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("pspu_ba_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psud_ba_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("pssq_ba_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psud_ba_" + osType + ".zip", true);
    // Windows gets the SQL Server, .NET and Web WIN BA packages; every other OS type gets only the
    // DB2 flavor package.
    if (osType.equals(InterfaceUpdateClass.TYPE_WIN)) {
      utilities.packageExtractOnCurrentServer(
          "pssq_ba_WIN.zip", true);
      utilities.packageExtractOnCurrentServer(
          "psdn_ba_WIN.zip", true);
      utilities.packageExtractOnCurrentServer(
          "psww_ba_WIN.zip", true);
    } else {
      utilities.packageExtractOnCurrentServer(
          "psud_ba_" + utilities.getServerDetailsCurrent().getOsFlavor() + ".zip", true);
    }
    // The commit point is created only after the extraction returns. A later run of upgradeBa, for
    // example after a failure further on, skips this package and does not extract it a second
    // time.
    String commitPoint = "psje_ba_ALL";
    if (!utilities.commitCheckOnCurrentServer(commitPoint)) {
      utilities.packageExtractOnCurrentServer("psje_ba_ALL.zip", true);
      utilities.commitCreateForCurrentServer(commitPoint);
    }
  }

  /**
   * Deletes files from older layouts in three groups: infrastructure, i3fp and products. It runs
   * at the start of handleBa, before any extraction.
   */
  private static void deleteOldFiles(InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    deleteOldFilesInfra(utilities);
    deleteOldFilesI3fp(utilities);
    deleteOldFilesProducts(utilities);
  }

  /**
   * Removes product files no longer used: a cached shared-DB jar, five files under products/api,
   * two foresight brand resources and two PW jars under java/lib.
   */
  private static void deleteOldFilesProducts(InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    utilities.fileDeleteOnCurrentServerIfExists("products/j2ee/lib/i3cache_default/ps/psinSharedDB.jar");
    utilities.fileDeleteOnCurrentServerIfExists(
        "products/api/city.property");
    utilities.fileDeleteOnCurrentServerIfExists(
        "products/api/countries.property");
    utilities.fileDeleteOnCurrentServerIfExists(
        "products/api/ipfulldb.bin");
    utilities.fileDeleteOnCurrentServerIfExists(
        "products/api/iprangesdb.bin");
    utilities.fileDeleteOnCurrentServerIfExists(
        "products/api/states.property");
    utilities.folderDeleteOnCurrentServerIfExists(
        "products/foresight/etc/language/en/brand-txtResource.xml");
    utilities.folderDeleteOnCurrentServerIfExists(
        "products/foresight/etc/language/ja/brand-txtResource.xml");
    utilities.folderDeleteOnCurrentServerIfExists(
        "java/lib/pspw_dn_sts.jar");
    utilities.folderDeleteOnCurrentServerIfExists(
        "java/lib/pspw_ww_sts.jar");
  }

  /**
   * Removes an old third-party jar, three i3fp default folders, the DN and JE manual-schema
   * scripts in each database folder, the MSSQL2000 folder, the two generator scripts, install/etc
   * and a set of predefined query XML files.
   */
  private static void deleteOldFilesI3fp(InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    utilities.folderDeleteOnCurrentServerIfExists("java/3rd_party/poi-3.0.2-FINAL-20080204.jar");
    utilities.folderDeleteOnCurrentServerIfExists("products/i3fp/install/defaults/dotnet");
    utilities.folderDeleteOnCurrentServerIfExists("products/i3fp/install/defaults/pw");
    utilities.folderDeleteOnCurrentServerIfExists("products/i3fp/install/defaults/smartune");
    String manualSchema = "products/i3fp/install/pw-manual-schemas/";
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "MSSQL2005/nopartition/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "MSSQL2005/nopartition/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "MSSQL2005/partitioned/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "MSSQL2005/partitioned/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "MSSQL2008/nopartition/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "MSSQL2008/nopartition/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "MSSQL2008/partitioned/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "MSSQL2008/partitioned/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle10g/nopartition/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle10g/nopartition/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle10g/partitioned/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle10g/partitioned/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle11g/nopartition/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle11g/nopartition/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle11g/partitioned/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle11g/partitioned/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle8i/nopartition/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle8i/nopartition/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle8i/partitioned/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle8i/partitioned/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle9i/nopartition/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle9i/nopartition/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle9i/partitioned/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "oracle9i/partitioned/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB8.1/nopartition/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB8.1/nopartition/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB8.1/partitioned/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB8.1/partitioned/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB9.1/nopartition/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB9.1/nopartition/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB9.1/partitioned/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB9.1/partitioned/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB9.5/nopartition/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB9.5/nopartition/JE_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB9.5/partitioned/DN_install_mssql_9.sql");
    utilities.fileDeleteOnCurrentServerIfExists(manualSchema + "UDB9.5/partitioned/JE_install_mssql_9.sql");

    utilities.folderDeleteOnCurrentServerIfExists(manualSchema + "MSSQL2000");
    utilities.fileDeleteOnCurrentServerIfExists(
        manualSchema + "pspw_generate_customer_specific_manual_schema_scripts.bat");
    utilities.fileDeleteOnCurrentServerIfExists(
        manualSchema + "pspw_generate_customer_specific_manual_schema_scripts.sh");

    utilities.folderDeleteOnCurrentServerIfExists("products/i3fp/install/etc");
    String queries = "products/dbms/files/predefined_queries/";
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_attach_translation.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_clusters.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_bundle_version.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_bundle_versions.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_environments_connection.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_environments_connections.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_patch.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_patches.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_product_add_on.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_product_add_ons.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_product_technologies.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_product_technology.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_staging_agent.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_staging_agents.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_url_group.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_db_url_groups.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_patch.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_upgrade_servers.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_wizards70.xml");
    utilities.fileDeleteOnCurrentServerIfExists(queries + "in_sdk_queries.xml");

  }

  /**
   * Loads the server to get its OS flavor. The flavor picks the script extension for
   * psin_start_agents_on_server and decides whether the three Windows-only files are deleted. The
   * rest is removed on every flavor: both .bat and .sh copies of two scripts, the logger include
   * files, the old infrastructure files list and one listener entry.
   */
  private static void deleteOldFilesInfra(InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    DbServer server = DbServer.loadById(utilities.getCurrentServerId(), true);
    String script = server.getOsFlavor().getScriptExtension();
    if (server.getOsFlavor().equals(FactoryOsFlavor.WINDOWS)) {
      utilities.fileDeleteOnCurrentServerIfExists("infra/utils/Process.exe");
      utilities.fileDeleteOnCurrentServerIfExists("infra/bin/psin_ivp.exe.manifest");
      utilities.fileDeleteOnCurrentServerIfExists("infra/bin/psin_run_install_shield.bat");
    }
    utilities.fileDeleteOnCurrentServerIfExists("infra/bin/psin_start_agents_on_server." + script);
    utilities.fileDeleteOnCurrentServerIfExists("infra/bin/create_support.bat");
    utilities.fileDeleteOnCurrentServerIfExists("infra/bin/create_support.sh");
    utilities.fileDeleteOnCurrentServerIfExists("infra/bin/test_connection.bat");
    utilities.fileDeleteOnCurrentServerIfExists("infra/bin/test_connection.sh");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/dotnet/psdn_dataloader.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/dotnet/psdn_focal.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_action_item.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_agent_manager.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_common.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_common_time.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_communication.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_controller.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_downtime.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_eventviewer.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_i3fp.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_infra.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_listener.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_lm.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_main.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_registry_service.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_requests.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_roles.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_sdk.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_sentry.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_service_helper.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_setup.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_shared.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_sync.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_upgrade.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/logger/resources/include/infra/psin_util.ini");
    utilities.fileDeleteOnCurrentServerIfExists("infra/files/IN_INBA_files.xml");
    utilities.fileDeleteOnCurrentServerIfExists("infra/listener/etc/entries/VC.xml");
  }

  /**
   * Restarts the listener with script "01" and writes its output to
   * infra/patch-scripts/UpgradeBa_01_result.out. Any exception becomes an InfraException that
   * carries the server name and the "UpgradeBa_01" update name, so the caller sees one kind of
   * error whatever the cause.
   */
  private void runRestartScript(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    // 10 * 60 * 1000 = 600000, twice the 300000 given to the script "03" restart. The l suffix
    // makes the product a long.
    long timeout = 10 * 60 * 1000l;
    try {
      utilities.restartBaOnCurrentServer(
          "stdin",
          UPGRADE_BA,
          "01",
          timeout,
          "./infra/patch-scripts/UpgradeBa_01_result.out");
    } catch (Exception e) {
      // Catches every Exception, PssInternalException included, and keeps it as the cause. The
      // error number is 17799 or 17800 depending on the OS-type check below.
      InfraException ex = new InfraException(e,
          "Unable to upgrade listener agent");
      if (utilities.getServerDetailsCurrent().getOsType().equals(FLAVOR_WIN)) {
        ex.setErrorNumber(17799);
      } else {
        ex.setErrorNumber(17800);
      }
      ex.setParameter("server", utilities.getCurrentServerName());
      ex.setParameter("UpdateName", UPGRADE_BA + "_01");
      throw ex;
    }
  }

  /**
   * Builds psin_ba_<OS type><self-extract suffix>, copies it to staging, and then transfers it and
   * its .rsa file to the server. Nothing is extracted here.
   */
  private void transferWithoutExtractFiles(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    DbServer dbServer = DbServer.loadById(utilities.getCurrentServerId(), true);
    FilesHandler filesHandler = new FilesHandler(dbServer);
    String baFile = "psin_ba_" + utilities.getServerDetailsCurrent().getOsType()
        + dbServer.getOsType().getPackageSelfExtractSuffix();
    utilities.packageCopyToStaging(baFile, true);
    transferFileToServer(filesHandler, baFile);
  }

  /**
   * Extracts the shared Java libraries and both shared-DB packages; the second shared-DB package
   * is chosen by OS flavor.
   */
  private void transferAndExtractFiles(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    utilities.packageExtractOnCurrentServer("psin_javalib_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("pspw_shared_db_ALL.zip", true);
    utilities.packageExtractOnCurrentServer(
        "pspw_shared_db_" + utilities.getServerDetailsCurrent().getOsFlavor()
        + ".zip", true);
  }

  /**
   * Sends the file and then file + ".rsa", each from the local installer folder to the same name
   * on the server. The second transfer runs only if the first returns without error.
   */
  private void transferFileToServer(
      FilesHandler filesHandler,
      String file)
      throws PssInternalException {
    filesHandler.transferFileAlways(getLocalFilePath(file), file);
    filesHandler.transferFileAlways(
        getLocalFilePath(file + ".rsa"),
        file + ".rsa");
  }

  /**
   * Plain concatenation with no separator added, so the installer folder value has to end with a
   * separator for the path to resolve.
   */
  private String getLocalFilePath(String file)
      throws PssInternalException {
    return DistributionSource.getInstance().getFolderInstaller() + file;
  }

  /**
   * Empty, so a failed install is not undone here. On a rerun, the commit points in install and
   * handleBa decide which steps repeat.
   */
  @Override
  public void rollback(
      Throwable error,
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
  }

  /**
   * The l suffixes make this long arithmetic: 1024 * 1024 * 1024 = 1073741824, returned for every
   * server whatever is installed.
   */
  @Override
  public long getDiskSpaceRequirements(
      InterfaceUpdateClassUtilities utilities)
      throws PssInternalException {
    // 1 GB
    return 1024l * 1024l * 1024l;
  }
}
