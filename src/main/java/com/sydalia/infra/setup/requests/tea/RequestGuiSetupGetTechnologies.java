package com.sydalia.infra.setup.requests.tea;

import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.types.technology.AvailableTechnologies;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.ui.UiLanguage;

import org.jdom.Element;

/**
 * Lists the technologies the logged-in user may install, for the setup GUI. A request carrying a
 * cluster id is answered for a cluster setup.
 */
public class RequestGuiSetupGetTechnologies extends GuiApiProgress {
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
     */
    @Override
    public void performRequest(Element request, Element response) throws Throwable {
        User user = RequestsCommonData.getUserLoggedIn(request);
        boolean isCluster = request.getChildText(SetupProcessServer.PARAMETER_CLUSTER_ID) != null;

        AvailableTechnologies technologies = new AvailableTechnologies(user, isCluster);
        response.addContent(technologies.toXml(new UiLanguage(request), request));
    }
}
