/*
 * Handles the set-maintenance-mode request built by MaintenanceMode.update. It reads the mandatory
 * boolean child element and applies it through MaintenanceMode.updateMode. No data stream is
 * returned, and the response element is left untouched.
 */
package com.sydalia.infra.setup.core.maintenance;

import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSetMaintenanceMode implements InterfaceRequestXml
{
  public static final String REQUEST_TYPE = "set-maintenance-mode";
  public static final String ELEMENT_MAINTENANCE = "maintenance-mode";



  @Override
  public void doWork(Element request, Element response) throws Throwable
  {
    boolean maintenance = XmlUtility.getChildTextMandatoryAsBoolean(request, ELEMENT_MAINTENANCE);

    MaintenanceMode.updateMode(maintenance);
  }



  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }

}
