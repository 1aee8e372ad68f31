/*
 * Reads recordLength UTF-16LE characters, cut at the first zero character, and stores them
 * trimmed, or DataLoaderConstants.BLANK when only whitespace is left.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.sap.dataloader.DataLoaderConstants;

import java.io.DataInput;
import java.io.IOException;

public class BinaryUBlankString extends AbstractVarParser
{
  public void parse(Record a_record, Object a_obj)
  {
    String str;
    try
    {
      str = translator.readUString((DataInput) a_obj,(int) recordLength);
      // The translator's " " result for empty or truncated reads trims to empty, so those cases
      // also become BLANK.
      if(str.trim().length()==0) 
        a_record.setStringValue(recordFieldName, DataLoaderConstants.BLANK);
      else 
        a_record.setStringValue(recordFieldName, str.trim());
    }
    catch (IOException ioe)
    {
    }
  }
}
