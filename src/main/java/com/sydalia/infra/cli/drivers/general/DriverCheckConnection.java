/*
 * Tests whether a TCP host and port can be reached. doWork opens a socket, closes it at once and
 * prints a success line; any failure becomes an InfraException that names the target. The
 * overridden flags turn off permission checks and authentication and allow previous versions.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.net.Socket;

public class DriverCheckConnection extends ScriptDriver {

    /************************************************************************
     ************************************************************************
     ********************     DRIVER MANDATORY METHODS     ******************
     ************************************************************************
     ************************************************************************/
    @Override
    protected boolean isPermissionsCheckRequired() {
        return false;
    }

    @Override
    protected boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected boolean isPreviousVersionAllowed() throws PssInternalException {
        return true;
    }

    @Override
    public void doWork() throws PssInternalException {
        String host = getArguments().getArgument("server", true);
        String port = getArguments().getArgument("port", true);

        try {
            // Integer.parseInt throws on a non-numeric port such as "abc", and the Socket
            // constructor throws on an unknown host, a refused connection or a port outside
            // 0-65535. The catch below handles all of these.
            new Socket(host, Integer.parseInt(port)).close();
            System.out.println("connection success");
        } catch (Exception e) {
            // The original exception is kept as the cause, and the message names the target, for
            // example "socket to db1:5000 failed".
            throw new InfraException(e, "socket to " + host + ":" + port + " failed");
        }
    }

    /************************************************************************
     ************************************************************************
     *****************     DRIVER INTERFACE IMPLEMENTATION     **************
     ************************************************************************
     ************************************************************************/
    @Override
    protected void addValidArguments() throws PssInternalException {

        // doWork reads both server and port, so each must be registered here.
        getArguments().addValidArgument("server");
        getArguments().addValidArgument("port");

        super.addValidArguments();
    }
}
