/*
 * Defines the unique main installation type for the infrastructure product. It does no registry
 * work and returns null for both its package specifier and its installers. A server qualifies only
 * when it supports the standard JRE agent. The lookup helpers all go through
 * DbInstallation.loadByComponentInstallationTypeUnique for this type, and derive the installed
 * server and its proxy from the installation found.
 */
package com.sydalia.infra.setup.components.types;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeUnique;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeMain extends ComponentInstallationTypeUnique {

  public ComponentInstallationTypeMain() {
    super(RegisteredProductInfrastructure.PRODUCT_CODE, RegisteredProductInfrastructure.INSTALLATION_MAIN);
  }

  @Override
  public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {}

  @Override
  public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {}

  @Override
  public PackagesSpecifier getFilesHandler() throws PssInternalException {
    return null;
  }

  @Override
  public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
    return null;
  }

  @Override
  public boolean isServerValid(DbServer dbServer) throws PssInternalException {
    return JreFiles.isStandardJreAgentSupported(dbServer, true);
  }

  /**
   * Relies on the lookup finding an installation; isInstalled reports, with the last flag false,
   * whether one exists.
   */
  public DbServer getInstalledDbServer() throws PssInternalException {
    return getInstalledDbInstallation().getServer();
  }

  public DbInstallation getInstalledDbInstallation() throws PssInternalException {
    return (DbInstallation.loadByComponentInstallationTypeUnique(this, false, true));
  }

  /**
   * True exactly when the lookup returns a non-null installation.
   */
  public boolean isInstalled() throws PssInternalException {
    if(DbInstallation.loadByComponentInstallationTypeUnique(this, false, false) == null) {
      return false;
    } else {
      return true;
    }
  }

  public DbProxy getProxy() throws PssInternalException {
    return getInstalledDbServer().getProxy();
  }
}
