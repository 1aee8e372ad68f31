/*
 * Handles a delete-server request by deleting, one after another, each server named in the request
 * from the proxy that sent it, acting as the admin user, and fails when the request lists no
 * servers.
 */
package com.sydalia.infra.virtualization.requests;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.virtualization.core.DeleteServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestDeleteVmServer extends MainRedirectedRequest {

  public static final String REQUEST_TYPE = "delete-server";

  @Override
  protected void realDoWork(int sendingProxyId, Element request, Element response) throws PssInternalException {
    boolean worked = false;
    // The admin user's key is looked up once and passed to every deletion in the loop.
    int adminUserId = Users.loadUserByName("admin", true).getKey();
    DbProxy dbProxy = DbProxy.loadById(sendingProxyId, true);

    Element servers = XmlUtility.getChildMandatory(request, "servers");
    for (Element serverElement : XmlUtility.getChildren(servers, "server")) {
      String serverName = XmlUtility.getChildTextMandatory(serverElement, "server-name");
      new DeleteServer(dbProxy, serverName, adminUserId).invoke();
      // This is set only after a deletion returns, so an exception from DeleteServer propagates
      // before the flag changes.
      worked = true;
    }
    // A servers element with no server children reaches this point having deleted nothing.
    if (!worked) {
      throw new InfraException(null, "received empty servers list");
    }
  }

  @Override
  protected String getRequestType() {
    return(REQUEST_TYPE);
  }

  @Override
  protected String getServiceId() {
    return("in-virtualization-simple");
  }
}
