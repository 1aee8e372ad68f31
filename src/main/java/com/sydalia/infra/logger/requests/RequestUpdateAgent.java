/*
 * Resolves the server id and product code in a request to an agent alias and refreshes the cache
 * for it through CacheUpdate.updateAlias. RequestAgentThreads shares getAlias, so both requests
 * use the same lookup and the same agent-up check.
 */
package com.sydalia.infra.logger.requests;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestUpdateAgent implements InterfaceRequestXml
{
  public static final String REQUEST_TYPE = "update-agent";

  
  
  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }
  @Override
  public void doWork(Element request, Element response) throws Throwable
  {
    String alias = getAlias(request);
    CacheUpdate.updateAlias(alias);
  }
  public static String getAlias(Element request) throws PssInternalException
  {
    MainThread.setMainThread(true);
    int server = XmlUtility.getChildTextMandatoryAsInt(request, RequestGetAgents.SERVER);
    String product = XmlUtility.getChildTextMandatory(request, RequestGetAgents.PRODUCT);
    
    DbServer dbServer = DbServer.loadById(server, true);
    String alias = null;
    for (DbInstallation installation : dbServer.getInstallations(false))
    {
      // The first installation whose product code equals the requested product wins; for example,
      // installation 42 gives the alias /install_id/42.
      if (installation.getProduct().getProductCode().equals(product))
      {
        alias = "/install_id/" + installation.getId();
        break;
      }
    }
    
    // When no installation matches, the call fails with both keys in the message, for example
    // agent not found: 5-xyz for server 5.
    if (alias == null)
    {
      throw new InfraException(null, "agent not found: " + server + "-" + product);
    }
    
    CommunicationVerifier cv = new CommunicationVerifier();
    // verifyAgentUp runs on every successful lookup before the alias is returned.
    cv.verifyAgentUp(alias);
    
    return alias;
  }
}
