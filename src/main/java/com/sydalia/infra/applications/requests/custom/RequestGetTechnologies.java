/*
 * Lists the technologies that can be added to the application draw held in the session. They are
 * returned as a technologies element, with texts in the request's UI language.
 */
package com.sydalia.infra.applications.requests.custom;

import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetTechnologies implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "get-technologies";

    @Override
    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }

    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
         UiLanguage language = new UiLanguage(request);
        ApplicationDraw draw = ApplicationDraw.loadFromSession(request);
        // The list comes from the draw, so it depends on the environment chosen by the custom
        // start request.
        TechnologiesCodes technologiesCodes = draw.getAvailableTechnologies();
        response.addContent(technologiesCodes.toXml("technologies", language));
    }
}
