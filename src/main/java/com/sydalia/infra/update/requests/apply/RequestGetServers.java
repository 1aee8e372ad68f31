/*
 * Streams the server list of the session's update manager to the given output. Permissions are
 * checked first with the false flag. The manager is then fetched from the session and its required
 * servers are recomputed before printing.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestGetServers implements InterfaceRequestStreaming
{
public static final String REQUEST_CODE = "get-servers";

  public void writeStreamingResult(Element request, PrintStream out) throws PssInternalException
  {
    Update.verifyPermissions(request, false);
    Session session = GuiApi.getSession(request);
    UpdateManager m = UpdateManager.getFromSession(session);
    // Recomputing the required servers right before printing keeps the streamed list from being
    // built on a stale server set.
    m.updateRequiredServers();
    m.getServers().print(request, out, new UiLanguage(request));
  }

  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }

}
