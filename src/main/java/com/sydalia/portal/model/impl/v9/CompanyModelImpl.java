package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;

import java.sql.Types;

/**
 * Holds one Company row after the upgrade. The old String company id (for example
 * "liferay.com") becomes the web id, and the company gets a long id.
 */
public class CompanyModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "Company";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"companyId",new Integer(Types.BIGINT)},
		{"webId",new Integer(Types.VARCHAR)},
		{"key_",new Integer(Types.VARCHAR)},
		{"mx",new Integer(Types.VARCHAR)}
	};

	private long _companyId;
	private String _webId;
	private String _key;
	private String _mx;

	public long getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(long companyId)
	{
		_companyId = companyId;
	}

	public String getWebId()
	{
		return _webId;
	}

	public void setWebId(String webId)
	{
		_webId = webId;
	}

	public String getKey()
	{
		return _key;
	}

	public void setKey(String key)
	{
		_key = key;
	}

	public String getMx()
	{
		return _mx;
	}

	public void setMx(String mx)
	{
		_mx = mx;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getCompanyId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		CompanyModelImpl other = null;
		try {
			other = (CompanyModelImpl)obj;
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
		com.sydalia.portal.model.v22.CompanyModel oldCompany = (com.sydalia.portal.model.v22.CompanyModel)other;
		setKey(oldCompany.getKey());
		setMx(oldCompany.getMx());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.CompanyModel oldCompany = (com.sydalia.portal.model.v22.CompanyModel)other;
		setCompanyId(mapCompanyId(oldCompany.getCompanyId()));
		setWebId(oldCompany.getCompanyId());
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		//no new columns in this table
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 Company table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.v22.CompanyModel);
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
