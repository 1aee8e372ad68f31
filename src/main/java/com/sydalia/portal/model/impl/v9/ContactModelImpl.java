package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;
import java.util.Date;

/**
 * Holds one Contact_ row after the upgrade, filled from a v22 contact whose String ids are
 * mapped to long ids.
 */
public class ContactModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "Contact_";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"contactId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"userId",new Integer(Types.BIGINT)},
		{"userName",new Integer(Types.VARCHAR)},
		{"createDate",new Integer(Types.TIMESTAMP)},
		{"modifiedDate",new Integer(Types.TIMESTAMP)},
		{"accountId",new Integer(Types.BIGINT)},
		{"parentContactId",new Integer(Types.BIGINT)},
		{"firstName",new Integer(Types.VARCHAR)},
		{"middleName",new Integer(Types.VARCHAR)},
		{"lastName",new Integer(Types.VARCHAR)},
		{"prefixId",new Integer(Types.INTEGER)},
		{"suffixId",new Integer(Types.INTEGER)},
		{"male",new Integer(Types.BOOLEAN)},
		{"birthday",new Integer(Types.TIMESTAMP)},
		{"smsSn",new Integer(Types.VARCHAR)},
		{"aimSn",new Integer(Types.VARCHAR)},
		{"icqSn",new Integer(Types.VARCHAR)},
		{"jabberSn",new Integer(Types.VARCHAR)},
		{"msnSn",new Integer(Types.VARCHAR)},
		{"skypeSn",new Integer(Types.VARCHAR)},
		{"ymSn",new Integer(Types.VARCHAR)},
		{"employeeStatusId",new Integer(Types.VARCHAR)},
		{"employeeNumber",new Integer(Types.VARCHAR)},
		{"jobTitle",new Integer(Types.VARCHAR)},
		{"jobClass",new Integer(Types.VARCHAR)},
		{"hoursOfOperation",new Integer(Types.VARCHAR)}
	};

	private long _contactId;
	private long _companyId;
	private long _userId;
	private String _userName;
	private Date _createDate;
	private Date _modifiedDate;
	private long _accountId;
	private long _parentContactId;
	private String _firstName;
	private String _middleName;
	private String _lastName;
	private int _prefixId;
	private int _suffixId;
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

	public long getContactId()
	{
		return _contactId;
	}

	public void setContactId(long contactId)
	{
		_contactId = contactId;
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

	public long getAccountId()
	{
		return _accountId;
	}

	public void setAccountId(long accountId)
	{
		_accountId = accountId;
	}

	public long getParentContactId()
	{
		return _parentContactId;
	}

	public void setParentContactId(long parentContactId)
	{
		_parentContactId = parentContactId;
	}

	public String getFirstName()
	{
		return _firstName;
	}

	public void setFirstName(String firstName)
	{
		_firstName = firstName;
	}

	public String getMiddleName()
	{
		return _middleName;
	}

	public void setMiddleName(String middleName)
	{
		_middleName = middleName;
	}

	public String getLastName()
	{
		return _lastName;
	}

	public void setLastName(String lastName)
	{
		_lastName = lastName;
	}

	public int getPrefixId()
	{
		return _prefixId;
	}

	public void setPrefixId(int prefixId)
	{
		_prefixId = prefixId;
	}

	public int getSuffixId()
	{
		return _suffixId;
	}

	public void setSuffixId(int suffixId)
	{
		_suffixId = suffixId;
	}

	public boolean getMale()
	{
		return _male;
	}

	public void setMale(boolean male)
	{
		_male = male;
	}

	public Date getBirthday()
	{
		return _birthday;
	}

	public void setBirthday(Date birthday)
	{
		_birthday = birthday;
	}

	public String getSmsSn()
	{
		return _smsSn;
	}

	public void setSmsSn(String smsSn)
	{
		_smsSn = smsSn;
	}

	public String getAimSn()
	{
		return _aimSn;
	}

	public void setAimSn(String aimSn)
	{
		_aimSn = aimSn;
	}

	public String getIcqSn()
	{
		return _icqSn;
	}

	public void setIcqSn(String icqSn)
	{
		_icqSn = icqSn;
	}

	public String getJabberSn()
	{
		return _jabberSn;
	}

	public void setJabberSn(String jabberSn)
	{
		_jabberSn = jabberSn;
	}

	public String getMsnSn()
	{
		return _msnSn;
	}

	public void setMsnSn(String msnSn)
	{
		_msnSn = msnSn;
	}

	public String getSkypeSn()
	{
		return _skypeSn;
	}

	public void setSkypeSn(String skypeSn)
	{
		_skypeSn = skypeSn;
	}

	public String getYmSn()
	{
		return _ymSn;
	}

	public void setYmSn(String ymSn)
	{
		_ymSn = ymSn;
	}

	public String getEmployeeStatusId()
	{
		return _employeeStatusId;
	}

	public void setEmployeeStatusId(String employeeStatusId)
	{
		_employeeStatusId = employeeStatusId;
	}

	public String getEmployeeNumber()
	{
		return _employeeNumber;
	}

	public void setEmployeeNumber(String employeeNumber)
	{
		_employeeNumber = employeeNumber;
	}

	public String getJobTitle()
	{
		return _jobTitle;
	}

	public void setJobTitle(String jobTitle)
	{
		_jobTitle = jobTitle;
	}

	public String getJobClass()
	{
		return _jobClass;
	}

	public void setJobClass(String jobClass)
	{
		_jobClass = jobClass;
	}

	public String getHoursOfOperation()
	{
		return _hoursOfOperation;
	}

	public void setHoursOfOperation(String hoursOfOperation)
	{
		_hoursOfOperation = hoursOfOperation;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getContactId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		ContactModelImpl other = null;
		try {
			other = (ContactModelImpl)obj;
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
		com.sydalia.portal.model.impl.v22.ContactModelImpl oldContact = (com.sydalia.portal.model.impl.v22.ContactModelImpl)other;
		setUserName(oldContact.getUserName());
		setCreateDate(oldContact.getCreateDate());
		setModifiedDate(oldContact.getModifiedDate());
		setFirstName(oldContact.getFirstName());
		setMiddleName(oldContact.getMiddleName());
		setLastName(oldContact.getLastName());
		setMale(oldContact.isMale());
		setBirthday(oldContact.getBirthday());
		setSmsSn(oldContact.getSmsSn());
		setAimSn(oldContact.getAimSn());
		setIcqSn(oldContact.getIcqSn());
		setJabberSn(oldContact.getJabberSn());
		setMsnSn(oldContact.getMsnSn());
		setSkypeSn(oldContact.getSkypeSn());
		setYmSn(oldContact.getYmSn());
		setEmployeeStatusId(oldContact.getEmployeeStatusId());
		setEmployeeNumber(oldContact.getEmployeeNumber());
		setJobTitle(oldContact.getJobTitle());
		setJobClass(oldContact.getJobClass());
		setHoursOfOperation(oldContact.getHoursOfOperation());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.impl.v22.ContactModelImpl oldContact = (com.sydalia.portal.model.impl.v22.ContactModelImpl)other;
		setContactId(mapId("contactId", AvailableMappersUtil.getContactIdMapper(), oldContact.getContactId(), new CounterKeyGenerator()));
		setCompanyId(mapCompanyId(oldContact.getCompanyId()));
		setUserId(mapId("userId", AvailableMappersUtil.getUserIdMapper(), oldContact.getUserId(), new CounterKeyGenerator()));
		// A contact without an account keeps 0.
		if (isDefaultParentId(oldContact.getAccountId())) {
			setAccountId(0);
		} else {
			setAccountId(mapId("accountId", AvailableMappersUtil.getAccountIdMapper(), oldContact.getAccountId(), new CounterKeyGenerator()));
		}
		// Prefix and suffix are list type ids; a value that is not a number becomes 0 (none).
		setPrefixId(toInt(oldContact.getPrefixId(), 0));
		setSuffixId(toInt(oldContact.getSuffixId(), 0));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		setParentContactId(0);
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 Contact_ table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.impl.v22.ContactModelImpl);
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
