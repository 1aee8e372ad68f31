/*
 * A file-backed output handler that adds file lifecycle steps (write and close, sign, delete,
 * close) to record output, plus creation of fresh handlers from a configured one.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;

import java.io.IOException;
import java.util.Collection;

public interface FileHandler extends OutputHandler{

  /**
   * FileHandlerManager calls this on its configured handler to make a separate handler for each
   * new key record.
   */
  public OutputHandler createNew();




  public void writeRecordAndClose(Collection<Record> records) throws OutputterException;

  public void signFile() throws OutputterException;

  public void deleteFile() throws IOException;

  public void closeFile() throws IOException;

  public String getFileName(Record keyRecord);

  public void fileCleanUp(Object obj);
}
