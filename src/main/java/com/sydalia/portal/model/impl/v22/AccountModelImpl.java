package com.sydalia.portal.model.impl.v22;

import java.sql.Types;
import java.util.Date;

/**
 * Row of the 2.2 Account_ table, keyed by its String accountId.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class AccountModelImpl extends V22ModelImpl {

	public static final String TABLE_NAME = "Account_";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "accountId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "userId", new Integer(Types.VARCHAR) },
		{ "userName", new Integer(Types.VARCHAR) },
		{ "createDate", new Integer(Types.TIMESTAMP) },
		{ "modifiedDate", new Integer(Types.TIMESTAMP) },
		{ "parentAccountId", new Integer(Types.VARCHAR) },
		{ "name", new Integer(Types.VARCHAR) },
		{ "legalName", new Integer(Types.VARCHAR) },
		{ "legalId", new Integer(Types.VARCHAR) },
		{ "legalType", new Integer(Types.VARCHAR) },
		{ "sicCode", new Integer(Types.VARCHAR) },
		{ "tickerSymbol", new Integer(Types.VARCHAR) },
		{ "industry", new Integer(Types.VARCHAR) },
		{ "type_", new Integer(Types.VARCHAR) },
		{ "size_", new Integer(Types.VARCHAR) }
	};

	private String _accountId;
	private String _companyId;
	private String _userId;
	private String _userName;
	private Date _createDate;
	private Date _modifiedDate;
	private String _parentAccountId;
	private String _name;
	private String _legalName;
	private String _legalId;
	private String _legalType;
	private String _sicCode;
	private String _tickerSymbol;
	private String _industry;
	private String _type;
	private String _size;

	public String getAccountId() {
		return (_accountId == null) ? "" : _accountId;
	}

	public void setAccountId(String accountId) {
		_accountId = accountId;
	}

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
	}

	public String getUserId() {
		return (_userId == null) ? "" : _userId;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

	public String getUserName() {
		return (_userName == null) ? "" : _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public Date getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(Date createDate) {
		_createDate = createDate;
	}

	public Date getModifiedDate() {
		return _modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		_modifiedDate = modifiedDate;
	}

	public String getParentAccountId() {
		return (_parentAccountId == null) ? "" : _parentAccountId;
	}

	public void setParentAccountId(String parentAccountId) {
		_parentAccountId = parentAccountId;
	}

	public String getName() {
		return (_name == null) ? "" : _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getLegalName() {
		return (_legalName == null) ? "" : _legalName;
	}

	public void setLegalName(String legalName) {
		_legalName = legalName;
	}

	public String getLegalId() {
		return (_legalId == null) ? "" : _legalId;
	}

	public void setLegalId(String legalId) {
		_legalId = legalId;
	}

	public String getLegalType() {
		return (_legalType == null) ? "" : _legalType;
	}

	public void setLegalType(String legalType) {
		_legalType = legalType;
	}

	public String getSicCode() {
		return (_sicCode == null) ? "" : _sicCode;
	}

	public void setSicCode(String sicCode) {
		_sicCode = sicCode;
	}

	public String getTickerSymbol() {
		return (_tickerSymbol == null) ? "" : _tickerSymbol;
	}

	public void setTickerSymbol(String tickerSymbol) {
		_tickerSymbol = tickerSymbol;
	}

	public String getIndustry() {
		return (_industry == null) ? "" : _industry;
	}

	public void setIndustry(String industry) {
		_industry = industry;
	}

	public String getType() {
		return (_type == null) ? "" : _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getSize() {
		return (_size == null) ? "" : _size;
	}

	public void setSize(String size) {
		_size = size;
	}

	@Override
	public String getPrimaryKey() {
		return getAccountId();
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		AccountModelImpl other = null;
		try {
			other = (AccountModelImpl)obj;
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
