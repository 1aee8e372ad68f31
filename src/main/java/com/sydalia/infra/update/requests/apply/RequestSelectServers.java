/*
 * Progress request that checks or unchecks one server in the session's update manager. The server
 * is identified by the numeric id in the request and loaded from the database.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestSelectServers extends GuiApiProgress
{
public static final String REQUEST_CODE = "select-servers";
public static final String SERVER_ID = "server-id";
public static final String CHECKED = "checked";

  public void performRequest(Element request, Element response) throws PssInternalException
  {
    UpdateManager m = UpdateManager.getFromSession(getSession());

    boolean checked = XmlUtility.getChildTextMandatoryAsBoolean(request, CHECKED);

    int serverId = XmlUtility.getChildTextMandatoryAsInt(request, SERVER_ID);
    // The server is loaded by id before the selection changes, with the true flag passed as given;
    // a non-numeric id already fails during parsing, before any lookup.
    DbServer server = DbServer.loadById(serverId, true);

    // The manager gets this request as progress handle along with the server and the new checked
    // state.
    m.setServersChangeSelection(this, server, checked);
    updateProgressCompleted(this);
  }
}
