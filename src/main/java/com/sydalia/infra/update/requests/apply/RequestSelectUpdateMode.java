/*
 * Begins an update session. It clears the updates cache and builds a new update manager from the
 * login user id, the requested mode and the UI language. The client machine is recorded, the
 * manager is stored in the session by class, and its parallel notification runs before progress
 * completes.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.I3UpdateMode;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestSelectUpdateMode extends GuiApiProgress
{
public static final String REQUEST_CODE = "update-select-mode";
public static final String MODE = "mode";
public static final String CLIENT_MACHINE = "setup-client-machine";

  public void performRequest(Element request, Element response) throws PssInternalException
  {
    // The cache is cleared before any parameter is read, so it is emptied even when a mandatory
    // element is missing.
    UpdatesCache.clearCache();
    String clientMachine = XmlUtility.getChildTextMandatory(request, CLIENT_MACHINE);

    String modeString = XmlUtility.getChildTextMandatory(request, MODE);
    I3UpdateMode mode = I3UpdateMode.produce(modeString);
    int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");

    UpdateManager manager = new UpdateManager(userId, mode, new UiLanguage(request));
    manager.setClientMachine(clientMachine);
    // The other requests here fetch the manager with UpdateManager.getFromSession, so this request
    // has to run earlier in the session.
    setSessionObjectByClass(manager);
    manager.parallelNotify(this, true);
    updateProgressCompleted(this);
  }

}
