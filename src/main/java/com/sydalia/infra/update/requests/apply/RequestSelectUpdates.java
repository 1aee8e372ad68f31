/*
 * Progress request that checks or unchecks a set of updates in the session's update manager. The
 * ids are read from the updates-ids part of the request.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestSelectUpdates extends GuiApiProgress
{
public static final String REQUEST_CODE = "select-updates";
public static final String IDS = "updates-ids";
public static final String CHECKED = "checked";

  public void performRequest(Element request, Element response) throws PssInternalException
  {
    UpdateManager m = UpdateManager.getFromSession(getSession());

    UpdatesIds ids = new UpdatesIds(request, IDS);
    boolean checked = XmlUtility.getChildTextMandatoryAsBoolean(request, CHECKED);

    // The whole id set is applied in one call with this request as progress handle, rather than
    // one call per id.
    m.setAppliedUpdateChangeSelection(this, ids, checked);

    updateProgressCompleted(this);
  }

}
