/*
 * Collection entry that reports the current setup process to parallel-session tracking whenever it
 * runs. It builds a ParallelRequest with action COLLECTION from the process's GUI API and
 * parameters, then passes it to ParallelNotifier. Any collision detected there surfaces as an
 * exception from execute.
 */
package com.sydalia.infra.setup.core.parallel;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryParallelism extends CollectionEntryNoResponse
{
  public EntryParallelism(SetupProcess process) throws PssInternalException
  {
    super(process);
    // The entry is scoped to the detected proxy id parameter.
    addScope("detected-proxy-id");
  }



  @Override
  protected CollectionEntryPriority getPriority() throws PssInternalException
  {
    return CollectionEntryPriority.PARALLELISM;
  }



  @Override
  protected boolean isAlwaysRunOncePerRequest()
  {
    return true;
  }



  @Override
  protected void execute() throws PssInternalException
  {
    ParallelRequest information = new ParallelRequest(getSetupProcess().getGuiApi(), getParameters(), ParallelAction.COLLECTION);

    new ParallelNotifier().update(information);
  }
}
