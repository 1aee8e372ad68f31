package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordTypes.RecordTypesManager;

/**
 * RecordProcessor interface
 */
public interface RecordProcessor {

  /**
   * This method initialize the parsing of a new record.
   *
   */
  public boolean hasNext(Object stream) throws Exception;



  /**
   * This method converts the input record to record structure.
   *
   */
  public Record  process(Object stream)throws Exception;


  /**
   * Returns the RecordTypesManager that is assigned to the RecordProcessor
   *
   */

  public RecordTypesManager getRecordTypesManager();

}
