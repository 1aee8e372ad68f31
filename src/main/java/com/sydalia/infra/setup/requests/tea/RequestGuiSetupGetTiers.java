package com.sydalia.infra.setup.requests.tea;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeApptier;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Lists, for the setup GUI, the apptiers of the requested environment that the logged-in user may
 * install into, as the "apptier-name" collection. An environment that does not exist yet has no
 * apptiers.
 */
public class RequestGuiSetupGetTiers extends GuiApiProgress {
    public static final String APPTIER = "apptier-name";

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void performRequest(Element request, Element response) throws Throwable {
        User user = RequestsCommonData.getUserLoggedIn(request);
        String environmentName = XmlUtility.getChildTextMandatory(request, RequestGuiSetupGetApplications.ENVIRONMENT);

        ComplexParameter apptiers = new ComplexParameter(APPTIER, "");
        String[] names = {APPTIER};
        DbEnvironment dbEnvironment = DbEnvironment.loadByName(environmentName, false);
        if (dbEnvironment != null) {
            for (DbAppTier dbAppTier : DbAppTiers.loadByEnvironmentSortedByName(dbEnvironment)) {
                // install permission on the apptier, as for the environment
                if (!user.hasPermission(UserPermissionsManager.ADMINISTRATE_INSTALL, ResourceTypeApptier.getInstance().getResourceById(dbAppTier.getId()))) {
                    continue;
                }
                apptiers.addSubParameter(names, dbAppTier.getName());
            }
        }

        response.addContent(apptiers.toCollectionXmlFormat(null, false, names, true));
    }
}
