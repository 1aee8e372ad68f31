/*
 * Progress request that installs through the session's update manager and marks its progress
 * completed once install returns.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.infra.update.core.install.ProgressServersInstallations;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.session.Session;

import org.jdom.Element;

public class RequestInstallUpdate extends GuiApiProgress
{
public static final String REQUEST_CODE = "install-update";

  public void performRequest(Element request, Element response) throws PssInternalException
  {
    Session session = getSession();
    // Clears installation progress left in the session by an earlier run before install starts, so
    // get-install-progress reports only this installation.
    ProgressServersInstallations.deleteFromSession(this);
    UpdateManager m = UpdateManager.getFromSession(session);
    m.install(this);
    updateProgressCompleted(this);
  }

}
