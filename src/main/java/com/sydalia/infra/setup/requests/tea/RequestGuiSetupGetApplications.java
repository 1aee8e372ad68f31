package com.sydalia.infra.setup.requests.tea;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.users.User;

import org.jdom.Element;

/**
 * Lists, for the setup GUI, the environments (applications) the logged-in user may install into,
 * as the "environment-name" collection.
 */
public class RequestGuiSetupGetApplications extends GuiApiProgress {
    public static final String ENVIRONMENT = "environment-name";

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void performRequest(Element request, Element response) throws Throwable {
        User user = RequestsCommonData.getUserLoggedIn(request);

        ComplexParameter environments = new ComplexParameter(ENVIRONMENT, "");
        String[] names = {ENVIRONMENT};
        for (DbEnvironment dbEnvironment : DbEnvironments.loadAll()) {
            // install permission on the environment, as the tier permission check requires
            if (!user.hasPermission(UserPermissionsManager.ADMINISTRATE_INSTALL, ResourceTypeEnvironment.getInstance().getResourceById(dbEnvironment.getId()))) {
                continue;
            }
            environments.addSubParameter(names, dbEnvironment.getName());
        }

        response.addContent(environments.toCollectionXmlFormat(null, false, names, true));
    }
}
