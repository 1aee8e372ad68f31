/*
 * Reads one signed byte and stores it as a long, so 0xFF is stored as -1 rather than the 255 that
 * BinaryPrimitiveChar stores.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;

import java.io.DataInput;
import java.io.IOException;

public class BinaryPrimitiveByte extends BinaryParser
{
  public void parse(Record a_record, Object a_ois)
  {
    byte num;
    try
    {
      num = translator.readByte((DataInput) a_ois);
      a_record.setLongValue(recordFieldName, (long) num);
    }
    catch (IOException ioe)
    {}
  }
}
