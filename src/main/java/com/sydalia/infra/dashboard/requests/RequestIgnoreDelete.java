/*
 * Removes an ignore entry for a dashboard key on one proxy, reading the same proxy-id and key
 * elements as the ignore-add request and leaving the response empty.
 */
package com.sydalia.infra.dashboard.requests;

import com.sydalia.infra.dashboard.core.DashboardIgnoreHandle;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestIgnoreDelete implements InterfaceRequestXml
{
  /** The request's sub type string. */
  public static final String REQUEST_TYPE = "ignore-delete";

  public RequestIgnoreDelete()
  {
  }

  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }

  @Override
  public void doWork(Element xmlRequest, Element xmlResponse) throws Throwable
  {
    // These literal names match the PROXY_ID and KEY constants declared in RequestIgnoreAdd.
    int proxyId = XmlUtility.getChildTextMandatoryAsInt(xmlRequest, "proxy-id");
    DbProxy dbProxy = DbProxy.loadById(proxyId, true);
    String key = XmlUtility.getChildTextMandatory(xmlRequest, "key");
    DashboardIgnoreHandle handle = new DashboardIgnoreHandle(dbProxy, key);
    handle.delete();
  }
}
