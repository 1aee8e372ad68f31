package com.sydalia.infra.db;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * CRUD class for installation records
 */
public class DbInstallation extends DatabaseObjectKeyInteger
{
	private static final String QUERIES_FILE = "in_db_installation_new.xml";

	// Database entities
	public static final String ID = "INSTALLATION_ID";
	public static final String TID = "INSTALLATION_TID";
	private static final String TYPE = "INSTALLATION_TYPE_CODE";
	private static final String PRODUCT = "INSTALLATION_PRODUCT_CODE";
	private static final String SERVER = "INSTALLATION_SERVER";
	private static final String VERSION = "INSTALLATION_VERSION";
	private static final String FOCAL = "INSTALLATION_FOCAL_ID";
	private static final String FOCAL_TID = "INSTALLATION_FOCAL_TID";
	public static final String PROXY = "INSTALLATION_PROXY_ID";
	private static final String ENABLED = "INSTALLATION_ENABLED";
	public static final String MONITORED = "INSTALLATION_MONITORED";
	private static final String CREATE_TIME = "INSTALLATION_CREATE_TIME";
	private static final String UPDATE_TIME = "INSTALLATION_UPDATE_TIME";
	
	// when false, add/update/delete skip the cache refresh
	public static volatile boolean m_updateCache = true;
	
	// Members
	private int								m_translatedId;
	private int								m_focalTranslatedId;
	private DbInstallationType			m_type;
	private DbProduct							m_product;
	private DbServer							m_server;
	private String								m_version;
	private DbInstallation					m_focal;
	private DbProxy 							m_proxy;
	private boolean							m_enabled;
	private long								m_createTime;
	private long								m_updateTime;
	private boolean							m_monitored;

	/**
	 * Constructor.
	 * @param values the values map
	 * @param prefix the prefix before table names
	 * @throws PssInternalException 
	 */
	public DbInstallation(HashMap<String, String> values, String prefix) throws  PssInternalException
	{
		super(values, prefix);
		m_server = new DbServer(values, prefix);
	}

	/**
	 * Constructor.
	 */
	public DbInstallation() throws PssInternalException
	{
	}

	/**
	 * Constructor.
	 * @param id the id of the object
	 * @param addMode whether the object is created in add mode
	 */
	public DbInstallation(int id, boolean addMode)
	{
		super(id, addMode);
	}

	/**
	 * Constructor.
	 * @param id the id of the object
	 * @param addMode whether the object is created in add mode
	 * @param includeDeleted indicates if deleted objects are to be included in loading
	 */
	public DbInstallation(int id, boolean addMode, boolean includeDeleted)
	{
		super(id, addMode, includeDeleted);
	}

	@Override
	protected  boolean  isUpdatable() {return true;} ;
	
	@Override
	protected String getQueriesFile	 () { return QUERIES_FILE; }
	@Override
	protected String getIdField		 () { return ID; }

	@Override
	protected void fillObjectProperties(Parameters parameters, boolean isForDb) throws PssInternalException
	{
		// All of these setters dereference m_type, m_product, m_server and m_proxy, so each must
		// be set (by loadObject or a setter) before the object is written.
		parameters.setParameter(TID	, m_translatedId);
		parameters.setParameter(ENABLED, DbField.toIndication(m_enabled));
		parameters.setParameter(TYPE	, m_type.getCode());
		parameters.setParameter(PRODUCT, m_product.getCode());
		parameters.setParameter(SERVER	, m_server.getId());
		parameters.setParameter(VERSION, m_version);

		// With no focal installation the record points at itself: FOCAL gets this object's own id
		// and FOCAL_TID its own translated id.
		if (m_focal == null)
		{
			// In add mode getId() may not yet hold the final key, so the self-reference is only as
			// good as the id known at this moment.
			parameters.setParameter(FOCAL, getId());
			parameters.setParameter(FOCAL_TID, m_translatedId);
		}
		else
		{
			parameters.setParameter(FOCAL	 , m_focal.getId());
			parameters.setParameter(FOCAL_TID, m_focalTranslatedId);
		}
		
		parameters.setParameter(PROXY, m_proxy.getId());
		parameters.setParameter(MONITORED, DbField.toIndication(m_monitored));
		parameters.setParameter(CREATE_TIME, DbField.toTime(m_createTime));
		parameters.setParameter(UPDATE_TIME, DbField.toTime(m_updateTime));
	}

