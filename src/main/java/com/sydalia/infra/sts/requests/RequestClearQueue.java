/*
 * Clears one queue instance chosen by the queue type in the request: the smartlink queue, the
 * correlation queue, or the general queue for every other type.
 */
package com.sydalia.infra.sts.requests;

import com.sydalia.infra.sts.core.collector.StsQueue;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Request for clearing queue
 */
public class RequestClearQueue implements InterfaceRequestXml
  {
  /** the request type */
  public static final String REQUEST_TYPE = "clear-queue";

  /**
   * @see InterfaceRequestXml#getReturnedStream()
   */
  @Override
  public InputStream getReturnedStream() throws Throwable
    {
    // No stream is returned; the request only has a side effect.
    return null;
    }

  /**
   * @see InterfaceRequestXml#doWork(Element, Element)
   */
  @Override
  public void doWork(final Element request, final Element response) throws Throwable
    {
    StsQueueType type;
    
    type = StsQueueType.getType(request);
    // Each branch returns right after its clear, so exactly one instance is cleared per request.
    if (type.equals(StsQueueType.SMARTLINK))
      {
      StsQueue.clearSmartlinkInstance();
      return;
      }
    if (type.equals(StsQueueType.CORRELATION))
      {
      StsQueue.clearCorrelationInstance();
      return;
      }
    StsQueue.clearGeneralInstance();
    }
  }
