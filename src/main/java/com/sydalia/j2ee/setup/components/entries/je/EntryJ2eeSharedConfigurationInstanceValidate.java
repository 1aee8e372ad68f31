/*
 * When shared configuration is switched on, checks that the chosen instance id is an integer and
 * that it names an instance passing the same eligibility rules as the selection table. Otherwise
 * it throws error 17725 with the J2EE type attached. The rules come from the
 * EntryJ2eeSharedConfigurationInstance registered among the entries, so that entry must be present
 * alongside this one.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeSharedConfigurationInstanceValidate extends CollectionEntryNoResponse
{
  public EntryJ2eeSharedConfigurationInstanceValidate(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("detected-proxy-id");
    addScope("j2ee-type");
    addScope("j2ee-use-shared-configuration");
    addScope("j2ee-shared-configuration-instance-id");
  }

  protected void execute() throws PssInternalException
  {
    if (!getParameters().getParameterValueAsBoolean("j2ee-use-shared-configuration", true))
    {
      //not using shared properties
      return;
    }
    
    // The id is checked as an integer before it is read as one.
    getParameters().validateInteger("j2ee-shared-configuration-instance-id");
    int idProxy = getParameters().getParameterValueAsInteger("j2ee-shared-configuration-instance-id", true);
    DbInstance dbInstance =  EntryJ2eeSharedConfigurationInstance.getSharedConfigurationInstance(idProxy, this.getSetupProcess().getProxy());
    
    if (this.isValidInstance(dbInstance))
    {
      return;
    }
    
    InfraException e = new InfraException(17725, "Unabled to set instance shared configuration");
    // The J2EE type is attached to the exception under the parameter name type.
    e.setParameter("type", getParameters().getParameterValue("j2ee-type", true));
    throw e;
  }
  
  public boolean isValidInstance(DbInstance dbInstance) throws PssInternalException
  {
    // The first registered entry of that class is reused; its isValid runs init again, so its
    // state is reloaded before the check.
    EntryJ2eeSharedConfigurationInstance entry = (EntryJ2eeSharedConfigurationInstance) (this.getEntries()
        .getFirstEntryByClass(EntryJ2eeSharedConfigurationInstance.class));
    return entry.isValid(dbInstance);
  }
  
  protected boolean isMandatory() throws PssInternalException
  {
    return false;
  }
}