	/**
	 * Loads the object's fields from a database row.
	 * @param values the row values
	 * @param fromVersion the version the data comes from
	 * @return true
	 * @throws PssInternalException 
	 */
	@Override
	protected boolean loadObject(HashMap<String, String> values, UpdateVersion fromVersion) throws PssInternalException
	{
		// Every column read below is parsed without a null check; a missing or non-numeric TID,
		// SERVER, FOCAL, FOCAL_TID or PROXY value makes Integer.parseInt throw
		// NumberFormatException.
		RegisteredProducts products = RegisteredProducts.getInstance();

		String dbValue = values.get(TID);
		m_translatedId = Integer.parseInt(dbValue);

		dbValue = values.get(TYPE);
		m_type = new DbInstallationType(products.produceInstallationDynamic(dbValue),false);

		dbValue = values.get(PRODUCT);
		m_product = new DbProduct(products.produceProduct(dbValue),false);

		dbValue = values.get(SERVER);
		m_server = new DbServer(Integer.parseInt(dbValue), false);

		// The focal is always built here, even when the row points at itself, so after loading
		// m_focal is never null and fillObjectProperties takes the else branch.
		dbValue = values.get(FOCAL);
		// The focal is created with addMode false and is not loaded now; its fields are read on
		// first access through its own load().
		m_focal = new DbInstallation(Integer.parseInt(dbValue), false);
		
		dbValue = values.get(FOCAL_TID);
		m_focalTranslatedId = Integer.parseInt(dbValue);

		dbValue = values.get(PROXY);
		int curDbId = Integer.parseInt(dbValue);
		m_proxy = new DbProxy(curDbId, false);

		dbValue = values.get(ENABLED);
		m_enabled = new DbField(dbValue).getIndication();

		m_version = values.get(VERSION);

		dbValue = values.get(MONITORED);
		m_monitored = new DbField(dbValue).getIndication();
		
		dbValue = values.get(CREATE_TIME);
		m_createTime = new DbField(dbValue).getTime();
		
		dbValue = values.get(UPDATE_TIME);
		m_updateTime = new DbField(dbValue).getTime();
		
		return true;
	}

	/**
	 * Sets the translated Id of the Installation
	 * @param translatedId the installation's translated id
	 */
	public void setTranslatedId(int translatedId) throws PssInternalException
	{
		// Each setter loads first so that a later lazy load cannot overwrite the value just set
		// with the stored row.
		load();
		m_translatedId = translatedId;
	}

	/**
	 * Gets the translated Id of the installation
	 * @return the installation's translated id
	 */
	public int getTranslatedId() throws PssInternalException
	{
		load();
		return m_translatedId;
	}
	
	/**
	 * Gets the translated focal Id of the installation
	 * @return the installation's translated focal id
	 */
	public int getFocalTranslatedId() throws PssInternalException
	{
		load();
		return m_focalTranslatedId;
	}
	
	/**
	 * @param dbProxy the new proxy to set
	 * @throws PssInternalException
	 */
	public void setProxy(DbProxy dbProxy) throws PssInternalException
	{
		load();
		m_proxy = dbProxy;
	}

	/**
	 * @return installation proxy
	 * @throws PssInternalException
	 */
	public DbProxy getProxy() throws PssInternalException
	{
		load();
		return m_proxy;
	}

	/**
	 * @param enabled the new value to set
	 */
	public void setEnabled(boolean enabled) throws PssInternalException
	{
		load();
		m_enabled = enabled;
	}

	/**
	 * @return enabled
	 */
	public boolean getEnabled() throws PssInternalException
	{
		load();
		return m_enabled;
	}

	/**
	 * @param enabled the new monitored value to set
	 */
	public void setMonitored(boolean enabled) throws PssInternalException
	{
		load();
		m_monitored = enabled;
	}

