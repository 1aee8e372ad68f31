/*
 * Represents one technology row keyed by its code string. Besides the key it holds a type, four
 * boolean flags (show to user, show in tree, SPR support and deleted) and a raw I3_BASED string.
 * loadObject reads the columns into fields, and fillObjectProperties writes them back. The
 * booleans pass through DbField indication conversions in both directions. Getters and setters
 * call load() first, and the static loadByCode builds a non-add-mode instance and returns whatever
 * loadObjectFromDb yields.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * Class that represents a technology in the database.
 */
public class DbTechnology extends DatabaseObjectKeyString
{
	private static final String QUERIES_FILE ="in_db_technology_new.xml";
	/**
	 * Public name of the key column, returned by getIdField.
	 */
	public static final String ID = "TECHNOLOGY_ID";
	private static final String TYPE = "TECHNOLOGY_TYPE_CODE";
	private static final String SHOW_TO_USER = "TECHNOLOGY_SHOW_TO_USER";
	private static final String SHOW_IN_TREE = "TECHNOLOGY_SHOW_IN_TREE";
	private static final String I3_BASED = "TECHNOLOGY_I3_BASED";
	private static final String SPR_SUPPORT = "TECHNOLOGY_SPR_SUPPORT";
	private static final String DELETED = "TECHNOLOGY_DELETED";
	
	private DbTechnologyType m_type;
	private boolean m_showToUser;
	private boolean m_showInTree;
	private String m_i3Based;
	private boolean m_sprSupport;
	private boolean m_deleted;
	
	/**
	 * The key is the code string of the given TechnologyCode.
	 */
	public DbTechnology(TechnologyCode technologyCode, boolean addMode)
	{
		super(technologyCode.getCode(), addMode);
	}
	
	public DbTechnology(String code, boolean addMode)
	{
		super(code, addMode);
	}
	
	public DbTechnology(HashMap<String, String> row) throws PssInternalException
	{
		super(row, "");
		
		// The type is built from the same row map, so a row from the list query fills both the
		// technology and its type.
		m_type = new DbTechnologyType(row);
	}

	@Override
	protected String getIdField()
	{
		return ID;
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
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		// m_type must be non-null here; it is set by loadObject, the row constructor or setType.
		properties.setParameter(TYPE, m_type.getCode());
		properties.setParameter(SHOW_TO_USER, DbField.toIndication(m_showToUser));
		properties.setParameter(SHOW_IN_TREE, DbField.toIndication(m_showInTree));
		properties.setParameter(I3_BASED, m_i3Based);
		properties.setParameter(SPR_SUPPORT, DbField.toIndication(m_sprSupport));
		properties.setParameter(DELETED, DbField.toIndication(m_deleted));
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		String type = dbResult.get(TYPE);
		// The type is created from its code alone with addMode false; its order is not read at
		// this point.
		m_type = new DbTechnologyType(type, false);
		
		String showToUser = dbResult.get(SHOW_TO_USER);
		m_showToUser = new DbField(showToUser).getIndication();
		
		String showInTree = dbResult.get(SHOW_IN_TREE);
		m_showInTree = new DbField(showInTree).getIndication();
		
		// Stored as the raw column string, with no conversion.
		m_i3Based = dbResult.get(I3_BASED);
		
		String sprSupport = dbResult.get(SPR_SUPPORT);
		m_sprSupport = new DbField(sprSupport).getIndication();
		
		String deleted = dbResult.get(DELETED);
		m_deleted = new DbField(deleted).getIndication();
		
		return true;
	}
	
	public TechnologyCode getTechnologyCode() throws PssInternalException
	{
		// Uses only the key code, so no load() happens before the code is resolved through
		// RegisteredProducts.
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnologyDynamic(getCode());
		
		return technologyCode;
	}
	
	public DbTechnologyType getType() throws PssInternalException
	{
		load();
		
		return m_type;
	}
	
	public void setType(DbTechnologyType technologyType) throws PssInternalException
	{
		load();
		
		m_type = technologyType;
	}

	public boolean getShowToUser() throws PssInternalException
	{
		load();
		
		return m_showToUser;
	}
	
	public boolean getShowInTree() throws PssInternalException
	{
		load();
		
		return m_showInTree;
	}
	
	public void setShowToUser(boolean showToUser) throws PssInternalException 
	{
		load();
		
		m_showToUser = showToUser;
	}
	
	public void setShowInTree(boolean showInTree) throws PssInternalException
	{
		load();
		
		m_showInTree = showInTree;
	}
	
	public boolean getSprSupport() throws PssInternalException
	{
		load();
		return m_sprSupport;
	}
	
	public void setSprSupport(boolean sprSupport) throws PssInternalException
	{
		load();
		m_sprSupport = sprSupport;
	}
	
	public String getI3Based() throws PssInternalException
	{
		load();
		return m_i3Based;
	}
	
	public void setI3Based(String i3Based) throws PssInternalException
	{	
		load();
		m_i3Based = i3Based;
	}
	
	public boolean getIsDeleted() throws PssInternalException
	{
		load();
		return m_deleted;
	}
		
	public static DbTechnology loadByCode(TechnologyCode technologyCode, boolean mandatory) throws PssInternalException
	{
		DbTechnology technology = new DbTechnology(technologyCode, false);
		
		// The mandatory flag is passed through unchanged, and the loaded object is cast back to
		// DbTechnology.
		return (DbTechnology) technology.loadObjectFromDb(mandatory);
	}

	public static DbTechnology loadByCode(String technologyCode, boolean mandatory) throws PssInternalException
	{
		// The string overload first resolves the code through RegisteredProducts and then
		// delegates to the TechnologyCode overload.
		TechnologyCode code = RegisteredProducts.getInstance().produceTechnologyDynamic(technologyCode);
		
		return loadByCode(code, mandatory);
	}

	public static void cleanDeleted() throws PssInternalException
	{
			// Delegates the cleanup of deleted rows to DatabaseObject, using this class's query
			// file.
			DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

}
