package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

/**
 * Holds one Role_ row after the upgrade; every upgraded role is a regular role.
 */
public class RoleModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "Role_";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"roleId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"classNameId",new Integer(Types.BIGINT)},
		{"classPK",new Integer(Types.BIGINT)},
		{"name",new Integer(Types.VARCHAR)},
		{"description",new Integer(Types.VARCHAR)},
		{"type_",new Integer(Types.INTEGER)}
	};

	/**
	 * Type of a role that applies portal wide.
	 */
	public final static int TYPE_REGULAR = 1;

	private long _roleId;
	private long _companyId;
	private long _classNameId;
	private long _classPK;
	private String _name;
	private String _description;
	private int _type;

	public long getRoleId()
	{
		return _roleId;
	}

	public void setRoleId(long roleId)
	{
		_roleId = roleId;
	}

	public long getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(long companyId)
	{
		_companyId = companyId;
	}

	public long getClassNameId()
	{
		return _classNameId;
	}

	public void setClassNameId(long classNameId)
	{
		_classNameId = classNameId;
	}

	public long getClassPK()
	{
		return _classPK;
	}

	public void setClassPK(long classPK)
	{
		_classPK = classPK;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public int getType()
	{
		return _type;
	}

	public void setType(int type)
	{
		_type = type;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getRoleId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		RoleModelImpl other = null;
		try {
			other = (RoleModelImpl)obj;
		} catch (ClassCastException cce) {
			return false;
		}
		return getPrimaryKeyObj().equals(other.getPrimaryKeyObj());
	}

	public int hashCode()
	{
		return getPrimaryKeyObj().hashCode();
	}

	@Override
	protected void copyUnchangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.RoleModel oldRole = (com.sydalia.portal.model.v22.RoleModel)other;
		setName(oldRole.getName());
		setDescription(oldRole.getDescription());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.RoleModel oldRole = (com.sydalia.portal.model.v22.RoleModel)other;
		setRoleId(mapId("roleId", AvailableMappersUtil.getRoleIdMapper(), oldRole.getRoleId(), new CounterKeyGenerator()));
		setCompanyId(mapCompanyId(oldRole.getCompanyId()));
		setClassNameId(mapClassNameId(oldRole.getClassName()));
		setClassPK(mapClassPK(oldRole.getClassName(), oldRole.getClassPK()));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		setType(TYPE_REGULAR);
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 Role_ table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.v22.RoleModel);
	}

	public Object[][] getTableColumns()
	{
		return TABLE_COLUMNS;
	}

	public String getTableName()
	{
		return TABLE_NAME;
	}
}
