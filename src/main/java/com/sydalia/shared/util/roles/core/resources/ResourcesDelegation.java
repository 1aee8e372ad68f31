/*
 * Caches three delegation relations (environment to apptier, environment to instance, apptier to
 * instance) as sets of "left-right" key strings read from named queries. Each relation has two
 * sets: one used when MainThread.isMainThread is true and one used by any other thread. A set is
 * loaded lazily by the first lookup that finds it empty. clearCache empties only the current
 * thread kind's sets, so their next lookup reloads them, and load forces all three loads up front.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ResourcesDelegation
{
	/**
	 * Entries have the form "left-right", such as an environment name or apptier id followed by an
	 * instance or apptier id. The fields are volatile because the getters replace the whole set
	 * rather than filling it in place.
	 */
	private volatile static Set<String> m_environmentInstanceMapMain = new HashSet<String>();
	private volatile static Set<String> m_environmentInstanceMapProxy = new HashSet<String>();
	private volatile static Set<String> m_environmentApptierMapMain = new HashSet<String>();
	private volatile static Set<String> m_environmentApptierMapProxy = new HashSet<String>();
	private volatile static Set<String> m_apptierInstanMapMain = new HashSet<String>();
	private volatile static Set<String> m_apptierInstanMapProxy = new HashSet<String>();

	public static void clearCache()
	{
		// Only the sets belonging to the caller's thread kind are cleared; the other kind keeps
		// its cached data.
		if (MainThread.isMainThread())
		{
			synchronized (m_apptierInstanMapMain)
			{
				m_apptierInstanMapMain.clear();
			}

			synchronized (m_environmentInstanceMapMain)
			{
				m_environmentInstanceMapMain.clear();
			}

			synchronized (m_environmentApptierMapMain)
			{
				m_environmentApptierMapMain.clear();
			}
		}
		else
		{
			synchronized (m_apptierInstanMapProxy)
			{
				m_apptierInstanMapProxy.clear();
			}

			synchronized (m_environmentInstanceMapProxy)
			{
				m_environmentInstanceMapProxy.clear();
			}

			synchronized (m_environmentApptierMapProxy)
			{
				m_environmentApptierMapProxy.clear();
			}
		}
	}

	public static boolean isEnvironmentDelegatesApptier(String environmentName, Integer apptierId) throws PssInternalException
	{
		// The lookup key joins the two values with a dash, for example environment "PROD" and
		// apptier 12 give "PROD-12". apptierId must be non-null because toString is called on it.
		return getEnvironmentApptierMap().contains(environmentName + "-" + apptierId.toString());
	}

	public static boolean isEnvironmentDelegatesInstance(String environmentName, Integer instanceId) throws PssInternalException
	{
		return getEnvironmentInstanceMap().contains(environmentName + "-" + instanceId.toString());
	}

	public static boolean isApptierDelegatesInstance(Integer apptierId, Integer instanceId) throws PssInternalException
	{
		return getApptierInstanceMap().contains(apptierId.toString() + "-" + instanceId.toString());
	}

	private static Set<String> getEnvironmentInstanceMap() throws PssInternalException
	{
		if (MainThread.isMainThread())
		{
			// An empty set is treated as not yet loaded, so a query that returns no rows leaves it
			// empty and the query runs again on every lookup.
			if (m_environmentInstanceMapMain.size() == 0)
			{
				m_environmentInstanceMapMain = loadResourcesDelegateDelagate("environmentDelegatesInstance");
			}

			return m_environmentInstanceMapMain;
		}
		else
		{
			if (m_environmentInstanceMapProxy.size() == 0)
			{
				m_environmentInstanceMapProxy = loadResourcesDelegateDelagate("environmentDelegatesInstance");
			}

			return m_environmentInstanceMapProxy;
		}
	}

	private static Set<String> getApptierInstanceMap() throws PssInternalException
	{
		if (MainThread.isMainThread())
		{
			if (m_apptierInstanMapMain.size() == 0)
			{
				m_apptierInstanMapMain = loadResourcesDelegateDelagate("apptierDelegatesInstance");
			}

			return m_apptierInstanMapMain;
		}
		else
		{
			if (m_apptierInstanMapProxy.size() == 0)
			{
				m_apptierInstanMapProxy = loadResourcesDelegateDelagate("apptierDelegatesInstance");
			}

			return m_apptierInstanMapProxy;
		}
	}

	private static Set<String> getEnvironmentApptierMap() throws PssInternalException
	{
		if (MainThread.isMainThread())
		{
			if (m_environmentApptierMapMain.size() == 0)
			{
				m_environmentApptierMapMain = loadResourcesDelegateDelagate("environmentDelegatesApptier");
			}

			return m_environmentApptierMapMain;
		}
		else
		{
			if (m_environmentApptierMapProxy.size() == 0)
			{
				m_environmentApptierMapProxy = loadResourcesDelegateDelagate("environmentDelegatesApptier");
			}

			return m_environmentApptierMapProxy;
		}
	}

	private static Set<String> loadResourcesDelegateDelagate(String queryName) throws PssInternalException
	{
		try
		{
			Set<String> resouceDelegation = new HashSet<String>();
			// Each row's RESOURCE_KEY value becomes one set entry; duplicate keys collapse into
			// one.
			I3DbResultSetQuery query = new I3DbResultSetQuery(queryName, "in_resources_delegation.xml");
			HashMap<String, String> row;

			try
			{
				while ((row = query.getNext()) != null)
				{
					resouceDelegation.add(row.get("RESOURCE_KEY"));
				}
			}
			catch (PssInternalException e)
			{
				throw e;
			}
			finally
			{
				// The query is freed whether the row loop finishes or throws.
				query.free();
			}

			return resouceDelegation;

		}
		catch (PssInternalException e)
		{
			// Any load failure, including one rethrown from the row loop, is wrapped in an
			// InfraException with a fixed message.
			InfraException exception = new InfraException(e, "resource delegation load failed");
			throw exception;
		}

	}

	public static void load() throws PssInternalException
	{
		// All three relations are loaded, but only for the caller's thread kind.
		getApptierInstanceMap();
		getEnvironmentApptierMap();
		getEnvironmentInstanceMap();
	}
}
