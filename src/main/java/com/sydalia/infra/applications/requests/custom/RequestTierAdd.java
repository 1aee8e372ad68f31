/*
 * Adds an apptier of the requested technology to the application draw held in the session. It
 * returns the new tier's details as XML, with texts in the request's UI language.
 */
package com.sydalia.infra.applications.requests.custom;

import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.infra.applications.core.custom.TierDetails;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestTierAdd implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "custom-add-apptier";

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
        String technologyCode = XmlUtility.getChildTextMandatory(request, "technology-code");
        // addApptier both changes the draw and returns the TierDetails written to the response.
        TierDetails details = draw.addApptier(technologyCode, language);
        response.addContent(details.toXml());
    }
}
