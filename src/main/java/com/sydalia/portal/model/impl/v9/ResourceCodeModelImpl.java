package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;

import java.sql.Types;

/**
 * Holds one ResourceCode row: the code shared by all resources of one name and scope in one
 * company. Rows are added by ResourceModelImpl for codes the target database does not have yet.
 */
public class ResourceCodeModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "ResourceCode";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"codeId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"name",new Integer(Types.VARCHAR)},
		{"scope",new Integer(Types.INTEGER)}
	};

	private long _codeId;
	private long _companyId;
	private String _name;
	private int _scope;

	public long getCodeId()
	{
		return _codeId;
	}

	public void setCodeId(long codeId)
	{
		_codeId = codeId;
	}

	public long getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(long companyId)
	{
		_companyId = companyId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public int getScope()
	{
		return _scope;
	}

	public void setScope(int scope)
	{
		_scope = scope;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getCodeId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		ResourceCodeModelImpl other = null;
		try {
			other = (ResourceCodeModelImpl)obj;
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
		//no unchanged columns in this table
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		//no changed columns in this table
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		//no new columns in this table
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// The 2.2 database has no ResourceCode table; these rows are only created by the importers.
		return false;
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
