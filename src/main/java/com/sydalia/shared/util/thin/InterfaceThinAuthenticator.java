/*
 * Supplies client and server keystore paths, types and clear-text passwords, and authenticates a
 * customer id over an open SSL socket.
 */
package com.sydalia.shared.util.thin;

import javax.net.ssl.SSLSocket;

public interface InterfaceThinAuthenticator
{
	public String getClientsKeystorePath();

	public String getClientsKeystoreClearPassword();

	public String getServerKeystorePath();

	public String getServerKeystoreType();

	public String getServerKeystoreClearPassword();

	public void authenticate(String customerId, SSLSocket sslSocket) throws Exception;
}
