/*
 * Reads one .evt event file, cuts it into events and loads them into the PW events table through a
 * load file. The constructor checks the file and its extension; perform then locks the file,
 * splits its text on the ===EVENT=== and ===ENDEVENT=== markers into EventItem objects, hands them
 * to loadPW, and deletes the source file after the load attempt. loadPW writes the rows to a
 * numbered load file, sends it, and keeps that file for a later retry only on an InfraException or
 * error code 9200, using DirectoryUpdater's shared flags so an outage is logged once.
 */
package com.sydalia.infra.eventviewer;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.infraRequest.DBUtils;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ParsEventFile
{

  /**
   * Predefined query file, also used by EventsDump.
   */
  public static final String QUERY_FILE           = "in_events.xml";

  public static final String POOL_NAME            = "events";

  public static final String EVENT_FILE_EXT = ".evt"; 

  private DbServer           m_server;

  private SafeFile m_file = null;
  
  /**
   * Instantiates a new pars event file.
   * 
   * @param file the file
   * @param server the server
   * @throws PssInternalException 
   */
  public ParsEventFile(SafeFile file, DbServer server) throws PssInternalException
  {

    m_file = file ;
    m_server = server;
    // A null file or a path without the .evt extension is refused with InfraException before any
    // reading.
    if (m_file == null)
    {
      throw new InfraException(null, "null");
    }
    String fileAbsPath = m_file.getAbsolutePath();
    if (!fileAbsPath.endsWith(EVENT_FILE_EXT))
    {
      throw new InfraException(null, fileAbsPath);
    }

    EventsLogger.getLogger().fine("parsing file " + fileAbsPath + " on  server " + server.getName());

  }

  /**
   * Perform.
   * 
   * @throws PssInternalException
   */
  void perform() throws PssInternalException
  {
    boolean eventFail = false;
    StringBuilder sb = new StringBuilder();
    
    Collection<EventItem> evtCol = new ArrayList<EventItem>();

    int beginPos = 0;
    int EndPos = 0;
    byte[] buffer = new byte[4 * 1024];
    
    InputStream in = null ;
    // The monitor on the file object and the file's own lock are held while it is read, loaded and
    // deleted; unLock in finally releases the lock on every exit.
    synchronized (m_file)
    {
      try
      {
       
        m_file.lock();
        in = new BufferedInputStream(new FileInputStream(m_file));
        int n;

        try
        {
          while ((n = in.read(buffer)) != -1)
          {
            // Each 4 KB chunk is appended and the buffered text is rescanned from the end of the
            // last complete event.
            sb.append(new String(buffer, 0, n));
            String strTmp = sb.toString();
            do
            {
              beginPos = strTmp.indexOf("===EVENT===", EndPos);
              EndPos = (beginPos == -1) ? EndPos : strTmp.indexOf("===ENDEVENT===", (beginPos));
              if ((beginPos != -1) && (EndPos != -1))
              {
                // The event text starts 11 characters after beginPos, the length of ===EVENT===,
                // and stops before ===ENDEVENT===, so "===EVENT===TM:5===ENDEVENT===" gives
                // "TM:5".
                EventItem evt = new EventItem(strTmp.substring((beginPos + 11), EndPos), m_server);
                evtCol.add(evt);
              }
            }
            while ((beginPos != -1) && (EndPos != -1));
            // keep an incomplete event for the next read
            if ((beginPos != -1) && (EndPos == -1))
            {
              // Dropping everything before the open event keeps the buffer small, and both
              // positions reset so the next pass finds it at 0.
              sb.delete(0, beginPos);
              beginPos = 0;
              EndPos = 0;
            }
          }

        }
        catch(IOException ex)
        {
          // A read failure closes the stream and aborts without loading or deleting the file.
          EventsLogger.getLogger().log(Level.WARNING, "-1", "Can't read event file (%s).",
                                       new Object[] { m_file.getAbsolutePath() }, ex);
          try
          {
            in.close();
          }
          catch (IOException ex1)
          {
          }
          throw new InfraException(null, "can not read file :" + m_file.getAbsolutePath());
        }
        
        try
        {
          // A load failure only sets eventFail, logged after the lock is released; the file is
          // still deleted.
          loadPW(evtCol);
        }
        catch (PssInternalException e)
        {
          eventFail = true;
          EventsLogger.getLogger().log(Level.FINE, "-1",
                                       "Event loading filed for file (%s).",
                                       new Object[] { m_file.getAbsolutePath() }, e);
        }
        
        try
        {
          in.close();
        }
        catch (IOException ex)
        {
          EventsLogger.getLogger().warning("1000609", "Can't close input stream.", null,
              ex);
        }
        // A failed delete is only logged.
        if (!m_file.delete())
        {
          EventsLogger.getLogger().warning("1000608", null, new Object[] {m_file.getAbsolutePath() });
        }
      }
      catch (FileNotFoundException ex2)
      {
        // A file that has vanished is only logged; the finally block still releases the lock.
        EventsLogger.getLogger().fine("File not found ", ex2);
      }
      finally
      {
        m_file.unLock();
        if(eventFail)
        {
          EventsLogger.getLogger().log(Level.WARNING, "1000607", null, new Object[] { m_file.getAbsolutePath() });
        }
      }
    }
  }

  private void loadPW(Collection<EventItem> colitems) throws PssInternalException
  {

    
    List<Object> ltmp = null;
    // The counter is static and shared, giving each load file its own number, such as load3.cmp.
    int loadcounter = ++DirectoryUpdater.loadCounter;
    File FileBK = new File(DirectoryUpdater.EVT_PWLOAD_RELATIVE_PATH + File.separatorChar +
        "load" + loadcounter + ".cmp");

    Element rootErrorEl = null;
    FileInputStream datain = null;

    try
    {
      FileOutputStream dataout = new FileOutputStream(FileBK);
      LoadBuilder lb = new LoadBuilder(dataout, "pw");

      // Columns follow DirectoryUpdater.listOfColumns, the same order EventItem.getParamList
      // builds.
      lb.addRowset("PW_INED_EVENT_DETAILS_T", DirectoryUpdater.listOfColumns, false, false, true,
          false);

      for (EventItem evt : colitems)
      {
        ltmp = evt.getParamList();
        // Events that EventItem rejected give null and are left out.
        if (ltmp != null)
        {
          lb.addRowToRowset(ltmp);
        }

      }
      // not in loop
      lb.flushStream();
      EventsLogger.getLogger().log(Level.FINE, "-1", "Parsing ended for %s file.",
                                   new Object[] { FileBK.getAbsolutePath() });

      // The load file has to be complete and closed before it is reopened for sending.
      dataout.close();

      datain = new FileInputStream(FileBK);
      Document returnedDoc = DirectoryUpdater.sendLoadToPW(datain);

      rootErrorEl = returnedDoc.getRootElement();
      XmlAnswer.checkNoErrorAllLevels(rootErrorEl);
      // A successful load clears the outage flag so the next failure is logged again.
      DirectoryUpdater.m_dbDown = false;
      EventsLogger.getLogger().log(Level.FINE, "-1", "Loading finished successfully %s file.",
                                   new Object[] { FileBK.getAbsolutePath() });
    }
    catch(InfraException ex1)
    {
      // PW is down / keep the load file under a new name for a later load
      FileBK.renameTo(new File(DirectoryUpdater.EVT_PWLOAD_RELATIVE_PATH + File.separatorChar +
          "load" + loadcounter));
      // The file is renamed without .cmp and kept, and returning skips the delete at the end; the
      // warning is logged only while m_dbDown was still clear.
      DirectoryUpdater.silentLoad = true;
      if (!DirectoryUpdater.m_dbDown)
      {
        EventsLogger.getLogger().warning("1000610",
                                                            "PW data loader failed." +
                                                                "Response send failed." +
                                                                "Can't load events into PW.",
                                                            null, ex1);
        DirectoryUpdater.m_dbDown = true;
      }
      return ;
    }
    catch (IOException ex)
    {
      EventsLogger.getLogger().warning("1000611", "can't load event .", null, ex);
    }
    catch (XMLAnswerException ex2)
    {
      String strTmp = null;
      try
      {
        strTmp = DBUtils.getSubElementText(DBUtils.getSubElement(rootErrorEl, "error"), "code");
      }
      catch (Exception exp)
      {}
      // Only error code 9200 keeps the load file for a retry; any other code, or none, is logged
      // and the load file is deleted below.
      if ((strTmp != null) && strTmp.equals("9200") && (!strTmp.equals("9100")))
      {
        // database is unreachable / keep the load file under a new name for a later load
        FileBK.renameTo(new File(DirectoryUpdater.EVT_PWLOAD_RELATIVE_PATH + File.separatorChar +
            "load" + loadcounter));
        DirectoryUpdater.silentLoad = true;
        if (!DirectoryUpdater.m_dbDown)
        {
          EventsLogger.getLogger().warning("1000612",
                                            "can't load events ." +
                                                "Database is unreachable", null,
                                            new Object[] { rootErrorEl, ex2 });
          DirectoryUpdater.m_dbDown = true;
        }
        return ;
        
      }
      try
      {
        // The load file's stream is attached to the warning; if it can't be opened, that failure
        // is attached instead.
        EventsLogger.getLogger().warning("1000613",
                                          "can't load events ." +
                                              "File will be removed.", null,
                                          new Object[] { rootErrorEl, ex2,
                                              new FileInputStream(FileBK) });
      }
      catch (FileNotFoundException ex3)
      {
        EventsLogger.getLogger().warning("1000613",
                                          "can't load events ." +
                                              "File will be removed.", null,
                                          new Object[] { rootErrorEl, ex2, ex3 });
      }

    }
    catch (Exception ex)
    {
      EventsLogger.getLogger().warning("1000613",
                                        "can't load event ." +
                                            "File will be deleted.", null,
                                        ex);
    }
    finally
    {
      if (datain != null)
      {
        try
        {
          datain.close();
        }
        catch (IOException ex)
        {
        }
      }
    }

    // Reached after success or a failure that is not retried; a load file that can't be deleted is
    // scheduled for deletion at exit and reported with the source file's path.
    if (!FileBK.delete())
    {
      FileBK.deleteOnExit();
      throw new InfraException(null, "can not remove file :" + m_file.getAbsolutePath());
    }

  }

  /**
   * Check error.
   * 
   * @param answer the answer
   * @return true, if successful
   * @throws PssInternalException
   */
  protected boolean checkError(Element answer) throws PssInternalException
  {
    // Returns true only for code "0"; any other code is logged and thrown as InfraException with
    // its description.
    Element error = answer.getChild("error");
    if (!error.getChildText("code").equals("0"))
    {
      EventsLogger.getLogger().log(Level.FINE, "1000603", null, null,
                                   new Object[] { answer });
      throw new InfraException(null, "Error in query " + error.getChildText("code") + " " +
          error.getChildText("description"));
     
    }
    return true;
  }
}
