/*
 * Rejects a j2ee-version that is not among the versions of the vendor built from the current
 * parameters.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.types.vendors.FactoryJ2eeVendor;
import com.sydalia.j2ee.setup.components.types.vendors.J2eeVendor;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeTypeAndVersionValidate extends CollectionEntryNoResponse
{
  public EntryJ2eeTypeAndVersionValidate(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("j2ee-type");
    addScope("j2ee-version");
  }

  protected void execute() throws PssInternalException
  {
    String version = getParameters().getParameterValue("j2ee-version", true);
    J2eeVendor vendor  = new FactoryJ2eeVendor().produce(getParameters());  
    // Matching is an exact contains on the vendor's version collection; the error message lists
    // every allowed version in readable form.
    if (!vendor.getVersions().contains(version))
    {
      throw new InfraException(null, "Version " + version + " is invalid. It should be one of " + new EnhancedSet(vendor.getVersions()).toNiceString());
    }
  }
}
