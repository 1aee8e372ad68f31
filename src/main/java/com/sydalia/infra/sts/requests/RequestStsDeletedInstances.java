/*
 * Returns the deleted instances the STS side was handling: it reads the ttl child as a long and
 * appends the XML that StsDeletedInstances builds for that value.
 */
package com.sydalia.infra.sts.requests;

import com.sydalia.infra.sts.core.StsDeletedInstances;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Request for retriving the deleted instances STS was handling
 */
public class RequestStsDeletedInstances implements InterfaceRequestXml
  {
  /** the request type */
  public static final String REQUEST_TYPE = "get-deleted-instances";
  /** ttl */
  public static final String TTL = "ttl";

  /**
   * @see InterfaceRequestXml#getReturnedStream()
   */
  @Override
  public InputStream getReturnedStream() throws Throwable
    {
    // The reply is carried entirely in the XML response.
    return null;
    }

  /**
   * @see InterfaceRequestXml#doWork(Element, Element)
   */
  @Override
  public void doWork(final Element request, final Element response) throws Throwable
    {
    long time;

    // The value is passed through unchanged; its unit and meaning are set by toXml.
    time = XmlUtility.getChildTextMandatoryAsLong(request, TTL);
    response.addContent(StsDeletedInstances.getInstance().toXml(time));
    }
  }
