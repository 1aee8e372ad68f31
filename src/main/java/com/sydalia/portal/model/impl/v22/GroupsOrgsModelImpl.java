package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.impl.v22.primaryKeys.GroupsOrgsPrimKey;
import com.sydalia.portal.model.v22.GroupsOrgsModel;

/**
 * Row of the Groups_Orgs link table, keyed by the (groupId, organizationId) pair.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class GroupsOrgsModelImpl extends V22ModelImpl implements GroupsOrgsModel {

	public static final String TABLE_NAME = "Groups_Orgs";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "groupId", new Integer(Types.VARCHAR) },
		{ "organizationId", new Integer(Types.VARCHAR) }
	};

	private String _groupId;
	private String _organizationId;

	public String getGroupId() {
		return (_groupId == null) ? "" : _groupId;
	}

	public void setGroupId(String groupId) {
		_groupId = groupId;
	}

	public String getOrganizationId() {
		return (_organizationId == null) ? "" : _organizationId;
	}

	public void setOrganizationId(String organizationId) {
		_organizationId = organizationId;
	}

	@Override
	public GroupsOrgsPrimKey getPrimaryKey() {
		GroupsOrgsPrimKey primKey = new GroupsOrgsPrimKey();
		primKey.setGroupId(getGroupId());
		primKey.setOrganizationId(getOrganizationId());
		return primKey;
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		GroupsOrgsModelImpl other = null;
		try {
			other = (GroupsOrgsModelImpl)obj;
		}
		catch (ClassCastException cce) {
			return false;
		}
		Object primaryKey = getPrimaryKey();
		return (primaryKey == null) ? (other.getPrimaryKey() == null) : primaryKey.equals(other.getPrimaryKey());
	}

	@Override
	public int hashCode() {
		Object primaryKey = getPrimaryKey();
		return (primaryKey == null) ? 0 : primaryKey.hashCode();
	}

	@Override
	public Object[][] getTableColumns() {
		return TABLE_COLUMNS;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
