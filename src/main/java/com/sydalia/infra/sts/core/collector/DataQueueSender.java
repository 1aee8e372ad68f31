/*
 * Writes one queue's pending units to an output stream: a header carrying the queue's delay, then
 * the raw bytes of each selected unit, then a flush. Unit ids are gathered from both the in-memory
 * map and the backup store, sorted with UniqueIdCompare, and, when a slice window is given,
 * filtered to that window. Units older than the window, and units past their retry limit, are
 * collected in m_toRemove and deleted only after the send loop. A per-call byte cap ends the loop
 * early, except within the first slice sent. Fields such as m_sentBytes, m_toRemove and
 * m_firstSentSlice are never reset, so they carry over if sendQueue is called again on the same
 * instance.
 */
package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.StsUnit;
import com.sydalia.infra.sts.core.collector.statistics.StsStatisticsQueue;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sts.StsLogger;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * this class writes the collected queue data to an output stream
 * 
 * 
 */
public class DataQueueSender
{
  private StsQueue m_queue;
  private OutputStream m_out;
  /**
   * Units to delete from the queue or backup once sending is done: those older than the window and
   * those whose retries ran out.
   */
  private HashSet<UnitForSend> m_toRemove;
  private boolean m_checkSlices;
  private long m_startTimeSlice;
  private long m_endTimeSlice;
  /**
   * Slice time of the first unit that reached the byte-cap check; 0 means no unit has reached it
   * yet.
   */
  private long m_firstSentSlice;
  private long m_sentBytes;
  /**
   * Upper bound on bytes written per call; it is enforced only for units outside the first slice
   * sent.
   */
  private long m_maxPullPerInterval;
  /**
   * Distinct slice times of units dropped as too old; used only for the config log message.
   */
  private HashSet<Long> m_deletedOldTimes;
  
  public DataQueueSender (StsQueue dataQueue, OutputStream out) throws PssInternalException
  {
    m_queue = dataQueue;
    m_out = out;
    m_deletedOldTimes = new HashSet<Long>();
    m_toRemove = new HashSet<UnitForSend>();
    m_checkSlices = false;
    m_firstSentSlice = 0;
    m_sentBytes = 0;
    m_maxPullPerInterval = StsRegistrySettings.getInstance().getSettingLong("pull-max-bytes-per-interval");
  }
  
  /**
   * send the collected data to the output stream
   * @param startTimeSlice 
   * @param amountOfTimeSlices
   * @throws PssInternalException
   */
  public void sendQueue (Long startTimeSlice, Integer amountOfTimeSlices) throws PssInternalException
  {
    if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
      StsLogger.getQueue().finer("Sending " + m_queue.getType() + " queue.");

    // The header is written even when the queue is empty, so the reader always gets at least the
    // header and the delay.
    sendHeader();
    
    if (hasData())
    {
      sendQueueData(startTimeSlice, amountOfTimeSlices);
    }

    flush();
  }

  /**
   * send the collected queue data to the output stream
   * @param startTimeSlice
   * @param amountOfTimeSlices
   * @throws PssInternalException
   */
  private void sendQueueData (Long startTimeSlice, Integer amountOfTimeSlices) throws PssInternalException
  {
    LinkedList<UnitForSend> sortedUniqueIds = new LinkedList<UnitForSend>();

    for (String unitId : m_queue.getInternalData().keySet())
    {
      // keys, all units in memory queue
      sortedUniqueIds.add(new UnitForSend(unitId, false));
    }

    for (String unitId : m_queue.getBackup().getUnits())
    {
      // units that are in the backup
      sortedUniqueIds.add(new UnitForSend(unitId, true));
    }

    // The send loop can stop at the byte cap, so this order decides which units go out in this
    // call and which wait for a later one.
    Collections.sort(sortedUniqueIds, new UniqueIdCompare(m_queue.isAscending()));

    calculateSliceLimits(startTimeSlice, amountOfTimeSlices, sortedUniqueIds);
    
    sendUnits(sortedUniqueIds);
    
    // Removal happens after the loop, so deletions never disturb the list being iterated.
    removeUnits();

    logDetails();
  }

