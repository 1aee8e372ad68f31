/*
 * Marks a dashboard key as ignored for one proxy, optionally until an expiry time, by passing the
 * proxy, key and expiry to DashboardIgnoreHandle.add; nothing is written to the response.
 */
package com.sydalia.infra.dashboard.requests;

import com.sydalia.infra.dashboard.core.DashboardIgnoreHandle;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestIgnoreAdd implements InterfaceRequestXml
{
  /** The request's sub type string. */
  public static final String REQUEST_TYPE = "ignore-add";
  /** The identifier of the associated proxy. */
  public static final String PROXY_ID = "proxy-id";
  /** The key to ignore. */
  public static final String KEY = "key";
  /** When the ignore expires; optional. */
  public static final String EXPIRE = "expire";

  public RequestIgnoreAdd()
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
    int proxyId = XmlUtility.getChildTextMandatoryAsInt(xmlRequest, PROXY_ID);
    // The proxy is loaded from its id before the key is read, and the handle is built from that
    // loaded proxy.
    DbProxy dbProxy = DbProxy.loadById(proxyId, true);
    String key = XmlUtility.getChildTextMandatory(xmlRequest, KEY);
    // Stays null when no expiry is given, and add receives that null.
    Long expireTime = null;
    String expire = xmlRequest.getChildText(EXPIRE);
    // The check covers both a missing expire element (null) and an empty one; only a non-empty
    // value is parsed as a GMT time.
    if (!new EnhancedString(expire).isEmptyOrNull())
      expireTime = EnhancedTime.parseGmtTime(expire);

    DashboardIgnoreHandle handle = new DashboardIgnoreHandle(dbProxy, key);
    handle.add(expireTime);
  }
}
