/*
 * Keeps a process-wide maintenance flag that blocks setup operations while set. update sends a
 * set-maintenance-mode request through a Requestor; RequestSetMaintenanceMode handles it by
 * calling updateMode, which sets the flag, and verify throws while the flag is on. The field is
 * volatile so that a change made by the request handler is seen by other threads calling verify.
 */
package com.sydalia.infra.setup.core.maintenance;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.time.EnhancedTime;

import org.jdom.Element;

public class MaintenanceMode
{
  private static volatile boolean m_maintenanceMode = false;




  public static void update(boolean maintenance) throws PssInternalException
  {
    Requestor requestor = new Requestor("in-setup-simple");

    // The wrapper element only carries the maintenance child that the handler reads.
    Element data = new Element("dummy");
    data.addContent(new Element(RequestSetMaintenanceMode.ELEMENT_MAINTENANCE).setText(Boolean.toString(maintenance)));
    requestor.addRequest(RequestSetMaintenanceMode.REQUEST_TYPE, data);

    requestor.sendRequests();
  }



  public static void updateMode(boolean maintenance)
  {
    m_maintenanceMode = maintenance;

    // Enabling pauses 5000 ms before returning; disabling returns at once.
    if (maintenance == true)
    {
      EnhancedTime.sleep(5000L);
    }
  }



  public static void verify() throws PssInternalException
  {
    if (m_maintenanceMode == false)
    {
      return;
    }

    throw new InfraException(null, "maintenance mode enabled, retry later");
  }
}
