/*
 * Represents one dependency row linking a first id to a second id, keyed by a string built from
 * both ids. The pair constructor sets the key to "first-second", so ids 4 and 9 give "4-9", and it
 * stores the two ids. The row constructor passes the map to the superclass with an empty prefix.
 * Both ids are written through fillObjectProperties, and that method also supplies the complex-id
 * parameters. Each getter calls load() before returning its field.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * Class that represents a specific dependency in the database.
 */
public class DbSpecificDependency extends DatabaseObjectKeyString
{
	private static final String QUERIES_FILE ="in_db_specific_dependency.xml";
	
	/**
	 * Column and parameter names that are also used by DbSpecificDependencies for its first-id and
	 * second-id queries.
	 */
	public static final String FIRST = "FIRST_ID";
	public static final String SECOND = "SECOND_ID";
	
	private int m_first;
	private int m_second;
	
	public DbSpecificDependency(String id, boolean addMode)
	{
		super(id, addMode);
	}
	
	public DbSpecificDependency(HashMap<String, String> row) throws PssInternalException
	{
		super(row, "");
	}
	
	public DbSpecificDependency(int first, int second, boolean addMode)
	{
		super(first + "-" + second, addMode);
		
		m_first = first;
		m_second = second;
	}

	@Override
	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException
	{
		// The entry is identified by both ids, so the complex-id parameters are exactly the two
		// values fillObjectProperties writes, with isForDb set to true.
		fillObjectProperties(queryParameters, true);
	}
	
	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(FIRST, m_first);
		properties.setParameter(SECOND, m_second);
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
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		// Integer.parseInt throws NumberFormatException if the column is absent (null) or not
		// numeric.
		String first = dbResult.get(FIRST);
		m_first = Integer.parseInt(first);

		String second = dbResult.get(SECOND);
		m_second = Integer.parseInt(second);

		return true;
	}

	public int getFirstId() throws PssInternalException 
	{
		// load() runs before the field is read, as it does in every getter of these classes.
		load();
		return m_first;
	}
	
	public int getSecondId() throws PssInternalException
	{
		load();
		return m_second;
	}
	
	public static void cleanDeleted() throws PssInternalException
	{	
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}
}
