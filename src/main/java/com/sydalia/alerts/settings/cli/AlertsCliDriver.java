package com.sydalia.alerts.settings.cli;

import com.sydalia.alerts.settings.cli.actions.AbstractCliAction;
import com.sydalia.alerts.settings.cli.actions.CliActionsFactory;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.cli.ProductCliAction;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * The Class AlertsCliDriver handles setup of multiple alert metrics for
 * several instances.
 */
public class AlertsCliDriver extends ProductCliAction {

    /**
     * An Alerts specific CLI function. This function resolves the proxy alias
     * of the source/target instance servers and performs the requested metric
     * settings action.
     * 
     * @throws PssInternalException
     *             propagated exceptions
     * @see com.sydalia.shared.util.cli.ProductCliAction#doCli()
     */
    @Override
    protected void doCli() throws PssInternalException {
        Parameters parameters = getParameters();
        // Both servers are resolved before the action is built, because the action reads the
        // derived target-instance-proxy-alias parameter.
        checkServer(parameters, "target");
        checkServer(parameters, "source");
        String metricSettingAction = parameters.getParameterValue("metric-settings-action", true);
        // The user id is passed as a string and parsed back to an int by AbstractCliAction.
        String userId = Integer.toString(getUserPermissionsManager().getUserId().intValue());
        AbstractCliAction action = CliActionsFactory.getAction(userId, metricSettingAction, parameters);
        action.perform();
    }

    /**
     * Handle the specifics related to the provided server.
     * 
     * @param parameters
     *            all CLI parameters
     * @param parameterPrefix
     *            the server prefix
     * @throws PssInternalException
     *             propagated exceptions
     */
    private void checkServer(Parameters parameters, String parameterPrefix) throws PssInternalException {
        // For the prefix "target" this gives "target-instance-server-name".
        String parameterName = parameterPrefix + '-' + "instance" + '-' + "server" + '-' + "name";
        String server = parameters.getParameterValue(parameterName, false);
        // The server is optional; when it is absent, no proxy alias parameter is derived for this
        // prefix.
        if (server == null) {
            return;
        }
        // A lookup by name alone returns null unless exactly one server matches. In that case
        // proxy-alias becomes mandatory to pick the server.
        DbServer dbServer = DbServer.loadByNameIfOnlyOne(server, true, false);
        DbProxy dbProxy;
        if (dbServer == null) {
            String proxy = parameters.getParameterValue("proxy-alias", true);
            dbProxy = DbProxy.loadByAlias(proxy, true);
            dbServer = DbServer.loadByProxyAndName(dbProxy, server, false, true);
        } else {
            // The server name is unique, so its own proxy is used and proxy-alias is not read.
            dbProxy = dbServer.getProxy();
        }
        // Set the proxy
        parameters.setParameter(parameterPrefix + '-' + "instance" + '-' + "proxy" + '-' + "alias", dbProxy.getAlias());
    }

    /**
     * @see com.sydalia.shared.util.cli.ProductCliAction#verifyPermission()
     */
    @Override
    protected void verifyPermission() throws PssInternalException {
    }
}
