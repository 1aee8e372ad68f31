/*
 * Contract for naming output files: a data name from a key record, and a signature name derived
 * from a data name.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;

public interface FileNameBuilder {


  public String getFileName(Record keyRecord,  String fileExt);

  public String getSignFileName(String fileName);

  public String getDataFileName(Record keyRecord);

  public String getSignatureFileExt();

  public String getDataFileExt();
}
