package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.DataBase;
import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;
import java.util.Date;

/**
 * Holds one User_ row after the upgrade, filled from a v22 user whose String ids are mapped to
 * long ids. The user's names and job title, which the new table holds too, come from the v22 contact.
 */
public class UserModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "User_";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"userId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"createDate",new Integer(Types.TIMESTAMP)},
		{"modifiedDate",new Integer(Types.TIMESTAMP)},
		{"defaultUser",new Integer(Types.BOOLEAN)},
		{"contactId",new Integer(Types.BIGINT)},
		{"password_",new Integer(Types.VARCHAR)},
		{"passwordEncrypted",new Integer(Types.BOOLEAN)},
		{"passwordReset",new Integer(Types.BOOLEAN)},
		{"graceLoginCount",new Integer(Types.INTEGER)},
		{"screenName",new Integer(Types.VARCHAR)},
		{"emailAddress",new Integer(Types.VARCHAR)},
		{"portraitId",new Integer(Types.BIGINT)},
		{"languageId",new Integer(Types.VARCHAR)},
		{"timeZoneId",new Integer(Types.VARCHAR)},
		{"greeting",new Integer(Types.VARCHAR)},
		{"comments",new Integer(Types.VARCHAR)},
		{"firstName",new Integer(Types.VARCHAR)},
		{"middleName",new Integer(Types.VARCHAR)},
		{"lastName",new Integer(Types.VARCHAR)},
		{"jobTitle",new Integer(Types.VARCHAR)},
		{"loginDate",new Integer(Types.TIMESTAMP)},
		{"loginIP",new Integer(Types.VARCHAR)},
		{"lastLoginDate",new Integer(Types.TIMESTAMP)},
		{"lastLoginIP",new Integer(Types.VARCHAR)},
		{"failedLoginAttempts",new Integer(Types.INTEGER)},
		{"lockout",new Integer(Types.BOOLEAN)},
		{"agreedToTermsOfUse",new Integer(Types.BOOLEAN)},
		{"active_",new Integer(Types.BOOLEAN)}
	};

	private long _userId;
	private long _companyId;
	private Date _createDate;
	private Date _modifiedDate;
	private boolean _defaultUser;
	private long _contactId;
	private String _password;
	private boolean _passwordEncrypted;
	private boolean _passwordReset;
	private int _graceLoginCount;
	private String _screenName;
	private String _emailAddress;
	private long _portraitId;
	private String _languageId;
	private String _timeZoneId;
	private String _greeting;
	private String _comments;
	private String _firstName;
	private String _middleName;
	private String _lastName;
	private String _jobTitle;
	private Date _loginDate;
	private String _loginIP;
	private Date _lastLoginDate;
	private String _lastLoginIP;
	private int _failedLoginAttempts;
	private boolean _lockout;
	private boolean _agreedToTermsOfUse;
	private boolean _active;

	public long getUserId()
	{
		return _userId;
	}

	public void setUserId(long userId)
	{
		_userId = userId;
	}

	public long getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(long companyId)
	{
		_companyId = companyId;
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

	public boolean getDefaultUser()
	{
		return _defaultUser;
	}

	public void setDefaultUser(boolean defaultUser)
	{
		_defaultUser = defaultUser;
	}

	public long getContactId()
	{
		return _contactId;
	}

	public void setContactId(long contactId)
	{
		_contactId = contactId;
	}

	public String getPassword()
	{
		return _password;
	}

	public void setPassword(String password)
	{
		_password = password;
	}

	public boolean getPasswordEncrypted()
	{
		return _passwordEncrypted;
	}

	public void setPasswordEncrypted(boolean passwordEncrypted)
	{
		_passwordEncrypted = passwordEncrypted;
	}

	public boolean getPasswordReset()
	{
		return _passwordReset;
	}

	public void setPasswordReset(boolean passwordReset)
	{
		_passwordReset = passwordReset;
	}

	public int getGraceLoginCount()
	{
		return _graceLoginCount;
	}

	public void setGraceLoginCount(int graceLoginCount)
	{
		_graceLoginCount = graceLoginCount;
	}

	public String getScreenName()
	{
		return _screenName;
	}

	public void setScreenName(String screenName)
	{
		_screenName = screenName;
	}

	public String getEmailAddress()
	{
		return _emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		_emailAddress = emailAddress;
	}

	public long getPortraitId()
	{
		return _portraitId;
	}

	public void setPortraitId(long portraitId)
	{
		_portraitId = portraitId;
	}

	public String getLanguageId()
	{
		return _languageId;
	}

	public void setLanguageId(String languageId)
	{
		_languageId = languageId;
	}

	public String getTimeZoneId()
	{
		return _timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId)
	{
		_timeZoneId = timeZoneId;
	}

	public String getGreeting()
	{
		return _greeting;
	}

	public void setGreeting(String greeting)
	{
		_greeting = greeting;
	}

	public String getComments()
	{
		return _comments;
	}

	public void setComments(String comments)
	{
		_comments = comments;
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

	public String getJobTitle()
	{
		return _jobTitle;
	}

	public void setJobTitle(String jobTitle)
	{
		_jobTitle = jobTitle;
	}

	public Date getLoginDate()
	{
		return _loginDate;
	}

	public void setLoginDate(Date loginDate)
	{
		_loginDate = loginDate;
	}

	public String getLoginIP()
	{
		return _loginIP;
	}

	public void setLoginIP(String loginIP)
	{
		_loginIP = loginIP;
	}

	public Date getLastLoginDate()
	{
		return _lastLoginDate;
	}

	public void setLastLoginDate(Date lastLoginDate)
	{
		_lastLoginDate = lastLoginDate;
	}

	public String getLastLoginIP()
	{
		return _lastLoginIP;
	}

	public void setLastLoginIP(String lastLoginIP)
	{
		_lastLoginIP = lastLoginIP;
	}

	public int getFailedLoginAttempts()
	{
		return _failedLoginAttempts;
	}

	public void setFailedLoginAttempts(int failedLoginAttempts)
	{
		_failedLoginAttempts = failedLoginAttempts;
	}

	public boolean getLockout()
	{
		return _lockout;
	}

	public void setLockout(boolean lockout)
	{
		_lockout = lockout;
	}

	public boolean getAgreedToTermsOfUse()
	{
		return _agreedToTermsOfUse;
	}

	public void setAgreedToTermsOfUse(boolean agreedToTermsOfUse)
	{
		_agreedToTermsOfUse = agreedToTermsOfUse;
	}

	public boolean getActive()
	{
		return _active;
	}

	public void setActive(boolean active)
	{
		_active = active;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getUserId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		UserModelImpl other = null;
		try {
			other = (UserModelImpl)obj;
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
		com.sydalia.portal.model.impl.v22.UserModelImpl oldUser = (com.sydalia.portal.model.impl.v22.UserModelImpl)other;
		setCreateDate(oldUser.getCreateDate());
		setModifiedDate(oldUser.getModifiedDate());
		setPassword(oldUser.getPassword());
		setPasswordEncrypted(oldUser.isPasswordEncrypted());
		setPasswordReset(oldUser.isPasswordReset());
		setEmailAddress(oldUser.getEmailAddress());
		setLanguageId(oldUser.getLanguageId());
		setGreeting(oldUser.getGreeting());
		setComments(oldUser.getComments());
		setLoginDate(oldUser.getLoginDate());
		setLoginIP(oldUser.getLoginIP());
		setLastLoginDate(oldUser.getLastLoginDate());
		setLastLoginIP(oldUser.getLastLoginIP());
		setFailedLoginAttempts(oldUser.getFailedLoginAttempts());
		setAgreedToTermsOfUse(oldUser.isAgreedToTermsOfUse());
		setActive(oldUser.isActive());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.impl.v22.UserModelImpl oldUser = (com.sydalia.portal.model.impl.v22.UserModelImpl)other;
		String oldUserId = oldUser.getUserId();
		setUserId(mapId("userId", AvailableMappersUtil.getUserIdMapper(), oldUserId, new CounterKeyGenerator()));
		setCompanyId(mapCompanyId(oldUser.getCompanyId()));
		// The contact id goes through the same mapper ContactModelImpl uses, so both rows agree.
		setContactId(mapId("contactId", AvailableMappersUtil.getContactIdMapper(), getOldContactId(oldUser), new CounterKeyGenerator()));
		// The old table has no screen name; the old user id is unique and becomes the screen name.
		setScreenName(oldUserId);
		// Old abbreviated time zone ids such as "PST" become region ids such as
		// "America/Los_Angeles".
		setTimeZoneId((String)AvailableMappersUtil.getTimeZoneIdMapper().getNewValue(oldUser.getTimeZoneId()));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		setDefaultUser(false);
		setGraceLoginCount(0);
		setPortraitId(0);
		setLockout(false);
	}

	/**
	 * Copies the names and job title from the user's v22 contact row, if the old database has it.
	 */
	@Override
	protected void copyColumnsFromOtherTables(Model other, DataBase oldDataBase) throws Exception
	{
		com.sydalia.portal.model.impl.v22.UserModelImpl oldUser = (com.sydalia.portal.model.impl.v22.UserModelImpl)other;
		Table<? extends Model> oldContactTable = oldDataBase.getTable("contact_");
		if (oldContactTable == null) {
			return;
		}
		com.sydalia.portal.model.impl.v22.ContactModelImpl oldContact =
			(com.sydalia.portal.model.impl.v22.ContactModelImpl)oldContactTable.getRow(getOldContactId(oldUser));
		if (oldContact == null) {
			return;
		}
		setFirstName(oldContact.getFirstName());
		setMiddleName(oldContact.getMiddleName());
		setLastName(oldContact.getLastName());
		setJobTitle(oldContact.getJobTitle());
	}

	/**
	 * The old contact id of a user; a user without one has a contact with the user's own id.
	 */
	private static String getOldContactId(com.sydalia.portal.model.impl.v22.UserModelImpl oldUser)
	{
		String oldContactId = oldUser.getContactId();
		if ((oldContactId == null) || (oldContactId.trim().length() == 0)) {
			return oldUser.getUserId();
		}
		return oldContactId;
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 User_ table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.impl.v22.UserModelImpl);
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