	/**
	 * @return monitored
	 */
	public boolean getMonitored() throws PssInternalException
	{
		load();
		return m_monitored;
	}
	/**
	 * @param type
	 */
	public void setType(DbInstallationType type) throws PssInternalException
	{
		load();
		m_type = type;
	}

	/**
	 * @return installation type
	 */
	public DbInstallationType getType() throws PssInternalException
	{
		load();
		return m_type;
	}

	/**
	 * @param product
	 */
	public void setProduct(DbProduct product) throws PssInternalException
	{
		load();
		m_product = product;
	}

	/**
	 * @return installation's product
	 */
	public DbProduct getProduct() throws PssInternalException
	{
		load();
		return m_product;
	}

	/**
	 * @param server
	 */
	public void setServer(DbServer server) throws PssInternalException
	{
		load();
		m_server = server;
	}

	/**
	 * @return installation server
	 */
	public DbServer getServer() throws PssInternalException
	{
		load();
		return m_server;
	}

	/**
	 * @param version
	 */
	public void setVersion(String version) throws PssInternalException
	{
		load();
		m_version = version;
	}

	/**
	 * @return installation version
	 */
	public String getVersion() throws PssInternalException
	{
		load();
		return m_version;
	}

	/**
	 * @param focal
	 */
	public void setFocal(DbInstallation focal) throws PssInternalException
	{
		load();
		m_focal = focal;
		if(focal == null)
		{
			return;
		}
		// Reading the focal's translated id may load the focal from the database; a null focal
		// keeps the previous m_focalTranslatedId.
		m_focalTranslatedId=focal.getTranslatedId();
	}

	/**
	 * @return installation focal
	 */
	public DbInstallation getFocal() throws PssInternalException
	{
		load();
			return m_focal;
	}
	
	/**
	 * @return instance installations records belonging to an installation
	 */
	public DbInstanceInstallations getInstallationInstances(boolean includeUnmonitored) throws PssInternalException
	{
		return DbInstanceInstallations.loadByInstallation(this, includeUnmonitored);
	}

	/**
	 * Constructs and loads object
	 * @param id the id of the object
	 * @param mustExists if true then must exists, otherwise it returns null.
	 * @throws PssInternalException
	 */
	static public DbInstallation loadById(int id, boolean mustExists) throws PssInternalException
	{
		DbInstallation dbInstallation = new DbInstallation(id, false);
		return (DbInstallation) dbInstallation.loadObjectFromDb(mustExists);
	}
	
	@Override
	protected boolean isBindVariables()
	{
		return true;
	}
	
	/**
	 * Loads installation
	 * @param queryId the id of the query to load by
	 * @param bind the query bind variables
	 * @throws PssInternalException 
	 */
	static private DbInstallation loadByQuery(String queryId, QuickBind bind, boolean mustExists) throws PssInternalException
	{
		// Only the first row is used; any further matching rows are ignored.
		I3DbQuery query = new I3DbQuery(queryId, QUERIES_FILE, bind.getVariables());
		if (!query.skipToNextRow())
		{
			if (mustExists)
			{
				throw new DatabaseException(null, "failed to locate installation by query " + queryId + " parameters:\n" + bind);
			}
				return null;
		}
		// Only the id is read here, so the returned object is unloaded and fetches its fields
		// lazily on first access.
		Integer id = query.getCurrentRowColumnValueAsInteger(ID); 
		return new DbInstallation(id.intValue(), false);
	}
	
	static private DbInstallation loadByQuery(String queryId, QuickBind bind, ProductCode product, InstallationCode installationCode, 	boolean mustExists) throws PssInternalException
	{
		
		PmdbManager pmdbManager = PmdbManager.getInstance();
		// While PmdbManager is not ready, the lookup is served from it by product and installation
		// code alone, and the bind values such as server or proxy do not narrow the result.
		if(!pmdbManager.isReady()) // while the PmdbManager is not ready, take the installation from it
		{
			DbInstallation dbInstallation = pmdbManager.getInstallation(product.getCode(), installationCode.getCode());
			if (mustExists && dbInstallation == null)
			{
				throw new DatabaseException(null, "failed to locate installation in PmdbManager product(" + product + ") type(" + installationCode + ")");
			}
			return dbInstallation;
		}

		return loadByQuery(queryId, bind, mustExists);
	}

