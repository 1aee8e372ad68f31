/*
 * Reads recordLength UTF-16LE characters and stores them trimmed and upper-cased, or
 * DataLoaderConstants.BLANK when the trimmed text is empty.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.sap.dataloader.DataLoaderConstants;

import java.io.DataInput;
import java.io.IOException;

public class BinaryUBlankStringUpperCase extends AbstractVarParser
{
  public void parse(Record a_record, Object a_obj)
  {
    String str;
    try
    {
      str = translator.readUString((DataInput) a_obj,(int) recordLength);
      // BLANK is stored as it stands; only real text goes through toUpperCase, which uses the
      // default locale.
      if(str.trim().length()==0) 
        a_record.setStringValue(recordFieldName, DataLoaderConstants.BLANK);
      else 
        a_record.setStringValue(recordFieldName, str.trim().toUpperCase());
    }
    catch (IOException ioe)
    {
    }
  }
}