  private void logDetails ()
  {

    if (m_deletedOldTimes.size() > 0)
    {
      LinkedList<String> sorted = new LinkedList<String>();
      for (Long deleted : m_deletedOldTimes)
      {
        sorted.add(new EnhancedTime(deleted).getTimeForTextMessage());
      }

      Collections.sort(sorted);
      
      String times = new EnhancedList<String>(sorted).toNiceString("\n");
      String startTime = new EnhancedTime(m_startTimeSlice).getTimeForTextMessage();
      
      String[] params = {startTime, m_queue.getType(),  times};
      
      StsLogger.getQueue().config("1001351", "deleting old time slices", params);
    }
    
    if (!StsLogger.getQueue().isLoggerLevelEnabled(Level.FINE) )
    {
      return;
    }

    StringBuilder currentUnits = new StringBuilder();

    for (String uniqueId : m_queue.getInternalData().keySet())
    {
      currentUnits.append("Queue__" + uniqueId + "\n");
    }

    for (String uniqueId : m_queue.getBackup().getUnits())
    {
      currentUnits.append("Backup_" + uniqueId + "\n");
    }

    String message = "Queue type: " + m_queue.getType() + "\nUnits internally removed:\n"
    + new EnhancedSet<UnitForSend>(m_toRemove).toNiceString("\n") + "\nUnits after send\n"
        + currentUnits;

    StsLogger.getQueue().fine(message);
  }

  private boolean hasData()
  {
    if (!m_queue.getInternalData().isEmpty())
    {
      return true;
    }
    else if (!m_queue.getBackup().getUnits().isEmpty())
    {
      return true;
    }
    
    return false;
  }

