/*
 * Progress request that runs prepareForInstall on the session's update manager, passing itself as
 * progress handle, and marks progress completed once that call returns.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import org.jdom.Element;

public class RequestPrepareUpdate extends GuiApiProgress
{
public static final String REQUEST_CODE = "prepare-update";

  public void performRequest(Element request, Element response) throws PssInternalException
  {
    UpdateManager m = UpdateManager.getFromSession(getSession());
    m.prepareForInstall(this);
    updateProgressCompleted(this);
  }

}
