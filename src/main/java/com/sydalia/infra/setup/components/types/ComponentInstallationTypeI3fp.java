/*
 * Defines the focal installation type for the infrastructure product. It does no registry work,
 * takes its files from PackagesSpecifierI3fp, and wraps the shared server installers in its
 * installer list. INFRASTRUCTURE_DIR names the folder that ProductCodeInfrastructure reports as
 * its product folder.
 */
package com.sydalia.infra.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.files.PackagesSpecifierI3fp;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.components.installers.framework.InstallerDetach;
import com.sydalia.infra.setup.components.installers.framework.InstallerFrameworkDetails;
import com.sydalia.infra.setup.components.installers.framework.InstallerI3fpActionItem;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeI3fp extends ComponentInstallationTypeFocal {

  public static final String INFRASTRUCTURE_DIR = "i3fp";

  public ComponentInstallationTypeI3fp() {
    super(RegisteredProductInfrastructure.PRODUCT_CODE);
  }

  @Override
  public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {}

  @Override
  public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {}

  @Override
  public PackagesSpecifier getFilesHandler() throws PssInternalException {
    return new PackagesSpecifierI3fp();
  }

  @Override
  public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
    Installers installers = new Installers();
    installers.addInstaller(new InstallerI3fpActionItem(setupProcess, componentInstallation));
    installers.addInstaller(new InstallerFrameworkDetails(setupProcess, componentInstallation));
    installers.addInstaller(new InstallerDetach(setupProcess, componentInstallation));
    ComponentInstallationTypeBa.addServerInstallers(installers, setupProcess, componentInstallation);
    installers.addInstaller(new InstallerFocalInformer(setupProcess, componentInstallation));
    return installers;
  }


}
