package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Configurable;

public interface RecordIdHandlerInterface extends Configurable{

  /**
   * computes the identifier for a record.
   */
  public Object computeRecordId(Record searchDoc,Object docId, Object entityId);

  /**
   * Sets the id structure in condition with the Ids generated during the Parse process.
   */
  public Object setIdFields(Record searchDoc, Object docId, Object existingId);

  /**
   * The default recordId when nothing is found.
   */
  public Object getDefaultId();

  /**
   * To be called before process a new file.
   */
  public void initBeforeFileProcess();

}
