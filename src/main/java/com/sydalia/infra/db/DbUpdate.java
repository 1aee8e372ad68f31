/*
 * Records the state of one update on one server: the update id, the server, a completed flag, and
 * create and update times. The key is "serverId-updateId", so server 3 and an update id printing
 * as X give "3-X". The pair constructor sets this key directly, and the row constructor rebuilds
 * it after the superclass has filled the fields from the row. The key is marked non-unique.
 * addFieldsForComplexId sends all five properties, and the boolean and time fields pass through
 * DbField conversions in both directions.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * This class represents the state of a certain update on a server.
 */
public class DbUpdate extends DatabaseObjectKeyString
{
	private static final String QUERIES_FILE = "in_db_update.xml";
	
	public static final String UPDATE_CODE = "UPDATE_CODE";
	public static final String SERVER = "UPDATE_SERVER";
	public static final String COMPLETED = "UPDATE_COMPLETED";
	private static final String CREATE_TIME = "UPDATE_CREATE_TIME";
	private static final String UPDATE_TIME = "UPDATE_UPDATE_TIME";

	private UpdateId m_updateId;
	private DbServer m_server;
	private boolean m_completed;
	private long m_createTime;
	private long m_updateTime;
	
	public DbUpdate(String id, boolean addMode)
	{
		super(id, addMode);
	}

	public DbUpdate(HashMap<String, String> row, String prefix) throws PssInternalException
	{
		super(row, prefix);
		
		// Sets the combined key from the values the superclass loaded from the row; m_server and
		// m_updateId must already be non-null here.
		setKey(m_server.getId() + "-" + m_updateId);
	}
	
	public DbUpdate(DbServer dbServer, UpdateId updateId, boolean addMode) throws PssInternalException
	{
		// Builds the key in the same format as the row constructor, so both construction paths
		// give equal keys for the same server and update.
		super(dbServer.getId() + "-"+ updateId, addMode);
		
		m_server = dbServer;
		m_updateId = updateId;
	}

	@Override
	protected String getQueriesFile()
	{
		return QUERIES_FILE;
	}

	@Override
	protected boolean isUpdatable()
	{
		return true;
	}
	
	@Override
	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException
	{
		// The complex-id parameters are all five properties written by fillObjectProperties, with
		// isForDb set to true.
		fillObjectProperties(queryParameters, true);
	}
	
	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(UPDATE_CODE, m_updateId.toString());
		properties.setParameter(SERVER, m_server.getId());
		properties.setParameter(COMPLETED, DbField.toIndication(m_completed));
		// A new instance from the pair constructor holds 0 for both times until they are loaded,
		// and that 0 is what gets converted here.
		properties.setParameter(CREATE_TIME, DbField.toTime(m_createTime));
		properties.setParameter(UPDATE_TIME, DbField.toTime(m_updateTime));
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		m_updateId = new UpdateId(dbResult.get(UPDATE_CODE));
		String server = dbResult.get(SERVER);
		// The server column is parsed with Integer.parseInt, which throws on a non-numeric value;
		// the server object is created with addMode false.
		m_server = new DbServer(Integer.parseInt(server), false);
		m_completed = new DbField(dbResult.get(COMPLETED)).getIndication();
		m_createTime = new DbField(dbResult.get(CREATE_TIME)).getTime();
		m_updateTime = new DbField(dbResult.get(UPDATE_TIME)).getTime();

		return true;
	}

	public UpdateId getUpdateId() throws PssInternalException
	{
		load();
		return m_updateId;
	}

	public void setCompleted(boolean completed) throws PssInternalException
	{
		load();
		m_completed = completed;
	}

	public boolean getCompleted() throws PssInternalException
	{
		load();
		return m_completed;
	}
	
	public DbServer getServer() throws PssInternalException
	{
		load();
		return m_server;
	}
	
	public long getUpdateTime() throws PssInternalException
	{
		load();
		return m_updateTime;
	}
	
	public void setServer(DbServer dbServer) throws PssInternalException
	{
		load();
		m_server = dbServer;
	}
	
	/**
	 * Returns false, so the combined key is not treated as unique.
	 */
	@Override
	protected boolean isUniqueKey()
	{
		return false;
	}
	
	public void addIncludingTimes() throws PssInternalException
	{
		// Passes the query name AddNewIncludingTimes to the superclass add, so the row is inserted
		// by that named query.
		super.add("AddNewIncludingTimes");
	}
	
	public static void cleanDeleted() throws PssInternalException
	{
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

	public static DbUpdate load(UpdateId updateId, DbServer dbServer, boolean mandatory) throws PssInternalException
	{
		// Builds a non-add-mode object keyed by the server and update id, then loads it, passing
		// the mandatory flag through.
		DbUpdate dbUpdate = new DbUpdate(dbServer, updateId, false);
		
		return (DbUpdate) dbUpdate.loadObjectFromDb(mandatory);
	}
	
	@Override
	public String getNiceDescription() throws PssInternalException
	{
		// Reads the fields directly instead of through the getters, so no load() is triggered;
		// m_server must be set, or this throws.
		return super.getNiceDescription() + " update id (" + m_updateId + ") server (" + m_server.getId() + ":" + m_server.getName() + ") completed (" + m_completed + ")";
	}
}
