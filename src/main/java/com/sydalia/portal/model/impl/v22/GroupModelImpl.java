package com.sydalia.portal.model.impl.v22;

import java.sql.Types;

import com.sydalia.portal.model.v22.GroupModel;

/**
 * Row of the 2.2 Group_ table, keyed by its String groupId. A group that belongs to a user,
 * organization or user group names that owner through className and classPK.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class GroupModelImpl extends V22ModelImpl implements GroupModel {

	public static final String TABLE_NAME = "Group_";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "groupId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "className", new Integer(Types.VARCHAR) },
		{ "classPK", new Integer(Types.VARCHAR) },
		{ "parentGroupId", new Integer(Types.VARCHAR) },
		{ "name", new Integer(Types.VARCHAR) },
		{ "description", new Integer(Types.VARCHAR) },
		{ "type_", new Integer(Types.VARCHAR) },
		{ "friendlyURL", new Integer(Types.VARCHAR) }
	};

	private String _groupId;
	private String _companyId;
	private String _className;
	private String _classPK;
	private String _parentGroupId;
	private String _name;
	private String _description;
	private String _type;
	private String _friendlyURL;

	public String getGroupId() {
		return (_groupId == null) ? "" : _groupId;
	}

	public void setGroupId(String groupId) {
		_groupId = groupId;
	}

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
	}

	public String getClassName() {
		return (_className == null) ? "" : _className;
	}

	public void setClassName(String className) {
		_className = className;
	}

	public String getClassPK() {
		return (_classPK == null) ? "" : _classPK;
	}

	public void setClassPK(String classPK) {
		_classPK = classPK;
	}

	public String getParentGroupId() {
		return (_parentGroupId == null) ? "" : _parentGroupId;
	}

	public void setParentGroupId(String parentGroupId) {
		_parentGroupId = parentGroupId;
	}

	public String getName() {
		return (_name == null) ? "" : _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDescription() {
		return (_description == null) ? "" : _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getType() {
		return (_type == null) ? "" : _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getFriendlyURL() {
		return (_friendlyURL == null) ? "" : _friendlyURL;
	}

	public void setFriendlyURL(String friendlyURL) {
		_friendlyURL = friendlyURL;
	}

	@Override
	public String getPrimaryKey() {
		return getGroupId();
	}

	public void setPrimaryKey(String primaryKey) {
		setGroupId(primaryKey);
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		GroupModelImpl other = null;
		try {
			other = (GroupModelImpl)obj;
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
