/*
 * Collects whether the WebLogic server is started by the node manager. The default is the value
 * detected for the selected application instance when the vendor allows node-manager start, and
 * false otherwise. isAllowed rebuilds the vendor from the parameters, and both handleDefaults and
 * isEnabled call it, so the field and its default follow the current j2ee-type.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.types.vendors.FactoryJ2eeVendor;
import com.sydalia.j2ee.setup.components.types.vendors.J2eeVendor;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Should WL be started by NM?
 * Enabled only for vendors that allow it; the default comes from the selected instance.
 */

public class EntryJ2eeWeblogicStartedByNodeManager extends CollectionEntryDetectOneField
{
  public EntryJ2eeWeblogicStartedByNodeManager(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("j2ee-type");
  }

  protected String getRequiredField() throws PssInternalException
  {
    return "j2ee-weblogic-started-by-node-manager";
  }

  protected void handleDefaults() throws PssInternalException
  {
    // The base defaults run first; the value set at the end then becomes this field's default.
    super.handleDefaults();

    boolean started = false;
    if (isAllowed()){
      // Read with false so that a missing selection gives null rather than failing; in that case
      // the default stays false.
      String selectedInstance = this.getParameters().getParameterValue("j2ee-application-instance", false);
      if (selectedInstance ==null){
        started = false;
      } else {
        EntryJ2eeDetectedApplicationInstance detect = (EntryJ2eeDetectedApplicationInstance) (getEntries()
                 .getFirstEntryByClass(EntryJ2eeDetectedApplicationInstance.class));
        started = detect.getStartedByNode(selectedInstance);
      }
    }

    getDefaults().setDefaultValue(getRequiredField(), started);
  }
  
  protected boolean isEnabled() throws PssInternalException
  {
    // An entry disabled by the base class stays disabled; the vendor check can only narrow it
    // further.
    if (!super.isEnabled())
    {
      return false;
    }

    return isAllowed();
  }
  
  private boolean isAllowed() throws PssInternalException
  {
    J2eeVendor vendor  = new FactoryJ2eeVendor().produce(getParameters());    
    return  vendor.getAllowStartedByNode();
  }
}
