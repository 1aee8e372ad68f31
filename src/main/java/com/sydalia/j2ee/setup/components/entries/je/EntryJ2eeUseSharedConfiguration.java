/*
 * Provides the j2ee-use-shared-configuration yes/no field and decides when it can be changed. It
 * is disabled for clusters, enabled in install mode, and in other modes enabled only when no minor
 * instance of the same technology depends on the edited instance.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeUseSharedConfiguration extends CollectionEntryDetectOneField
{
  public EntryJ2eeUseSharedConfiguration(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("setup-mode");
    addScope("is-cluster");
  }

  protected String getRequiredField() throws PssInternalException
  {
    return "j2ee-use-shared-configuration";
  }

  protected String getValue() throws PssInternalException
  {
    // The detected value is always false, so sharing stays off unless it is set to true.
    return Boolean.toString(false);
  }

  protected boolean isEnabled() throws PssInternalException
  {
    boolean isCluster = getParameters().getParameterValueAsBoolean("is-cluster", true);

    if (isCluster)
    {
      //cluster should not use shared configuration
      return false;
    }

    // Install mode skips the dependency check below.
    if (FactorySetupMode.INSTALL.equals(getParameters().getParameterValue("setup-mode", true)))
    {
      return true;
    }
    SetupProcessTier setupProcessAppTier = (SetupProcessTier)this.getSetupProcess();
    DbInstance instance = setupProcessAppTier.getDbInstance();
    // Example: if the edited instance is the major of one minor instance of its own technology,
    // the filtered size is 1 and the field is disabled.
    if ((DbInstanceDependencies.loadByMajorInstance(instance).getMinorInstances()).filterByTechnology(instance.getTechnologyCode()).size() == 0)
    {
      return true;
    }

    return false;
  }
}
