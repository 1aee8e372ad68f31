/*
 * Reads a cache file as a 16-byte little-endian header followed by records, handing each record to
 * the inherited ordered processing. The first hasNext or process call after construction or
 * reStartFile wraps the stream and reads the header. The header's first int sets how many records
 * remain; each process call decrements that count, and hasNext reports whether any are left.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.inputmanagement.OrderedRecordProcessor;

import java.io.DataInputStream;
import java.io.InputStream;

public class CacheFileRecordProcessor extends OrderedRecordProcessor
{
  boolean m_nEnded = false;
  boolean m_bNewFile = true;

  BinaryDataTranslator translator;
  DataInputStream input;
  int m_RecordsToRead;

  public CacheFileRecordProcessor()
  {
    translator = new BinaryDataTranslator();
  }

  public boolean hasNext(Object a_objFile) throws java.lang.Exception
  {
    if (m_bNewFile)
      startWorking(a_objFile);

    // A header count of zero or less means the file yields no records.
    return (m_RecordsToRead > 0);
  }

  public void startWorking(Object a_objFile) throws java.lang.Exception
  {
    m_bNewFile = false;
    input = new DataInputStream((InputStream) a_objFile);
    readHead();
  }

  protected void readHead() throws Exception
  {
    // Header: record count followed by three unused ints
    m_RecordsToRead = translator.readInt(input);
    translator.readInt(input);
    translator.readInt(input);
    translator.readInt(input);
  }

  public void reStartFile()
  {
    m_bNewFile = true;
  }

  /**
   * @return Record Returns processed record
  */
  public Record process(Object a_objFile) throws java.lang.Exception
  {
    if (m_bNewFile)
      startWorking(a_objFile);

    // The parent parses from this wrapped stream, already past the header, rather than from
    // a_objFile.
    Record rec = super.process(input);
    m_RecordsToRead--;

    return rec;
  }
}
