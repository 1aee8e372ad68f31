/*
 * Answers whether a named server runs at least a given version, using versions loaded from the
 * proxy once at construction.
 */
package com.sydalia.shared.util.version;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.version.ServersVersionsFromProxy;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

public class VersionManager
{
	
	private ServersVersionsFromProxy m_versions;

	public VersionManager() throws PssInternalException
	{
		m_versions = new ServersVersionsFromProxy();
	}

	@Deprecated
	public boolean isVersion87OrHigher(String serverName) throws PssInternalException
	{
		return true;
	}
	
	public boolean isVersionEqualOrHigher(String version, String serverName) throws PssInternalException
	{
		// The required string is parsed before the server is loaded, and the server's version
		// comes from the snapshot held in m_versions rather than from a fresh query.
		UpdateVersion required = new UpdateVersion(version);
		DbServer server = DbServer.loadByNameGlobal(serverName, false, true);
		UpdateVersion updateVersion = m_versions.getServerVersion(server);
		return updateVersion.isHigherOrEqualThan(required);
	}
	
}
