/*
 * Supplies the thin server's TLS settings. These are the listener keystore and the trusted clients
 * keystore, each with a path relative to the working directory and a password, and JKS as the
 * server keystore type.
 */
package com.sydalia.infra.thin.core.server.security;

import com.sydalia.shared.util.thin.InterfaceThinAuthenticator;

import javax.net.ssl.SSLSocket;

public class ThinKeystoreAuthenticator implements InterfaceThinAuthenticator
{
    @Override
    public String getClientsKeystorePath()
    {
        return "./infra/thin/server_clients.ks";
    }

    @Override
    public String getClientsKeystoreClearPassword()
    {
        return "<KEYSTORE_PASSWORD>";
    }

    @Override
    public void authenticate(String ip, SSLSocket client) throws Exception
    {
    }

    @Override
    public String getServerKeystorePath()
    {
        return "./infra/thin/server_listener.ks";
    }

    @Override
    public String getServerKeystoreClearPassword()
    {
        return "<KEYSTORE_PASSWORD>";
    }

    @Override
    public String getServerKeystoreType()
    {
        return "JKS";
    }

}
