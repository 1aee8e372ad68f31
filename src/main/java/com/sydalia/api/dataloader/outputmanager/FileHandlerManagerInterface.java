/*
 * A manager whose handlers are file handlers, looked up by key record.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;

public interface FileHandlerManagerInterface extends OutputHandlerManagerInterface{

  public FileHandler getFileHandler(Record rec);
}
