package com.sydalia.infra.sitemap.requests.sla;

import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sitemap.core.Application;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.infra.sitemap.core.Technology;
import com.sydalia.infra.sitemap.core.Tier;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * The app tiers of the technology "TECHNOLOGY_CODE" in the environments the login user may
 * monitor, one row per tier.
 */
public class RequestGetTechnologyTiers implements InterfaceRequestXml {
    public static final String REQUEST_TYPE = "get-technology-apptiers";

    @Override
    public void doWork(Element request, Element response) throws Throwable {
        UiLanguage uiLanguage = new UiLanguage(request);
        int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
        TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(Technology.getTechnologyCode(request), true);

        Applications applications = Applications.getStandard(userId, uiLanguage, UserPermissionsManager.MONITOR_VIEW);
        Element rowset = new Element("rowset");
        for (Application application : applications.getEnvironmentsList()) {
            for (Tier tier : application.getTiersByTechnology(technologyCode)) {
                Element row = new Element("row");
                row.addContent(new Element("ENVIRONMENT_ID").setText(Integer.toString(application.getId())));
                row.addContent(new Element("ENVIRONMENT_NAME").setText(application.getName()));
                row.addContent(new Element("APPTIER_ID").setText(tier.getId().toString()));
                row.addContent(new Element(Tier.NAME).setText(tier.getName()));
                rowset.addContent(row);
            }
        }
        response.addContent(rowset);
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
