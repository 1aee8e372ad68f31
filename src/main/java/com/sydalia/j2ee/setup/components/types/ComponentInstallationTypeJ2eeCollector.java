/*
 * Defines how a J2EE collector is set up per application server instance in the registry. For each
 * instance, registryAddPerInstance first writes the instance's registry entries: the instance
 * name, a fixed instrumentation level and the vendor/version/Java home/server parameters. It syncs
 * those entries to the proxy. Only then, during an install of the first instance of a cluster,
 * does it fill the cluster folder from default XML files and write a vendor string, since that
 * step reads the type and version the instance step just loaded. Removal deletes the instance
 * entries and clears the cluster folder once the last instance goes.
 */
package com.sydalia.j2ee.setup.components.types;

import com.sydalia.infra.cluster.core.ClusterTemplateRegistry;
import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterBoolean;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.j2ee.setup.components.files.PackagesSpecifierJ2eeCollector;
import com.sydalia.j2ee.setup.components.installers.InstallerInstanceJ2ee;
import com.sydalia.j2ee.setup.components.installers.InstallerJ2eeCollector;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;

public class ComponentInstallationTypeJ2eeCollector extends ComponentInstallationTypeCollector {
  
  /**
   * Used both as the parameter type name and as the registry key suffix for the server vendor
   * under the instance path.
   */
  public static final String TYPE = "app_server_vendor";
  public static final String CLUSTERS_REGISTRY = "j2ee";
  
  //
  // registry parameters - added per instance
  //
  private RegistryParameter m_type;
  /**
   * These parameter fields are null until initRegistryParameters runs inside copy, and are rebuilt
   * on each copy call so they follow the current process's instance path; code reading m_type or
   * m_version depends on copy having run first for the same process.
   */
  private RegistryParameter m_version;
  private RegistryParameter m_javaHome;
  private RegistryParameter m_weblogicServer;
  private RegistryParameter m_websphereServer;
  /**
   * Boolean-typed counterpart of the parameters above, kept under its own key.
   */
  private RegistryParameterBoolean m_weblogicStartedByNode;

  //
  // constructor
  //
  public ComponentInstallationTypeJ2eeCollector() {
    // Registers this type under the J2EE product code with the collector installation code.
    super(RegisteredProductJ2ee.PRODUCT_CODE, RegisteredProductJ2ee.INSTALLATION_COLLECTOR);
  }
  
  @Override
  public boolean isServerValid(DbServer server) throws PssInternalException {
    // Every server is accepted for this installation type.
    return true;
  }
  
  /**
   * Pairs each setup parameter name with a registry key formed by appending a fixed name to the
   * instance registry path. For example, prefix P gives P + "java_home" for "j2ee-java-home". The
   * cast throws ClassCastException for any process that is not a SetupProcessTierJ2ee.
   */
  private void initRegistryParameters(SetupProcess setupProcess) throws PssInternalException {
    SetupProcessTierJ2ee process = (SetupProcessTierJ2ee) setupProcess;
    String prefix = process.getInstanceRegistryPath();
    
    m_type = new RegistryParameter("j2ee-type", prefix + TYPE);
    m_version = new RegistryParameter("j2ee-version", prefix + "app_server_version");
    m_javaHome = new RegistryParameter("j2ee-java-home", prefix + "java_home");
    m_weblogicServer = new RegistryParameter("j2ee-weblogic-server", prefix + "weblogic_server");
    m_websphereServer = new RegistryParameter("j2ee-websphere-server", prefix + "websphere_server");
    m_weblogicStartedByNode = new RegistryParameterBoolean("j2ee-weblogic-started-by-node-manager", prefix + "weblogic_started_by_node");
  }
  
