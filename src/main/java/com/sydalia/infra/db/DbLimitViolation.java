/*
 * Maps one limit violation row, keyed by a string id, to fields for its code, encrypted text,
 * amount and expiration time. loadObject reads the columns of a query result into the fields,
 * fillObjectProperties writes them back as parameters for the queries file, and
 * addFieldsForComplexId adds the code and expiration time to the parameters that identify the row.
 * Every getter and setter calls load() before touching its field.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbLimitViolation extends DatabaseObjectKeyString
{
	private static final String QUERIES_FILE = "in_db_limit_violation.xml";
	private final static String LIMIT_CODE = "LIMIT_CODE";
	private final static String LIMIT_ENCRYPTED = "LIMIT_ENCRYPTED";
	private final static String LIMIT_AMOUNT = "LIMIT_AMOUNT";
	private final static String LIMIT_EXPIRE_TIME = "LIMIT_EXPIRATION_DATE";
	
	/**
	 * m_technology holds the LIMIT_CODE column and is what getLimitCode and setLimitCode read and
	 * write.
	 */
	private String m_encrypted, m_technology;
	private int m_amount;
	private long m_expireTime;
	
	/**
	 * Builds the object from a row already fetched, reading its columns under the given prefix.
	 */
	public DbLimitViolation(HashMap<String, String> dbResult,String prefix) throws PssInternalException
	{
		super(dbResult, prefix);
	}
	
	public DbLimitViolation(String id,boolean insert)
	{
		super(id, insert);
	}
	
	@Override
	protected boolean isUpdatable()
	{
		return true;
	}

	@Override
	protected String getQueriesFile()
	{
		return QUERIES_FILE;
	}
	
	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		m_technology = dbResult.get(LIMIT_CODE);
		m_encrypted = dbResult.get(LIMIT_ENCRYPTED);
		// Amount and expiration time arrive as strings and are parsed through DbField; the time is
		// kept as a long and turned back with DbField.toTime when written.
		m_amount = new DbField(dbResult.get(LIMIT_AMOUNT)).getInteger();
		m_expireTime = new DbField(dbResult.get(LIMIT_EXPIRE_TIME)).getTime();

		return true;
	}
	
	@Override
	protected void fillObjectProperties(	Parameters properties, boolean isForAdd) throws PssInternalException
	{
		properties.setParameter(LIMIT_CODE, m_technology);
		properties.setParameter(LIMIT_ENCRYPTED, m_encrypted);
		properties.setParameter(LIMIT_AMOUNT, m_amount);
		properties.setParameter(LIMIT_EXPIRE_TIME, DbField.toTime(m_expireTime));
	}
	
	@Override
	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException
	{
		// Code and expiration time are set before the superclass adds its own fields, so both take
		// part in identifying the row.
		queryParameters.setParameter(LIMIT_CODE, m_technology);
		queryParameters.setParameter(LIMIT_EXPIRE_TIME, DbField.toTime(m_expireTime));
		
		super.addFieldsForComplexId(queryParameters);
	}
	
	public String getLimitCode() throws PssInternalException
	{
		load();
		return m_technology;
	}
	
	public void setLimitCode(String limitCode) throws PssInternalException
	{
		load();
		m_technology = limitCode;
	}
	
	public String getEncrypted() throws PssInternalException
	{
		load();
		return m_encrypted;
	}
	
	public void setEncrypted(String limitEncrypted) throws PssInternalException
	{
		load();
		m_encrypted = limitEncrypted;
	}

	public int getAmount() throws PssInternalException
	{
		load();
		return m_amount;
	}
	
	public void setAmount(int limitAmount) throws PssInternalException
	{	
		load();
		m_amount = limitAmount;
	}
	
	public void setExpireTime(long time) throws PssInternalException
	{
	    load();
	    m_expireTime = time;
	}
	
    public long getExpireTime() throws PssInternalException
    {
        load();
        return m_expireTime;
    }
}
