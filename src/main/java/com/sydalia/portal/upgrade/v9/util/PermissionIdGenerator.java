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
public class PermissionIdGenerator implements ValueGenerator {
	/**
	 * Loads the current counter value from the database and reserves the next
	 * block of ids.
	 */
	protected void init() {
		// Resetting to zero first means the max search below starts at 0. A counter row that is
		// missing or negative leaves the counter at 0.
		PermissionIdGenerator.m_counter = new Long(0);
		PermissionIdGenerator.m_prevCounterValue = new Long(0);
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
			// The in-memory counter and the last value written to the database start equal, so the
			// first reservation covers the next 100 ids.
			PermissionIdGenerator.m_prevCounterValue = PermissionIdGenerator.m_counter;
		} catch (SQLException sqle) {
			PermissionIdGenerator.m_counter = null;
			throw new IllegalStateException("Unable to read the permission counter", sqle);
		} catch (NamingException ne) {
			PermissionIdGenerator.m_counter = new Long(0);
			PermissionIdGenerator.m_prevCounterValue = new Long(0);
		} finally {
			if (dbUtil != null)
				dbUtil.closeConnection();
		}
		// Reserves a block right away (from 0 with no database), so other users of the counter
		// skip the ids handed out here.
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
		return PermissionIdGenerator.m_counter;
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
		PermissionIdGenerator.m_counter = new Long(id);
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
		// A null counter means init has not run yet. Every instance shares the static state, so
		// init runs once per class, not once per instance.
		if (PermissionIdGenerator.m_counter == null) {
			this.init();
		}
		PermissionIdGenerator.m_counter = new Long(
				PermissionIdGenerator.m_counter.longValue() + 1);

		// Reserves the next block shortly before the current one runs out. For example, reading
		// 500 writes 600; id 599 then writes 700.
		if (PermissionIdGenerator.m_counter.longValue() % 100 == 99)
			this.incrementDbCounter();
		return PermissionIdGenerator.m_counter;
	}

	/**
	 * Increment DB Counter.
	 */
	private void incrementDbCounter() {
		LiferayDBUtil dbUtil = null;
		try {
			// Advances from the last value written, not from m_counter, so reserved blocks stay
			// next to each other.
			Long newCounterValue = new Long(
					PermissionIdGenerator.m_prevCounterValue.longValue() + 100);

			dbUtil = new LiferayDBUtil();

			Connection con = dbUtil.getConnection();

			PreparedStatement ps = con.prepareStatement(this.getSqlUpdate());
			ps.setLong(1, newCounterValue.longValue());
			ps.execute();

			PermissionIdGenerator.m_prevCounterValue = newCounterValue;
		} catch (SQLException sqle) {
			// On a failed update the counter is cleared, so the next call reloads it from the database.
			PermissionIdGenerator.m_counter = null;
			throw new IllegalStateException("Unable to update the permission counter", sqle);
		} catch (NamingException ne) {
			PermissionIdGenerator.m_counter = new Long(0);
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

	private static final String SQL_STATEMENT = "SELECT currentId FROM counter WHERE name = 'com.liferay.portal.model.Permission'";
	private static final String SQL_UPDATE = "UPDATE counter SET currentId = ? WHERE name = 'com.liferay.portal.model.Permission'";
}
