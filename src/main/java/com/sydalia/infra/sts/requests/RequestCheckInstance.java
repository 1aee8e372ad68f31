/*
 * Reports the status of one instance. It reads the instance id and a collector flag from the
 * request, asks either the collector or the queue statistics for a status string, and appends that
 * string to the response as a report element.
 */
package com.sydalia.infra.sts.requests;

import com.sydalia.infra.sts.core.collector.statistics.StsStatisticsCollector;
import com.sydalia.infra.sts.core.collector.statistics.StsStatisticsQueue;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Request for retrieving the instance status
 */
public class RequestCheckInstance implements InterfaceRequestXml
  {
  /** the request type */
  public static final String REQUEST_TYPE = "check-instance";
  /** the instance id */
  public static final String INSTANCE_ID = "instance-id";
  /** if this is for collector data base */
  public static final String IS_COLLECTOR = "is-collector";
  /** the status report */
  public static final String REPORT = "report";

  /**
   * @see InterfaceRequestXml#getReturnedStream()
   */
  @Override
  public InputStream getReturnedStream() throws Throwable
    {
    // The reply is carried entirely in the XML response, so no stream is returned.
    return null;
    }

  /**
   * @see InterfaceRequestXml#doWork(Element, Element)
   */
  @Override
  public void doWork(final Element request, final Element response) throws Throwable
    {
    int instanceId;
    boolean isCollector;
    String  result;

    instanceId = XmlUtility.getChildTextMandatoryAsInt(request, INSTANCE_ID);
    isCollector = XmlUtility.getChildTextMandatoryAsBoolean(request, IS_COLLECTOR);

    // True selects the collector-side statistics and false the queue-side statistics; both take
    // the same instance id.
    if (isCollector)
      {
      result = StsStatisticsCollector.checkInstance(instanceId);
      }
    else
      {
      result = StsStatisticsQueue.checkInstance(instanceId);
      }

    response.addContent(new Element(REPORT).setText(result));
    }
  }
