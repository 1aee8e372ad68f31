/*
 * Server-selection entry for the SDK instance, built on EntryGetServers with the given
 * installation type. It only redirects the collected field to "instance-server-machine-name",
 * which EntrySdkServerSupportMatrix checks and EntrySdkInstanceServerVerify copies into the
 * collector default.
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkInstanceServer extends EntryGetServers
{
  public EntrySdkInstanceServer(SetupProcess setupProcess, ComponentInstallationType componentInstallationType) throws PssInternalException
  {
    super(setupProcess, componentInstallationType);
  }
  
  @Override
  protected String getRequiredField() throws PssInternalException
  {
    return "instance-server-machine-name";
  }
}
