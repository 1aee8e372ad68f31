/*
 * Stores six SAP connection settings for an Oracle instance as registry parameters under the
 * instance registry path. The parameters are rebuilt from the current process on each registryLoad
 * and registryAdd, then copied with installMode false for a load and true for an add. After the
 * add, the whole instance path is synced to the process proxy. registryRemove deletes the
 * interpoints/SAP subtree under that same path. Each process passed in must be a
 * SetupProcessTierWithCollector, or initRegistryParameters fails on its cast.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeInterpoint;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.installers.InstallerOracleSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeOracleSap extends ComponentInstallationTypeInterpoint
{
  /**
   * These fields pair a setup key with a registry path; they stay null until
   * initRegistryParameters runs, so copy must never be called before it.
   */
  private RegistryParameter m_sapSystem;
  private RegistryParameter m_sapUser;
  private RegistryParameter m_sapApplicationServer;
  private RegistryParameter m_sapSystemNumber;
  private RegistryParameter m_sapClientId;
  private RegistryParameterEncrypted m_sapPassword;

  public ComponentInstallationTypeOracleSap()
  {
    super(RegisteredProductOracle.PRODUCT_CODE, RegisteredProductOracle.INSTALLATION_SAP);
  }

  private void initRegistryParameters(SetupProcess setupProcess)
      throws PssInternalException
  {
    SetupProcessTierWithCollector process;
    String prefix;

    // The cast throws ClassCastException for any other SetupProcess subtype; the cast result is
    // used only to look up the instance path.
    process = (SetupProcessTierWithCollector) setupProcess;
    prefix = getInstanceRegistryPath(process);
    // The prefix is joined with no separator added, so a prefix P gives the path P +
    // "interpoints/SAP/pss_sap_instance_name".
    m_sapSystem = new RegistryParameter("oracle-sap-system-name", prefix + "interpoints/SAP/pss_sap_instance_name");
    m_sapUser = new RegistryParameter("oracle-sap-user", prefix + "interpoints/SAP/pss_sap_user");
    m_sapApplicationServer = new RegistryParameter("oracle-sap-default-application-server", prefix + "interpoints/SAP/pss_sap_server");
    m_sapSystemNumber = new RegistryParameter("oracle-sap-system-number", prefix + "interpoints/SAP/pss_sap_service");
    m_sapClientId = new RegistryParameter("oracle-sap-client-id", prefix + "interpoints/SAP/pss_sap_client");
    // Only the password uses the encrypted parameter type, and only it receives loadPasswords in
    // copy.
    m_sapPassword = new RegistryParameterEncrypted("oracle-sap-encrypted-password", prefix + "interpoints/SAP/pss_sap_password", false);
  }

  /**
   * Copies all six parameters in a fixed order with the same installMode; loadPasswords reaches
   * only the password and is null when called from registryAdd.
   */
  private void copy(boolean installMode, SetupProcess process, LoadPasswords loadPasswords)
      throws PssInternalException
  {
    m_sapSystem.copy(process, installMode);
    m_sapApplicationServer.copy(process, installMode);
    m_sapSystemNumber.copy(process, installMode);
    m_sapUser.copy(process, installMode);
    m_sapPassword.copy(process, installMode, loadPasswords);
    m_sapClientId.copy(process, installMode);
  }

  private String getInstanceRegistryPath(SetupProcess process)
      throws PssInternalException
  {
    return RegisteredProductOracle.getRegistryInstance(process);
  }

  /**
   * Rebuilds the parameters first, so the paths always follow this process's instance path rather
   * than one from an earlier call.
   */
  public void registryLoad(SetupProcess process, LoadPasswords loadPasswords)
      throws PssInternalException
  {
    initRegistryParameters(process);
    copy(false, process, loadPasswords);
  }

  @Override
  public void registryAdd(SetupProcess process, DbServer server)
      throws PssInternalException
  {
    // The full instance path is kept here because the sync below covers the whole instance, not
    // just the SAP subtree.
    String path = getInstanceRegistryPath(process);
    initRegistryParameters(process);
    // Install mode with no loadPasswords, since the add path has none to pass to the password
    // copy.
    copy(true, process, null);
    QuickRegistryFileSync.syncFileToProxyByPath(path, process.getProxy().getId(), false);
  }

  @Override
  public void registryRemove(SetupProcess process, DbServer server)
      throws PssInternalException
  {
    // Removes every path built in initRegistryParameters in one delete, since all six sit under
    // this subtree; server is not used.
    RegistryWrapper.delete(getInstanceRegistryPath(process) + "interpoints/SAP", process);
  }

  @Override
  public boolean isServerValid(DbServer server)
      throws PssInternalException
  {
    // Every server is accepted; none of its fields are checked.
    return true;
  }

  @Override
  public Installers getInstallers(SetupProcess process, ComponentInstallation installation)
      throws PssInternalException
  {
    Installers installers;

    installers = new Installers();
    installers.addInstaller(new InstallerOracleSap(process, installation));
    return installers;
  }

  @Override
  public PackagesSpecifier getFilesHandler()
      throws PssInternalException
  {
    // Returns null: this installation type supplies no package specifier.
    return null;
  }
}
