/*
 * Applies a change of one proxy's relay-to-main flag by comparing its old and new DbProxy records.
 * doWork picks install when the flag turns on, rollback when it turns off, and does nothing
 * otherwise. Both paths first write the active setting into that proxy's copy of the relay
 * registry tree and sync the registry. They then send the proxy an in-restart-proxy request and
 * wait up to five minutes for its listener to accept connections. Install also starts the relay
 * thread before the restart request and, once the listener is up, pings main through the proxy;
 * rollback stops the relay thread after the restart request.
 */
package com.sydalia.infra.communication.relay.install;

import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.infra.communication.relay.i3fp.I3FPRelay;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.ByteArrayInputStream;

import org.jdom.Element;

public class RelayProxy
{
    private DbProxy m_oldDbProxy;
    
    private DbProxy m_newDbProxy;

    public RelayProxy(DbProxy oldDbProxy, DbProxy newDbProxy) throws PssInternalException
    {
        m_oldDbProxy = oldDbProxy;
        m_newDbProxy = newDbProxy;
    }

    public void doWork() throws PssInternalException
    {
        if (!m_oldDbProxy.getRelayToMain() && m_newDbProxy.getRelayToMain())
        {
            updateToRelay();
            return;
        }

        if (m_oldDbProxy.getRelayToMain() && !m_newDbProxy.getRelayToMain())
        {
            rollbackRelay();
            return;
        }


    }
    
    private void setRegistryRelayActive(boolean active) throws PssInternalException
    {
        // The local relay settings tree gets its active text set to "true" or "false" and is
        // written under the proxy's registry copy. For proxy id 7, the directory
        // /main/registry_proxies/proxy7/registry/products/infrastructure/relay/settings/ is
        // created first, then the tree is set at the matching .../relay/ path.
        Element mainRelaySettingsActive = QuickRegistry.getTree("/registry/products/infrastructure/relay/settings/");
        mainRelaySettingsActive.getChild("active").setText(String.valueOf(active));
        QuickRegistry.createDir("/main/registry_proxies/proxy"+m_newDbProxy.getId()+"/registry/products/infrastructure/relay/settings/");
        QuickRegistry.setTree("/main/registry_proxies/proxy"+m_newDbProxy.getId()+"/registry/products/infrastructure/relay/", mainRelaySettingsActive);

        RegistrySync registrySync = new RegistrySync();
        registrySync.setHandleDisabledProxies(true);
        registrySync.sync();
    }
    
    private void updateToRelay() throws PssInternalException
    {

    	setRegistryRelayActive(true);
        // Activate the relay
        new I3FPRelay(m_newDbProxy.getFullName(), m_newDbProxy.getPort()).start();

        // Notify the new proxy to restart itself
        sendRequestToSwitch("in-restart-proxy");

        // Wait for socket to be up/down
        tryToConnectToServer("install");
        
        // Reached only after tryToConnectToServer has returned, since it throws when the listener
        // stays down.
        checkServerCanGetToI3FP();
        
    }

    /**
     * I3FPRelay.stopServer only sets the named relay's stop flag, so its thread ends once its
     * current socket read or 15-second recovery sleep returns; an unknown name does nothing.
     */
    private void rollbackRelay() throws PssInternalException
    {
    	setRegistryRelayActive(false);

        // Notify the new proxy to restart itself
        sendRequestToSwitch("in-restart-proxy");

        // Stop the relay
        I3FPRelay.stopServer(m_newDbProxy.getFullName());

        // Wait for socket to be up/down
        tryToConnectToServer("rollback");

    }// rollbackRelay

    private void checkServerCanGetToI3FP() throws PssInternalException
    {

        // Up to 20 attempts with 5 seconds between them, about 95 seconds of waiting in all; the
        // last attempt's InfraException is rethrown.
        int currTry = 1;
        while (true)
        {
            try
            {
                checkServerCanGetToI3FPOnce();
                return;
            }
            catch (InfraException e)
            {
                if (currTry >= 20)
                {
                    throw e;
                }
                EnhancedTime.sleep(5000);

                currTry++;
            }
        }
    }

    /** Check that a server can connect to the infra focalpoint on main */
    private void checkServerCanGetToI3FPOnce() throws PssInternalException
    {
        String result;
        try
        {
            ClientData cd = new ClientData(new ByteArrayInputStream("PING".getBytes("UTF-8")));

            // The ping goes by alias rather than host and port: proxy id 7 gives "/proxy/7/main",
            // and the request body is "PING".
            String alias = "/proxy/"+m_newDbProxy.getId() + "/main";
            ClientRequestor cr = new ClientRequestor("in-ping-pong", alias);

            cd = cr.sendAndReceive(cd);

            result = (new EnhancedInputStream(cd.getReturnedInputStream())).loadToString();
        }
        catch (Exception e)
        {
            throw new InfraException(e, "error trying to findout if server can get to i3 FocalPoint");
        }

        RelayLogger.fine("result from ping i3fp is: (" + result + ")");

        // Any reply containing "PONG", matched case-sensitively, counts as success.
        if (result.indexOf("PONG") == -1)
        {
            throw new InfraException(null, "server (" + m_newDbProxy.getAlias()
                    + ") cannot connect to main i3.");
        }

    }

    private void tryToConnectToServer(String operation) throws PssInternalException
    {

        // The deadline is 300000 ms. Each check follows a 5-second sleep, so the first check comes
        // about 5 seconds in and roughly 60 checks fit. Both install and rollback wait for the
        // listener to be up; operation only names the step in the error.
        long untilTime = System.currentTimeMillis() + 5 * 60 * 1000;
        while (System.currentTimeMillis() < untilTime)
        {
            EnhancedTime.sleep(5000);

            CommunicationVerifier c = new CommunicationVerifier();
            if (c.isListenerUp(m_newDbProxy.getFullName(), m_newDbProxy.getPort()))
            {
                return;
            }
        }
        throw new InfraException(null, "relay " + operation + " on server ("
                + m_newDbProxy.getAlias() + ") failed,i3 listener did not start");

    }// tryToConnectToServer

    /**
     * Tries to connect to a server, sending a request. If the request failed to
     * be sent, throws InfraException
     */
    private void sendRequestToSwitch(String switchMessageCode) throws PssInternalException
    {
        try
        {
            ClientData cd = new ClientData(new ByteArrayInputStream("dummy".getBytes("UTF-8")));
            ClientRequestor cr = new ClientRequestor(switchMessageCode, m_newDbProxy.getFullName(), m_newDbProxy.getPort());
            cd = cr.sendAndReceive(cd);

            (new EnhancedInputStream(cd.getReturnedInputStream())).copyTo(null);
        }
        catch (Exception e)
        {
            // Only connection failures abort. Any other exception, such as the reply being cut off
            // while the proxy restarts, is logged at fine level, and the caller goes on to wait
            // for the listener.
            if (CommunicationConnectException.isConnectError(e))
            {
                throw new InfraException(e, "cannot connect to server (" + m_newDbProxy.getFullName()
                        + ")");
            }
            RelayLogger.fine("This exception might happen since we stop the listener", e);
        }
    }

}
