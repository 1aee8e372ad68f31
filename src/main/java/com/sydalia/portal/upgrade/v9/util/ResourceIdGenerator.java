package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Generates a value which is guaranteed to be unique for the entire database.
 */
public class ResourceIdGenerator implements ValueGenerator {
	/**
	 * Loads the current counter value from the database and reserves the next
	 * block of ids.
	 */
	protected void init() {
		ResourceIdGenerator.m_counter = new Long(0);
		ResourceIdGenerator.m_prevCounterValue = new Long(0);
		LiferayDBUtil dbUtil = null;
		try {
			dbUtil = new LiferayDBUtil();

			ResultSet rs = dbUtil.executeQuery(this.getSqlQuery());

			while (rs.next()) {
				long id = rs.getLong(this.getColumnName());
				if (id > this.getPKValue()) {
					this.setPKValue(id);
				}
			}
			ResourceIdGenerator.m_prevCounterValue = ResourceIdGenerator.m_counter;
		} catch (SQLException sqle) {
			ResourceIdGenerator.m_counter = null;
			ResourceIdGenerator.m_prevCounterValue = null;
			throw new IllegalStateException(sqle);
		} catch (NamingException ne) {
			ResourceIdGenerator.m_counter = new Long(0);
			ResourceIdGenerator.m_prevCounterValue = new Long(0);
		} finally {
			if (dbUtil != null)
				dbUtil.closeConnection();
		}
		this.incrementDbCounter();
	}

	/**
	 * Gets the name of the counter column.
	 * 
	 * @return java.lang.String
	 */
	protected String getColumnName() {
		return "currentId";
	}

	/**
	 * Gets the counter value in memory.
	 * 
	 * @return java.lang.Long
	 */
	protected Long getPKValue() {
		return ResourceIdGenerator.m_counter;
	}

	/**
	 * Gets the counter select statement.
	 * 
	 * @return java.lang.String
	 */
	protected String getSqlQuery() {
		return SQL_STATEMENT;
	}

	/**
	 * Sets the counter value in memory.
	 * 
	 * @param id
	 *            long
	 */
	protected void setPKValue(long id) {
		ResourceIdGenerator.m_counter = new Long(id);
	}

	/**
	 * Generate value which is guaranteed to be unique for the entire database.
	 */
	@Override
	public Object generate() {
		return this.generatePrimaryKey();
	}

	/**
	 * Generate primary key value.
	 * 
	 * @return java.lang.Long
	 */
	protected synchronized Long generatePrimaryKey() {
		if (ResourceIdGenerator.m_counter == null) {
			this.init();
		}
		ResourceIdGenerator.m_counter = new Long(
				ResourceIdGenerator.m_counter.longValue() + 1);

		if (ResourceIdGenerator.m_counter.longValue() % 100 == 99)
			this.incrementDbCounter();
		return ResourceIdGenerator.m_counter;
	}

	/**
	 * Increment DB Counter.
	 */
	private void incrementDbCounter() {
		LiferayDBUtil dbUtil = null;
		try {
			Long newCounterValue = new Long(
					ResourceIdGenerator.m_prevCounterValue.longValue() + 100);

			dbUtil = new LiferayDBUtil();

			Connection con = dbUtil.getConnection();

			PreparedStatement ps = con.prepareStatement(this.getSqlUpdate());
			ps.setLong(1, newCounterValue.longValue());
			ps.execute();

			ResourceIdGenerator.m_prevCounterValue = newCounterValue;
		} catch (SQLException sqle) {
			ResourceIdGenerator.m_counter = null;
			throw new IllegalStateException(sqle);
		} catch (NamingException ne) {
			ResourceIdGenerator.m_counter = new Long(0);
		} finally {
			if (dbUtil != null)
				dbUtil.closeConnection();
		}
	}

	/**
	 * Gets the counter update statement.
	 * 
	 * @return java.lang.String
	 */
	private String getSqlUpdate() {
		return SQL_UPDATE;
	}

	/** Counter value in memory */
	private static Long m_counter = null;

	/** Counter value in db */
	private static Long m_prevCounterValue = null;

	private static final String SQL_STATEMENT = "SELECT currentId FROM counter WHERE name = 'com.liferay.portal.model.Resource'";
	private static final String SQL_UPDATE = "UPDATE counter SET currentId = ? WHERE name = 'com.liferay.portal.model.Resource'";
}
