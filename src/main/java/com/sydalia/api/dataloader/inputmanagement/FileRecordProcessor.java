/*
 * Reads one record per call from a text reader in which records are blocks of lines between
 * separator lines, each line holding a name, a separator and a value. Each value goes to the
 * parser that the record type's parser manager has for its name. hasNext looks ahead for a
 * separator line and resets the reader, so process can read that line again.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordTypes.RecordTypeSettings;
import com.sydalia.api.dataloader.parser.ParserInterface;
import com.sydalia.api.dataloader.parser.ParserManager;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.BufferedReader;
import java.io.IOException;

public class FileRecordProcessor extends AbstractRecordProcessor implements Configurable
{
  protected String m_recordSeparator;
  protected String m_nameValSeparator = "=";
  protected ParserManager m_parserManager;
  protected Record m_record;

  /**
   * Creates a new FileRecordProcessor object.
   */
  public FileRecordProcessor(Record record, ParserManager parserManager,
                             String recordSeparator, String nameValSeparator)
  {
    m_record = record;
    m_parserManager = parserManager;
    m_recordSeparator = recordSeparator;
    m_nameValSeparator = nameValSeparator;
  }

  public FileRecordProcessor()
  {
  }

  public void init(Conf conf) throws Exception
  {
    super.init(conf);
    // Both separators come from configuration and replace the "=" default.
    m_nameValSeparator = conf.getString("key-val-separator");
    m_recordSeparator = conf.getString("record-separator");
  }

  public Record process(Object obj)
                 throws Exception
  {
    return(process((BufferedReader)obj));
  }

  public Record process(BufferedReader br)
                 throws Exception
  {
    try{
      String sLine = br.readLine();
      // Skips lines up to the first separator and then past any run of separators, leaving sLine
      // at the record's first content line.
      while(!sLine.equals(m_recordSeparator))
      {
        sLine = br.readLine();
      }
      while(sLine != null && sLine.equals(m_recordSeparator))
      {
        sLine = br.readLine();
      }
      // The record type settings give a new record and the parser manager to use for this call.
      RecordTypeSettings recordTypeSettings = getRecordTypesManager().getRecordTypeSetting();
      Record newRecord = recordTypeSettings.getRecord();
      m_parserManager = recordTypeSettings.getParserManager();
      ParserInterface pi = null;
      while(sLine != null && !sLine.equals(m_recordSeparator))
      {
        int pos = 0b0;
        // Only the first separator splits the line: with "=", "a = b=c" gives name "a" and value
        // "b=c"; lines without a separator are skipped.
        if((pos = sLine.indexOf(m_nameValSeparator)) != -1)
        {
          String name = sLine.substring(0, pos).trim();
          String val = sLine.substring(pos+1).trim();
          pi = m_parserManager.getParser(name);
          try
          {
            if(pi != null)
            {
              pi.parse(newRecord, val);
            }
            else
            {//no parser found for the attribute
              Logger.warning("9010046", name);
              
            }
          }
          catch(Exception e)
          {//Additional Info
            // The parser's exception is replaced by one whose message names the field and value.
            throw new InputManagementException("record processing error - input field: " + name + " val: " + val);
          }
        }
        // Marks before each read, so that if the line read is the next separator, reset can return
        // the reader to it; the limit covers the separator plus a two-character line ending.
        br.mark(m_recordSeparator.length() + 2);
        sLine = br.readLine();
      }
      // Rewinds only when a separator stopped the loop and more input is ready, so the next call
      // starts at that separator.
      if(sLine != null && br.ready())
      {
        br.reset();
      }
      return(newRecord);
    }catch(IOException ioe){
      try {
        br.close();
        br = null;
      } catch (IOException ioe1) {
        br = null;
      }
      throw new InputManagementException(ioe);
    }
  }

  public boolean hasNext(Object obj)
                  throws Exception
  {
    return(hasNext((BufferedReader)obj));
  }

  /**
   * Returns true only if a trimmed separator line is found while the reader reports ready, then
   * resets so nothing is consumed; the separator must come within 300 characters of the mark for
   * reset to work, and if none is found the reader is left advanced.
   */
  public boolean hasNext(BufferedReader br)
                  throws Exception
  {
    boolean result = false;
    String sLine;
    if(br.ready())
    {
      br.mark(300);
      sLine = br.readLine();
      sLine = sLine.trim();

      while(sLine != null)
      {
        if(sLine.equals(m_recordSeparator))
        {
          br.reset();
          result = true;
          break;
        }
        if(br.ready())
        {
          sLine = br.readLine();
          sLine = sLine.trim();
        }
        else{
          sLine = null;
        }
      }
    }
    return(result);
  }
}
