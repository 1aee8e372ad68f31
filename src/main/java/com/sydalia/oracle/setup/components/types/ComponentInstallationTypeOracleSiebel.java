/*
 * Describes the Oracle Siebel installation type, which keeps no registry data of its own: both
 * server-level and per-instance registry hooks do nothing. It rejects servers whose OS type is
 * OsTypeSunX86, supplies the Siebel package specifier and builds an instance installer followed by
 * a collector installer.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.types.OsTypeSunX86;
import com.sydalia.oracle.setup.components.files.PackagesSpecifierOracleSiebel;
import com.sydalia.oracle.setup.components.installers.InstallerInstanceOracleSiebel;
import com.sydalia.oracle.setup.components.installers.InstallerOracleSiebelCollector;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeOracleSiebel extends ComponentInstallationTypeCollector
{
  public ComponentInstallationTypeOracleSiebel()
  {
    super(new ProductCodeOracle(), new InstallationCodeOracleSiebel());
  }

  /**
   * Both per-instance hooks are empty, so adding or removing an instance writes or deletes nothing
   * here.
   */
  @Override
  public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance)
      throws PssInternalException
  {
  }

  @Override
  public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance)
      throws PssInternalException
  {
  }

  @Override
  public PackagesSpecifier getFilesHandler()
      throws PssInternalException
  {
    return new PackagesSpecifierOracleSiebel();
  }

  @Override
  public Installers getInstallers(SetupProcess process, ComponentInstallation installation)
      throws PssInternalException
  {
    Installers installers;

    installers = new Installers();
    // The instance installer is added first, so it precedes the collector installer in the list.
    installers.addInstaller(new InstallerInstanceOracleSiebel(process));
    installers.addInstaller(new InstallerOracleSiebelCollector(process, installation));

    return installers;
  }

  @Override
  public boolean isServerValid(DbServer server)
      throws PssInternalException
  {
    // instanceof also matches subclasses of OsTypeSunX86; any other OS type, and a null one,
    // returns true.
    if (server.getOsType() instanceof OsTypeSunX86)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Server-level hooks are empty too, so this type leaves the registry untouched when added or
   * removed.
   */
  @Override
  public void registryAdd(SetupProcess process, DbServer server)
      throws PssInternalException
  {
  }

  @Override
  public void registryRemove(SetupProcess process, DbServer server)
      throws PssInternalException
  {
  }
}
