package com.sydalia.portal.model.impl.v22;

import java.sql.Types;
import java.util.Date;

/**
 * Row of the 2.2 User_ table, keyed by its String userId (for example "liferay.com.1"); the
 * user's contact row has the same id.
 * <p>
 * A SQL null in a text column reads as the empty string, so callers may compare it directly.
 */
public class UserModelImpl extends V22ModelImpl {

	public static final String TABLE_NAME = "User_";

	/**
	 * Column name and java.sql.Types code pairs, in the column order of the exported table.
	 */
	public static final Object[][] TABLE_COLUMNS = {
		{ "userId", new Integer(Types.VARCHAR) },
		{ "companyId", new Integer(Types.VARCHAR) },
		{ "createDate", new Integer(Types.TIMESTAMP) },
		{ "modifiedDate", new Integer(Types.TIMESTAMP) },
		{ "contactId", new Integer(Types.VARCHAR) },
		{ "password_", new Integer(Types.VARCHAR) },
		{ "passwordEncrypted", new Integer(Types.BOOLEAN) },
		{ "passwordExpirationDate", new Integer(Types.TIMESTAMP) },
		{ "passwordReset", new Integer(Types.BOOLEAN) },
		{ "emailAddress", new Integer(Types.VARCHAR) },
		{ "languageId", new Integer(Types.VARCHAR) },
		{ "timeZoneId", new Integer(Types.VARCHAR) },
		{ "greeting", new Integer(Types.VARCHAR) },
		{ "resolution", new Integer(Types.VARCHAR) },
		{ "comments", new Integer(Types.CLOB) },
		{ "loginDate", new Integer(Types.TIMESTAMP) },
		{ "loginIP", new Integer(Types.VARCHAR) },
		{ "lastLoginDate", new Integer(Types.TIMESTAMP) },
		{ "lastLoginIP", new Integer(Types.VARCHAR) },
		{ "failedLoginAttempts", new Integer(Types.INTEGER) },
		{ "agreedToTermsOfUse", new Integer(Types.BOOLEAN) },
		{ "active_", new Integer(Types.BOOLEAN) }
	};

	private String _userId;
	private String _companyId;
	private Date _createDate;
	private Date _modifiedDate;
	private String _contactId;
	private String _password;
	private boolean _passwordEncrypted;
	private Date _passwordExpirationDate;
	private boolean _passwordReset;
	private String _emailAddress;
	private String _languageId;
	private String _timeZoneId;
	private String _greeting;
	private String _resolution;
	private String _comments;
	private Date _loginDate;
	private String _loginIP;
	private Date _lastLoginDate;
	private String _lastLoginIP;
	private int _failedLoginAttempts;
	private boolean _agreedToTermsOfUse;
	private boolean _active;

	public String getUserId() {
		return (_userId == null) ? "" : _userId;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

	public String getCompanyId() {
		return (_companyId == null) ? "" : _companyId;
	}

	public void setCompanyId(String companyId) {
		_companyId = companyId;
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

	public String getContactId() {
		return (_contactId == null) ? "" : _contactId;
	}

	public void setContactId(String contactId) {
		_contactId = contactId;
	}

	public String getPassword() {
		return (_password == null) ? "" : _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public boolean getPasswordEncrypted() {
		return _passwordEncrypted;
	}

	public boolean isPasswordEncrypted() {
		return _passwordEncrypted;
	}

	public void setPasswordEncrypted(boolean passwordEncrypted) {
		_passwordEncrypted = passwordEncrypted;
	}

	public Date getPasswordExpirationDate() {
		return _passwordExpirationDate;
	}

	public void setPasswordExpirationDate(Date passwordExpirationDate) {
		_passwordExpirationDate = passwordExpirationDate;
	}

	public boolean getPasswordReset() {
		return _passwordReset;
	}

	public boolean isPasswordReset() {
		return _passwordReset;
	}

	public void setPasswordReset(boolean passwordReset) {
		_passwordReset = passwordReset;
	}

	public String getEmailAddress() {
		return (_emailAddress == null) ? "" : _emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		_emailAddress = emailAddress;
	}

	public String getLanguageId() {
		return (_languageId == null) ? "" : _languageId;
	}

	public void setLanguageId(String languageId) {
		_languageId = languageId;
	}

	public String getTimeZoneId() {
		return (_timeZoneId == null) ? "" : _timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		_timeZoneId = timeZoneId;
	}

	public String getGreeting() {
		return (_greeting == null) ? "" : _greeting;
	}

	public void setGreeting(String greeting) {
		_greeting = greeting;
	}

	public String getResolution() {
		return (_resolution == null) ? "" : _resolution;
	}

	public void setResolution(String resolution) {
		_resolution = resolution;
	}

	public String getComments() {
		return (_comments == null) ? "" : _comments;
	}

	public void setComments(String comments) {
		_comments = comments;
	}

	public Date getLoginDate() {
		return _loginDate;
	}

	public void setLoginDate(Date loginDate) {
		_loginDate = loginDate;
	}

	public String getLoginIP() {
		return (_loginIP == null) ? "" : _loginIP;
	}

	public void setLoginIP(String loginIP) {
		_loginIP = loginIP;
	}

	public Date getLastLoginDate() {
		return _lastLoginDate;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		_lastLoginDate = lastLoginDate;
	}

	public String getLastLoginIP() {
		return (_lastLoginIP == null) ? "" : _lastLoginIP;
	}

	public void setLastLoginIP(String lastLoginIP) {
		_lastLoginIP = lastLoginIP;
	}

	public int getFailedLoginAttempts() {
		return _failedLoginAttempts;
	}

	public void setFailedLoginAttempts(int failedLoginAttempts) {
		_failedLoginAttempts = failedLoginAttempts;
	}

	public boolean getAgreedToTermsOfUse() {
		return _agreedToTermsOfUse;
	}

	public boolean isAgreedToTermsOfUse() {
		return _agreedToTermsOfUse;
	}

	public void setAgreedToTermsOfUse(boolean agreedToTermsOfUse) {
		_agreedToTermsOfUse = agreedToTermsOfUse;
	}

	public boolean getActive() {
		return _active;
	}

	public boolean isActive() {
		return _active;
	}

	public void setActive(boolean active) {
		_active = active;
	}

	@Override
	public String getPrimaryKey() {
		return getUserId();
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		UserModelImpl other = null;
		try {
			other = (UserModelImpl)obj;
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
