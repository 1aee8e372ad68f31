/*
 * Progress request that selects or clears every server in the session's update manager, depending
 * on the mandatory checked flag, then marks progress completed.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestSelectServersAll extends GuiApiProgress
{
public static final String REQUEST_CODE = "select-servers-all";
public static final String CHECKED = "checked";

  public void performRequest(Element request, Element response) throws PssInternalException
  {
    // The flag is read before the manager is fetched, so a missing or invalid checked value fails
    // without touching the session.
    boolean checked = XmlUtility.getChildTextMandatoryAsBoolean(request, CHECKED);

    UpdateManager m = UpdateManager.getFromSession(getSession());
    if (checked)
      m.setServersSelectAll();
    else
      m.setServersClearAllSelection();
    updateProgressCompleted(this);
  }
}
