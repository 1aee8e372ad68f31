/*
 * Focal installation type for the J2EE product that does no registry work and supplies neither a
 * files handler nor installers, returning null for both rather than empty objects.
 */
package com.sydalia.j2ee.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeJ2eeFocal extends ComponentInstallationTypeFocal {

  public ComponentInstallationTypeJ2eeFocal() {
    // Registered only under the J2EE product code, with no installation code passed.
    super(RegisteredProductJ2ee.PRODUCT_CODE);
  }
  
  /**
   * Adding this type writes nothing to the registry.
   */
  @Override
  public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
  }

  /**
   * Removal likewise leaves the registry untouched.
   */
  @Override
  public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {    
  }

  @Override
  public PackagesSpecifier getFilesHandler() throws PssInternalException {
    // Callers receive null here, not an empty specifier.
    return null;
  }

  @Override
  public Installers getInstallers(SetupProcess process, ComponentInstallation component) throws PssInternalException {
    // Null rather than an empty Installers collection.
    return null;
  }
}
