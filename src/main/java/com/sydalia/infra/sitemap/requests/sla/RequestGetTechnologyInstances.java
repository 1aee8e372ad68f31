package com.sydalia.infra.sitemap.requests.sla;

import com.sydalia.infra.sitemap.core.Technologies;
import com.sydalia.infra.sitemap.core.Technology;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * The instances of the technology "TECHNOLOGY_CODE" that the login user may monitor, as a rowset
 * sorted by name; answered at once, without the progress mechanism. A technology that is unknown
 * or not permitted gives an empty response.
 */
public class RequestGetTechnologyInstances implements InterfaceRequestXml {
    public static final String REQUEST_TYPE = "get-technology-instances";

    @Override
    public void doWork(Element request, Element response) throws Throwable {
        UiLanguage uiLanguage = new UiLanguage(request);
        int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");

        Technology technology = new Technologies(userId, uiLanguage).getTechnology(Technology.getTechnologyCode(request));
        if (technology != null) {
            response.addContent(technology.getInstances(uiLanguage));
        }
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
