package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * 
 * This class generates resourceCode ids based on the resourceCode counter in the counter table. 
 *
 */
public class CodeIdGenerator implements ValueGenerator
{
	/**
	 * 
	 * The last generated id; null until init() has run.
	 */
	private static Long m_counter = null ;

	/**
	 * 
	 * The counter value last written to the database.
	 */
	private static Long m_prevCounterValue = null ;

	/**
	 * 
	 * SQL query to fetch current resourceCode id.
	 * 
	 */
	private static final String SQL_STATEMENT = "SELECT currentId FROM counter WHERE name = 'com.liferay.portal.model.ResourceCode'";

	/**
	 * 
	 * SQL query to update resourceCode id.
	 * 
	 */
	private static final String SQL_UPDATE = "UPDATE counter SET currentId = ? WHERE name = 'com.liferay.portal.model.ResourceCode'" ;
	
	
	/**
	 * 
	 * Default generator constructor.
	 * 
	 */
	public CodeIdGenerator()
	{
		super();
	}

	/**
	 * 
	 * Method to initialize the pk.
	 * 
	 */
	protected void init() {

		m_counter = 0L;
		m_prevCounterValue = 0L;
		
		LiferayDBUtil dbUtil = null ;
		try
		{
			//executes sql query
			dbUtil = new LiferayDBUtil();
			ResultSet rs = dbUtil.executeQuery( getSqlQuery() );

			// If several rows match, the largest currentId is kept.
			while ( rs.next() ) {
				long id = rs.getLong(getColumnName());
				if (id > getPKValue()) {
					setPKValue(id);
				}
			}

			// The value read becomes the base for the database reservation; for example, a read of
			// 250 writes 350.
			m_prevCounterValue = m_counter;
			
		}
		catch ( SQLException e )
		{
			m_counter = null;
			throw new IllegalStateException(e);
		}
		catch ( NamingException e )
		{
			//ResourceCodeId will start from 0
			m_counter = 0L;
			m_prevCounterValue = 0L;
		}
		finally
		{
			if ( dbUtil != null )
			{
				dbUtil.closeConnection();
			}
		}
	
		//reserve the next block of ids in the database.
		incrementDbCounter();
	}

	/**
	 * 
	 * @return column name.
	 */
	protected String getColumnName() {
		return "currentId";
	}

	/**
	 * 
	 * @return primary key value.
	 */
	protected Long getPKValue() {
		return m_counter;
	}

	/**
	 * 
	 * @return sql query.
	 */
	protected String getSqlQuery() {
		return SQL_STATEMENT;
	}

	/**
	 *
	 * @param primaryKey - primary key.
	 */
	protected void setPKValue(long primaryKey) {
		m_counter = primaryKey;
	}

	/**
	 * @see com.sydalia.portal.upgrade.util.ValueGenerator#generate()
	 */
	public Object generate()
	{
		return generatePrimaryKey();
	}

	/**
	 * 
	 * @return primary key.
	 */
	protected synchronized Long generatePrimaryKey() {
		if (m_counter == null) {
			init();
		}
		
		// Compare to the database: with m_prevCounterValue 250 and the counter in memory at 250,
		// ids 251 to 349 are covered by the stored 350.
		m_counter++;
		// reserve the next block of ids in the database
		if (m_counter.longValue() % 100 == 99) {
			incrementDbCounter();
		}
		return m_counter;
	}
	
	/**
	 * Increment Counter.
	 */
	private void incrementDbCounter() {
		LiferayDBUtil dbUtil = null ;
		try
		{
			// The new value moves up from the last written value, not from the counter in memory.
			Long newCounterValue = m_prevCounterValue + 100;

			//executes update query
			dbUtil = new LiferayDBUtil();
			Connection con = dbUtil.getConnection();
			PreparedStatement ps = con.prepareStatement(getSqlUpdate());
			ps.setLong(1, newCounterValue);
			ps.execute();

			// This updates only after a successful write, so a failed write is retried from the
			// same base next time.
			m_prevCounterValue = newCounterValue;
		}
		catch ( SQLException e )
		{
			//ResourceCodeId is reloaded from the database on the next call
			m_counter = null;
			throw new IllegalStateException(e);
		}
		catch ( NamingException e )
		{
			//ResourceCodeId will start from 0
			m_counter = 0L;
		}
		finally
		{
			if ( dbUtil != null )
			{
				dbUtil.closeConnection();
			}
		}		
	}

	/**
	 * 
	 * @return update sql statement.
	 */
	private String getSqlUpdate() {
		return SQL_UPDATE;
	}
}
