/*
 * Answers a technologies request: it reads the display language and the mandatory login user id,
 * builds a Technologies collection for that user, and adds the XML that the collection renders to
 * the response.
 */
package com.sydalia.infra.sitemap.requests.instancesettings;

import com.sydalia.infra.sitemap.core.Technologies;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestGetTechnologies extends GuiApi {
    public static final String REQUEST_TYPE = "get-technologies";

    @Override
    public void performRequest(Element rootRequest, Element rootResponse) throws Throwable {
        UiLanguage uiLanguage = new UiLanguage(rootRequest);
        int userId = XmlUtility.getChildTextMandatoryAsInt(rootRequest, "login-user-id");

        // The same language is given both when building the collection and when rendering it.
        Technologies technologies = new Technologies(userId, uiLanguage);
        Element technologiesXml = technologies.getTechnologies(uiLanguage);
        rootResponse.addContent(technologiesXml);
    }
}