  /**
   * Called with installMode false by registryLoad and true by addInstanceRegistry, so the same
   * parameter set is handled in both directions.
   */
  private void copy(SetupProcess process, boolean installMode) throws PssInternalException {
    initRegistryParameters(process);
    // register it anyway
    if (installMode) {
      // In install mode, an absent WebLogic or WebSphere server parameter is set to an empty
      // string, so both keys get registered even when the user supplied neither.
      if (process.getParameters().getParameter("j2ee-weblogic-server", false) == null) {
        process.getParameters().setParameter("j2ee-weblogic-server", "");
      }
      if (process.getParameters().getParameter("j2ee-websphere-server", false) == null) {
        process.getParameters().setParameter("j2ee-websphere-server", "");
      }
    }
    // Server, node-manager flag, Java home, type and version are all copied with the same mode.
    m_weblogicServer.copy(process, installMode);
    m_websphereServer.copy(process, installMode);
    m_weblogicStartedByNode.copy(process, installMode);
    
    m_javaHome.copy(process, installMode);
    m_type.copy(process, installMode);
    m_version.copy(process, installMode);
  }

  public void registryLoad(SetupProcess process) throws PssInternalException {
    // Loads the instance parameters without the empty-string defaults applied in install mode.
    copy(process, false);
  }

