/*
 * Gives records ids from their position in the file: 1, 2, 3 and so on, restarting at 1 before
 * each file.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;

public class FileLocationRecordIdHandler extends AbstractRecordIdHandler
{
  long currentIndex = 1;

  public Object computeRecordId(Record record, Object parentId, Object rootId)
  {
    return(new Long(currentIndex++));
  }

  public void initBeforeFileProcess()
  {
    super.initBeforeFileProcess();
    currentIndex = 1;
  }
}
