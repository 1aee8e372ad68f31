/*
 * Progress request that asks the session's update manager to prepare a restart. When the returned
 * time is nonzero, it is sent back in a timeout element before progress is marked completed.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import org.jdom.Element;

public class RequestRestartPrepare extends GuiApiProgress
{
public static final String REQUEST_CODE = "prepare-restart";
public static final String TIMEOUT = "timeout";

  public void performRequest(Element request, Element response) throws PssInternalException
  {
    UpdateManager m = UpdateManager.getFromSession(getSession());
    // The false flag is passed as given. Only a returned 0 suppresses the element; any other
    // value, even a negative one, is sent as its decimal text.
    long time = m.prepareForRestart(this, false);
    if (time != 0) // element may not exist in returned structure
    {
      response.addContent(new Element(TIMEOUT).setText(Long.toString(time)));
    }
    updateProgressCompleted(this);
  }

}
