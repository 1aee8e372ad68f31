/*
 * Handles the dormant-install request redirected to the main server. It reads the user id, server
 * alias, full name, port and CLI version from the request, and builds the override and settings
 * objects from the same XML. checkVersion must pass before DormantInstall runs for the sending
 * proxy and user. The response reports in action-items-exist whether the install produced any
 * action items, while a version mismatch records an update hint action item and fails the request.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.dormant.DormantInstall;
import com.sydalia.infra.setup.core.dormant.DormantOverride;
import com.sydalia.infra.setup.core.dormant.DormantSettings;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestDormantInstall extends MainRedirectedRequest {
    public static final String REQUEST_TYPE = "dormant-install";

    public static final String SERVER_ALIAS         = "server-alias";
    public static final String SERVER_FULL_NAME     = "server-full-name";
    public static final String SERVER_PORT          = "server-port";
    public static final String USER_ID              = "user-id";
    public static final String VERSION              = "version";

    public static final String ITEMS_EXIST = "action-items-exist";

    @Override
    protected String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected String getServiceId() {
        return "in-setup-simple";
    }

    @Override
    protected void realDoWork(int sendingProxyId, Element request, Element response) throws PssInternalException {
        int userId = XmlUtility.getChildTextMandatoryAsInt(request, USER_ID);
        String serverAlias = XmlUtility.getChildTextMandatory(request, SERVER_ALIAS);
        String serverFullName = XmlUtility.getChildTextMandatory(request, SERVER_FULL_NAME);
        int serverPort = XmlUtility.getChildTextMandatoryAsInt(request, SERVER_PORT);
        // A request without a version element is checked as version 9.0.1, so it passes only when
        // the main server reports that version.
        String version = XmlUtility.getChildTextWithDefault(request, VERSION, "9.0.1");

        DormantOverride override = new DormantOverride(request);
        DormantSettings settings = new DormantSettings(request);

        // check version
        checkVersion(new UpdateVersion(version), serverAlias);

        // sendingProxyId comes from the redirect and identifies the proxy that sent the request.
        DormantInstall dormant =
            new DormantInstall(serverAlias, serverFullName, serverPort, override, settings, sendingProxyId, userId);
        ActionItems items = dormant.install();

        // answer
        boolean exists = false;
        // A single item is enough to answer true; an empty list answers false.
        if (items.getSize() > 0)
            exists = true;

        response.addContent(new Element(ITEMS_EXIST).setText(Boolean.toString(exists)));
    }

    /**
     * Returns normally only when both versions are equal; on a mismatch it records an action item
     * and then always throws, so install never runs.
     */
    private void checkVersion(UpdateVersion cliVersion, String serverName) throws PssInternalException {
        UpdateVersion mainVersion = UpdatesCache.getServersVersions(false).getMainServerVersion();

        if (mainVersion.equals(cliVersion))
            return;

        {
            // update hint
            UiMessage message = new UiMessage(17763, "update dormant CLI");
            message.setParameter("server", serverName);
            message.setParameter("cli-version", cliVersion.toString());
            message.setParameter("main-version", mainVersion.toString());

            ActionItem item =
                new ActionItem(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation(), null, ActionItemOrigin.INSTALL, null,
                    message, null);
            // The item is added before the exception is thrown, so the update hint is kept even
            // though the request then fails.
            item.add();
        }
        {
            // log error
            InfraException e = new InfraException(17762, "update dormant CLI");
            e.setParameter("server", serverName);
            e.setParameter("cli-version", cliVersion.toString());
            e.setParameter("main-version", mainVersion.toString());
            // The exception carries the same server and version parameters as the hint message.
            throw e;
        }
    }
}
