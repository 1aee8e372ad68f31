package com.sydalia.infra.communication.relay.i3fp;

import com.sydalia.infra.communication.core.KeepAliveSetter;
import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.infra.communication.relay.RelayParameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Keeps a control connection open to one remote server and starts an I3FPRequest for each request
 * id the server sends over it. After any failure it reconnects every RECOVER_SLEEP milliseconds
 * until stopWork is called.
 */
public class I3FPRelay extends Thread
{

    // Time we sleep before reconnecting after a failure
    public static final int RECOVER_SLEEP = 15000;

    private String m_serverFullName;

    private int m_port;

    private Socket control;

    private boolean m_stop = false;

    /**
     * Keyed by server full name. A second relay for the same name replaces the entry, so
     * stopServer reaches only the newest one.
     */
    private static volatile Hashtable<String, I3FPRelay> m_servers = new Hashtable<String, I3FPRelay>();

    public I3FPRelay(String serverFullName, int port)
    {
        m_serverFullName = serverFullName;
        m_port = port;
        m_servers.put(m_serverFullName, this);
    }

    public void doWork() throws IOException
    {
        // Init the connection to the remote server
        if (!initSocket())
        {
            return;
        }
        InputStream in = control.getInputStream();

        // Keep reading from the socket until stopped.
        String received = "";

        RelayLogger.info(1000053, new Object[] { m_serverFullName, new Integer(m_port) });
        // m_stop is checked only between bytes, so a stop takes effect after the next byte arrives
        // or the socket fails.
        while (!m_stop)
        {
            int read = in.read();

            // a return value of -1 mean that the end of the stream has been
            // reached
            if (read == -1)
            {
                // Thrown so that run() closes the socket and reconnects after RECOVER_SLEEP.
                throw new IOException("unexpected EOF on socket. " + "Socket will be closed, and reopened.");
            }

            // Accumulate the string
            received += (char) read;

            // Received the signature of the HTTP request
            if (received.endsWith("\r\n\r\n"))
            {
                // But its not a simple GET /\r\n
                if (received.length() > "GET / HTTP/1.1\r\n".length())
                {
                    // A message no longer than the bare GET line is kept and not cleared, so the
                    // next bytes are appended to it.
                    handleRequest(received);
                    received = "";
                }
            }
        }
    }

    private void handleRequest(String request)
    {
        // The id is the text between the first line and the closing \r\n\r\n
        int firstEnd = request.indexOf("\r\n") + "\r\n".length();

        // Example: "GET / HTTP/1.1\r\nabc\r\n\r\n" gives the id "abc". A PING id only keeps the
        // connection alive.
        String id = request.substring(firstEnd, request.indexOf("\r\n\r\n", firstEnd));

        if (!id.equals("PING"))
        {
            (new I3FPRequest(m_serverFullName, m_port, id)).start();
        }
    }

    private boolean initSocket() throws IOException
    {
        // Init the connection to the remote server
        try
        {
            control = new Socket(m_serverFullName, m_port);

            KeepAliveSetter.setKeepAlive(control, RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
        }
        catch (Exception e)
        {
            RelayLogger.severe(1000054, new Object[] { m_serverFullName, new Integer(m_port) }, e);
            return false;
        }
        // Mark the server as control type
        OutputStream out = control.getOutputStream();

        // REQUEST CONTROL
        // Write GET method stream
        out.write("GET / HTTP/1.1\r\n".getBytes("UTF-8"));

        // "CONTROL" and the ping delay are written with no separator and end with a single CRLF.
        // The remote side parses the line in this exact form.
        out.write(("CONTROL").getBytes("UTF-8"));

        out.write(String.valueOf(RelayParameters.pingDelay()).getBytes("UTF-8"));
        out.write("\r\n".getBytes("UTF-8"));

        out.flush();
        return true;
    }

    /**
     * Each failure is logged, the socket is closed, and there is always a 15 second sleep, even
     * after a normal return when initSocket failed.
     */
    public void run()
    {
        while (!m_stop)
        {
            try
            {
                doWork();
            }
            catch (Throwable e)
            {
                RelayLogger.warning(1000050, null, e);
                try
                {
                    // control can be null here if the socket constructor failed.
                    control.close();
                }
                catch (Exception e2)
                {}
            }
            try
            {
                Thread.sleep(RECOVER_SLEEP);
            }
            catch (Exception e3)
            {}
        }
        RelayLogger.info(1000061, new Object[] { m_serverFullName });
    }

    public void stopWork()
    {
        // Not volatile. Another thread calling this may not be seen by the loops at once.
        m_stop = true;
    }

    private static I3FPRelay getRelayServer(String serverName)
    {
        // m_servers is initialised at class load and never reassigned, so this null check never
        // fires.
        if (m_servers == null)
        {
            return null;
        }
        return m_servers.get(serverName);
    }

    public static void stopServer(String serverFullName)
    {
        I3FPRelay i3fpRelay = getRelayServer(serverFullName);
        if (i3fpRelay != null)
        {
            i3fpRelay.stopWork();
        }

    }

}
