package com.sydalia.portal.model.impl.v22;

import java.sql.Types;
import java.util.Date;

/**
 * Row of the 2.2 Contact_ table. A user's contact has the same id as the user, so the contact
 * id is also the user id.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class ContactModelImpl extends V22ModelImpl {

	public static final String TABLE_NAME = "Contact_";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "contactId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "userId", new Integer(Types.VARCHAR) },
		{ "userName", new Integer(Types.VARCHAR) },
		{ "createDate", new Integer(Types.TIMESTAMP) },
		{ "modifiedDate", new Integer(Types.TIMESTAMP) },
		{ "accountId", new Integer(Types.VARCHAR) },
		{ "parentContactId", new Integer(Types.VARCHAR) },
		{ "firstName", new Integer(Types.VARCHAR) },
		{ "middleName", new Integer(Types.VARCHAR) },
		{ "lastName", new Integer(Types.VARCHAR) },
		{ "nickName", new Integer(Types.VARCHAR) },
		{ "prefixId", new Integer(Types.VARCHAR) },
		{ "suffixId", new Integer(Types.VARCHAR) },
		{ "male", new Integer(Types.BOOLEAN) },
		{ "birthday", new Integer(Types.TIMESTAMP) },
		{ "smsSn", new Integer(Types.VARCHAR) },
		{ "aimSn", new Integer(Types.VARCHAR) },
		{ "icqSn", new Integer(Types.VARCHAR) },
		{ "jabberSn", new Integer(Types.VARCHAR) },
		{ "msnSn", new Integer(Types.VARCHAR) },
		{ "skypeSn", new Integer(Types.VARCHAR) },
		{ "ymSn", new Integer(Types.VARCHAR) },
		{ "employeeStatusId", new Integer(Types.VARCHAR) },
		{ "employeeNumber", new Integer(Types.VARCHAR) },
		{ "jobTitle", new Integer(Types.VARCHAR) },
		{ "jobClass", new Integer(Types.VARCHAR) },
		{ "hoursOfOperation", new Integer(Types.VARCHAR) }
	};

	private String _contactId;
	private String _companyId;
	private String _userId;
	private String _userName;
	private Date _createDate;
	private Date _modifiedDate;
	private String _accountId;
	private String _parentContactId;
	private String _firstName;
	private String _middleName;
	private String _lastName;
	private String _nickName;
	private String _prefixId;
	private String _suffixId;
	private boolean _male;
	private Date _birthday;
	private String _smsSn;
	private String _aimSn;
	private String _icqSn;
	private String _jabberSn;
	private String _msnSn;
	private String _skypeSn;
	private String _ymSn;
	private String _employeeStatusId;
	private String _employeeNumber;
	private String _jobTitle;
	private String _jobClass;
	private String _hoursOfOperation;

	public String getContactId() {
		return (_contactId == null) ? "" : _contactId;
	}

	public void setContactId(String contactId) {
		_contactId = contactId;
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

	public String getAccountId() {
		return (_accountId == null) ? "" : _accountId;
	}

	public void setAccountId(String accountId) {
		_accountId = accountId;
	}

	public String getParentContactId() {
		return (_parentContactId == null) ? "" : _parentContactId;
	}

	public void setParentContactId(String parentContactId) {
		_parentContactId = parentContactId;
	}

	public String getFirstName() {
		return (_firstName == null) ? "" : _firstName;
	}

	public void setFirstName(String firstName) {
		_firstName = firstName;
	}

	public String getMiddleName() {
		return (_middleName == null) ? "" : _middleName;
	}

	public void setMiddleName(String middleName) {
		_middleName = middleName;
	}

	public String getLastName() {
		return (_lastName == null) ? "" : _lastName;
	}

	public void setLastName(String lastName) {
		_lastName = lastName;
	}

	public String getNickName() {
		return (_nickName == null) ? "" : _nickName;
	}

	public void setNickName(String nickName) {
		_nickName = nickName;
	}

	public String getPrefixId() {
		return (_prefixId == null) ? "" : _prefixId;
	}

	public void setPrefixId(String prefixId) {
		_prefixId = prefixId;
	}

	public String getSuffixId() {
		return (_suffixId == null) ? "" : _suffixId;
	}

	public void setSuffixId(String suffixId) {
		_suffixId = suffixId;
	}

	public boolean getMale() {
		return _male;
	}

	public boolean isMale() {
		return _male;
	}

	public void setMale(boolean male) {
		_male = male;
	}

	public Date getBirthday() {
		return _birthday;
	}

	public void setBirthday(Date birthday) {
		_birthday = birthday;
	}

	public String getSmsSn() {
		return (_smsSn == null) ? "" : _smsSn;
	}

	public void setSmsSn(String smsSn) {
		_smsSn = smsSn;
	}

	public String getAimSn() {
		return (_aimSn == null) ? "" : _aimSn;
	}

	public void setAimSn(String aimSn) {
		_aimSn = aimSn;
	}

	public String getIcqSn() {
		return (_icqSn == null) ? "" : _icqSn;
	}

	public void setIcqSn(String icqSn) {
		_icqSn = icqSn;
	}

	public String getJabberSn() {
		return (_jabberSn == null) ? "" : _jabberSn;
	}

	public void setJabberSn(String jabberSn) {
		_jabberSn = jabberSn;
	}

	public String getMsnSn() {
		return (_msnSn == null) ? "" : _msnSn;
	}

	public void setMsnSn(String msnSn) {
		_msnSn = msnSn;
	}

	public String getSkypeSn() {
		return (_skypeSn == null) ? "" : _skypeSn;
	}

	public void setSkypeSn(String skypeSn) {
		_skypeSn = skypeSn;
	}

	public String getYmSn() {
		return (_ymSn == null) ? "" : _ymSn;
	}

	public void setYmSn(String ymSn) {
		_ymSn = ymSn;
	}

	public String getEmployeeStatusId() {
		return (_employeeStatusId == null) ? "" : _employeeStatusId;
	}

	public void setEmployeeStatusId(String employeeStatusId) {
		_employeeStatusId = employeeStatusId;
	}

	public String getEmployeeNumber() {
		return (_employeeNumber == null) ? "" : _employeeNumber;
	}

	public void setEmployeeNumber(String employeeNumber) {
		_employeeNumber = employeeNumber;
	}

	public String getJobTitle() {
		return (_jobTitle == null) ? "" : _jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		_jobTitle = jobTitle;
	}

	public String getJobClass() {
		return (_jobClass == null) ? "" : _jobClass;
	}

	public void setJobClass(String jobClass) {
		_jobClass = jobClass;
	}

	public String getHoursOfOperation() {
		return (_hoursOfOperation == null) ? "" : _hoursOfOperation;
	}

	public void setHoursOfOperation(String hoursOfOperation) {
		_hoursOfOperation = hoursOfOperation;
	}

	@Override
	public String getPrimaryKey() {
		return getContactId();
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		ContactModelImpl other = null;
		try {
			other = (ContactModelImpl)obj;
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
