/*
 * Maps one application apptier record to an object. loadObject reads columns from a result map,
 * and fillObjectProperties writes them back into Parameters under the same keys. The static
 * loaders return id-only objects found by id or by type and name. Every field accessor calls the
 * inherited load() before touching its field. A null technology and a DB-null technology column
 * map to each other, and the application type is held as an object built from its id.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.applications.core.InterfaceLocation;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbApplicationApptier extends DatabaseObjectKeyInteger implements InterfaceLocation
{
	private static final String QUERIES_FILE = "in_db_application_apptier.xml";

	/**
	 * TYPE holds the application type's id, and is public along with ID and ORIGINAL_ID.
	 */
	public static final String ID = "AA_ID";
	public static final String ORIGINAL_ID = "AA_ORIGINAL_ID";
	public static final String TYPE = "AA_AT_ID";
	private static final String TECHNOLOGY = "AA_TECHNOLOGY";
	private static final String NAME = "AA_NAME";
	private static final String LOCATION_X = "AA_LOCATION_X";
	private static final String LOCATION_Y = "AA_LOCATION_Y";

	private int m_originalId;
	private String m_name;
	private DbApplicationType m_type;
	private TechnologyCode m_technology;
	private int m_locationX;
	private int m_locationY;

	/**
	 * Both row constructors only pass the map to the base class and set none of this class's
	 * fields, unlike loadObject.
	 */
	public DbApplicationApptier(HashMap<String, String> dbResult) throws PssInternalException
	{
		super(dbResult, "");
	}
	
	public DbApplicationApptier(HashMap<String, String> dbResult, String tablePrefix) throws PssInternalException
	{
		super(dbResult, tablePrefix);
	}

	public DbApplicationApptier() throws PssInternalException
	{
	}

	/**
	 * Id-only constructor used by loadById and loadByQuery.
	 */
	public DbApplicationApptier(int id, boolean addMode)
	{
		super(id, addMode);
	}

	@Override
	protected String getIdField()
	{
		return ID;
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

	/**
	 * m_type must be set, since its id is read; a null technology is written as an empty
	 * technology string.
	 */
	@Override
	protected void fillObjectProperties(Parameters parameters, boolean isForDb) throws PssInternalException
	{
		parameters.setParameter(ORIGINAL_ID, m_originalId);
		parameters.setParameter(NAME, m_name);
		if(m_technology == null)
			parameters.setParameter(TECHNOLOGY, "");
		else
			parameters.setParameter(TECHNOLOGY, m_technology.getCode());
		parameters.setParameter(TYPE, m_type.getId());
		parameters.setParameter(LOCATION_X, m_locationX);
		parameters.setParameter(LOCATION_Y, m_locationY);		
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion version) throws PssInternalException
	{
		// ORIGINAL_ID is read through DbField, while the location columns are read by
		// Integer.parseInt and so must be present.
		m_originalId = new DbField(dbResult.get(ORIGINAL_ID)).getInteger();
		m_name = dbResult.get(NAME);

		String technology = dbResult.get(TECHNOLOGY);
		// A DB-null column loads as null; otherwise the code is resolved with produceTechnology,
		// whereas DbAppTier uses produceTechnologyDynamic.
		if(new DbField(technology).isDbNull())
			m_technology = null;
		else
			m_technology = RegisteredProducts.getInstance().produceTechnology(technology);
		
		String type = dbResult.get(TYPE);
		// Only the type's id is read here; the type object is built with addMode false.
		m_type = new DbApplicationType(Integer.parseInt(type), false);

		m_locationX = Integer.parseInt(dbResult.get(LOCATION_X));
		m_locationY = Integer.parseInt(dbResult.get(LOCATION_Y));

		return true;
	}

	public void setOriginalId(int originalId) throws PssInternalException
	{
		load();
		
		m_originalId = originalId;
	}

	public int getOriginalId() throws PssInternalException
	{
		load();
		
		return m_originalId;
	}

	public void setName(String name) throws PssInternalException
	{
		load();
		
		m_name = name;
	}

	public String getName() throws PssInternalException
	{
		load();
		
		return m_name;
	}

	public void setApplicationType(DbApplicationType type) throws PssInternalException
	{
		load();

		m_type = type;
	}

	public DbApplicationType getApplicationType() throws PssInternalException
	{
		load();

		return m_type;
	}

	public void setTechnologyCode(TechnologyCode technology) throws PssInternalException
	{
		load();

		m_technology = technology;
	}

	public TechnologyCode getTechnologyCode() throws PssInternalException
	{
		load();

		return m_technology;
	}

	@Override
	public int getLocationX() throws PssInternalException
	{
		load();

		return m_locationX;
	}

	@Override
	public int getLocationY() throws PssInternalException
	{
		load();

		return m_locationY;
	}

	@Override
	public void setLocationX(int apptierLocationX) throws PssInternalException
	{
		load();

		m_locationX = apptierLocationX;
	}

	@Override
	public void setLocationY(int apptierLocationY) throws PssInternalException
	{
		load();

		m_locationY = apptierLocationY;
	}

	public static DbApplicationApptier loadById(int applicationApptierId, boolean mandatory) throws PssInternalException
	{
		DbApplicationApptier applicationApptier = new DbApplicationApptier(applicationApptierId, false);
		// Goes through the base class loadObjectFromDb, and its result is cast back to this class.
		return (DbApplicationApptier)applicationApptier.loadObjectFromDb(mandatory);
	}

	/**
	 * Only the first row's ID is used, read as an Integer. With no row, mandatory chooses between
	 * throwing a DatabaseException naming the parameters and returning null.
	 */
	private static DbApplicationApptier loadByQuery(String queryId, Parameters queryParameters,
													boolean mandatory) throws PssInternalException
	{
		I3DbQuery query = new I3DbQuery(queryId, QUERIES_FILE, queryParameters);

		if(query.skipToNextRow() == false)
		{
			if(mandatory)
			{
				DatabaseException e = new DatabaseException(null, "application apptier not found " + queryParameters.toString());
				throw e;
			}

			return null;
		}
		else
		{
			Integer id = query.getCurrentRowColumnValueAsInteger(ID);
			return new DbApplicationApptier(id.intValue(), false);
		}
	}

	public static DbApplicationApptier loadByTypeAndName(DbApplicationType type, String name, boolean mandatory) throws PssInternalException
	{
		Parameters queryParameters = new Parameters();
		// Parameters use the TYPE and NAME column keys, the same names fillObjectProperties
		// writes.
		queryParameters.setParameter(TYPE, type.getId());
		queryParameters.setParameter(NAME, name);
		return loadByQuery("GetApplicationApptierByTypeAndName", queryParameters, mandatory);
	}
	
	public static void cleanDeleted() throws PssInternalException
	{
		// Delegates to the base class with this class's queries file.
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}
}
