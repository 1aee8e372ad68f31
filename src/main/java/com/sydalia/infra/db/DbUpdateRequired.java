/*
 * Marks that a given update is required on a given server, holding only the update id and the
 * server. It follows the same pattern as DbUpdate: a "serverId-updateId" key, a non-unique key,
 * and both fields sent as complex-id parameters. It has its own query file and has no completion
 * flag or times.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * This class represents the entry which notifies that a certain update is required on the server.
 */
public class DbUpdateRequired extends DatabaseObjectKeyString
{
	private static final String QUERIES_FILE = "in_db_update_required.xml";
	
	public static final String UPDATE_CODE = "UPDATE_CODE";
	public static final String SERVER = "UPDATE_SERVER";

	private UpdateId m_updateId;
	private DbServer m_server;

	public DbUpdateRequired(String id, boolean addMode)
	{
		super(id, addMode);
	}

	public DbUpdateRequired(HashMap<String, String> row, String prefix) throws PssInternalException
	{
		super(row, prefix);
		
		// m_server and m_updateId must already have been filled from the row by the superclass
		// constructor, or this throws.
		setKey(m_server.getId() + "-" + m_updateId);
	}
	
	public DbUpdateRequired(DbServer dbServer, UpdateId updateId, boolean addMode) throws PssInternalException
	{
		// Uses the same key format as the row constructor, so 3 and X give "3-X".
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
		// The two columns, update code and server, together identify the entry.
		fillObjectProperties(queryParameters, true);
	}
	
	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(UPDATE_CODE, m_updateId.toString());
		properties.setParameter(SERVER, m_server.getId());
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		m_updateId = new UpdateId(dbResult.get(UPDATE_CODE));
		String server = dbResult.get(SERVER);
		// Integer.parseInt throws NumberFormatException if the server column is missing or not
		// numeric.
		m_server = new DbServer(Integer.parseInt(server), false);

		return true;
	}

	public UpdateId getUpdateId() throws PssInternalException
	{
		load();
		return m_updateId;
	}

	public DbServer getServer() throws PssInternalException
	{
		load();
		return m_server;
	}
	
	public void setServer(DbServer dbServer) throws PssInternalException
	{
		load();
		m_server = dbServer;
	}
	
	@Override
	protected boolean isUniqueKey()
	{
		// Returns false, as DbUpdate does, so the combined key is not treated as unique.
		return false;
	}
	
	public static void cleanDeleted() throws PssInternalException
	{
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

	public static DbUpdateRequired load(UpdateId updateId, DbServer dbServer, boolean mandatory) throws PssInternalException
	{
		// Builds a non-add-mode object from the server and update id and loads it; the mandatory
		// flag is passed through.
		DbUpdateRequired dbUpdateRequired = new DbUpdateRequired(dbServer, updateId, false);
		
		return (DbUpdateRequired) dbUpdateRequired.loadObjectFromDb(mandatory);
	}
	
	@Override
	public String getNiceDescription() throws PssInternalException
	{
		// Uses the fields directly, so nothing is loaded first; m_server must be non-null.
		return super.getNiceDescription() + " update id (" + m_updateId + ") server (" + m_server.getId() + ":" + m_server.getName() + ")";
	}
}
