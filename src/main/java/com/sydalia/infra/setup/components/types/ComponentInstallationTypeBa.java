/*
 * Defines the installation type whose database steps and installer list depend on whether the
 * focal type is already on the same server. getInstallers builds the installer list and reuses the
 * static addServerInstallers, which ComponentInstallationTypeI3fp also calls. dbAdd and dbRemove
 * guard the base database steps. During uninstall runs, fixMode rewrites the mode of each
 * component of this type through getBaMode. getBaMode keeps the component in EDIT while any other
 * installation would remain on its server. The registry hooks do nothing, and every server is
 * accepted.
 */
package com.sydalia.infra.setup.components.types;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.files.PackagesSpecifierBa;
import com.sydalia.infra.setup.components.installers.general.InstallerCloseServicesManager;
import com.sydalia.infra.setup.components.installers.server.InstallerServer;
import com.sydalia.infra.setup.components.installers.server.InstallerServerActionItems;
import com.sydalia.infra.setup.components.installers.server.InstallerServerAuthentication;
import com.sydalia.infra.setup.components.installers.server.InstallerServerIndications;
import com.sydalia.infra.setup.components.installers.server.InstallerServerOsScript;
import com.sydalia.infra.setup.components.installers.server.InstallerServerRelayAndJava;
import com.sydalia.infra.setup.components.installers.server.InstallerServerResetProxyBelonging;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentInstallationPerInstance;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.LinkedList;

public class ComponentInstallationTypeBa extends ComponentInstallationType {

  public ComponentInstallationTypeBa() {
    super(RegisteredProductInfrastructure.PRODUCT_CODE, RegisteredProductInfrastructure.INSTALLATION_BA);
  }

  @Override
  public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
  }

  @Override
  public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
  }

  @Override
  protected boolean dbAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {

    // When the focal type is already installed on this server, no database record is added and
    // false is returned; otherwise the base behaviour decides.
    if (RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(dbServer, false)) {
      return false;
    }

    return super.dbAdd(setupProcess, dbServer);
  }

  @Override
  protected void dbRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
    // Database removal only goes ahead when InstallerServer reports that an uninstall is required
    // for this server.
    if (!InstallerServer.isUninstallRequired(setupProcess, dbServer)) {
      return;
    }

    super.dbRemove(setupProcess, dbServer);
  }

  @Override
  public boolean isServerValid(DbServer dbServer) throws PssInternalException {
    return true;
  }

  @Override
  public PackagesSpecifier getFilesHandler() throws PssInternalException {
    return new PackagesSpecifierBa();
  }

  @Override
  public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {

    Installers installers = new Installers();
    // With the focal type present, the four server-level installers below are skipped, and only
    // the shared ones from addServerInstallers are added.
    boolean isFocal = RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(componentInstallation.getServer(), false);

    if(!isFocal) {
      installers.addInstaller(new InstallerServer(setupProcess, componentInstallation));
      installers.addInstaller(new InstallerServerActionItems(setupProcess, componentInstallation));
      installers.addInstaller(new InstallerServerRelayAndJava(setupProcess, componentInstallation));
      installers.addInstaller(new InstallerServerResetProxyBelonging(setupProcess, componentInstallation));
    }

    addServerInstallers(installers, setupProcess, componentInstallation);
    return installers;
  }

  /**
   * Appends the OS script, close-services, indications and authentication installers in that
   * order. ComponentInstallationTypeI3fp calls this too, so both types end with the same
   * installers.
   */
  public static void addServerInstallers(Installers installers, SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
    installers.addInstaller(new InstallerServerOsScript(setupProcess, componentInstallation));
    installers.addInstaller(new InstallerCloseServicesManager(setupProcess, componentInstallation));
    installers.addInstaller(new InstallerServerIndications(setupProcess, componentInstallation));
    installers.addInstaller(new InstallerServerAuthentication(setupProcess, componentInstallation));
  }

  /**
   * Only adjusts modes in uninstall runs outside SetupProcessServer. Each component of this type
   * gets the mode computed for its own server, and other components are left as they are.
   */
  public static void fixMode(ComponentsInstallations componentInstallations, SetupProcess setupProcess) throws PssInternalException {
    if (setupProcess instanceof SetupProcessServer) {
      return;
    }
    if (!(setupProcess.getMode() instanceof SetupModeUninstall)) {
      return;
    }
    for (ComponentInstallation componentInstallation : componentInstallations.getList()) {
      if (componentInstallation.getComponentInstallationType() instanceof ComponentInstallationTypeBa) {
        componentInstallation.setMode(getBaMode(setupProcess, componentInstallations, componentInstallation.getServer()));
      }
    }
  }

  /**
   * Returns UNINSTALL only when nothing else would remain on the server. A framework process whose
   * mode is UNINSTALL returns at once. Other framework modes, and non-framework runs with
   * auto-remove-ba on, go on to check the server's installations. Example: the server holds
   * installations 5 and 7 and the run uninstalls only 5, so 7 is left and EDIT is returned.
   */
  private static SetupMode getBaMode(SetupProcess setupProcess, ComponentsInstallations componentInstallations, DbServer dbServer) throws PssInternalException {
    //outside the framework process the ba is kept unless the "auto-remove-ba" setting is on
    if (setupProcess instanceof SetupProcessFramework) {
      if (setupProcess.getMode().equals(FactorySetupMode.UNINSTALL)) {
        return FactorySetupMode.UNINSTALL;
      }
    } else {
      if (!SetupRegistrySettings.getInstance().getSettingBoolean("auto-remove-ba")) {
        return FactorySetupMode.EDIT;
      }
    }

    // Works on a local list, so the removals below do not touch what getInstallations returned.
    LinkedList<DbInstallation> serverInstallations = new LinkedList<>();
    for (DbInstallation installation : dbServer.getInstallations(false)) {
      serverInstallations.add(installation);
    }

    for (ComponentInstallation componentInstallation : componentInstallations.getList()) {
      removeDbInstallation(serverInstallations, componentInstallation);
    }

    // Any entry left is an installation that survives this run, so the component has to stay.
    if (serverInstallations.size() > 0) {
      return FactorySetupMode.EDIT;
    }

    return FactorySetupMode.UNINSTALL;
  }

  /**
   * Removes from the list every entry whose id matches the installation this component removes,
   * provided it removes one at all.
   */
  private static void removeDbInstallation(LinkedList<DbInstallation> serverInstallations, ComponentInstallation componentInstallation) throws PssInternalException {
    DbInstallation dbInstallation = componentInstallation.getDbInstallation(true, false);
    if (dbInstallation == null) {
      return;
    }
    // Components that are not being uninstalled keep their installation in the list.
    if (!(componentInstallation.getMode() instanceof SetupModeUninstall)) {
      return;
    }
    // A per-instance component whose installation has more than one instance only removes an
    // instance, so the installation itself stays in the list.
    if (componentInstallation instanceof ComponentInstallationPerInstance) {
      if (dbInstallation.getInstallationInstances(true).size() > 1) {
        return;
      }
    }
    // Removing through the iterator drops entries while looping without raising
    // ConcurrentModificationException.
    Iterator<DbInstallation> installationsIterator = serverInstallations.iterator();
    while (installationsIterator.hasNext()) {
      DbInstallation checkRemove = installationsIterator.next();
      if (checkRemove.getId() == dbInstallation.getId()) {
        installationsIterator.remove();
      }
    }
  }
}
