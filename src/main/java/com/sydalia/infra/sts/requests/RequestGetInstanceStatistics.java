/*
 * Runs a check on one instance and returns its report. The id comes from the "instance" child, the
 * instance is loaded by that id, and the text from StsCheckInstance.check is appended as a report
 * element.
 */
package com.sydalia.infra.sts.requests;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.sts.core.StsCheckInstance;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetInstanceStatistics implements InterfaceRequestXml
  {
  /** the request type */
  public static final String REQUEST_TYPE = "get-instance-statistics";
  /** the status report */
  public static final String REPORT = "report";

  /**
   * @see InterfaceRequestXml#getReturnedStream()
   */
  @Override
  public InputStream getReturnedStream() throws Throwable
    {
    return null;
    }

  /**
   * @see InterfaceRequestXml#doWork(Element, Element)
   */
  @Override
  public void doWork(final Element request, final Element response) throws Throwable
    {
    int id;
    DbInstance instance;
    StsCheckInstance check;
    String result;

    // Flags the current thread as main before any loading starts; the flag is not cleared in this
    // method.
    MainThread.setMainThread(true);
    // The child name is the literal "instance", not a constant of this class.
    id = XmlUtility.getChildTextMandatoryAsInt(request, "instance");
    instance = DbInstance.loadById(id, true);
    check = new StsCheckInstance (instance);
    result = check.check();
    response.addContent(new Element(REPORT).setText(result));
    }

  }
