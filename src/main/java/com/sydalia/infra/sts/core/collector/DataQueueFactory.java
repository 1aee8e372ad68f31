package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsLogger;

/**
 * This class returns an instance of a queue according to the queue type
 * 
 *
 */
public class DataQueueFactory
{

  /**
   * return the queue according to the type
   *
   * @param type the type of the queue to return
   * @return the queue of the given type
   * @throws PssInternalException 
   */
  public static StsQueue getDataQueue(StsQueueType type) throws PssInternalException
  {
    // Any type other than smartlink or correlation, including an unknown one, gets the general
    // queue; a null type throws a NullPointerException here.
    if (type.equals(StsQueueType.SMARTLINK))
    {
      return StsQueue.getSmartlinkInstance();
    }
    else if (type.equals(StsQueueType.CORRELATION))
    {
      return StsQueue.getCorrelationInstance();
    }
    else
    {
      return StsQueue.getGeneralInstance();
    }
  }
 
  /**
   * saves all the queues collected so far, if the database is ready
   */
  public static void backupAllQueues()
  {
    try 
    {
      // Backup is skipped silently while the database is not ready.
      if (!PmdbManager.getInstance().isReady())
      {
        return;
      }
      
      // One failure stops the backups that follow it, and the exception is only logged, never
      // rethrown.
      StsQueue.getGeneralInstance().backup();
      StsQueue.getSmartlinkInstance().backup();
      StsQueue.getCorrelationInstance().backup();
    }
    catch (Exception e)
    {
      StsLogger.getQueue().warning("1001338", "failed to backup queues.", null, e);
    }
  }
}
