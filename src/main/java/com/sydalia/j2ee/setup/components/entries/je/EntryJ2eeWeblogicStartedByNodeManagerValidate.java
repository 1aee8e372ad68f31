/*
 * A no-response entry whose only work is a format check on the node-manager parameter, declared at
 * SYNTAX priority.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Validates that the "started by NM" parameter is a boolean.
 */

public class EntryJ2eeWeblogicStartedByNodeManagerValidate extends CollectionEntryNoResponse
{
  public EntryJ2eeWeblogicStartedByNodeManagerValidate(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("j2ee-weblogic-started-by-node-manager");
  }

  protected CollectionEntryPriority getPriority() throws PssInternalException
  {
    // Overrides the base priority; apart from this, the entry is the single validateBoolean call.
    return CollectionEntryPriority.SYNTAX;
  }

  protected void execute() throws PssInternalException
  {
    getParameters().validateBoolean("j2ee-weblogic-started-by-node-manager", true);
  }
}
