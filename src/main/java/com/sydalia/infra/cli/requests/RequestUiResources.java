/*
 * Answers "get-ui-resources" by building the UI message constants for the language taken from the
 * request and adding their XML form to the response.
 */
package com.sydalia.infra.cli.requests;

import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.InputStream;

import org.jdom.Element;

public class RequestUiResources implements InterfaceRequestXml
{
    public static final String REQUEST_TYPE = "get-ui-resources";

    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
        UiLanguage language = new UiLanguage(request);
        UiMessageConstants constants = new UiMessageConstants(language);

        response.addContent(constants.toXml());
    }

    // result is placed in the response element
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
