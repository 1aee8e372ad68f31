/*
 * Response-free entry scoped to "instance-server-machine-name" that makes the chosen instance
 * server the default for "collector-server-machine-name".
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkInstanceServerVerify extends CollectionEntryNoResponse
{
  public EntrySdkInstanceServerVerify(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("instance-server-machine-name");
  }

  @Override
  protected void execute() throws PssInternalException
  {
    // Only a default is set here. EntrySdkInstanceServerArm copies in the opposite direction, from
    // collector to instance, and uses setParameterAndForceDefaults instead.
    getDefaults().setDefaultValue("collector-server-machine-name", getParameters().getParameterValue("instance-server-machine-name", true));
  }
}
