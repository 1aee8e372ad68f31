/*
 * Serves a pull from the queue. Entries the caller lists as already loaded are first removed from
 * the backup or the live queue and counted as committed in the queue statistics. The queue's
 * contents are then written into an in-memory buffer, optionally deflate-compressed and optionally
 * limited by a start slice and a slice count. The buffer is held in a field, so getReturnedStream
 * must be called after doWork on the same object to read the reply.
 */
package com.sydalia.infra.sts.requests;

import com.sydalia.infra.sts.core.StsUnit;
import com.sydalia.infra.sts.core.collector.DataQueueFactory;
import com.sydalia.infra.sts.core.collector.StsQueue;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.infra.sts.core.collector.statistics.StsStatisticsQueue;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.sts.StsLogger;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.zip.DeflaterOutputStream;

import org.jdom.Element;

/**
 * Request for pulling data
 */
public class RequestPull implements InterfaceRequestXml
  {
  /** the request type */
  public static final String REQUEST_TYPE         = "pull";
  /** the compression tag */
  public static final String COMPRESS_DATA        = "compress-data";
  /** start time slice */
  public static final String START_SLICE          = "time-slice";
  /** time slices amount */
  public static final String SLICES_AMOUNT        = "slices-amount";

  /**
   * Written by doWork and read by getReturnedStream; it stays null until doWork has run.
   */
  private DynamicBufferOutputStream m_out;

  /**
   * @see InterfaceRequestXml#doWork(Element, Element)
   */
  @Override
  public void doWork(final Element request, final Element response) throws Throwable
    {
    OutputStream out;
    StsQueueType  queueType;
    StsQueue      queue;
    Long          startTimeSlice;
    Integer       timeSlicesAmount;

    if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
      {
      StsLogger.getQueue().finer("Start pull request: " + PsDateFormat.format(System.currentTimeMillis()));
      }
    queueType = StsQueueType.getType(request);
    // Removal runs before the send, so entries the caller has already confirmed are not written to
    // it again.
    removeAlreadyLoadedFromQueue(request, queueType);
    m_out = new DynamicBufferOutputStream();
    out = m_out;
    if (XmlUtility.getChildTextMandatoryAsBoolean(request, COMPRESS_DATA))
      {
      // When compression is on, m_out receives the deflated bytes and the caller must inflate
      // them.
      out = new DeflaterOutputStream(out);
      }
    // Both values are optional: a missing child gives null, which is passed unchanged to
    // sendQueue.
    startTimeSlice    = getLong(request, START_SLICE);
    timeSlicesAmount  = getInteger(request, SLICES_AMOUNT);

    queue = DataQueueFactory.getDataQueue(queueType);
    queue.sendQueue(out,startTimeSlice, timeSlicesAmount);
    // Closing finishes the deflater's last block and flushes it into m_out; without it the
    // compressed output would be cut short.
    out.close();
    if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINER))
      {
      StsLogger.getQueue().finer("Finished pull request: " + PsDateFormat.format(System.currentTimeMillis()));
      }
    }

  private Long getLong(final Element  request, final String  name)
    {
    final String  value;

    value = request.getChildText(name);
    if (value == null)
      {
      return null;
      }
    // Non-numeric text, including an empty element, throws NumberFormatException, while "1700"
    // gives 1700.
    return new Long(value);
    }

  private Integer getInteger(final Element  request, final String  name)
    {
    final String  value;

    value = request.getChildText(name);
    if (value == null)
      {
      return null;
      }
    return new Integer(value);
    }

  private void removeAlreadyLoadedFromQueue(final Element request, StsQueueType queueType)
  throws
  PssInternalException
    {
    Element         alreadyLoaded;
    StsQueue        queue;
    String          uniqueId;
    LinkedList<String> removed;
    long            currentUnitSliceTime;
    int             entityId;

    alreadyLoaded = request.getChild("unique-ids");
    queue = DataQueueFactory.getDataQueue(queueType);
    removed = new LinkedList<>();
    for (Element id : XmlUtility.getChildren(alreadyLoaded))
      {
      uniqueId = id.getText();
      // The backup is tried first, and the live queue only when the backup had no such entry, so
      // each id is removed from at most one of them. Ids found in neither are skipped without
      // touching the statistics.
      if (
            (queue.getBackup().remove(uniqueId,true) == false) // the entry is not in the back up queue
            &&
            (queue.removeFromQueue(uniqueId) == null) // the entry is not in the queue
         )
        {
        continue;
        }

      // The slice time is decoded from the id first because the entity id lookup needs it.
      currentUnitSliceTime = StsQueue.getSliceTime(uniqueId);
      entityId = StsQueue.getEntityId(uniqueId, currentUnitSliceTime);
      StsStatisticsQueue.commited(entityId);
      // Ids are collected only when FINE logging is on, so the list stays empty otherwise.
      if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINE))
        {
        removed.add(uniqueId);
        }
      }
    if (StsLogger.getQueue().isLoggerLevelEnabled(Level.FINE))
      {
      StsLogger.getQueue().fine("timeslice [" + StsUnit.getCurrentTimeSlice() + "]: units removed (" + removed.size() + "), \nUnits ids:\n" + new EnhancedList(removed).toNiceString());
      }
    }

  /**
   * @see InterfaceRequestXml#getReturnedStream()
   */
  @Override
  public InputStream getReturnedStream() throws Exception
    {
    return m_out.getResultInputStream();
    }
  }
