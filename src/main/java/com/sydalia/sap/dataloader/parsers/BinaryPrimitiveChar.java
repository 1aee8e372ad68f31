/*
 * Reads one byte as unsigned, 0 to 255, and stores it as a long; 0xFF becomes 255, where
 * BinaryPrimitiveByte would store -1.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;

import java.io.DataInput;
import java.io.IOException;

public class BinaryPrimitiveChar extends BinaryParser
{
  public void parse(Record a_record, Object a_ois)
  {
    int num;
    try
    {
      num = translator.readUnsignedByte((DataInput) a_ois);
      a_record.setLongValue(recordFieldName, (long) num);
    }
    catch (IOException ioe)
    {}
  }
}
