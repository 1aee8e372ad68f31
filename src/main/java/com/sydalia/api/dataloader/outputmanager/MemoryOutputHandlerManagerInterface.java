/*
 * A manager of in-memory output handlers that can drain committed records and expose its per-key
 * handler map.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;

import java.util.Collection;
import java.util.Map;

public interface MemoryOutputHandlerManagerInterface extends OutputHandlerManagerInterface {
  public Collection<Record> getAvailableCommittedRecords();

  /**
   * Returns the live map, so changes to it affect the manager directly.
   */
  public Map<Record, MemoryOutputHandler> getOutputHandlerHolder();
}
