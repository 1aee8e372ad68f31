/*
 * Builds the per-server locations used by the security code from one server alias: the server's
 * folder and its crypt subfolder under the servers security path, and its registry node with the
 * password value beneath it.
 */
package com.sydalia.infra.security.core;

import com.sydalia.infra.security.SecurityConsts;

public class I3fpSecurityPath
{
	private String m_serverAlias;
	
	public I3fpSecurityPath(String serverAlias)
	{
		m_serverAlias = serverAlias;
	}
	
	public String getServersFolder()
	{
		return SecurityConsts.SERVERS_SECURITY_PATH + m_serverAlias;
	}
	
	public String getServersCryptFolder()
	{
		return SecurityConsts.SERVERS_SECURITY_PATH + m_serverAlias + "/crypt";
	}
	
	public String getPasswordRegistryPath()
	{
		return "/registry/products/infrastructure/security/servers/" + m_serverAlias + "/password";
	}

	public String getServerRegistryPath()
	{
		return "/registry/products/infrastructure/security/servers/" + m_serverAlias;
	}

}
