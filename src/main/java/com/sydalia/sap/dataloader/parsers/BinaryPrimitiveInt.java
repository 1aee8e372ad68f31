/*
 * Reads a four-byte little-endian signed int and stores it as a long, keeping its sign, so FF FF
 * FF FF gives -1.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;

import java.io.DataInput;
import java.io.IOException;

public class BinaryPrimitiveInt extends BinaryParser
{
  public void parse(Record a_record, Object a_ois)
  {
    try
    {
      a_record.setLongValue(recordFieldName, (long) translator.readInt((DataInput) a_ois));
    }
    catch (IOException ioe)
    {}
  }
}
