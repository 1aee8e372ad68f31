package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.MaintenanceTopicInterface;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.Persistentable;

import java.io.Serializable;

/**
 * Must be serializable, since the manager is saved with the persistent state and restored through
 * setPersistent.
 */
public interface OutputHandlerManagerInterface extends Configurable, MaintenanceTopicInterface, Serializable, Persistentable {

  /**
   * Each time getOutputHandler is called for a specific rec,
   * it should return the same OutputHandler
   *
   * @param rec - The record that the output handler is needed for
   * @return - the wanted output handler
   */
  public OutputHandler getOutputHandler(Record rec);
}
