/*
 * Answers an XML request by writing the installation progress held for the caller's session into
 * the response, in the caller's UI language.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.install.ProgressServersInstallations;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetInstallProgress implements InterfaceRequestXml
{
public static final String REQUEST_CODE = "get-install-progress";

  public void doWork(Element request, Element response) throws Throwable
  {
    Session session = GuiApi.getSession(request);
    UiLanguage lang = new UiLanguage(request);
    ProgressServersInstallations.print(session, response, lang);
  }

  public InputStream getReturnedStream() throws Throwable
  {
    // Returns null because the whole answer is carried by the response element that doWork fills
    // in.
    return null;
  }

}
