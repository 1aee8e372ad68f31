/*
 * Hands one UploadServer task per database server to a task pool shared by every instance. The
 * constructor starts the pool the first time; loadAll then queues the tasks when PmdbManager is
 * ready, and does nothing otherwise.
 */
package com.sydalia.infra.eventviewer;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

/**
 * Manage upload of events files per server.
 * 
 */
public class UploadManager
{

  /**
   * Static, created by the first constructor and reused by every later instance.
   */
  private static volatile TaskPool m_pool = null;

  public UploadManager() throws PssInternalException
  {
    if (m_pool == null)
    {
      m_pool = new TaskPool(new TaskPoolSettings("Event viewer", 1, 3, 0));
        m_pool.start();
    }

  }

  public synchronized void loadAll() throws PssInternalException
  {
    if (PmdbManager.getInstance().isReady())
    {
      // While DirectoryUpdater reports the database down, no server is queued and the caller gets
      // an InfraException.
      if (DirectoryUpdater.m_dbDown)
      {

        throw new InfraException(null,
                                 EventsLogger.getLogger().getMSGTranslation("1000601", null,
                                                                            new Object[] { "All servers (DB down)" }));

      }
      String serversFailed = null;
      for (DbServer dbServer : DbServers.loadAll(true, false))
      {
        try
        {
          UploadServer us = new UploadServer(dbServer);
          m_pool.addTask(us);

        }
        catch (Exception ex)
        {
          // A failure does not stop the loop; names are collected, such as "a,b", and reported in
          // one warning and one exception after every server was tried.
          if (serversFailed == null)
          {
            serversFailed = dbServer.getName();
          }
          else
          {
            serversFailed += "," + dbServer.getName();
          }

        }
      }
      if (serversFailed != null)
      {
        EventsLogger.getLogger().log(Level.WARNING, "1000600",
                                     new Object[] { serversFailed });
        throw new InfraException(null,
                                 EventsLogger.getLogger().getMSGTranslation("1000600", null,
                                                                            new Object[] { serversFailed }));
      }
    }
  }
}
