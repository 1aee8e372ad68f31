/*
 * Server-selection entry for the SDK component that adds nothing to EntryGetServers. The
 * installation type is passed straight through, and the base class decides which field and servers
 * are used.
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkServer extends EntryGetServers
{
  public EntrySdkServer(SetupProcess setupProcess, ComponentInstallationType componentInstallationType) throws PssInternalException
  {
    super(setupProcess, componentInstallationType);
  }
}
