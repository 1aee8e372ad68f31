package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;
import java.util.Date;

/**
 * Holds one Account_ row after the upgrade, filled from a v22 account whose String ids are mapped
 * to long ids.
 */
public class AccountModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "Account_";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"accountId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"userId",new Integer(Types.BIGINT)},
		{"userName",new Integer(Types.VARCHAR)},
		{"createDate",new Integer(Types.TIMESTAMP)},
		{"modifiedDate",new Integer(Types.TIMESTAMP)},
		{"parentAccountId",new Integer(Types.BIGINT)},
		{"name",new Integer(Types.VARCHAR)},
		{"legalName",new Integer(Types.VARCHAR)},
		{"legalId",new Integer(Types.VARCHAR)},
		{"legalType",new Integer(Types.VARCHAR)},
		{"sicCode",new Integer(Types.VARCHAR)},
		{"tickerSymbol",new Integer(Types.VARCHAR)},
		{"industry",new Integer(Types.VARCHAR)},
		{"type_",new Integer(Types.VARCHAR)},
		{"size_",new Integer(Types.VARCHAR)}
	};

	private long _accountId;
	private long _companyId;
	private long _userId;
	private String _userName;
	private Date _createDate;
	private Date _modifiedDate;
	private long _parentAccountId;
	private String _name;
	private String _legalName;
	private String _legalId;
	private String _legalType;
	private String _sicCode;
	private String _tickerSymbol;
	private String _industry;
	private String _type;
	private String _size;

	public long getAccountId()
	{
		return _accountId;
	}

	public void setAccountId(long accountId)
	{
		_accountId = accountId;
	}

	public long getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(long companyId)
	{
		_companyId = companyId;
	}

	public long getUserId()
	{
		return _userId;
	}

	public void setUserId(long userId)
	{
		_userId = userId;
	}

	public String getUserName()
	{
		return _userName;
	}

	public void setUserName(String userName)
	{
		_userName = userName;
	}

	public Date getCreateDate()
	{
		return _createDate;
	}

	public void setCreateDate(Date createDate)
	{
		_createDate = createDate;
	}

	public Date getModifiedDate()
	{
		return _modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate)
	{
		_modifiedDate = modifiedDate;
	}

	public long getParentAccountId()
	{
		return _parentAccountId;
	}

	public void setParentAccountId(long parentAccountId)
	{
		_parentAccountId = parentAccountId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getLegalName()
	{
		return _legalName;
	}

	public void setLegalName(String legalName)
	{
		_legalName = legalName;
	}

	public String getLegalId()
	{
		return _legalId;
	}

	public void setLegalId(String legalId)
	{
		_legalId = legalId;
	}

	public String getLegalType()
	{
		return _legalType;
	}

	public void setLegalType(String legalType)
	{
		_legalType = legalType;
	}

	public String getSicCode()
	{
		return _sicCode;
	}

	public void setSicCode(String sicCode)
	{
		_sicCode = sicCode;
	}

	public String getTickerSymbol()
	{
		return _tickerSymbol;
	}

	public void setTickerSymbol(String tickerSymbol)
	{
		_tickerSymbol = tickerSymbol;
	}

	public String getIndustry()
	{
		return _industry;
	}

	public void setIndustry(String industry)
	{
		_industry = industry;
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String type)
	{
		_type = type;
	}

	public String getSize()
	{
		return _size;
	}

	public void setSize(String size)
	{
		_size = size;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getAccountId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		AccountModelImpl other = null;
		try {
			other = (AccountModelImpl)obj;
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
		com.sydalia.portal.model.impl.v22.AccountModelImpl oldAccount = (com.sydalia.portal.model.impl.v22.AccountModelImpl)other;
		setUserName(oldAccount.getUserName());
		setCreateDate(oldAccount.getCreateDate());
		setModifiedDate(oldAccount.getModifiedDate());
		setName(oldAccount.getName());
		setLegalName(oldAccount.getLegalName());
		setLegalId(oldAccount.getLegalId());
		setLegalType(oldAccount.getLegalType());
		setSicCode(oldAccount.getSicCode());
		setTickerSymbol(oldAccount.getTickerSymbol());
		setIndustry(oldAccount.getIndustry());
		setType(oldAccount.getType());
		setSize(oldAccount.getSize());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.impl.v22.AccountModelImpl oldAccount = (com.sydalia.portal.model.impl.v22.AccountModelImpl)other;
		setAccountId(mapId("accountId", AvailableMappersUtil.getAccountIdMapper(), oldAccount.getAccountId(), new CounterKeyGenerator()));
		setCompanyId(mapCompanyId(oldAccount.getCompanyId()));
		setUserId(mapId("userId", AvailableMappersUtil.getUserIdMapper(), oldAccount.getUserId(), new CounterKeyGenerator()));
		setParentAccountId(mapParentId("parentAccountId", AvailableMappersUtil.getAccountIdMapper(), oldAccount.getParentAccountId()));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		//no new columns in this table
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 Account_ table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.impl.v22.AccountModelImpl);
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
