/*
 * Points the local JVM's database pool at new connection parameters, then requests the matching
 * move through a move-pw-db request. The local step comes first: it stops the infra agent, updates
 * the pool while the ready bypass is cleared, restarts the agent and refreshes the i3fp cache.
 * Only then are authentication and permissions checked and the request sent.
 */
package com.sydalia.infra.cli.drivers.renamemove;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.LocalInfraAgent;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class DriverMovePwDb extends ScriptDriver
{
    @Override
    protected void addValidArguments() throws PssInternalException
    {
        getArguments().addValidArgument("parameter");
    }

    @Override
    public void doWork() throws PssInternalException
    {
        Parameters updatedParameters = getParameters(getArguments());

        updateInLocalJvm(updatedParameters);
        CacheUpdate.updateI3fp(false, false, true, false);

        // Both overrides below return false, so the checks are made here explicitly, after the
        // local pool update.
        authenticateAndCheckPermissions();
        sendRequest(updatedParameters);
    }

    private void sendRequest(Parameters updatedParameters) throws PssInternalException
    {
        Element data = new Element("dummy");
        data.addContent(new Element("user-id").setText(Integer.toString(getUserId())));
        data.addContent(ParametersXml.toXml(updatedParameters));

        Requestor requestor = new Requestor("in-rename-move-simple");
        requestor.addRequest("move-pw-db", data);
        requestor.sendRequests();
    }

    private void updateInLocalJvm(Parameters updatedParameters) throws PssInternalException
    {
        UiMessage message = new UiMessage(17931);
        CliLogger.infoToScreen(message.getText());

        LocalInfraAgent infraAgent = new LocalInfraAgent();
        infraAgent.stop();

        int proxyId = PmdbManager.getLocalProxyId();
        DbProxy dbProxy =  new DbProxy(proxyId, true);
        // The detected proxy id is stored in the same Parameters object that sendRequest later
        // serializes, so the request carries it.
        updatedParameters.setParameter("detected-proxy-id", proxyId);

        PmdbManager manager = PmdbManager.getInstance();

        // The bypass is set false for the update and set back to true in finally, even when the
        // pool update throws.
        manager.setReadyBypass(false, proxyId);
        try
        {
            DbmsParameters.updatePoolOnLocalJvm(updatedParameters, dbProxy);
        }
        finally
        {
            manager.setReadyBypass(true, proxyId);
        }

        // The agent is restarted only after the pool update and the bypass reset, so it starts
        // against the new parameters.
        infraAgent.startAndWait(0L, true);
    }

    @Override
    protected boolean isPermissionsCheckRequired() throws PssInternalException
    {
        return false;
    }

    @Override
    protected boolean isAuthenticationRequired() throws PssInternalException
    {
        return false;
    }
}
