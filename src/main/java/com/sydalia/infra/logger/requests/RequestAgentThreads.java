/*
 * Returns a thread report for one agent. RequestUpdateAgent.getAlias resolves the server and
 * product in the request to an agent alias, and ThreadsReporter's text for that alias is added to
 * the response as CDATA.
 */
package com.sydalia.infra.logger.requests;

import com.sydalia.shared.util.memory.ThreadsReporter;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.CDATA;
import org.jdom.Element;

public class RequestAgentThreads implements InterfaceRequestXml
{
  public static final String REQUEST_TYPE = "agent-threads";

  
  
  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }
  @Override
  public void doWork(Element request, Element response) throws Throwable
  {
    String alias = RequestUpdateAgent.getAlias(request);
    String text = ThreadsReporter.getAgentThreads(alias);
    
    response.addContent(new CDATA(text));
  }
}
