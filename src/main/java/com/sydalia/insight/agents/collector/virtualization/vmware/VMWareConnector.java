package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionParams;
import com.sydalia.insight.agents.collector.virtualization.connection.DurableConnector;
import com.vmware.apputils.version.ExtendedAppUtil;

/**
 * VMWare Connector implementation
 */
public class VMWareConnector extends DurableConnector {
    /**
     * Constructor
     *
     * @param params           Connection parameters
     * @param connectionManager Connection manager implementation
     */
    public VMWareConnector(ConnectionParams params, ConnectionManager connectionManager) {
        super(params, connectionManager);
    }

    /**
     * Build connection string 
     *
     * @param   host  VCenter host/IP
     * @param   port  VCenter port
     * @param   useSSL    If true, the created connection string will contain the https prefix instead of http
     * @return  The connection string
     */
    private String buildConnectionString(String host, int port, boolean useSSL) {
        return "http" + (useSSL ? "s" : "") + "://" + host + ":" + port + "/sdk";
    }

    /**
     * Connect to VCenter
     *
     * @return 0 on success, -5 on general error
     */
    @Override
    public int connect() {
        // Build connection string
        String connectionString = buildConnectionString(connectionParams.host, connectionParams.port, connectionParams.useSSL);

        int returnCode = 0;
        String user = connectionParams.user;
        String pass = connectionParams.pass;
        // The array always has seven slots. The last one stays an empty string unless certificate
        // checking is turned off below.
        String opts[] = {
                "--url", connectionString,
                "--username", user,
                "--password", pass,
                ""   // optional slot, filled with --ignorecert below when needed
        };

        // If we should not use a certificate, we add the --ignorecert option to
        // the parsed parameters, so that the certificate will be ignored
        if (connectionParams.useSSL && !connectionParams.useCert) {
            // This only applies to https connections; a plain http connection never gets
            // --ignorecert.
            opts[opts.length - 1] = "--ignorecert";
        }
        try {
            ExtendedAppUtil connection = null;
            // Create a new connection object to the vcenter
            connection = ExtendedAppUtil.initialize("Precise connection", opts);
            System.out.println("Connecting...");
            connection.connect();
            addConnectionToConnectionManager(connection);
            System.out.println("Connected!");
        } catch (Exception et) {
            System.out.println(et.getMessage());
            // Any failure from initialize or connect ends here. In that case the connection is
            // never added to the manager, because that call comes after connect.
            returnCode = -5;
        }
        return returnCode;
    }

    /**
     * Disconnect from VCenter
     */
    @Override
    public void disconnect() {
        try {
            ((ExtendedAppUtil) connectionManager.getConnection()).disConnect();
            // isConnected is cleared only if disConnect returns normally. An exception is
            // swallowed and leaves the flag as it was.
            isConnected = false;
        } catch (Exception e)
        {}
    }

    /**
     * Add connection to Connection Manager
     * @param connection    VMWare connection
     */
    public void addConnectionToConnectionManager(ExtendedAppUtil connection) {
        // Without a connection manager the connection is not kept anywhere, and no error is
        // raised.
        if (connectionManager != null) {
            connectionManager.addConnection(connection);
        }
    }
}
