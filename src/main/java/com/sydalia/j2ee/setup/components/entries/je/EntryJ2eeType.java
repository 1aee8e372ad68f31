/*
 * Builds the list of J2EE vendor codes offered for j2ee-type, narrowed by the application type
 * taken from the parameters.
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

public class EntryJ2eeType extends CollectionEntryDetectList
{
  public EntryJ2eeType(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
  }
  
  protected String getRequiredField() throws PssInternalException
  {
    return "j2ee-type";
  }
  
  protected List<String> getList() throws PssInternalException
  {
    boolean isOaApplication = false;
    boolean isSapPortal = false;
    ApplicationType applicationType = new ApplicationType(getParameters());
    // For this application type only vendor codes containing Oracle are listed.
    if (applicationType.isType("Oracle Application Servlet V12"))
    {
      isOaApplication = true;
    }

    // For SAP Portal only codes containing SAP remain; if both flags were set, a code would need
    // to contain both substrings.
    if (applicationType.isType("SAP Portal"))
    {
      isSapPortal = true;
    }
 
    List<String> list = new LinkedList<String>();
    FactoryJ2eeVendor factory = new FactoryJ2eeVendor();
    // Codes keep the order in which the factory's getAllTypes returns them.
    for (J2eeVendor vendor : factory.getAllTypes())
    {
      if ((isOaApplication) && (!vendor.getCode().contains("Oracle")))
      {
        continue;
      }

      if ((isSapPortal) && (!vendor.getCode().contains("SAP")))
      {
        continue;
      }

      list.add(vendor.getCode());
    }
    return list;
  }
}
