/*
 * Lists the versions of the vendor produced from the current parameters as the choices for
 * j2ee-version, restricted further for one application type.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.types.vendors.FactoryJ2eeVendor;
import com.sydalia.j2ee.setup.components.types.vendors.J2eeVendor;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntryJ2eeVersion extends CollectionEntryDetectList
{
  public EntryJ2eeVersion(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("j2ee-type");
  }
  
  protected List<String> getList() throws PssInternalException
  {
    boolean isOaApplication = false;
    ApplicationType applicationType = new ApplicationType(getParameters());
    if (applicationType.isType("Oracle Application Servlet V12"))
    {
      isOaApplication = true;
    }
    
    List<String> list = new LinkedList<String>();
    // The vendor is rebuilt from the parameters, so the list follows the current j2ee-type.
    J2eeVendor vendor  = new FactoryJ2eeVendor().produce(getParameters());    
    for (String version : vendor.getVersions())
    {
      // For Oracle Application Servlet V12 only versions whose text contains Oracle Applications
      // 12 are kept; if none match, the list is empty.
      if ((isOaApplication) && (!version.contains("Oracle Applications 12")))
      {
        continue;
      }
      list.add(version);
    }
    return list;
  }

  protected String getRequiredField() throws PssInternalException
  {
    return "j2ee-version";
  }
  
  /**
   * Asks the base class to require that any default is one of the listed versions.
   */
  protected boolean isDefaultMustBeFromList() 
  {
    return true;
  }
}
