/*
 * Reads one byte and stores 1 when it equals the character 'Y' (89), and 0 for any other byte,
 * including 'y'.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;

import java.io.DataInput;
import java.io.IOException;

public class PrimitiveBooleanCharParser extends BinaryParser
{
  int trueValue = 'Y';

  public void parse(Record a_record, Object a_ois)
  {
    byte b;
    try
    {
      b = translator.readByte((DataInput) a_ois);
      if (b == trueValue)
        a_record.setLongValue(recordFieldName, 1);
      else
        a_record.setLongValue(recordFieldName, 0);
    }
    catch (IOException ioe) {
    }
  }
}
