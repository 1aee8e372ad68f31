/*
 * Represents a technology type row keyed by its code, whose only own value is an integer order. It
 * is marked not updatable. The order is parsed from its column on load and written back as the
 * ORDER parameter. loadByCode builds a non-add-mode instance and returns what loadObjectFromDb
 * yields, cast to this type.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * Class that represents a technology type in the database.
 */
public class DbTechnologyType extends DatabaseObjectKeyString
{
	private static final String QUERIES_FILE = "in_db_technology_type_new.xml";
	private static final String ID = "TECHNOLOGY_TYPE_ID";
	private static final String ORDER = "TECHNOLOGY_TYPE_ORDER";
	
	private int m_order;
	
	public DbTechnologyType(String code, boolean addMode)
	{
		super(code, addMode);
	}
	
	public DbTechnologyType(HashMap<String, String> row) throws PssInternalException
	{
		super(row, "");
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
	protected boolean isUpdatable()
	{
		// Returns false, unlike every other class here, which all return true.
		return false;
	}
	
	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(ORDER, m_order);
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		// Integer.parseInt throws NumberFormatException when the order column is missing or not
		// numeric.
		m_order = Integer.parseInt(dbResult.get(ORDER));
		
		return true;
	}
	
	public static DbTechnologyType loadByCode(String code, boolean mandatory) throws PssInternalException
	{
		DbTechnologyType technologyType = new DbTechnologyType(code, false);
		
		return (DbTechnologyType) technologyType.loadObjectFromDb(mandatory);
	}
	
	public int getOrder() throws PssInternalException
	{
		// load() runs first, so the order comes from the database row rather than the default 0.
		load();
		return m_order;
	}
}