	/**
	 * Loads installation by server, product and type
	 * @throws PssInternalException
	 */
	static public DbInstallation loadByServerProductAndType(DbServer server, ProductCode productCode, InstallationCode installationCode, boolean includeHidden, boolean mustExist)	throws PssInternalException
	{
		// Bind values are added in the order the named query expects; the server query puts the
		// server first, while the proxy query below puts the proxy after the codes.
		QuickBind bind = new QuickBind();
		bind.add(server);
		bind.add(installationCode);
		bind.add(productCode);
		// The flag is negated so that the query receives "exclude hidden" rather than "include
		// hidden".
		bind.add(! includeHidden);
		return loadByQuery("GetInstallationIdByServerProductAndType", bind, productCode,installationCode, mustExist);
	}

	/**
	 * Loads installation by proxy, product and type
	 * @param dbProxy the parent
	 * @throws PssInternalException
	 */
	static public DbInstallation loadByProductAndType(DbProxy dbProxy, ProductCode productCode, InstallationCode installationCode, boolean includeHidden , boolean mustExist)	throws PssInternalException
	{
			QuickBind bind = new QuickBind();
			bind.add(installationCode);
			bind.add(productCode);
			bind.add(dbProxy);
			bind.add(! includeHidden);
			return loadByQuery("GetInstallationIdByProxyProductAndType", bind, productCode,installationCode, mustExist);
	}

	/**
	 * Loads installation by product and type
	 * @throws PssInternalException
	 */
	static public DbInstallation loadByProductAndTypeUnique(ProductCode productCode, InstallationCode installationCode, boolean includeHidden , boolean mustExist)	throws PssInternalException
	{
			QuickBind bind = new QuickBind();
			bind.add(installationCode);
			bind.add(productCode);
			bind.add(! includeHidden);
			return loadByQuery("GetInstallationIdByProductAndType", bind, productCode, installationCode, mustExist);
	
	}

	static public DbInstallation loadByServerProductAndType(DbServer server, DbProduct product, DbInstallationType type, boolean includeHidden , boolean mustExist)	throws PssInternalException
	{
		return loadByServerProductAndType(server, product.getProductCode(), type.getInstallationCode(), includeHidden, mustExist);
	}
	
	static public DbInstallation loadByProductAndType(DbProxy dbProxy, DbProduct product, DbInstallationType type, boolean includeHidden , boolean mustExist)	throws PssInternalException
	{
		return loadByProductAndType(dbProxy, product.getProductCode(), type.getInstallationCode(), includeHidden, mustExist);
	}

	static public DbInstallation loadByProductAndTypeUnique(DbProduct product, DbInstallationType type, boolean includeHidden , boolean mustExist)	throws PssInternalException
	{
		return loadByProductAndTypeUnique(product.getProductCode(), type.getInstallationCode(), includeHidden, mustExist);
	}
	
	static public DbInstallation loadByComponentInstallationType(DbProxy dbProxy, ComponentInstallationType componentInstallationType, boolean includeHiddens , boolean mustExist)	throws PssInternalException
	{
		return loadByProductAndType(dbProxy, componentInstallationType.getProductCode(), componentInstallationType.getInstallationCode(), includeHiddens, mustExist);
	}
	
	static public DbInstallation loadByComponentInstallationTypeUnique(ComponentInstallationType componentInstallationType, boolean includeHiddens , boolean mustExist)	throws PssInternalException
	{
		return loadByProductAndTypeUnique(componentInstallationType.getProductCode(), componentInstallationType.getInstallationCode(), includeHiddens, mustExist);
	}

