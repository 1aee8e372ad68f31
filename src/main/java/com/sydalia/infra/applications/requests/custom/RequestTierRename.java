/*
 * Renames an apptier of the application draw held in the session, taking its id and new name from
 * the request. Nothing is added to the response.
 */
package com.sydalia.infra.applications.requests.custom;

import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestTierRename implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "custom-rename-apptier";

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
        String newName = XmlUtility.getChildTextMandatory(request, "apptier-name");
        // This works on the draw stored by RequestCustomStart, so a custom start must already have
        // run in this session.
        draw.renameApptier(apptierId, newName);
    }
}
