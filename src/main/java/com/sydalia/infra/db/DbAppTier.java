/*
 * Maps one application tier record to an object and back. The row constructor and loadObject fill
 * fields from a column map, and fillObjectProperties writes them into Parameters under the same
 * column keys. The static loaders find a tier's id by query and return an object holding only that
 * id. Every field getter and setter calls the inherited load() before touching its field. Linked
 * records such as the proxy, environment, original application apptier and technology type are
 * held as objects built from their ids, while instance links and servers are fetched on demand
 * through DbInstanceAppTiers and DbServers.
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
import java.util.LinkedList;

public class DbAppTier extends DatabaseObjectKeyInteger implements InterfaceLocation
{
	/**
	 * Used by the single-row loaders and by cleanDeleted, and returned to the base class through
	 * getQueriesFile.
	 */
	private static final String QUERIES_FILE = "in_db_apptier.xml";

	/**
	 * These keys both read result maps and name parameters in fillObjectProperties, so a row read
	 * with them is written back under the same names; ID is the only public one.
	 */
	public static final String ID = "APPTIER_ID";
	private static final String TID = "APPTIER_TID";
	private static final String PROXY = "APPTIER_PROXY";
	private static final String NAME = "APPTIER_NAME";
	private static final String ENVIRONMENT_ID = "APPTIER_ENVIRONMENT_ID";
	private static final String ENVIRONMENT_TID = "APPTIER_ENVIRONMENT_TID";
	private static final String ORIGINAL_INAA_ID = "APPTIER_ORIGINAL_INAA_ID";
	private static final String TECHNOLOGY_CODE = "APPTIER_TECHNOLOGY_CODE";
	private static final String ORDER = "APPTIER_ORDER";
	private static final String TECHNOLOGY_TYPE = "APPTIER_TECHNOLOGY_TYPE";
	private static final String FRONT_END = "APPTIER_FRONT_END";
	private static final String TAC_ORDER = "APPTIER_TAC_ORDER";
	private static final String SPR_ORDER = "APPTIER_SPR_ORDER";
	private static final String APPLICATION_CODE = "APPTIER_APPLICATION_CODE";
	private static final String APPTIER_LOCATION_X = "APPTIER_LOCATION_X";
	private static final String APPTIER_LOCATION_Y = "APPTIER_LOCATION_Y";
	private static final String DELETED = "APPTIER_DELETED";

	private int m_translatedId;
	private DbProxy m_proxy;
	/**
	 * Copied from the environment in setEnvironment and written as its own column, so it has to
	 * stay in step with m_environment.
	 */
	private int m_environmentTranslatedId;
	private String m_name;
	private DbEnvironment m_environment;
	/**
	 * Null when the stored ORIGINAL_INAA_ID is 0; fillObjectProperties writes 0 back in that case,
	 * so the round trip keeps the value.
	 */
	private DbApplicationApptier m_originalApplicationApptier;
	private TechnologyCode m_technology;
	private int m_order;
	private DbTechnologyType m_technologyType;
	private boolean m_frontEnd;
	private int m_tacOrder;
	private int m_sprOrder;
	private String m_applicationCode;
	/**
	 * Both start at 0 for a tier built by id that is never given a row.
	 */
	private int m_locationX = 0;
	private int m_locationY = 0;
	private boolean m_deleted;

	public DbAppTier() throws PssInternalException
	{
	}

	/**
	 * Id-only constructor used by every loader in this class; the other fields keep their Java
	 * defaults here.
	 */
	public DbAppTier(int id, boolean addMode)
	{
		super(id, addMode);
	}

	/**
	 * Builds a tier from a joined result row, so the map must also hold the environment and
	 * technology type columns. Both objects are built from this same map rather than from their
	 * ids. The technology type is built without the DB-null check that loadObject applies.
	 */
	public DbAppTier(HashMap<String, String> dbResult) throws PssInternalException
	{
		super(dbResult, "");

		m_environment = new DbEnvironment(dbResult);
		m_technologyType = new DbTechnologyType(dbResult);

		loadSimpleFields(dbResult);
	}

	/**
	 * Shared by the row constructor and loadObject. Integer.parseInt throws NumberFormatException
	 * on a missing key, so TID, ENVIRONMENT_TID, PROXY, ORIGINAL_INAA_ID, ORDER and both location
	 * columns must always be present.
	 */
	private void loadSimpleFields(HashMap<String, String> dbResult) throws PssInternalException
	{
		String translatedId = dbResult.get(TID);
		m_translatedId = Integer.parseInt(translatedId);

		String environmentTranslatedId = dbResult.get(ENVIRONMENT_TID);
		m_environmentTranslatedId = Integer.parseInt(environmentTranslatedId);

		int proxyId = Integer.parseInt(dbResult.get(PROXY));
		m_proxy = new DbProxy(proxyId, false);

		m_name = dbResult.get(NAME);

		String applicationApptierId = dbResult.get(ORIGINAL_INAA_ID);
		int originalId = Integer.parseInt(applicationApptierId);
		if(originalId == 0)
			m_originalApplicationApptier = null;
		else
			m_originalApplicationApptier = new DbApplicationApptier(originalId, false);

		String technologyCodeString = dbResult.get(TECHNOLOGY_CODE);
		// The code string is resolved into a TechnologyCode through the RegisteredProducts
		// singleton rather than kept as text.
		m_technology = RegisteredProducts.getInstance().produceTechnologyDynamic(technologyCodeString);

		String order = dbResult.get(ORDER);
		m_order = Integer.parseInt(order);

		String frontEnd = dbResult.get(FRONT_END);
		m_frontEnd = new DbField(frontEnd).getIndication();

		m_tacOrder = new DbField(dbResult.get(TAC_ORDER)).getInteger();

		m_sprOrder = new DbField(dbResult.get(SPR_ORDER)).getInteger();

		m_applicationCode = dbResult.get(APPLICATION_CODE);
		// A missing application code becomes an empty string, so getApplicationCode does not
		// return null after a row load, although setApplicationCode can still store null.
		if(m_applicationCode == null)
			m_applicationCode = "";

		m_locationX = Integer.parseInt(dbResult.get(APPTIER_LOCATION_X));
		m_locationY = Integer.parseInt(dbResult.get(APPTIER_LOCATION_Y));

		String deleted = dbResult.get(DELETED);
		m_deleted = new DbField(deleted).getIndication();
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
	 * isForDb is used only for the two DbField.wrapNullable calls (technology type and application
	 * code). m_proxy, m_environment and m_technology are dereferenced, so each must be set before
	 * this runs.
	 */
	@Override
	protected void fillObjectProperties(Parameters parameters, boolean isForDb) throws PssInternalException
	{
		parameters.setParameter(TID, m_translatedId);
		parameters.setParameter(PROXY, m_proxy.getId());
		parameters.setParameter(ENVIRONMENT_TID, m_environmentTranslatedId);
		parameters.setParameter(NAME, m_name);
		parameters.setParameter(ENVIRONMENT_ID, m_environment.getId());

		int id = 0;
		if(m_originalApplicationApptier != null)
			id = m_originalApplicationApptier.getId();

		parameters.setParameter(ORIGINAL_INAA_ID, id);
		parameters.setParameter(TECHNOLOGY_CODE, m_technology.getCode());
		parameters.setParameter(ORDER, m_order);
		parameters.setParameter(TECHNOLOGY_TYPE, DbField.wrapNullable(m_technologyType, isForDb));
		parameters.setParameter(FRONT_END, DbField.toIndication(m_frontEnd));
		parameters.setParameter(TAC_ORDER, m_tacOrder);
		parameters.setParameter(SPR_ORDER, m_sprOrder);
		parameters.setParameter(APPLICATION_CODE, DbField.wrapNullable(m_applicationCode, isForDb));
		parameters.setParameter(APPTIER_LOCATION_X, m_locationX);
		parameters.setParameter(APPTIER_LOCATION_Y, m_locationY);
		parameters.setParameter(DELETED, DbField.toIndication(m_deleted));
	}

	/**
	 * The environment is rebuilt from its id column. The technology type is replaced only when its
	 * column is not DB null, otherwise the current field is kept. Returns true for every row it is
	 * given.
	 */
	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion version) throws PssInternalException
	{
		String environmentId = dbResult.get(ENVIRONMENT_ID);
		m_environment = new DbEnvironment(Integer.parseInt(environmentId), false);

		String technologyType = dbResult.get(TECHNOLOGY_TYPE);
		if(!new DbField(technologyType).isDbNull())
			m_technologyType = new DbTechnologyType(technologyType, false);

		loadSimpleFields(dbResult);

		return true;
	}

	public void setName(String name) throws PssInternalException
	{
		// load() runs before the assignment, so the value set here lands after anything load()
		// itself assigns; the other accessors follow the same order.
		load();
		
		m_name = name;
	}

	public String getName() throws PssInternalException
	{
		load();
		
		return m_name;
	}

	public void setTranslatedId(int translation) throws PssInternalException
	{
		load();
		
		m_translatedId = translation;
	}

	public int getTranslatedId() throws PssInternalException
	{
		load();
		
		return m_translatedId;
	}

	public void setProxy(DbProxy dbProxy) throws PssInternalException
	{
		load();
		
		m_proxy = dbProxy;
	}

	public DbProxy getProxy() throws PssInternalException
	{
		load();
		
		return m_proxy;
	}

	public void setEnvironment(DbEnvironment dbEnvironment) throws PssInternalException
	{
		load();

		m_environment = dbEnvironment;
		// Keeps the two environment columns written by fillObjectProperties in agreement; a null
		// environment throws NullPointerException here.
		m_environmentTranslatedId = m_environment.getTranslatedId();
	}

	public DbEnvironment getEnvironment() throws PssInternalException
	{
		load();
		
		return m_environment;
	}

	public void setOriginalApptierApplication(DbApplicationApptier applicationApptier) throws PssInternalException
	{
		load();
		
		m_originalApplicationApptier = applicationApptier;
	}

	public DbApplicationApptier getOriginalApptierApplication() throws PssInternalException
	{
		load();

		return m_originalApplicationApptier;
	}

	public void setTechnology(TechnologyCode technology) throws PssInternalException
	{
		load();

		m_technology = technology;
	}

	public TechnologyCode getTechnologyCode() throws PssInternalException
	{
		load();

		return m_technology;
	}

	public void setOrder(int order) throws PssInternalException
	{
		load();
		
		m_order = order;
	}

	public int getOrder() throws PssInternalException
	{
		load();

		return m_order;
	}

	public void setTacOrder(int tacOrder) throws PssInternalException
	{
		load();
		
		m_tacOrder = tacOrder;
	}
	
	public int getTacOrder() throws PssInternalException
	{
		load();
		
		return m_tacOrder;
	}

	public void setSprOrder(int sprOrder) throws PssInternalException
	{
		load();

		m_sprOrder = sprOrder;
	}

	public void setApplicationCode(String applicationCode) throws PssInternalException
	{
		load();

		m_applicationCode = applicationCode;
	}
	
	public int getSprOrder() throws PssInternalException
	{
		load();

		return m_sprOrder;
	}

	public void setTechnologyType(DbTechnologyType technologyType) throws PssInternalException
	{
		load();

		m_technologyType = technologyType;
	}

	public DbTechnologyType getTechnologyType() throws PssInternalException
	{
		load();

		return m_technologyType;
	}

	public void setFrontEnd(boolean frontEnd) throws PssInternalException
	{
		load();
		
		m_frontEnd = frontEnd;
	}

	public boolean getFrontEnd() throws PssInternalException
	{
		load();

		return m_frontEnd;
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

	public String getApplicationCode() throws PssInternalException
	{
		load();

		return m_applicationCode;
	}

	public boolean getIsDeleted() throws PssInternalException
	{
		load();
		
		return m_deleted;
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

	/**
	 * Neither this method nor getServers calls load() or caches the result; each call asks again.
	 */
	public DbInstanceAppTiers getInstanceAppTiers() throws PssInternalException
	{
		return DbInstanceAppTiers.loadByAppTier(this);
	}

	/**
	 * Only the first row's ID column is used, and further rows are ignored. The result carries
	 * just that id, with addMode false. With no row, mandatory chooses between a DatabaseException
	 * naming the parameters and a null return.
	 */
	private static DbAppTier loadByQuery(String queryId, Parameters parameters, boolean mandatory) throws PssInternalException
	{
		I3DbQuery query = new I3DbQuery(queryId, QUERIES_FILE, parameters);

		if(query.skipToNextRow() == false)
		{
			if(mandatory)
				throw new DatabaseException(null, "apptier not found " + parameters);

			return null;
		}

		String id = query.getCurrentRowColumnValue(ID);
		return new DbAppTier(Integer.parseInt(id), false);
	}

	public static DbAppTier loadByEnvironmentAndName(DbEnvironment environment, String name, boolean mandatory) throws PssInternalException
	{
		Parameters p = new Parameters();
		p.setParameter(DbAppTier.ENVIRONMENT_ID, environment.getId());
		p.setParameter(DbAppTier.NAME, name);

		return loadByQuery("GetAppTierIdByEnvironmentAndName", p, mandatory);
	}

	public static DbAppTier loadByEnvironmentTechnologyAndName(DbEnvironment environment, TechnologyCode technology, String name, boolean mandatory) throws PssInternalException
	{
		Parameters p = new Parameters();
		p.setParameter(DbAppTier.ENVIRONMENT_ID, environment.getId());
		// The TechnologyCode object itself, not its getCode() string, is set as the parameter, as
		// in loadByEnvironmentAndTechnology.
		p.setParameter(DbAppTier.TECHNOLOGY_CODE, technology);
		p.setParameter(DbAppTier.NAME, name);

		return loadByQuery("GetAppTierIdByEnvironmentTechnologyAndName", p, mandatory);
	}

	public static DbAppTier loadByEnvironmentAndTechnology(DbEnvironment environment, TechnologyCode technology, boolean mandatory) throws PssInternalException
	{
		Parameters p = new Parameters();
		p.setParameter(DbAppTier.ENVIRONMENT_ID, environment.getId());
		p.setParameter(DbAppTier.TECHNOLOGY_CODE, technology);

		return loadByQuery("GetAppTierIdByEnvironmentAndTechnology", p, mandatory);
	}

	public static DbAppTier loadById(int appTierId, boolean mandatory) throws PssInternalException
	{
		DbAppTier apptier = new DbAppTier(appTierId, false);
		// Unlike the query loaders, this goes through the base class loadObjectFromDb, and its
		// result is cast back to DbAppTier.
		return (DbAppTier)apptier.loadObjectFromDb(mandatory);
	}

	public static void cleanDeleted() throws PssInternalException
	{
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

	/**
	 * True when no instance apptier links to this tier.
	 */
	public boolean isEmpty() throws PssInternalException
	{
		LinkedList<DbInstanceAppTier> apptierInstances = DbInstanceAppTiers.loadByAppTier(this);
		return apptierInstances.isEmpty();	
	}
	/**
	 * Returns true at the first linked instance that has exactly one apptier. Example: instance A
	 * with two tiers, then B with one, gives false at A and true at B. A tier with no links gives
	 * false.
	 */
	public boolean containsInstanceExclusively() throws PssInternalException
	{
		LinkedList<DbInstanceAppTier> apptierInstances = DbInstanceAppTiers.loadByAppTier(this);
		for(DbInstanceAppTier instanceApptier : apptierInstances)
		{ 
			DbInstance instance = instanceApptier.getInstance();
			DbInstanceAppTiers apptiers = instance.getAppTiers();
			int instanceApptiersCount = apptiers.size();
			if( instanceApptiersCount == 1)
				return true;
		}
		return false;		
	}

	public DbServers getServers() throws PssInternalException
	{
		return 	DbServers.loadByTier(this);
	}
}
