/*
 * Overrides the inherited cluster validation so that cluster support is decided by the J2EE vendor
 * built from the current parameters.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.cluster.core.install.entries.EntryIsClusterValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.types.vendors.FactoryJ2eeVendor;
import com.sydalia.j2ee.setup.components.types.vendors.J2eeVendor;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeIsClusterValidate extends EntryIsClusterValidate
{
  public EntryJ2eeIsClusterValidate(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("j2ee-type");
  }
  
  protected boolean isClusterSupport() throws PssInternalException
  {
    // A new factory and vendor are built on each call, so the answer follows the parameters as
    // they are at that moment and nothing is cached.
    J2eeVendor vendor = new FactoryJ2eeVendor().produce(getParameters());
    return vendor.isClusterSupport();
  }  
}
