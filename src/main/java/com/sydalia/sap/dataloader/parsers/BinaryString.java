/*
 * Reads a recordLength-byte string cut at its first zero byte, re-encodes it through the platform
 * default charset and stores it trimmed; an empty field is stored as an empty string.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;

import java.io.DataInput;
import java.io.IOException;

public class BinaryString extends AbstractVarParser
{
  String empty = "";

  public void parse(Record a_record, Object a_obj)
  {
    String str;
    try
    {
      str = translator.readString((DataInput) a_obj,(int) recordLength);
      String str2 = new String(str.getBytes());
      a_record.setStringValue(recordFieldName, str2.trim());
    }
    catch (IOException ioe)
    {}
  }
}
