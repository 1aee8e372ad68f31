/*
 * Reads recordLength UTF-16LE characters cut at the first zero character, re-encodes them through
 * the default charset and stores them trimmed and upper-cased; an empty field becomes an empty
 * string.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;

import java.io.DataInput;
import java.io.IOException;

public class BinaryUStringUpperCase extends AbstractVarParser
{
  String empty = "";

  public void parse(Record a_record, Object a_obj)
  {
    String str;
    try
    {
      str = translator.readUString((DataInput) a_obj,(int) recordLength);
      String str2 = new String(str.getBytes());
      a_record.setStringValue(recordFieldName, str2.trim().toUpperCase());
    }
    catch (IOException ioe)
    {}
  }
}
