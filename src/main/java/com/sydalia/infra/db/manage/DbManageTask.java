/*
 * Runs a database task first flagged as the main thread, when the JVM is the main one or the
 * thread already is, then always flagged as non-main, so doWork may run twice. A
 * PssInternalException is logged as a warning under the subclass's resource instead of
 * propagating.
 */
package com.sydalia.infra.db.manage;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public abstract class DbManageTask implements Runnable
{
  protected Logger m_logger;

  public DbManageTask()
  {
    m_logger = LogService.loadLoggerUniqueComponent("com.sydalia.i3fp", "IN", "FP", null);
  }

  protected abstract void doWork() throws PssInternalException;
  protected abstract String getErrorLogResource();

  @Override
  public void run()
  {
    try
    {
      boolean original = MainThread.isMainThread();
      try
      {
        if ((MainThread.isMainJvm() == true) || (MainThread.isMainThread()))
        {
          MainThread.setMainThread(true);
          doWork();
        }

        MainThread.setMainThread(false);
        doWork();
      }
      finally
      {
        // Restores the thread's earlier flag even when doWork throws.
        MainThread.setMainThread(original);
      }
    }
    catch (PssInternalException e)
    {
      m_logger.log(Level.WARNING, getErrorLogResource(), "database task failed", null, e);
    }
  }
}
