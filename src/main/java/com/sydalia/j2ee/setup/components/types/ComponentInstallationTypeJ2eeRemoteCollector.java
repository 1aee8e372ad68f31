/*
 * Installation type for a J2EE remote collector that keeps no registry entries and has no
 * installers of its own. It shares the collector's file packages. Adding it to a server creates
 * the database installation record and links every filtered J2EE instance on the server's proxy to
 * it. That whole step is skipped during a focal move when a remote collector is already installed
 * on the server.
 */
package com.sydalia.j2ee.setup.components.types;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.renamemove.core.focal.FocalAdminMode;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.j2ee.setup.components.files.PackagesSpecifierJ2eeCollector;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeJ2eeRemoteCollector extends ComponentInstallationType {

  public ComponentInstallationTypeJ2eeRemoteCollector() {
    // Uses the J2EE product code with the remote installation code.
    super(RegisteredProductJ2ee.PRODUCT_CODE, RegisteredProductJ2ee.INSTALLATION_REMOTE);
  }
  
  @Override
  public boolean isServerValid(DbServer server) throws PssInternalException {
    // Every server is accepted.
    return true;
  }
    
  public void registryLoad(SetupProcess process) throws PssInternalException {
  }

  @Override
  public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
  }

  @Override
  protected boolean dbAdd(SetupProcess process, DbServer server) throws PssInternalException {
    // During a move onto a server that already has a remote collector, nothing is added and false
    // is returned.
    if (isMoveSpecial(process, server)) {
      return false;
    }
    boolean added = super.dbAdd(process, server);
    // Instances are connected after the base record is added, so the installation looked up below
    // exists.
    connectAllInstances(process, server);
    return added;
  }

  private boolean isMoveSpecial(SetupProcess process, DbServer server) throws PssInternalException {
    // A missing focal-admin-mode falls back to NONE, which is never MOVE.
    String adminMode = process.getParameters().getParameterValueWithDefault("focal-admin-mode", FocalAdminMode.NONE); 
    if (!FocalAdminMode.MOVE.equals(adminMode)) {
      return false;
    }
    if (!RegisteredProductJ2ee.TYPE_REMOTE_COLLECTOR.isInstalled(server, true)) {
      return false;
    }    
    return true;
  }

  private void connectAllInstances(SetupProcess process, DbServer server) throws PssInternalException {
    // Loads the J2EE instances for the server's proxy and narrows them with filterInstances before
    // linking.
    DbInstances instances = DbInstances.loadByTechnology(server.getProxy(), RegisteredProductJ2ee.TECHNOLOGY_J2EE,  true);
    instances = RegisteredProductJ2ee.filterInstances(instances, true);
    DbInstallation remoteCollector = getDbInstallation(server, false, true);
    for (DbInstance instance: instances) {
      this.connenct(instance, remoteCollector);
    }
  }

  private void connenct(DbInstance instance, DbInstallation remoteCollector) throws PssInternalException {
    // An existing link causes an early return, so repeated adds create no duplicate
    // instance-installation rows.
    DbInstanceInstallation dbInstanceInstallation = DbInstanceInstallation.load(instance, remoteCollector, false);
    if (dbInstanceInstallation != null) {
      return;
    }
    dbInstanceInstallation = new DbInstanceInstallation(instance, remoteCollector, true);
    dbInstanceInstallation.add();
  }

  @Override
  public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {
  }
    
  @Override
  public PackagesSpecifier getFilesHandler() throws PssInternalException {
    // Reuses the collector's package specifier.
    return (new PackagesSpecifierJ2eeCollector());
  }

  @Override
  public Installers getInstallers(SetupProcess process, ComponentInstallation component) throws PssInternalException {
    // This type returns null instead of an installer list.
    return null;
  }
}
