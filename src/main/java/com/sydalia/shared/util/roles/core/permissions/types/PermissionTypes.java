/*
 * Holds the registry of permission types, alongside the constants ANY, BASIC, MONITOR and
 * ADMINISTRATE. A separate registry exists for the main thread and for all other threads.
 * getInstance builds the caller's registry on first use, and clearCache discards it so that the
 * next call rebuilds it. The static lookups resolve a type by value or by database id, throwing an
 * InfraException or returning null on a miss, and getList copies all loaded types into a new list.
 */
package com.sydalia.shared.util.roles.core.permissions.types;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionAbstractComponent;
import com.sydalia.shared.util.roles.core.permissions.PermissionAbstractComponentsLoader;

import java.util.Iterator;
import java.util.LinkedList;

public class PermissionTypes extends PermissionAbstractComponentsLoader
{
	public static final PermissionType ANY = new PermissionTypeAny();
	public static final PermissionType BASIC = new PermissionType("BASIC");
	public static final PermissionType MONITOR = new PermissionType("MONITOR");
	public static final PermissionType ADMINISTRATE = new PermissionType("ADMINISTRATE");

	private static volatile PermissionTypes m_instanceMain = null;
	private static volatile PermissionTypes m_instanceProxy = null;

	private PermissionTypes()
		throws PssInternalException
	{}

	/**
	 * Synchronized on the class, which is the same lock clearCache holds, so a registry is never
	 * built while another call is clearing it.
	 */
	public static synchronized PermissionTypes getInstance()
		throws PssInternalException
	{
		if (MainThread.isMainThread())
		{
			if (m_instanceMain == null)
				m_instanceMain = new PermissionTypes();

			return m_instanceMain;
		}

		if (m_instanceProxy == null)
			m_instanceProxy = new PermissionTypes();

		return m_instanceProxy;
	}

	public static PermissionType getPermissionByValue(String permission)
		throws PssInternalException
	{
		return getPermissionByValue(permission, true);
	}

	public static PermissionType getPermissionByValue(String permissionValue, boolean throwUnknownException)
		throws PssInternalException
	{
		PermissionTypes permissionTypes = PermissionTypes.getInstance();
		PermissionType permissionType = (PermissionType)permissionTypes.get(permissionValue);
		// When the flag is false, an unknown value returns null instead of raising InfraException
		// 17854.
		if ((permissionType == null) && (throwUnknownException))
		{
			InfraException exception = new InfraException(17854, "invalid permission type '" + permissionValue + "'");
			exception.setParameter("permission-type", permissionValue);

			throw exception;
		}

		return permissionType;
	}

	public static PermissionType getPermissionByDbId(int permissionDbId, boolean throwWrongDbIdException)
		throws PssInternalException
	{
		Iterator<PermissionAbstractComponent> permissionIterator = PermissionTypes.getInstance().getComponents().iterator();
		while (permissionIterator.hasNext())
		{
			PermissionType candidatePermissionType = (PermissionType)permissionIterator.next();
			// The first type whose id text parses to the requested int is returned; if none
			// matches and the flag is false, the result is null.
			if (Integer.parseInt(candidatePermissionType.getDbId()) == permissionDbId)
				return candidatePermissionType;
		}

		if (throwWrongDbIdException)
		{
			InfraException exception = new InfraException(17893, "permission type doesn't exist");
			exception.setParameter("permission-type-id", permissionDbId);

			throw exception;
		}

		return null;
	}

	@Override
	protected Class<?> getAbstractComponentClass()
	{
		return PermissionType.class;
	}

	@Override
	protected String getComponentsLoadPathSuffix()
	{
		return "types";
	}

	@Override
	protected PermissionAbstractComponent getAny()
	{
		// Returns a new PermissionTypeAny, which compares equal to ANY and to every other
		// PermissionType.
		return new PermissionTypeAny();
	}

	@Override
	protected String getComponentName()
	{
		return "permission-type";
	}

	public LinkedList<PermissionType> getList()
	{
		LinkedList<PermissionType> permissionTypes = new LinkedList<PermissionType>();
		// The order follows getComponents; the returned list is new, so changing it leaves the
		// registry unchanged.
		Iterator<PermissionAbstractComponent> permissionGroupIterator = getComponents().iterator();
		while (permissionGroupIterator.hasNext())
		{
			PermissionType permissionType = (PermissionType)permissionGroupIterator.next();
			permissionTypes.add(permissionType);
		}

		return permissionTypes;
	}

	public static synchronized void clearCache()
	{
		if (MainThread.isMainThread())
		{
			if (m_instanceMain != null)
			{
				// Only the caller's thread kind loses its registry; the other one stays cached.
				synchronized(m_instanceMain)
				{
					m_instanceMain = null;
				}
			}
		}
		else
		{
			if (m_instanceProxy != null)
				synchronized(m_instanceProxy)
				{
					m_instanceProxy = null;
				}
		}
	}

	public static void load()
		throws PssInternalException
	{
		// Builds the caller's registry eagerly.
		PermissionTypes.getInstance();
	}
}
