/*
 * Restarts an update. It deletes any previous restart result file and loads the update named in
 * update-id-from-cli when that element is present. The update is kept in a static field and its
 * restart is called.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.File;
import java.io.InputStream;

import org.jdom.Element;

public class RequestRestartStart implements InterfaceRequestXml
{
public static final String REQUEST_CODE = "restart-start";
public static final String ELEMENT_UPDATE = "update-id-from-cli";
public static final String RESTART_FILE = "./products/i3fp/update/restart/result.xml";

  /**
   * Static and volatile, so the value is shared by all requests and threads; a request without an
   * id restarts the update stored by an earlier one.
   */
  public static volatile Update m_update;

  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }

  public void doWork(Element request, Element response ) throws Throwable
  {
    // Deleting the old result first means restart-complete only finds a file written after this
    // restart began.
    new File(RESTART_FILE).delete();
    String id = request.getChildText(ELEMENT_UPDATE);
    if (id != null)
    {
      UpdateId uid = new UpdateId(id);
      m_update = UpdateLoader.loadUpdate(uid);
    }
    m_update.restart();
  }

  
}