  /**
   * Nothing is stored per server; all registry work for this type happens per instance.
   */
  @Override
  public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
    // do nothing
  }  

  @Override
  public void registryAddPerInstance(SetupProcess setupProcess, DbServer server, DbInstance instance) throws PssInternalException {
    // Order matters: addInstanceRegistry runs copy, which sets m_type and m_version, before
    // addClusterRegistry reads them for the vendor string and measurements path.
    SetupProcessTierJ2ee process = (SetupProcessTierJ2ee) setupProcess;
    this.addInstanceRegistry(process);
    addClusterRegistry(process, instance);
  }
  
  public static String getClusterFolder(DbInstance dbInstance) throws PssInternalException {
    // The result ends with a slash, so callers append subfolder names directly; cluster "c1" gives
    // "/registry/clusters/j2ee/c1/".
    return "/registry/clusters/j2ee/" + dbInstance.getCluster().getName() + "/";
  }
  
  private void addClusterRegistry(SetupProcessTierJ2ee process, DbInstance instance) throws PssInternalException {
    // Cluster-wide defaults are written only once per cluster, when the first instance is
    // installed.
    if (!isClusterUpdateRequired(process, instance)) {
      return;
    }
    String clusterFolder = getClusterFolder(instance);
    // Each of these subfolders is created and filled from "j2ee/<name>.xml" in the defaults.
    handleDefaultFile(clusterFolder, "collector", process);
    handleDefaultFile(clusterFolder, "Custom", process);
    handleDefaultFile(clusterFolder, "InstrumenterConfigList", process);
    handleMeasurementsDefaultFile(clusterFolder, process);
    // Vendor and version are joined with one space before passing through EnhancedString.upper; a
    // type of exactly "Other" replaces the whole value with a fixed undefined label.
    String vendorAndVersion = EnhancedString.upper(m_type.getValue() + " " + m_version.getValue());
    if (m_type.getValue().equals("Other")) {
      vendorAndVersion = "undefined (version undefined)";
    }
    final String path = clusterFolder + "collector/agent-config/vendor";
    RegistryWrapper.setValue(path, vendorAndVersion, process);
    // Only the vendor file is synced here; the cluster template is then saved from the current
    // setup parameters.
    QuickRegistryFileSync.syncFileToProxyByPath(path, process.getProxy().getId(), false);
    new ClusterTemplateRegistry(instance.getCluster()).save(process.getParameters());
  }

  /**
   * Returns true only when setup-mode equals the install mode and cluster-another-instance is
   * false or absent.
   */
  private boolean isClusterUpdateRequired(SetupProcessTierJ2ee process, DbInstance instance) throws PssInternalException {
    Parameters parameters = process.getParameters();
    String setupMode = parameters.getParameterValue("setup-mode", true);
    // Calling equals on the constant means a missing setup-mode simply counts as not an install.
    if (!FactorySetupMode.INSTALL.equals(setupMode)) {
      // not an install operation
      return false;
    }
    boolean manualCopy = parameters.getParameterValueAsBooleanWithDefault("cluster-another-instance", false);
    if (manualCopy) {
      // not the first instance of the cluster
      return false;
    }
    return true;
  }

  /**
   * Creates the instance directory, stores the instance name as jvm_id and a fixed "Low"
   * instrumentation level, copies the parameters in install mode, then syncs the whole instance
   * path to the proxy.
   */
  private void addInstanceRegistry(SetupProcessTierJ2ee process) throws PssInternalException {
    final String path = process.getInstanceRegistryPath();
    RegistryWrapper.createDir(path, process);
    // add instance id
    RegistryWrapper.setValue(path + "/jvm_id", process.getInstanceName(), process);
    RegistryWrapper.setValue(path + "/instrumentation_level", "Low", process);
    this.copy(process, true);
    QuickRegistryFileSync.syncFileToProxyByPath(path, process.getProxy().getId(), false);
  }
  
  /**
   * Picks a measurements file specific to the vendor and version, after stripping the "(Portal)"
   * pattern from the version. Type "X" with version "9" looks for
   * "j2ee/metrics/X/9/measurements.xml" under the defaults folder. The existence check is on the
   * local file system.
   */
  private void handleMeasurementsDefaultFile(String clusterFolder, SetupProcess process) throws PssInternalException {
    String path = clusterFolder + "measurements";
    RegistryWrapper.createDir(path, process);
    String serverType = m_type.getValue();
    String serverVersion = m_version.getValue(); // like Websphere Portal 6.1.x for example 
    serverVersion = new EnhancedString(serverVersion).replaceAll("(Portal)", "");
    String pathUnderDefaults = "j2ee/metrics/" + serverType + "/" + serverVersion + "/measurements.xml";
    String defaultFilePath = RegistryDefaultFile.DEFAULTS_FOLDER + pathUnderDefaults;
    File defaultFile = new File(defaultFilePath);
    if (defaultFile.exists()) {
      (new RegistryDefaultFile(pathUnderDefaults)).setToRegistry(path, process.getProxy());
    } else {
      // A missing specific file is not an error; the generic j2ee measurements defaults are used
      // instead.
      SetupLogger.trace("specific defaults file (" + defaultFilePath + ") not found, using standard defaults");
      (new RegistryDefaultFile("j2ee/measurements.xml")).setToRegistry(path, process.getProxy());
    }
  }

  /**
   * Creates the folder before loading the matching default XML into it.
   */
  private void handleDefaultFile(String clusterFolder, String file, SetupProcess process) throws PssInternalException {
    String path = clusterFolder + file;
    RegistryWrapper.createDir(path, process);
    (new RegistryDefaultFile("j2ee/" + file + ".xml")).setToRegistry(path, process.getProxy());
  }

  /**
   * No server-level cleanup; removal is handled per instance.
   */
  @Override
  public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {
    // do nothing
  }

  @Override
  public void registryRemovePerInstance(SetupProcess setupProcess, DbServer server, DbInstance instance) throws PssInternalException {
    // The instance's own entries are always deleted, but the shared cluster folder is cleared only
    // when this is the cluster's last instance.
    SetupProcessTierJ2ee process = (SetupProcessTierJ2ee) setupProcess;
    RegistryWrapper.delete(process.getInstanceRegistryPath(), process);
    SetupProcessTierWithCluster processCluster = new SetupProcessTierWithCluster(process);
    if (processCluster.isLastInstance()) {
      RegistryWrapper.deleteFolderFiles(getClusterFolder(instance), process);
    }
  }

  @Override
  public PackagesSpecifier getFilesHandler() throws PssInternalException {
    // A new specifier is returned on each call.
    return (new PackagesSpecifierJ2eeCollector());
  }

  @Override
  public Installers getInstallers(SetupProcess process, ComponentInstallation component) throws PssInternalException {
    // Bundles the collector installer, the per-instance installer and agent control for this
    // component.
    Installers installers = new Installers();
    installers.addInstaller(new InstallerJ2eeCollector(process, component));
    installers.addInstaller(new InstallerInstanceJ2ee(process));
    installers.addInstaller(new AgentControl(process, component));
    return installers;
  }
}
