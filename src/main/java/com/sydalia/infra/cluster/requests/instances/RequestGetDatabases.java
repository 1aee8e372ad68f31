/*
 * Handles get-databases: checks permissions and collects the databases for the proxy that
 * RequestHelper resolves from the request. It appends their XML, rendered in the request's UI
 * language, to the response.
 */
package com.sydalia.infra.cluster.requests.instances;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.cluster.core.instances.Databases;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;

import org.jdom.Element;

/**
 * Returns databases.
 */
public class RequestGetDatabases extends GuiApi {

  public static final String REQUEST_TYPE = "get-databases";

  @Override
  public void performRequest(Element request, Element response) throws Throwable {
    RequestHelper.verifyPermissions(request);
    RequestHelper helper = new RequestHelper(request);
    // The language comes from the request, unlike load-cluster, which renders in the default
    // language.
    UiLanguage language = new UiLanguage(request);
    Databases databases = new Databases(helper.getProxy());
    response.addContent(databases.toXml(language));
  }
}
