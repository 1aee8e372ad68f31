/*
 * Contract for writing records in two steps. Records are first written as prepared, then
 * signRecords commits them, and deleteRecords drops output. finalizeWriting ends a write cycle.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.io.IOException;
import java.util.Collection;

public interface OutputHandler extends Configurable {


  public void writeRecord(Collection<Record> records) throws OutputterException;

  public void writeRecord(Record record) throws OutputterException;


  public void finalizeWriting() throws OutputterException;

  public void signRecords() throws OutputterException;

  public void deleteRecords() throws IOException;

}
