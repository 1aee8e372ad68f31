/*
 * Answers a request for the instances of one technology. It reads the technology code from the
 * request, looks it up in a Technologies collection built for the login user and language, and
 * adds that technology's instances to the response as XML.
 */
package com.sydalia.infra.sitemap.requests.instancesettings;

import com.sydalia.infra.sitemap.core.Technologies;
import com.sydalia.infra.sitemap.core.Technology;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestGetTechnologyInstances extends GuiApi {
    public static final String REQUEST_TYPE = "get-technology-instances";


    @Override
    public void performRequest(Element rootRequest, Element rootResponse) throws Throwable {
        UiLanguage uiLanguage = new UiLanguage(rootRequest);
        int userId = XmlUtility.getChildTextMandatoryAsInt(rootRequest, "login-user-id");

        String technologyCode = Technology.getTechnologyCode(rootRequest);

        Technologies technologies = new Technologies(userId, uiLanguage);
        Technology technology = technologies.getTechnology(technologyCode);
        // An unknown code gives a null technology, and the response then gets no content and no
        // error is raised.
        if (technology != null) {
            Element instancesXml = technology.getInstances(uiLanguage);
            rootResponse.addContent(instancesXml);
        }
    }
}
