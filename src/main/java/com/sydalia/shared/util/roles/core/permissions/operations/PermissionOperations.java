/*
 * Holds the registry of permission operations, alongside the fixed constants ANY, FULL_CONTROL,
 * INSTALL, EXECUTE and VIEW. One registry is kept for the main thread and a separate one for all
 * other threads. getInstance creates each lazily, and clearCache drops it so that the next call
 * builds a new one. The static lookups find an operation by value or by database id and, on a
 * miss, either throw an InfraException or return null. getListForPermissionType narrows the loaded
 * operations to those associated with a given permission type.
 */
package com.sydalia.shared.util.roles.core.permissions.operations;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionAbstractComponent;
import com.sydalia.shared.util.roles.core.permissions.PermissionAbstractComponentsLoader;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionType;

import java.util.Iterator;
import java.util.LinkedList;

public class PermissionOperations extends PermissionAbstractComponentsLoader
{
	public static final PermissionOperation ANY = new PermissionOperationAny();
	public static final PermissionOperation FULL_CONTROL = new PermissionOperation("FULL_CONTROL");
	public static final PermissionOperation INSTALL = new PermissionOperation("INSTALL");
	public static final PermissionOperation EXECUTE = new PermissionOperation("EXECUTE");
	public static final PermissionOperation VIEW = new PermissionOperation("VIEW");

	/**
	 * Registry for the thread that MainThread.isMainThread reports as main; m_instanceProxy serves
	 * every other thread.
	 */
	private static volatile PermissionOperations m_instanceMain = null;
	private static volatile PermissionOperations m_instanceProxy = null;

	protected PermissionOperations()
		throws PssInternalException
	{}

	/**
	 * Synchronized on the class, so two threads of the same kind cannot each build their own
	 * registry.
	 */
	public static synchronized PermissionOperations getInstance()
		throws PssInternalException
	{
		if (MainThread.isMainThread())
		{
			if (m_instanceMain == null)
				m_instanceMain = new PermissionOperations();

			return m_instanceMain;
		}

		if (m_instanceProxy == null)
			m_instanceProxy = new PermissionOperations();

		return m_instanceProxy;
	}

	public static PermissionOperation getOperationByValue(String operation)
		throws PssInternalException
	{
		return getOperationByValue(operation, true);
	}

	public static PermissionOperation getOperationByValue(String operation, boolean throwUnknownException)
		throws PssInternalException
	{
		PermissionOperations permissionOperations = PermissionOperations.getInstance();
		PermissionOperation permissionOperation = (PermissionOperation)permissionOperations.get(operation);
		// When throwUnknownException is false, an unknown value returns null instead of raising
		// InfraException 17855.
		if ((permissionOperation == null) && (throwUnknownException))
		{
			InfraException exception = new InfraException(17855, "invalid permission operation '" + operation + "'");
			exception.setParameter("permission-operation", operation);

			throw exception;
		}

		return permissionOperation;
	}

	public static PermissionOperation getOperationByDbId(int operationDbId, boolean throwWrongDbIdException)
		throws PssInternalException
	{
		Iterator<PermissionAbstractComponent> operationIterator = PermissionOperations.getInstance().getComponents().iterator();
		while (operationIterator.hasNext())
		{
			PermissionOperation candidatePermissionOperation = (PermissionOperation)operationIterator.next();
			// This is a linear scan: each operation's id text is parsed as an int and compared
			// with the requested id, and the first match is returned.
			if (Integer.parseInt(candidatePermissionOperation.getDbId()) == operationDbId)
				return candidatePermissionOperation;
		}

		if (throwWrongDbIdException)
		{
			InfraException exception = new InfraException(17883, "permission operation doesn't exist");
			exception.setParameter("permission-operation-id", operationDbId);

			throw exception;
		}

		return null;
	}

	@Override
	protected Class<?> getAbstractComponentClass()
	{
		return PermissionOperation.class;
	}

	@Override
	protected String getComponentsLoadPathSuffix()
	{
		return "operations";
	}

	@Override
	protected PermissionAbstractComponent getAny()
	{
		// Returns a new PermissionOperationAny on each call rather than the ANY constant; the two
		// compare equal, because its equals accepts any PermissionOperation.
		return new PermissionOperationAny();
	}

	@Override
	protected String getComponentName()
	{
		return "operation";
	}

	public LinkedList<PermissionOperation> getList()
	{
		return getListForPermissionType(null);
	}

	public LinkedList<PermissionOperation> getListForPermissionType(PermissionType permissionType)
	{
		LinkedList<PermissionOperation> permissionOperations = new LinkedList<PermissionOperation>();
		Iterator<PermissionAbstractComponent> permissionGroupIterator = getComponents().iterator();
		while (permissionGroupIterator.hasNext())
		{
			PermissionOperation permissionOperation = (PermissionOperation)permissionGroupIterator.next();
			// A null type keeps every operation, which is how getList works. Otherwise an
			// operation with an empty association set still passes, because isAssociatedWith
			// treats empty as any type.
			if (permissionType != null)
			{
				if (!permissionOperation.isAssociatedWith(permissionType))
					continue;
			}

			permissionOperations.add(permissionOperation);
		}

		return permissionOperations;
	}

	public static void clearCache()
	{
		if (MainThread.isMainThread())
		{
			if (m_instanceMain != null)
			{
				// Only the registry for the caller's thread kind is dropped; the other one stays
				// cached.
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
		// Forces the registry for the calling thread's kind to be built.
		PermissionOperations.getInstance();
	}
}
