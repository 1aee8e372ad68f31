/*
 * Resolves the names of several servers at once for the proxy that sent the request. Each server
 * element's original name becomes a VmLocateServerTask in a task pool, and the pool runs them
 * together. Every task holds the same response element and this request object. setResponse is
 * synchronized, so tasks that call it append their server entries one at a time.
 */
package com.sydalia.infra.virtualization.requests;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.virtualization.core.VmLocateServerTask;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListRunAndCheck;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestLocateServer extends MainRedirectedRequest {
  
  public static final String REQUEST_TYPE = "locate-server";
  
  public static final String ORIGINAL_NAME = "original-name";
  public static final String USE_NAME = "use-name";
  

  @Override
  protected void realDoWork(int sendingProxyId, Element request, Element response) throws PssInternalException {
    Element servers = XmlUtility.getChildMandatory(request, "servers");
    DbProxy dbProxy = DbProxy.loadById(sendingProxyId, true);
    // The pool's size is read from this registry setting rather than fixed in code.
    RunnableListRunAndCheck pool = new RunnableListRunAndCheck("/registry/products/infrastructure/virtualization/settings/vm-locate-server-pool-size");
    for (Element child : XmlUtility.getChildren(servers, "server")) {
      String originalName = XmlUtility.getChildTextMandatory(child, ORIGINAL_NAME);
      
      // The response element and this object are passed along, so setResponse is available to the
      // task.
      VmLocateServerTask vmLocateServerTask = new VmLocateServerTask(dbProxy, originalName, response, this);
      pool.addItem(vmLocateServerTask);    
    }
    pool.runAndCheck(true);
  }

  /**
   * This is synchronized because pool tasks may call it at the same time on one shared response
   * element. Each call appends
   * <server><original-name>…</original-name><use-name>…</use-name></server>.
   */
  public synchronized void setResponse(String originalName, String useName, Element response){
    Element server = new Element("server");
    server.addContent(new Element(ORIGINAL_NAME).setText(originalName));
    server.addContent(new Element(USE_NAME).setText(useName));
    response.addContent(server);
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
