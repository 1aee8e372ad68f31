/*
 * Maps one install recommendation row, keyed by an integer ID, to an object holding its source
 * instance ID, technology, server and instance names, ignore flag, parameter set and reason code.
 * The inherited framework reads a row through loadObject and writes one through
 * fillObjectProperties, both using the same column-name constants. Named queries come from
 * in_db_install_recommend.xml. The static finders return handles that carry only the ID, and every
 * getter and setter calls load() before touching its field.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbInstallRecommend extends DatabaseObjectKeyInteger
{
	/**
	 * Used by getQueriesFile, loadByQuery and cleanDeleted alike.
	 */
	private static final String QUERIES_FILE = "in_db_install_recommend.xml";
	
	/**
	 * Column names shared by loadObject, fillObjectProperties and the parameters of the static
	 * finders; renaming one changes what is read, written and matched.
	 */
	public static final String ID = "ID";
	public static final String SOURCE_INSTANCE = "SOURCE";
	public static final String TECHNOLOGY = "TECHNOLOGY";
	public static final String INSTANCE_NAME = "INSTANCE";
	public static final String SERVER_NAME = "SERVER";
	public static final String IGNORE = "IGNORE";
	public static final String PARAMETERS = "PARAMETERS";
	public static final String REASON_CODE = "REASON";

	private int m_sourceInstance;
	private TechnologyCode m_technology;
	private String m_instanceName;
	private String m_serverName;
	private boolean m_ignore;
	private Parameters m_parameters;
	private int m_reason;

	/**
	 * Builds the object from a row that was already fetched; DbInstallRecommends passes an empty
	 * tablePrefix.
	 */
	public DbInstallRecommend(HashMap<String,String> sqlResult, String tablePrefix) throws PssInternalException
	{
		super(sqlResult, tablePrefix);
	}

	public DbInstallRecommend() throws PssInternalException
	{
		super();
	}
	
	public DbInstallRecommend(int id, boolean preloadFlag)
	{
		super(id, preloadFlag);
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
		return true;
	}

	/**
	 * The ignore flag is written as a DbField indication and the parameter set as a separated
	 * string whose form depends on isForDb, matching how loadObject parses them back.
	 */
	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(SOURCE_INSTANCE, m_sourceInstance);
		properties.setParameter(TECHNOLOGY, m_technology);
		properties.setParameter(INSTANCE_NAME, m_instanceName);
		properties.setParameter(SERVER_NAME, m_serverName);
		properties.setParameter(IGNORE, DbField.toIndication(m_ignore));
		properties.setParameter(PARAMETERS, m_parameters.toStringWithSeparator(isForDb));
		properties.setParameter(REASON_CODE, m_reason);
	}

	@Override
	protected boolean loadObject(HashMap<String, String> sqlResult, UpdateVersion dbVersion) throws PssInternalException
	{
		String what = sqlResult.get(SOURCE_INSTANCE);
		// Integer.parseInt throws NumberFormatException if the column is missing or not numeric;
		// REASON below behaves the same way.
		m_sourceInstance = Integer.parseInt(what);
		
		RegisteredProducts registeredProducts = RegisteredProducts.getInstance();
		what = sqlResult.get(TECHNOLOGY);
		// The technology text is turned into a TechnologyCode through the RegisteredProducts
		// singleton.
		m_technology = registeredProducts.produceTechnology(what);

		m_instanceName = sqlResult.get(INSTANCE_NAME);
		m_serverName = sqlResult.get(SERVER_NAME);
		String parameters = sqlResult.get(PARAMETERS);
		m_parameters = Parameters.fromStringWithSeparator(parameters);
		what = sqlResult.get(IGNORE);
		DbField field = new DbField(what);
		m_ignore = field.getIndication();
		what = sqlResult.get(REASON_CODE);
		m_reason = Integer.parseInt(what);
		// Returns true for every row it manages to parse; bad input throws instead of returning
		// false.
		return true;
	}

	/**
	 * Each accessor calls the inherited load() before reading or assigning its field, so a handle
	 * that holds only an ID always goes through load() first.
	 */
	public void setReason(int reason) throws PssInternalException
	{
		load();
		m_reason = reason;
	}
	public int getReason() throws PssInternalException
	{
		load();
		return m_reason;
	}
	public void setSourceInstance(int instanceId) throws PssInternalException
	{
		load();
		m_sourceInstance = instanceId;
	}
	public int getSourceInstance() throws PssInternalException
	{
		load();
		return m_sourceInstance;
	}
	public void setTechnology(TechnologyCode technologyCode) throws PssInternalException
	{
		load();
		m_technology = technologyCode;
	}
	public TechnologyCode getTechnology() throws PssInternalException
	{
		load();
		return m_technology;
	}
	public void setInstanceName(String instanceName) throws PssInternalException
	{
		load();
		m_instanceName = instanceName;
	}
	public String getInstanceName() throws PssInternalException
	{
		load();
		return m_instanceName;
	}
	public void setServerName(String serverName) throws PssInternalException
	{
		load();
		m_serverName = serverName;
	}
	public String getServerName() throws PssInternalException
	{
		load();
		return m_serverName;
	}
	public void setParameters(Parameters parameters) throws PssInternalException
	{
		load();
		m_parameters = parameters;
	}
	public Parameters getParameters() throws PssInternalException
	{
		load();
		return m_parameters;
	}
	public void setIgnore(boolean ignore) throws PssInternalException
	{
		load();
		m_ignore = ignore;
	}
	public boolean getIgnore() throws PssInternalException
	{
		load();
		return m_ignore;
	}

	/**
	 * Creates an ID-only handle, passes mustExist through to the inherited loadObjectFromDb, and
	 * casts the result back.
	 */
	public static DbInstallRecommend loadById(int id, boolean mustExist) throws PssInternalException
	{
		DbInstallRecommend d = new DbInstallRecommend(id, false);
		return (DbInstallRecommend)( ((DatabaseObject)d).loadObjectFromDb(mustExist) );
	}
	
	/**
	 * Only the first row's ID is used and any further rows are ignored. With no row, it throws
	 * DatabaseException when mustExist is set and returns null otherwise. The returned handle
	 * holds only the ID.
	 */
	private static DbInstallRecommend loadByQuery(String queryName, Parameters parameters, boolean mustExist) throws PssInternalException
	{
		I3DbQuery q = new I3DbQuery(queryName, QUERIES_FILE, parameters);
		boolean found = q.skipToNextRow();
		if (found == false)
		{
			if (mustExist == true)
				throw new DatabaseException(null, "failed to locate recommend by query "+queryName+" parameters:\n"+parameters.toString());
			return null;
		}
		
		Integer id = q.getCurrentRowColumnValueAsInteger(ID);
		return new DbInstallRecommend(id.intValue(), false);
	}
	
	public static DbInstallRecommend load(TechnologyCode technologyCode, String serverName, String instanceName, boolean mustExist) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(TECHNOLOGY, technologyCode);
		parameters.setParameter(SERVER_NAME, serverName);
		parameters.setParameter(INSTANCE_NAME, instanceName);
		return loadByQuery("GetByTechnologyServerAndInstance", parameters, mustExist);
	}
	
	/**
	 * Same as the overload above, except that the source instance ID is added as a fourth query
	 * parameter.
	 */
	public static DbInstallRecommend load(int sourceInstanceId, TechnologyCode technologyCode, String serverName, String instanceName, boolean mustExist) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(SOURCE_INSTANCE, sourceInstanceId);
		parameters.setParameter(TECHNOLOGY, technologyCode);
		parameters.setParameter(SERVER_NAME, serverName);
		parameters.setParameter(INSTANCE_NAME, instanceName);
		return loadByQuery("GetBySourceTechnologyServerAndInstance", parameters, mustExist);
	}
	
	public static void cleanDeleted() throws PssInternalException
	{
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

	public DbInstallRecommends getAllSimilar() throws PssInternalException
	{
		// Reads the source ID through getSourceInstance(), which calls load() first on an ID-only
		// handle.
		DbInstance source = DbInstance.loadById(getSourceInstance(), true);
		// Searches by the source instance's proxy together with this record's technology, server
		// and instance name, not by the source instance itself.
		DbProxy proxy = source.getProxy();
		return DbInstallRecommends.loadByProxyTechnologyServerAndName(proxy, getTechnology(), getServerName(), getInstanceName());
	}
}
