/*
 * Handles the delete-logger request by passing the mandatory name child to
 * LogConfigUpdate.removeDebugLogger, which deletes that logger's registry directory, clears the
 * c-logger cache and syncs the deletion. Nothing is added to the response.
 */
package com.sydalia.infra.logger.requests;

import com.sydalia.infra.logger.core.LogConfigUpdate;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestDeleteLogger implements InterfaceRequestXml
{
  public static final String REQUEST_TYPE = "delete-logger";
  
  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }
  @Override
  public void doWork(Element request, Element response) throws Throwable
  {
    String name = XmlUtility.getChildTextMandatory(request, "name");  
    LogConfigUpdate.removeDebugLogger(name);
  }
  

}
