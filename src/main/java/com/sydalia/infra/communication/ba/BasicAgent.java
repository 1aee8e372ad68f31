/*
 * Acts as a client handle to a remote listener given by host name and port. It restarts that
 * listener by sending a restart message code with a small payload, then polls until the listener
 * answers again. It can also probe whether the listener is up. Subclasses choose the restart
 * message by overriding getRestartMsgCode. setNewServerMode must be called before restart for the
 * requestor to be switched to install-key mode.
 */
package com.sydalia.infra.communication.ba;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BasicAgent {
    /**
     * A static logger shared by all agents; it is used only for the expected failures during a
     * restart.
     */
    static Logger logger = LogService.loadLogger("com.sydalia.shared.communication.server", null, "IN", "INBA", null, null, false, null);
    private String m_serverFullName;
    private int m_serverPort;
    private boolean m_newServerMode;

    public BasicAgent(String serverFullName, int serverPort) {
        m_serverFullName = serverFullName;
        m_serverPort = serverPort;
        m_newServerMode = false;
    }

    public BasicAgent(DbServer dbServer) throws PssInternalException {
        this(dbServer.getFullName(), dbServer.getPort());
    }

    /**
     * This only ever switches install-key mode on. When the flag is false, the requestor keeps its
     * own default.
     */
    private void updateRequestor(ClientRequestor cr) {
        if (m_newServerMode) {
            cr.setInstallKeyMode(true);
        }
    }

    public void setNewServerMode(boolean newServer) {
        m_newServerMode = newServer;
    }

    public void restart() throws CommunicationException {
        restart(null);
    }

    // sends the restart request, then waits until the listener answers again
    public void restart(String alternativeEncryptionFolder) throws CommunicationException {
        SetupLogger.trace("restarting infra on server " + m_serverFullName);
        sendRestartCommand(alternativeEncryptionFolder);
        tryToConnectToServer();
    }

    protected String getRestartMsgCode() { // the default implementation for restart
        return "in-restart-ba";
    }

    /**
     * Any failure, including the connection dropping while the listener shuts down, is caught and
     * logged at fine level. The method therefore never throws and gives no sign of whether the
     * command arrived.
     */
    public void sendRestartCommand(String alternativeEncryptionFolder) {
        try {
            ClientData cd = new ClientData(new ByteArrayInputStream("PING".getBytes("UTF-8")));
            ClientRequestor cr = new ClientRequestor(getRestartMsgCode(), m_serverFullName, m_serverPort);
            // The timeout is 30000 ms, which is 30 seconds.
            cr.setTimeout(30000);
            cr.setEncryptionFolder(alternativeEncryptionFolder);

            updateRequestor(cr);
            cd = cr.sendAndReceive(cd);
            InputStream ret = cd.getReturnedInputStream();
            // The reply is read fully into a string and then discarded; only the round trip
            // matters.
            new EnhancedInputStream(ret).loadToString();
        }

        catch (Exception e) {
            logger.fine("error in restart - this is expected", e); // expected, we are quitting
        }
    }

    /**
     * Polls for up to 60 seconds. Each round sleeps 5 seconds before it checks, so the first check
     * comes after about 5 seconds and there are roughly twelve attempts. The deadline is tested
     * before the sleep, so the last check can land a few seconds after 60 seconds.
     */
    private void tryToConnectToServer() throws CommunicationException {
        long untilTime = System.currentTimeMillis() + 60000;

        while (System.currentTimeMillis() < untilTime) {
            EnhancedTime.sleep(5000);
            try {
                new CommunicationVerifier().verifyListener(m_serverFullName, m_serverPort);
                return; // we can use the infra.
            } catch (Exception e) {
                logger.fine("error in wait to restart ba - this is expected", e); // expected, we are not up yet
            }
        }

        // if we got here we didn't restart the server.
        throw (new CommunicationException("listener on server (" + m_serverFullName + ") did not restart, check server logs"));
    }

    /**
     * Only PssInternalException maps to false; any other exception from the verifier propagates to
     * the caller.
     */
    public boolean isRunning() {
        try {
            new CommunicationVerifier().verifyListener(m_serverFullName, m_serverPort);
            return true;
        } catch (PssInternalException e) {
            return false;
        }
    }
}
