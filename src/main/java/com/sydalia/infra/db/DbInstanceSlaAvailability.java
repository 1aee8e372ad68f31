package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * Red and yellow values per instance, keyed by SLA_ID; at most the first row found per instance is
 * used by findIdByInstance.
 */
public class DbInstanceSlaAvailability extends DatabaseObjectKeyInteger
{
	private static final String QUERIES_FILE = "in_db_instance_sla_availability.xml";

	public static final String ID = "SLA_ID";
	public static final String TECHNOLOGY = "SLA_TECHNOLOGY_CODE";
	public static final String INSTANCE = "SLA_INSTANCE_ID";
	public static final String RED = "SLA_RED";
	public static final String YELLOW = "SLA_YELLOW";

	private DbInstance m_instance;
	private int m_id;
	private double m_red;
	private double m_yellow;

	/**
	 * Load DbInstanceSlaAvailability from Database row
	 * 
	 * @param row
	 * @param prefix
	 * @throws PssInternalException
	 */
	public DbInstanceSlaAvailability(final HashMap<String, String> row, final String prefix)
			throws PssInternalException
	{
		super(row, prefix);
	}

	/**
	 * Allow dynamic creation of object
	 * 
	 * @throws PssInternalException
	 */
	public DbInstanceSlaAvailability() throws PssInternalException
	{

	}

	/**
	 * constructor to execute a query
	 * 
	 * @param id
	 * @param addMode
	 */
	public DbInstanceSlaAvailability(final int id, final boolean addMode)
	{
		super(id, addMode);
	}

	@Override
	protected String getQueriesFile()
	{
		return QUERIES_FILE;
	}

	@Override
	protected String getIdField()
	{
		return ID;
	}

	@Override
	protected void fillObjectProperties(final Parameters properties, final boolean isForDb)
			throws PssInternalException
	{
		// The technology is taken from the instance, not stored here, so m_instance must be set
		// before saving.
		properties.setParameter(ID, m_id);
		properties.setParameter(TECHNOLOGY, m_instance.getTechnologyCode());
		properties.setParameter(INSTANCE, m_instance.getId());
		properties.setParameter(RED, m_red);
		properties.setParameter(YELLOW, m_yellow);
	}

	@Override
	protected boolean isUpdatable()
	{
		return true;
	}

	/**
	 * Every column is parsed without a null check, so a missing or empty value throws
	 * NumberFormatException. The technology column is not read back.
	 */
	@Override
	protected boolean loadObject(final HashMap<String, String> dbResult, final UpdateVersion updateVersion)
			throws PssInternalException
	{
		String val;
		// /////////////
		val = dbResult.get(ID);
		m_id = Integer.parseInt(val);
		// /////////////
		val = dbResult.get(INSTANCE);
		m_instance = new DbInstance(Integer.parseInt(val), false);
		// /////////////
		val = dbResult.get(RED);
		m_red = Double.parseDouble(val);
		// /////////////
		val = dbResult.get(YELLOW);
		m_yellow = Double.parseDouble(val);

		return true;
	}

	/**
	 * Set red value
	 * 
	 * @param red
	 * @throws PssInternalException
	 */
	public void setRed(final double red) throws PssInternalException
	{
		// load() runs before the write so a lazy load afterwards cannot overwrite the new value
		// with the stored one.
		load();
		m_red = red;
	}

	/**
	 * @return Red value
	 * @throws PssInternalException
	 */
	public double getRed() throws PssInternalException
	{
		// Each getter triggers load(), so the first read of an object built with an id fetches its
		// row.
		load();
		return m_red;
	}

	/**
	 * Set yellow value
	 * 
	 * @param yellow
	 * @throws PssInternalException
	 */
	public void setYellow(final double yellow) throws PssInternalException
	{
		load();
		m_yellow = yellow;
	}

	/**
	 * @return Yellow value
	 * @throws PssInternalException
	 */
	public double getYellow() throws PssInternalException
	{
		load();
		return m_yellow;
	}

	/**
	 * Set instance
	 * 
	 * @param dbInstance
	 * @throws PssInternalException
	 */
	public void setInstance(final DbInstance dbInstance) throws PssInternalException
	{
		load();
		m_instance = dbInstance;
	}

	/**
	 * @return Instance
	 * @throws PssInternalException
	 */
	public DbInstance getInstance() throws PssInternalException
	{
		load();
		return m_instance;
	}

	/**
	 * Find an SlaAvailability instance by his instance
	 * 
	 * @param dbInstance
	 * @return
	 * @throws PssInternalException
	 */
	private static Integer findIdByInstance(final DbInstance dbInstance) throws PssInternalException
	{
		final Parameters queryParameters = new Parameters();
		queryParameters.setParameter(DbInstanceSlaAvailability.INSTANCE, dbInstance.getId());
		final I3DbQuery query = new I3DbQuery("GetSlaByInstance", QUERIES_FILE, queryParameters);
		// No row means no SLA for this instance, which is reported as null rather than an
		// exception.
		final boolean success = query.skipToNextRow();
		if (success == false)
			return null;

		final String id = query.getCurrentRowColumnValue(DbInstanceSlaAvailability.ID);

		return new Integer(id);
	}

	/**
	 * Load an DbInstanceSlaAvailability by his DbInstance
	 * 
	 * @param dbInstance
	 * @param mustExists
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstanceSlaAvailability loadByInstance(final DbInstance dbInstance, final boolean mustExists)
			throws PssInternalException
	{
		final Integer id = findIdByInstance(dbInstance);
		if (id == null) {
			// With mustExists false the caller receives null and must check it.
			if (mustExists == true)
				throw new DatabaseException(null, "instance (" + dbInstance.getId() + ") sla not found in INFRA DB");

			return null;
		}

		// Only the id is set here; the row itself is read on first access through load().
		return new DbInstanceSlaAvailability(id.intValue(), false);
	}

	/**
	 * Load an DbInstanceSlaAvailability by his Id
	 * 
	 * @param id
	 * @param mustExists
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstanceSlaAvailability loadById(final int id, final boolean mustExists)
			throws PssInternalException
	{
		final DbInstanceSlaAvailability dbInstanceSlaAvailability = new DbInstanceSlaAvailability(id, false);
		return (DbInstanceSlaAvailability) dbInstanceSlaAvailability.loadObjectFromDb(mustExists);
	}

	@Override
	public boolean addOrUpdate() throws PssInternalException
	{
		return addOrUpdateIfRequired(true);
	}

	@Override
	public boolean addIfNotExist() throws PssInternalException
	{
		return addOrUpdateIfRequired(false);
	}

	/**
	 * @param updateIfExists
	 * @return true if added
	 * @throws PssInternalException
	 */
	private boolean addOrUpdateIfRequired(final boolean updateIfExists) throws PssInternalException
	{
		// Rows are matched by instance, not by this object's own id, so one instance keeps a
		// single SLA row.
		final DbInstanceSlaAvailability dbSlaAvailability = loadByInstance(m_instance, false);
		if (dbSlaAvailability == null) {
			add();
			return true;
		} else if (updateIfExists == true) {
			// The existing row's key is copied in so update() writes over that row instead of the
			// id held by this object.
			super.setKey(new Integer(dbSlaAvailability.getId()));
			update();
		}

		// Returns false both when an existing row was updated and when it was left untouched.
		return false;
	}

	/**
	 * Clean objects flagged as deleted in DB
	 * 
	 * @throws PssInternalException
	 */
	public static void cleanDeleted() throws PssInternalException
	{
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}
}
