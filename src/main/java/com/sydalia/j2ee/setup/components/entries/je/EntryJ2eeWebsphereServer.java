/*
 * Reads the selected j2ee-application-instance, asks the registered
 * EntryJ2eeDetectedApplicationInstance for its name, and stores that name as the default of
 * j2ee-websphere-server. That detection entry must be registered among the entries.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Sets the WAS server name of the selected application instance as default.
 */

public class EntryJ2eeWebsphereServer extends CollectionEntryNoResponse
{
  public EntryJ2eeWebsphereServer (SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("j2ee-application-instance"); 
  }

  protected boolean isMandatory() throws PssInternalException
  {
    return false;
  }

  protected void execute() throws PssInternalException
  {
    // The first registered detection entry is used; its getName maps the selected instance value
    // to a server name.
    EntryJ2eeDetectedApplicationInstance detect = (EntryJ2eeDetectedApplicationInstance) (getEntries()
      .getFirstEntryByClass(EntryJ2eeDetectedApplicationInstance.class));
    String selectedInstance = getParameters().getParameterValue("j2ee-application-instance", true);
    String name = detect.getName(selectedInstance);
    
    // Only the default changes; no parameter value is set here.
    getDefaults().setDefaultValue("j2ee-websphere-server",  name);
    
  }

}
