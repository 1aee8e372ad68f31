/*
 * Holds one row of the Users_Orgs link table, pairing a user id with an organization id, both kept
 * as strings. The base model code reads the table name and column list from here. equals and
 * hashCode both derive from a composite key built from the two ids, so rows with the same pair
 * behave as one in hash-based collections. compareTo orders rows numerically by organization id
 * and then by user id.
 */
package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.UsersOrgsPrimKey;
import com.sydalia.portal.model.v22.UsersOrgsModel;

public class UsersOrgsModelImpl extends V22ModelImpl implements UsersOrgsModel {

	public static final String TABLE_NAME = "Users_Orgs";

	/**
	 * Each entry pairs a column name with its java.sql.Types code, and both ids are declared
	 * VARCHAR.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "userId", new Integer(Types.VARCHAR) },
		{ "organizationId", new Integer(Types.VARCHAR) }
	};

	private String _userId;
	private String _orgId;

	public String getUserId() {
		return _userId;
	}

	public String getOrganizationId() {
		return _orgId;
	}
	
	public void setUserId(String userId) {
		// Writes only when the new value differs, counting two nulls as equal, so the end state
		// matches a plain assignment.
		if (((userId == null) && (_userId != null)) || ((userId != null) && (_userId == null)) || ((userId != null) && (_userId != null) && (!userId.equals(_userId)))) {
			_userId = userId;
		}
	}
	
	public void setOrganizationId(String organizationId) {
		if (((organizationId == null) && (_orgId != null)) || ((organizationId != null) && (_orgId == null)) || ((organizationId != null) && (_orgId != null) && (!organizationId.equals(_orgId)))) {
			_orgId = organizationId;
		}
	}
	
	@Override
	public Object clone() {
		UsersOrgsModelImpl usersOrgsModelImpl = new UsersOrgsModelImpl();
		usersOrgsModelImpl.setOrganizationId(getOrganizationId());
		usersOrgsModelImpl.setUserId(getUserId());
		return usersOrgsModelImpl;
	}

	public int compareTo(UsersOrgsModelImpl usersOrgs) {
		// Ids are parsed as longs, so "9" sorts before "10", where a string comparison would put
		// "10" first. A null or non-numeric id raises NumberFormatException.
		int value = Long.valueOf(getOrganizationId()).compareTo(Long.valueOf(usersOrgs.getOrganizationId()));
		if (value != 0) {
			return value;
		}
		return Long.valueOf(getUserId()).compareTo(Long.valueOf(usersOrgs.getUserId()));
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		UsersOrgsModelImpl usersOrgs = null;
		// An object of another type is detected by the failing cast rather than by instanceof.
		try {
			usersOrgs = (UsersOrgsModelImpl)obj;
		}
		catch (ClassCastException cce) {
			return false;
		}
		return (getPrimaryKey().equals(usersOrgs.getPrimaryKey()));
	}

	@Override
	public UsersOrgsPrimKey getPrimaryKey() {
		// A new key object is built on every call, so each equals and hashCode call allocates one.
		UsersOrgsPrimKey usersOrgsPrimKey = new UsersOrgsPrimKey();
		
		usersOrgsPrimKey.setUserId(getUserId());
		usersOrgsPrimKey.setOrganizationId(getOrganizationId());
		
		return usersOrgsPrimKey;
	}

	@Override
	public Object[][] getTableColumns() {
		return TABLE_COLUMNS;
	}

	
	@Override
	public int hashCode() {
	    return getPrimaryKey().hashCode();
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
