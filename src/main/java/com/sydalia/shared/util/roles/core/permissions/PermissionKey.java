/*
 * Pairs a permission type with a permission operation and identifies the pair by the upper-cased
 * string "TYPE.OPERATION", which drives equality and hashing. It also checks whether the operation
 * belongs to the type, whether the type may be set on a resource context (returning false or
 * throwing, depending on a mandatory flag), and whether one key covers another.
 */
package com.sydalia.shared.util.roles.core.permissions;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperation;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionType;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.string.EnhancedString;

public class PermissionKey
{
	private static final String		KEY_DELIMITER	= ".";
	public static final String		ANY_INDECATOR	= "*";
	public static final String		ANY_TAG         = "ANY";
	private PermissionType			m_permissionType;
	
	private PermissionOperation		m_permissionOperation;
	
	public PermissionKey(PermissionType type, PermissionOperation operation)
	{
		m_permissionType = type;
		m_permissionOperation = operation;
	}
	
	/**
	 * Both strings are resolved through the lookups in PermissionTypes and PermissionOperations.
	 */
	public PermissionKey(String type, String operation) throws PssInternalException
	{
		m_permissionType = PermissionTypes.getPermissionByValue(type);
		m_permissionOperation = PermissionOperations.getOperationByValue(operation);
	}
	
	/**
	 * The setters change toString and therefore hashCode, so a key must not be changed while it
	 * sits in a hash-based collection.
	 */
	public void setType(PermissionType type)
	{
		m_permissionType = type;
	}
	
	public void setOperation(PermissionOperation operation)
	{
		m_permissionOperation = operation;
	}

	/**
	 * For example, type value "administrate" with operation "explain" gives
	 * "ADMINISTRATE.EXPLAIN", so keys that differ only in case are equal.
	 */
	public String toString()
	{
		return EnhancedString.upper(m_permissionType.getValue() + KEY_DELIMITER + m_permissionOperation.getValue());
	}
	
	public String getDescription() throws PssInternalException
	{
		return m_permissionType.getDescription() + KEY_DELIMITER + m_permissionOperation.getDescription();
	}
	
	public boolean equals(Object object)
	{
		if(!(object instanceof PermissionKey))
			return false;
		
		return equals((PermissionKey)object);
	}
	
	/**
	 * other must be non-null; the Object overload filters out null through instanceof.
	 */
	public boolean equals(PermissionKey other)
	{
		return other.toString().equals(toString());
	}
	
	public int hashCode()
	{
		return toString().hashCode();
	}
	public PermissionType getType()
	{
		return m_permissionType;
	}

	public PermissionOperation getOperation()
	{
		return m_permissionOperation;
	}

	/**
	 * With mandatory true, a mismatch throws InfraException naming both values instead of
	 * returning false.
	 */
	public boolean isValid(boolean mandatory) throws PssInternalException
	{
		if(m_permissionOperation.isAssociatedWith(m_permissionType))
			return true;
		
		if(mandatory)
			throw new InfraException(null, "permission operation '"+ m_permissionOperation.getValue() + 
					                 "' cannot be associated with permission type '"+ m_permissionType.getValue() +"'");
	    else
	    	return false;
	}
	
	public void verifyContextDefinition(PermissionResourceContext context) throws PssInternalException
	{
		canBeDefinedOnContext(context, true);
	}
	
	public boolean checkContextDefinition(PermissionResourceContext context) throws PssInternalException
	{
		return canBeDefinedOnContext(context, false);
	}
	
	/**
	 * Follows the same false-or-throw pattern as isValid; the message uses the upper-cased key and
	 * the context resource's description.
	 */
	public boolean canBeDefinedOnContext(PermissionResourceContext context, boolean mandatory) throws PssInternalException
	{
		if(m_permissionType.canBeDefinedOnContext(context))
			return true;
		
		if(mandatory)
		{
			Resource<?> resource = context.getResource();
			throw new InfraException(null, toString() + " cannot be defined on " + resource.getDescription());
		}
		else
			return false;
	}
	
	/**
	 * The types must be equal; only the operation side uses a containment test.
	 */
	public boolean contains(PermissionKey other) throws PssInternalException
	{
		if(!m_permissionType.equals(other.m_permissionType))
			return false;
		
		if(!m_permissionOperation.contains(other.m_permissionOperation))
			return false;
		
		return true;
	}
}
