/*
 * Removes the apptier with the given id from the application draw held in the session; the
 * response stays empty.
 */
package com.sydalia.infra.applications.requests.custom;

import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestTierDelete implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "custom-delete-apptier";

    @Override
    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }

    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
        ApplicationDraw draw = ApplicationDraw.loadFromSession(request);
        String apptierId = XmlUtility.getChildTextMandatory(request, "apptier-id");
        // The id is passed on as the text read from the request, the same form that renameApptier
        // takes.
        draw.deleteApptier(apptierId);
    }
}
