/*
 * Progress request that checks permissions with the true flag and returns the applied updates of
 * the session's update manager as XML in the caller's language. It then marks its progress as
 * completed.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiLanguage;

import org.jdom.Element;

public class RequestGetUpdates extends GuiApiProgress
{
public static final String REQUEST_CODE = "get-updates";

  public void performRequest(Element request, Element response) throws PssInternalException
  {
    Update.verifyPermissions(request, true);
    UpdateManager m = UpdateManager.getFromSession(getSession());
    UiLanguage lang = new UiLanguage(request);
    // getAppliedUpdates gets this request as its progress handle, so it can report progress before
    // completion is signalled on the next line.
    response.addContent(m.getAppliedUpdates(this).toXml(lang));
    updateProgressCompleted(this);
  }

  
}
