/*
 * Tracks in memory, for this JVM only, which cluster and server pairs have an installation in
 * progress. updateStart adds a key built from both ids, updateComplete removes it, and isRunning
 * tests for it. The set is static and synchronized, so all callers share it.
 */
package com.sydalia.infra.cluster.core.install;

import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class ClustersInstallations
{
	private static volatile Collection<String> m_installations = Collections.synchronizedCollection(new HashSet<String>());

	public static void updateStart(DbCluster cluster,DbServer server) throws PssInternalException
	{
		String key = getKey(cluster, server);
		m_installations.add(key);
		
	}

	public static void updateComplete(DbCluster cluster,DbServer server) throws PssInternalException
	{
		String key = getKey(cluster, server);
		m_installations.remove(key);
	}

	public static boolean isRunning(DbCluster cluster,DbServer server) throws PssInternalException
	{
		String key = getKey(cluster, server);
		
		if (m_installations.contains(key))
			return true;
		
		return false;
	}

	private static String getKey(DbCluster cluster, DbServer server) throws PssInternalException
	{
		// The key is the two ids joined by a space; cluster 5 and server 12 give "5 12".
		return cluster.getId() + " " + server.getId();
	}
}
