/*
 * Handles the add-logger request by reading the mandatory name, file, type and level children and
 * creating the logger through LogConfigUpdate.addDebugLogger; the response element is left empty.
 */
package com.sydalia.infra.logger.requests;

import com.sydalia.infra.logger.core.LogConfigUpdate;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestAddLogger implements InterfaceRequestXml
{
  public static final String REQUEST_TYPE = "add-logger";

  public static final String LEVEL = "level";
  
  
  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }
  @Override
  public void doWork(Element request, Element response) throws Throwable
  {
    String name = XmlUtility.getChildTextMandatory(request, "name");
    String file = XmlUtility.getChildTextMandatory(request, "file");
    String type = XmlUtility.getChildTextMandatory(request, "type");
    String level = XmlUtility.getChildTextMandatory(request, LEVEL);
    // A null formatter makes addDebugLogger pick the default TraceFormatter name for the given
    // type.
    LogConfigUpdate.addDebugLogger(name, level, type, file, null);

  }
  
}
