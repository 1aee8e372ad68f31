/*
 * Reads four bytes as an unsigned 32-bit value and stores it as a long, so FF FF FF FF becomes
 * 4294967295.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;

import java.io.DataInput;
import java.io.IOException;

public class BinaryPrimitiveLong extends BinaryParser
{
  public void parse(Record a_record, Object a_ois)
  {
    long num;
    try
    {
      num = translator.readUnsignedLong((DataInput) a_ois);
      // A zero read into a field named TimeStamp, matched ignoring case, is printed with the
      // record, then stored anyway.
      if (recordFieldName.equalsIgnoreCase("TimeStamp"))
      {
        if (num == 0)
        {
          System.out.println("The TimeStamp that i read :" + num);
          System.out.println(a_record.toString());
        }
      }
      a_record.setLongValue(recordFieldName, num);
    }
    catch (IOException ioe)
    {}
  }
}