  private void calculateSliceLimits (Long startTimeSlice, Integer amountOfTimeSlices,
      LinkedList<UnitForSend> sortedUniqueIds) throws PssInternalException
  {
    // When either argument is null, m_checkSlices stays false and every unit is considered for
    // sending.
    if ((startTimeSlice == null) || (amountOfTimeSlices == null))
      return; // no change

    // The list is not empty here, because sendQueueData runs only when hasData found units in the
    // same two sources.
    long oldsetSlice = getOldestSlice(sortedUniqueIds);
    m_checkSlices = true;
    // Clamping to the oldest slice means the window counts from the first existing data. For
    // example, with a requested start of 1000, an oldest slice of 1200, a slice size of 300 and 2
    // slices, the window is 1200 to 1800, inclusive at both ends.
    m_startTimeSlice = Math.max(startTimeSlice, oldsetSlice);

    long timeSliceSize = StsRegistrySettings.getInstance().getTimesliceSize();
    m_endTimeSlice = m_startTimeSlice + (timeSliceSize * amountOfTimeSlices);

    if (!StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
    {
      return;
    }

    StsLogger.getQueue().finer("time limits set to start " + m_startTimeSlice + " end " + m_endTimeSlice);
  }

  private long getOldestSlice (LinkedList<UnitForSend> sortedIds) throws PssInternalException
  {
    long firstSlice = StsQueue.getSliceTime(sortedIds.getFirst().getId());
    long lastSlice = StsQueue.getSliceTime(sortedIds.getLast().getId());
    // Taking the minimum of both ends gives the oldest slice whether the sort is ascending or
    // descending.
    return Math.min(firstSlice, lastSlice);
  }

  private void sendUnits (LinkedList<UnitForSend> sortedUniqueIds) throws PssInternalException
  {
    LinkedList<String> before = new LinkedList<String>();
    LinkedList<String> sent = new LinkedList<String>();
    
    for (UnitForSend unitForSend : sortedUniqueIds)
    {
      // sendUnit returns false only when the byte cap is exceeded. Units after that point stay in
      // the queue for a later call.
      if (!sendUnit(unitForSend, before, sent))
      {
        break;
      }
    }
    
    if (!StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
    {
      return;
    }
    
    String message = "timeslice " + StsUnit.getCurrentTimeSlice() +
        " internally removed " + m_toRemove.size() +
        " queue units " + m_queue.getInternalData().size() + " before " + before.size() + " sent " + sent.size() +
        "\nunits before:\n" + new EnhancedList<String>(before).toNiceString("\n") + 
        "\nunits sent:\n" + new EnhancedList<String>(sent).toNiceString("\n");
    StsLogger.getQueue().finer(message);
    
  }

  private boolean sendUnit (UnitForSend unitForSend, LinkedList<String> unitsBefore, LinkedList<String> sent) throws PssInternalException
  {    
    if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
    {
      unitsBefore.add(unitForSend.toString());
    }
    
    long currentUnitSliceTime = StsQueue.getSliceTime(unitForSend.getId());
    int entityId = StsQueue.getEntityId(unitForSend.getId(), currentUnitSliceTime);

    if (!isSendRequired(currentUnitSliceTime, unitForSend))
    {
      // Returning true skips this unit but keeps the loop going, so units later in the list can
      // still be sent.
      return true; // not required - not in time limits
    }

    DataCell dataCell = null;
    
    if (unitForSend.isBackup())
    {
      dataCell = m_queue.getBackup().loadBackup(unitForSend.getId());
      if (dataCell == null)
      {
        // A backup entry that fails to load is skipped rather than ending the whole send.
        return true; // nothing found in backup dir
      }
    }
    else
    {
      dataCell = m_queue.getInternalData().get(unitForSend.getId());
    }

    //test restriction over max bytes per interval
    if (!isContinueSend(currentUnitSliceTime, dataCell))
    {
      return false; 
    }

    // sendCell returns 0 for a cell moved to the failures folder, so dropped cells do not use up
    // the byte cap.
    m_sentBytes += sendCell(unitForSend, dataCell, entityId);
    
    if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
    {
      sent.add(unitForSend.toString());
    }
    
    return true;
  }

  private boolean isContinueSend(long currentUnitSliceTime, DataCell dataCell)
  {
    // The first unit to reach this check fixes m_firstSentSlice and is always allowed.
    if (m_firstSentSlice == 0)
    {
      m_firstSentSlice = currentUnitSliceTime;
      return true;
    }
    
    if (m_firstSentSlice == currentUnitSliceTime)
    {
      //always send at least the first time slice
      return true;
    }
    
    // Example: with a cap of 1000, 900 bytes already sent and a 150-byte cell, 1050 exceeds the
    // cap, so a warning is logged and sending stops.
    if ((m_sentBytes + dataCell.getData().length) <= m_maxPullPerInterval)
    {
      return true;
    }
    
    StsLogger.getQueue().warning("1001334", "data returned over max size", null);
    
    return false;
  }

  private boolean isSendRequired(long currentUnitSliceTime, UnitForSend uniqueId)
  {
    if (!m_checkSlices)
    {
      // no change, return all
      return true;
    }
    
    // The window is inclusive at both ends. Newer units are simply skipped and remain queued.
    if (currentUnitSliceTime >= m_startTimeSlice)
    {
      if (currentUnitSliceTime > m_endTimeSlice)
      {
        // this is newer than requested, do not send
        return false;
      }
      
      return true;
    }
    
    //this is older than our start, do not send it and remove it
    m_toRemove.add(uniqueId);
    m_deletedOldTimes.add(currentUnitSliceTime);
    
    return false;
  }

  private void removeUnits () throws PssInternalException
  {
    for (UnitForSend unitForSend : m_toRemove)
    {
      if (unitForSend.isBackup())
      {
        m_queue.getBackup().remove(unitForSend.getId(), true);
      }
      else
      {
        m_queue.removeFromQueue(unitForSend.getId());
      }
    }
  }

  private long sendCell(UnitForSend unitForSend, DataCell cell, int entityId) throws PssInternalException
  {
    // Example: with max-send-data-retries set to 3, a cell reaching here with a count of 0, 1 or 2
    // is written and its count raised. At a count of 3 it is written to the failures folder,
    // marked for removal and counted as dropped.
    if (cell.getSentCount() >= StsRegistrySettings.getInstance().getSettingInt("max-send-data-retries") )
    {
      FailureFolderWriter failureFolderWriter = new FailureFolderWriter(m_queue.getFailuresFolder());
      failureFolderWriter.writeData(cell.getData(), unitForSend.getId());
      
      m_toRemove.add(unitForSend);
      StsStatisticsQueue.dropped(entityId);
      return 0;
    }

    // The count rises before the write, so a write that throws still counts as an attempt.
    cell.setSentCount(cell.getSentCount() + 1);

    try
    {
      m_out.write(cell.getData());
    }
    catch (Exception e)
    {
      throw new InfraException(e, "error writing cell to stream");
    }

    if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
    {
      String message = "Sent " + cell.getData().length + " bytes from " + m_queue.getType() + " queue";
      StsLogger.getQueue().finer(message);
    }
    
    StsStatisticsQueue.sent(entityId);
    
    return cell.getData().length;
  }

  private void sendHeader () throws PssInternalException
  {
    // The header is three lines, each ending in the $LF$ marker and a newline. The last line is
    // the queue's current delay value.
    String header = "UNITSNEW$LF$\n" + 
    "DELAY" + "$LF$\n" + m_queue.getStsDelay().getDelay() + "$LF$\n";
    
    new EnhancedString(header).write(m_out);
  }

  private void flush () throws PssInternalException
  {
    try
    {
      m_out.flush();
    }
    catch (Exception e)
    {
      throw new InfraException(e, "failed flushing stream");
    }
  }
}