	static public DbInstallation loadByServerAndComponentInstallationType(DbServer server, ComponentInstallationType componentInstallationType, boolean includeHiddens , boolean mustExist)	throws PssInternalException
	{
		return loadByServerProductAndType(server, componentInstallationType.getProductCode(), componentInstallationType.getInstallationCode(), includeHiddens, mustExist);
	}
	
	static public DbInstallation loadByComponentInstallation(ComponentInstallation componentInstallation, boolean includeHiddens, boolean mustExist) throws PssInternalException
	{
		return loadByServerProductAndType(componentInstallation.getServer(), componentInstallation.getComponentInstallationType().getProductCode(), componentInstallation.getComponentInstallationType().getInstallationCode(), includeHiddens, mustExist);
	}

	/**
	 * returns the installation's NiceDescription
	 * @return the description
	 * @throws PssInternalException 
	 */
	@Override
	public String getNiceDescription() throws PssInternalException
	{
		return "installation id("+getId()+") product("+getProduct().getCode()+") code("+getType().getCode()	+  ") server("+getServer().getName()+") version("+getVersion()+")";
	}
	
	/**
	 * Get the installation that was deleted
	 * @param dbProxy the proxy to get the installation from
	 * @param productCode the product code
	 * @param installationCode the installation type
	 * @param isThrowExeption the flag to indicate to throw an exception if failed to get the installation
	 * @return the I3DbQuery with the deleted installation
	 * @throws PssInternalException 
	 */
	static public I3DbQuery getDeletedInstallation(DbProxy dbProxy, String productCode, String installationCode, boolean isThrowExeption) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(PRODUCT, productCode);
		parameters.setParameter(TYPE, installationCode);
		parameters.setParameter("PROXY_ID", dbProxy.getId());
		// The installation code is also bound under an empty parameter name in addition to TYPE.
		parameters.setParameter("", installationCode);
		
		I3DbQuery query = new I3DbQuery("GetDeletedInstallationByProductAndInstallation", QUERIES_FILE, parameters);
		// On success the query is returned already positioned on the first matching row, so
		// callers read it without calling skipToNextRow first.
		if (!query.skipToNextRow())
		{
			if (isThrowExeption)
			{
				throw new DatabaseException(null, "failed locating deleted installation " + productCode + "-" + installationCode);
			}
			return null;
		}
		return query;
	}
	
	static public DbInstallation loadProxyAndTranslatedId(DbProxy proxy, int translatedId, boolean mustExists) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(proxy.getId());
		bind.add(translatedId);
		return loadByQuery("GetInstallationByProxyAndTranslation", bind, mustExists);
	}
	
	
	static public void cleanDeleted() throws PssInternalException
	{
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

	public long getUpdateTime() throws PssInternalException
	{
		load();
		return m_updateTime;
	}
	
	/**
	 * Adds the object including its create and update times, then refreshes the cache
	 * @throws PssInternalException 
	 */
	public void addIncludingTimes() throws PssInternalException
	{
		super.add("AddNewIncludingTimes");
		updateCache();
	}

	/**
	 * Deletes without the cache refresh that delete() performs, regardless of m_updateCache.
	 */
	public void deleteNoUpdateCache() throws PssInternalException
	{
		super.delete();
	}
	
	@Override
	public synchronized  void  update() throws PssInternalException
	{
		// The cache is refreshed only after the database write returns; if super.update() throws,
		// no refresh happens.
		super.update();	
		updateCache();
	}
	
	@Override
	public void add() throws PssInternalException
	{
		super.add();	
		updateCache();
	}
	
	@Override
	public void delete() throws PssInternalException
	{
		super.delete();	
		updateCache();
	}
	
	/**
	 * Refreshes communication, tree, agents and update caches in that order after any add, update
	 * or delete, unless m_updateCache is false.
	 */
	private void updateCache() throws PssInternalException
	{
		// m_updateCache is static, so turning it off suppresses refreshes for every installation
		// in the process, not just this object.
		if( !m_updateCache)
		{
			return;
		}
			
		CacheUpdate update = new CacheUpdate();
		update.refreshCommunication();
		update.refreshTree();
		update.refreshAgents();
		update.refreshUpdate();
	}
	
	
}
