/*
 * Switches one remote server into or out of relay-to-main mode, with the caller choosing
 * updateToRelay or rollbackRelay. The server is told to switch by an in-relay-install or
 * in-relay-rollback request sent straight to its host and port. Install then starts a relay thread
 * to it, waits up to five minutes for its listener, and asks it to ping the focal point, allowing
 * three attempts. Rollback stops the named relay thread after sending its request and waits for
 * the listener in the same way. Failures surface as InfraException.
 */
package com.sydalia.infra.communication.relay.install;

import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.infra.communication.relay.i3fp.I3FPRelay;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.ByteArrayInputStream;

public class RemoteServer
{
    private DbServer m_server;

    public RemoteServer(DbServer server) throws PssInternalException
    {
        m_server = server;
    }

    public void updateToRelay() throws PssInternalException
    {
        // Notify the new server to switch into relay to main mode
        sendRequestToSwitch("in-relay-install");

        // Activate the relay
        new I3FPRelay(m_server.getFullName(), m_server.getPort()).start();

        // Wait for socket to be up/down
        tryToConnectToServer("install");

        // Reached only once the listener is up, since tryToConnectToServer throws after its
        // five-minute deadline.
        checkServerCanGetToI3FP();
    }

    public void rollbackRelay() throws PssInternalException
    {

        // Notify the server to rollback to non relay mode
        sendRequestToSwitch("in-relay-rollback");

        // Stop the relay
        I3FPRelay.stopServer(m_server.getFullName());

        // Wait for socket to be up/down
        tryToConnectToServer("rollback");

    }// rollbackRelay

    private void checkServerCanGetToI3FP() throws PssInternalException
    {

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
                // Three attempts with two 5-second sleeps between them; the third failure is
                // rethrown.
                if (currTry >= 3)
                {
                    throw e;
                }

                EnhancedTime.sleep(5000);

                currTry++;
            }
        }
    }// checkServerCanGetToI3FP

    /** Check that a server can connect to the infra focalpoint on main */
    private void checkServerCanGetToI3FPOnce() throws PssInternalException
    {
        String result;
        try
        {
            ClientData cd = new ClientData(new ByteArrayInputStream("dummy".getBytes("UTF-8")));

            // Unlike RelayProxy, the check targets the server's own host and port, using the
            // in-ping-i3fp code and a "dummy" body.
            ClientRequestor cr = new ClientRequestor("in-ping-i3fp", m_server.getFullName(), m_server.getPort());

            cd = cr.sendAndReceive(cd);

            result = (new EnhancedInputStream(cd.getReturnedInputStream())).loadToString();
        }
        catch (Exception e)
        {
            throw new InfraException(e, "error trying to findout if server can get to i3 FocalPoint");
        }

        RelayLogger.fine("result from ping i3fp is: (" + result + ")");

        String success = "success";
        // Success needs the reply to contain "success" or the form EnhancedString.upper gives it;
        // any other text, including an empty reply, throws.
        if (result.indexOf(success) == -1 && result.indexOf(EnhancedString.upper(success)) == -1)
        {
            throw new InfraException(null, "server (" + m_server.getName()
                    + ") cannot connect to i3 FocalPoint");
        }

    }// checkServerCanGetToI3FPOnce

    private void tryToConnectToServer(String operation) throws PssInternalException
    {

        long untilTime = System.currentTimeMillis() + 5 * 60 * 1000;
        // Same polling as in RelayProxy: a 5-second sleep before each listener check, up to the
        // 300000 ms deadline, with operation used only in the error message.
        while (System.currentTimeMillis() < untilTime)
        {
            EnhancedTime.sleep(5000);

            CommunicationVerifier c = new CommunicationVerifier();
            if (c.isListenerUp(m_server.getFullName(), m_server.getPort()))
            {
                return;
            }
        }
        throw new InfraException(null, "relay " + operation + " on server ("
                + m_server.getName() + ") failed, listener did not start");

    }// tryToConnectToServer

    /** Tries to connect to a server, sending a request. If the request failed
     * to be sent, throws InfraException
     */
    private void sendRequestToSwitch(String switchMessageCode) throws PssInternalException
    {
        try
        {
            ClientData cd = new ClientData(new ByteArrayInputStream("dummy".getBytes("UTF-8")));

            ClientRequestor cr = new ClientRequestor(switchMessageCode, m_server.getFullName(), m_server.getPort());

            cd = cr.sendAndReceive(cd);

            (new EnhancedInputStream(cd.getReturnedInputStream())).copyTo(null);
        }
        catch (Exception e)
        {
            // Connection errors abort the switch. Other exceptions, which can occur as the server
            // drops its listener while switching, are only logged.
            if (CommunicationConnectException.isConnectError(e))
            {
                throw new InfraException(e, "cannot connect to server ("
                        + m_server.getFullName() + ")");
            }
            RelayLogger.fine("This exception might happen since we stop the listener", e);
        }
    }

}
