/*
 * Reads a recordLength-byte string and stores it trimmed, putting DataLoaderConstants.BLANK in its
 * place when nothing but whitespace remains.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.sap.dataloader.DataLoaderConstants;

import java.io.DataInput;
import java.io.IOException;

public class BinaryBlankableString extends AbstractVarParser
{
  public void parse(Record a_record, Object a_obj)
  {
    String str;
    try
    {
      str = translator.readString((DataInput) a_obj,(int) recordLength);
      // The translator returns " " for an empty or cut-off read, so that case also trims to empty
      // and is stored as BLANK.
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
