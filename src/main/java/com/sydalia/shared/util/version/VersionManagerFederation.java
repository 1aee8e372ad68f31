/*
 * Loads server versions from the updates cache while flagged as the main thread, then, under the
 * same flag, compares a server's version, looked up by id, against a required version.
 */
package com.sydalia.shared.util.version;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

public class VersionManagerFederation
{

	private ServersVersions m_versions;

	public VersionManagerFederation() throws PssInternalException
	{
		// The prior flag is captured before it is forced on and restored in finally, so callers on
		// non-main threads keep their state even if the cache load throws.
		boolean isMain = MainThread.isMainThread();
		MainThread.setMainThread(true);
		try
		{
			m_versions = UpdatesCache.getServersVersions(false);
		}
		finally
		{
			MainThread.setMainThread(isMain);
		}
	}

	public boolean isVersionEqualOrHigherOnMainJvm(String version, int serverId) throws PssInternalException
	{
		boolean isMain = MainThread.isMainThread();
		MainThread.setMainThread(true);
		try
		{
			UpdateVersion required = new UpdateVersion(version);
			UpdateVersion updateVersion = m_versions.getServerVersion(serverId);
			return updateVersion.isHigherOrEqualThan(required);
		}
		finally
		{
			MainThread.setMainThread(isMain);
		}
	}

}
