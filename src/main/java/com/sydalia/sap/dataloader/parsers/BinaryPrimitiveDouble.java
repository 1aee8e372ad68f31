/*
 * Reads four bytes as a little-endian float and stores that value, widened to double, in the
 * record's double field.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;

import java.io.DataInput;
import java.io.IOException;

public class BinaryPrimitiveDouble extends BinaryParser
{
  public void parse(Record a_record, Object a_ois)
  {
    double num;
    try
    {
      num = translator.readFloat((DataInput) a_ois);
      a_record.setDoubleValue(recordFieldName, num);
    }
    catch (IOException ioe)
    {}
  }
}
