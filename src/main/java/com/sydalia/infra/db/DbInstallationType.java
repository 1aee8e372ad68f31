/*
 * Maps one installation type row, keyed by its string code, to fields for whether it is per
 * instance, whether it has a process, its optional technology and its deleted flag. Getters and
 * setters call load() first, so an object built only from a code is read lazily before its fields
 * are used. fillObjectProperties writes the same fields back as query parameters, and loadObject
 * reads them from a row map. loadByCode is the static entry point that builds the object by code
 * and reads it from the database, while cleanDeleted hands this class's queries file to
 * DatabaseObject.cleanDeleted.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbInstallationType extends DatabaseObjectKeyString
{
	private final static String QUERIES_FILE = "in_db_installation_type.xml";
	
	private final static String ID = "IT_ID";
	private final static String PER_INSTANCE = "IT_PER_INSTANCE";
	/**
	 * The IS_AGENT constant names the IT_HAS_PROCESS column, so m_isAgent holds that column's
	 * indication.
	 */
	private final static String IS_AGENT   = "IT_HAS_PROCESS";
	private final static String TECHNOLOGY   = "IT_TECHNOLOGY_CODE";
	private final static String DELETED = "IT_DELETED";

	private String							m_id;
	private boolean						m_perInstance;
	private boolean						m_isAgent;
	private TechnologyCode				m_technology;
	private boolean						m_deleted;
	
	/**
	 * Sets both the base key and m_id to the same code, so getCode and getId agree before any
	 * load.
	 */
	public DbInstallationType(InstallationCode installationCode, boolean addMode)
	{
		super(installationCode.getCode(), addMode);
		m_id  = installationCode.getCode() ;
	}
	
	public DbInstallationType(String code, boolean addMode)
	{
		super(code, addMode);
		m_id  = code ;
	}
	
	/**
	 * Builds the object from an already fetched row, passing an empty prefix to the base class;
	 * DbInstallationTypes uses this for each query row.
	 */
	public DbInstallationType(HashMap<String, String> values) throws  PssInternalException
	{
		super(values, "");
	}
	
	@Override
	protected  boolean  isUpdatable() {return true;} ;
	
	@Override
	protected String  getQueriesFile(){return QUERIES_FILE;}
	@Override
	protected void fillObjectProperties(Parameters parameters, boolean isForDb)	throws PssInternalException
	{
		parameters.setParameter(ID, m_id);
		parameters.setParameter(PER_INSTANCE, DbField.toIndication(m_perInstance));
		parameters.setParameter(IS_AGENT, DbField.toIndication(m_isAgent));
		// Technology is optional: when m_technology is null, null goes to DbField.wrapNullable
		// together with isForDb, which decides how the missing value is written.
		String technology = null;
		if (m_technology != null)
		{
			technology = m_technology.getCode();
		}
		parameters.setParameter(TECHNOLOGY, DbField.wrapNullable(technology, isForDb));
		parameters.setParameter(DELETED, DbField.toIndication(m_deleted));
		
	}

	/**
	 * Loads installation type from database.
	 */
	@Override
	protected boolean loadObject(HashMap<String, String> values, UpdateVersion fromVersion) throws PssInternalException
	{
			m_id = values.get(ID);
			// Keeps the base key equal to the IT_ID read from the row, so getCode and getId return
			// the same value after a load.
			setKey(m_id);

			String dbValue = values.get(PER_INSTANCE);
			m_perInstance = new DbField(dbValue).getIndication();

			dbValue = values.get(IS_AGENT);
			m_isAgent = new DbField(dbValue).getIndication();
			
			dbValue = values.get(TECHNOLOGY);
			// A database null in the technology column leaves m_technology null; any other value
			// is resolved to a TechnologyCode through RegisteredProducts.
			if (new DbField(dbValue).isDbNull())
			{
				m_technology = null;
			}
			else
			{
				m_technology = RegisteredProducts.getInstance().produceTechnologyDynamic(dbValue);
			}
			
			dbValue = values.get(DELETED);
			m_deleted = new DbField(dbValue).getIndication();
		
			return true;
	}

	public boolean getIsDeleted() throws PssInternalException 
	{
		load();
		return m_deleted;
	}
	
	/**
	 * @return code
	 */
	public InstallationCode getInstallationCode() throws PssInternalException
	{
		// Does not call load(): the key returned by getCode is resolved through RegisteredProducts
		// instead of reading m_id.
		return RegisteredProducts.getInstance().produceInstallationDynamic(getCode());
	}
	
	/**
	 * @return id
	 */
	public String getId() throws PssInternalException
	{
		load();
		return m_id;
	}
	
	
	/**
	 * @param id the new value to set
	 */
	public void setId(String id) throws PssInternalException
	{
		load();
	    m_id = id ;
	}

	/**
	 * @return perInstances indicator
	 */
	public boolean getPerInstance() throws PssInternalException
	{
		load();
		return m_perInstance;
	}
	
	/**
	 * @param perInstance the new value to set
	 */
	public void setPerInstance(boolean perInstance) throws PssInternalException
	{
		load();
		m_perInstance = perInstance;
	}
	
	/**
	 * @return is agent indicator
	 */
	public boolean getIsAgent()  throws PssInternalException
	{
		load();
		return m_isAgent;
	}
	
	/**
	 * @param isAgent the new value to set
	 */
	public void setIsAgent(boolean isAgent) throws PssInternalException
	{
		load();
		m_isAgent = isAgent;
	}
	
	/**
	 * @return technology
	 */
	public TechnologyCode getTechnologyCode() throws PssInternalException
	{
		load();
		return m_technology;
	}

	
	/**
	 * @param technology
	 */
	public void setTechnology(TechnologyCode technology) throws PssInternalException
	{
		load();
		m_technology = technology;
	}

	
	/**
	 * Static load
	 * @param installationCode
	 * @param mustExists
	 * @return loaded object 
	 * @throws PssInternalException 
	 */
	static public DbInstallationType loadByCode(InstallationCode installationCode, boolean mustExists) throws PssInternalException
	{
		// Built in non-add mode so loadObjectFromDb reads the existing row; mustExists decides
		// whether a missing row is an error.
		DbInstallationType instance = new DbInstallationType(installationCode, false);
		return (DbInstallationType) instance.loadObjectFromDb(mustExists);
	}
	
	static public void cleanDeleted() throws PssInternalException
	{
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

}
