package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * Database object representing downtime calendar entity in the db.
 */
public class DbDowntimeCalendar extends DatabaseObjectKeyInteger {
	
	private static final String QUERIES_FILE = "in_db_downtime_calendar.xml";

	/** Database downtime calendar rule id field. */
	private static final String RULE_ID = "DOWNTIME_CALENDAR_RULE_ID";

	/** Instance id field. */
	private static final String INSTANCE_ID = "DOWNTIME_CALENDAR_INSTANCE_ID";

	/** Start time field. */
	private static final String START_TIME = "DOWNTIME_CALENDAR_START_TIME";

	/** End time field. */
	private static final String END_TIME = "DOWNTIME_CALENDAR_END_TIME";

	/** Instance. */
	private DbInstance m_instance;

	/** downtime rule. */
	private DbDowntimeRule m_rule;

	/** Start time. */
	private long m_startTime;

	/** End time. */
	private long m_endTime;

	public DbDowntimeCalendar() throws PssInternalException {
	}

	public DbDowntimeCalendar(int id, boolean addMode) {
		super(id, addMode);
	}

	@Override
	protected String getQueriesFile() {
		return QUERIES_FILE;
	}

	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb)
		throws PssInternalException {
		// The instance and rule must be set before saving, or this throws.
		properties.setParameter(INSTANCE_ID, m_instance.getId());
		properties.setParameter(RULE_ID, m_rule.getId());
		// Start and end are stored as epoch-millisecond times; no check that end is after start.
		properties.setParameter(START_TIME, DbField.toTime(Long.valueOf(m_startTime)));
		properties.setParameter(END_TIME, DbField.toTime(Long.valueOf(m_endTime)));
	}

	@Override
	protected boolean isUpdatable() {
		return true;
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult,
			UpdateVersion fromVersion) throws PssInternalException {
		// The instance id is read as a long and cut to an int, so values above the int range would
		// wrap.
		int instanceId = new DbField(dbResult.get(INSTANCE_ID)).getLong().intValue();
		m_instance = new DbInstance(instanceId, false);
		int ruleId = new DbField(dbResult.get(RULE_ID)).getInteger();
		m_rule = new DbDowntimeRule(ruleId, false);
		m_startTime = new DbField(dbResult.get(START_TIME)).getTime();
		m_endTime = new DbField(dbResult.get(END_TIME)).getTime();
		return true;
	}

	/**
	 * @param instance The m_instance to set.
	 */
	public void setInstance(DbInstance instance) throws PssInternalException {
		load();
		m_instance = instance;
	}

	/**
	 * @return Returns the instance.
	 */
	public DbInstance getInstance() throws PssInternalException {
		load();
		return m_instance;
	}

	/**
	 * @param rule The m_rule to set.
	 */
	public void setRule(DbDowntimeRule rule) throws PssInternalException {
		load();
		m_rule = rule;
	}

	/**
	 * @return Returns the rule.
	 */
	public DbDowntimeRule getRule() throws PssInternalException {
		load();
		return m_rule;
	}

	/**
	 * @param startTime The m_startTime to set.
	 */
	public void setStartTime(long startTime) throws PssInternalException {
		load();
		m_startTime = startTime;
	}

	/**
	 * @return Returns the startTime.
	 */
	public long getStartTime() throws PssInternalException {
		load();
		return m_startTime;
	}

	/**
	 * @param endTime The m_endTime to set.
	 */
	public void setEndTime(long endTime) throws PssInternalException {
		load();
		m_endTime = endTime;
	}

	/**
	 * @return Returns the endTime.
	 */
	public long getEndTime() throws PssInternalException {
		load();
		return m_endTime;
	}

	public static void deleteByRule(DbDowntimeRule dbDowntimeRule)
		throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("ID", dbDowntimeRule.getId());
		// Removes every calendar entry that belongs to the given rule, matched by the rule's id.
		I3DbQuery.runAndCheck("DeleteByRule", QUERIES_FILE, parameters);
	}

	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}
}
