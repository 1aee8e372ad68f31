/*
 * Turns the enabling rules of EntryJ2eeUseSharedConfiguration into errors when sharing is
 * requested. A cluster instance fails with 17720. Outside install mode, an instance that is
 * already the major of a minor instance of its own technology fails with 17721.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeUseSharedConfigurationValidate extends CollectionEntryNoResponse
{
  public EntryJ2eeUseSharedConfigurationValidate(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("j2ee-use-shared-configuration");
    addScope("setup-mode");
    addScope("is-cluster");
  }

  protected void execute() throws PssInternalException
  {
    boolean useSharedConfiguraion = getParameters().getParameterValueAsBoolean("j2ee-use-shared-configuration", true);
    // With sharing off there is nothing to check, even for a cluster.
    if (!useSharedConfiguraion)
    {
      return;
    }
    
    boolean isCluster = getParameters().getParameterValueAsBoolean("is-cluster", true);
    if (isCluster)
    {
      //cluster should not use shared configuration
      InfraException exception = new InfraException(17720, "cluster instance can not use shared configuration");
      throw exception;
    }
    
    // Install mode passes without the dependency check.
    if (FactorySetupMode.INSTALL.equals(getParameters().getParameterValue("setup-mode", true)))
    {
      return;
    }
    
    SetupProcessTier processAppTier = (SetupProcessTier) this.getSetupProcess();
    DbInstance instance = processAppTier.getDbInstance();
    // Example: if the edited J2EE instance is the major of one J2EE minor instance, the filtered
    // size is 1 and error 17721 is thrown.
    if ((DbInstanceDependencies.loadByMajorInstance(instance).getMinorInstances()).filterByTechnology(instance.getTechnologyCode()).size() == 0)
    {
      return;
    }
    
    InfraException exception = new InfraException(17721, "You can not shared configuration for this instacne because the configuration of this instance is already use by another instance.");
    throw exception;

  }

}
