package com.sydalia.infra.communication.relay.i3fp;

import com.sydalia.infra.communication.core.server.HttpInputStream;
import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;

/**
 * A relay request from remote to I3
 */

public class I3FPRequest extends Thread
{
    /**
     * The socket connection to the remote server.
     */
    private Socket toRemote = null;

    /**
     * The socket for the I3FP server.
     */
    private Socket toI3FP = null;

    /**
     * The request id.
     */
    private String id;

    /**
     * The host of the remote server.
     */
    private String m_host;

    /**
     * The port to which we connect to the remote server.
     */
    private int m_port;

    /**
     * Initializes the class.
     */
    public I3FPRequest(String host, int port, String theId)
    {
        // Holds one request: a new connection to the remote server tagged with the id, piped to
        // and from the local I3FP.
        m_host = host;
        m_port = port;
        id = theId;
        RelayLogger.fine("server starter for id " + id);
    } // I3FPRequest

    /**
     * Run the request, catch the exception.
     */
    public void run()
    {
        try
        {
            doWork();
        }
        catch (Exception ex)
        {
            ex = new InfraException(ex, "error connecting to server " + m_host + " port " + m_port);
            RelayLogger.warning(1000050, null, ex);
            // Either socket may still be null if the failure came before it was opened.
            terminateSocket(toRemote);
            terminateSocket(toI3FP);
        }
    } // run

    /**
     * Close a socket, disregarding any exception.
     */
    private void terminateSocket(Socket s)
    {
        try
        {
            s.close();
        }
        catch (Exception ex2)
        {
            /*
             * intentionally not used.
             */
        }
    } // terminateSocket

    /**
     * Implements the work of the thread.
     */
    private void doWork() throws Exception
    {
        // The remote connection must be announced first so the server can match it to the id. Only
        // then does it send the request that is routed to I3FP.
        openConnectionToRemoteServer();
        localRouteToI3FP();
    } // doWork

    /**
     * Open connection to remote server
     */
    private void openConnectionToRemoteServer() throws IOException
    {
        toRemote = new Socket(m_host, m_port);
        OutputStream out = toRemote.getOutputStream();

        // Write a GET stream, and send the REQUEST ID <id>
        out.write("GET / HTTP/1.1\r\n".getBytes("UTF-8"));
        out.write("REQUEST".getBytes("UTF-8"));
        out.write(id.getBytes("UTF-8"));
        // The id line ends with a blank line, which ends the header the remote side parses.
        out.write("\r\n\r\n".getBytes("UTF-8"));
        out.flush();

        RelayLogger.fine("server starter connection opened");
    }

    /**
     * Wait for the server to send the request, and route it to the local I3FP.
     */
    private void localRouteToI3FP() throws CommunicationException, IOException, InfraException
    {
        RelayLogger.fine("routing data");

        SiteConfigParms parms = new SiteConfigParms();

        try
        {
            // Open the I3FP server
            toI3FP = new Socket(parms.getI3FPServerAddress(), parms.getI3FPServerPort());
        }
        catch (ConnectException e)
        {
            throw new InfraException(null, "cannot connect to i3fp host(" + parms.getI3FPServerAddress() + ") port("
                    + parms.getI3FPServerPort() + ")");
        }

        RelayLogger.fine("routing data to i3fp");
        // Half-duplex: the whole request is copied until the remote input ends, and only then is
        // the reply read. A remote side that waits for the reply before closing its output would
        // hang here.
        moveToI3FP(toRemote.getInputStream(), toI3FP.getOutputStream());

        RelayLogger.fine("routing data from i3fp");
        moveAll(toI3FP.getInputStream(), toRemote.getOutputStream());

        toI3FP.close();
        toRemote.close();
    } // localRouteToI3FP

    /**
     * Move request from remote server to I3FP.
     */
    private void moveToI3FP(final InputStream in, final OutputStream out) throws IOException
    {
        // HttpInputStream is used only to take the HTTP header. The header goes out first, then
        // the rest of the stream.
        HttpInputStream http = new HttpInputStream(in, null);

        // Read HTTP header
        out.write((http.getHttpHeader()).getBytes("UTF-8"));

        // Now everything else
        moveAll(http, out);
    } // moveToI3FP

    /**
     * Move whatever the socket can give us into the target. used to move data
     * from local i3 to remote and vice versa.
     */
    private void moveAll(final InputStream in, final OutputStream out) throws IOException
    {
        // A fixed 32000-byte buffer. Only the n bytes actually read are written on each pass.
        byte[] buffer = new byte[32000];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
    } // moveAll
} // class I3FPRequest
