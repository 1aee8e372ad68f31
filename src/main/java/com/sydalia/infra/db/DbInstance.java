/*
 * Maps one row of the instance table to an object with an integer key and provides the named
 * queries used to find, update, translate and purge such rows. Saving and loading go through two
 * overrides. fillObjectProperties turns the fields into query parameters, and loadObject turns a
 * result row back into fields, rebuilding the proxy, server and cluster as objects from their IDs.
 * Every field accessor calls the inherited load() first. The static finders build a QuickBind and
 * run a named query from QUERIES_FILE. They then wrap the first row's INSTANCE_ID in a new object,
 * or return null or throw, depending on the mandatory and verifyUnique flags.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.HashMap;

public class DbInstance extends DatabaseObjectKeyInteger {
	private static final String QUERIES_FILE = "in_db_instance_new.xml";
	public static final String ID = "INSTANCE_ID";
	public static final String TID = "INSTANCE_TID";
	public static final String PROXY = "INSTANCE_PROXY";
	public static final String NAME = "INSTANCE_NAME";
	public static final String TECHNOLOGY_CODE = "INSTANCE_TECHNOLOGY_CODE";
	public static final String SERVER_ID = "INSTANCE_SERVER";
	private static final String VENDOR = "INSTANCE_VENDOR";
	private static final String ENABLED = "INSTANCE_ENABLED";
	public static final String MONITORED = "INSTANCE_MONITORED";
	public static final String CLUSTER = "INSTANCE_CLUSTER";
	private static final String CLUSTER_DATA = "INSTANCE_CLUSTER_DATA";
	private static final String APPLICATION = "INSTANCE_APPLICATION";
	private static final String DELETED = "INSTANCE_DELETED";
	private static final String CRITICALITY = "INSTANCE_CRITICALITY";
	private static final String FREE_TEXT1 = "INSTANCE_FREE_TEXT1";
	private static final String FREE_TEXT2 = "INSTANCE_FREE_TEXT2";
	private static final String FREE_TEXT3 = "INSTANCE_FREE_TEXT3";
	private static final String FREE_TEXT4 = "INSTANCE_FREE_TEXT4";

	private int m_translatedId;
	private DbProxy m_proxy;
	private boolean m_enabled;
	private String m_name;
	private TechnologyCode m_technology;
	private DbServer m_server;
	private String m_vendor;
	private DbCluster m_cluster;
	private String m_clusterData;
	private String m_applicationCode;
	private boolean m_deleted;
	private int m_criticalityCode;
	private String m_freeText1 = "";
	private String m_freeText2 = "";
	private String m_freeText3 = "";
	private String m_freeText4 = "";
	private boolean m_monitored;

	/**
	 * Builds from a joined result row. The same row and prefix also build m_server, so the
	 * server's columns must be present in that row under the same prefix.
	 */
	public DbInstance(HashMap<String, String> row, String prefix) throws PssInternalException {
		super(row, prefix);
		m_server = new DbServer(row, prefix);
	}

	public DbInstance() throws PssInternalException {
	}

	public DbInstance(int id, boolean addMode) {
		super(id, addMode);
	}

	public DbInstance(int id, boolean addMode, boolean includeDeleted) {
		super(id, addMode, includeDeleted);
	}

	@Override
	protected String getQueriesFile() {
		return QUERIES_FILE;
	}

	/**
	 * Returns the same column name as ID.
	 */
	@Override
	protected String getIdField() {
		return "INSTANCE_ID";
	}

	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		properties.setParameter(TID, m_translatedId);
		properties.setParameter(PROXY, m_proxy.getId());

		properties.setParameter(NAME, m_name);
		properties.setParameter(TECHNOLOGY_CODE, m_technology.getCode());
		properties.setParameter(SERVER_ID, m_server.getId());

		properties.setParameter(VENDOR, DbField.wrapNullable(m_vendor, isForDb));
		properties.setParameter(ENABLED, DbField.toIndication(m_enabled));
		properties.setParameter(MONITORED, DbField.toIndication(m_monitored));

		properties.setParameter(CLUSTER, DbField.wrapNullable(m_cluster, isForDb));
		properties.setParameter(CLUSTER_DATA, DbField.wrapNullable(m_clusterData, isForDb));
		properties.setParameter(APPLICATION, DbField.wrapNullable(m_applicationCode, isForDb));
		properties.setParameter(DbInstance.DELETED, DbField.toIndication(m_deleted));
		properties.setParameter(CRITICALITY, m_criticalityCode);
		properties.setParameter(FREE_TEXT1, m_freeText1);
		properties.setParameter(FREE_TEXT2, m_freeText2);
		properties.setParameter(FREE_TEXT3, m_freeText3);
		properties.setParameter(FREE_TEXT4, m_freeText4);
	}

	@Override
	protected boolean isUpdatable() {
		return true;
	}

	/**
	 * Integer.parseInt is applied to the translated ID, proxy and server columns, so a missing or
	 * non-numeric value in any of them throws NumberFormatException. The proxy, server and cluster
	 * are rebuilt with addMode false from their IDs alone. The method always returns true.
	 */
	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion)
			throws PssInternalException {
		String translatedId = dbResult.get(TID);
		m_translatedId = Integer.parseInt(translatedId);

		int proxyId = Integer.parseInt(dbResult.get(DbInstance.PROXY));
		m_proxy = new DbProxy(proxyId, false);

		m_name = dbResult.get(NAME);

		String technology = dbResult.get(TECHNOLOGY_CODE);
		m_technology = RegisteredProducts.getInstance().produceTechnologyDynamic(technology);

		String server = dbResult.get(SERVER_ID);
		m_server = new DbServer(Integer.parseInt(server), false);

		m_vendor = dbResult.get(VENDOR);

		String enabled = dbResult.get(ENABLED);
		m_enabled = new DbField(enabled).getIndication();

		// A database null cluster becomes a Java null rather than a DbCluster. The same null check
		// applies to cluster data and application below.
		String cluster = dbResult.get(CLUSTER);
		if (new DbField(cluster).isDbNull()) {
			m_cluster = null;
		} else {
			m_cluster = new DbCluster(Integer.parseInt(cluster), false);
		}
		String clusterData = dbResult.get(CLUSTER_DATA);
		if (new DbField(clusterData).isDbNull()) {
			m_clusterData = null;
		} else {
			m_clusterData = clusterData;
		}

		String application = dbResult.get(APPLICATION);
		if (new DbField(application).isDbNull()) {
			m_applicationCode = null;
		} else {
			m_applicationCode = application;
		}

		String deleted = dbResult.get(DbInstance.DELETED);
		m_deleted = new DbField(deleted).getIndication();

		String monitored = dbResult.get(MONITORED);
		m_monitored = new DbField(monitored).getIndication();

		String criticality = dbResult.get(CRITICALITY);
		m_criticalityCode = new DbField(criticality).getInteger();

		// These are copied as is, so a missing key leaves the field null even though it starts as
		// an empty string.
		m_freeText1 = dbResult.get(FREE_TEXT1);
		m_freeText2 = dbResult.get(FREE_TEXT2);
		m_freeText3 = dbResult.get(FREE_TEXT3);
		m_freeText4 = dbResult.get(FREE_TEXT4);

		return true;
	}

	/**
	 * Calls load() before assigning, so the new proxy is set after that call rather than before
	 * it.
	 */
	public void setProxy(DbProxy dbProxy) throws PssInternalException {
		load();
		m_proxy = dbProxy;
	}

	public DbProxy getProxy() throws PssInternalException {
		load();
		return m_proxy;
	}

	public void setTranslatedId(int translatedId) throws PssInternalException {
		load();
		m_translatedId = translatedId;
	}

	public int getTranslatedId() throws PssInternalException {
		load();
		return m_translatedId;
	}

	public void setEnabled(boolean enabled) throws PssInternalException {
		load();
		m_enabled = enabled;
	}

	public boolean getEnabled() throws PssInternalException {
		load();
		return m_enabled;
	}

	/**
	 * Despite the parameter name, this sets the monitored flag, not the enabled one.
	 */
	public void setMonitored(boolean enabled) throws PssInternalException {
		load();
		m_monitored = enabled;
	}

	public boolean getMonitored() throws PssInternalException {
		load();
		return m_monitored;
	}

	public void setName(String m_name) throws PssInternalException {
		load();
		this.m_name = m_name;
	}

	public String getName() throws PssInternalException {
		load();
		return m_name;
	}

	public void setClusterData(String m_clusterData) throws PssInternalException {
		load();
		this.m_clusterData = m_clusterData;
	}

	public String getClusterData() throws PssInternalException {
		load();
		return m_clusterData;
	}

	public void setCluster(DbCluster m_cluster) throws PssInternalException {
		load();
		this.m_cluster = m_cluster;
	}

	public DbCluster getCluster() throws PssInternalException {
		load();
		return m_cluster;
	}

	public void setVendor(String m_vendor) throws PssInternalException {
		load();
		this.m_vendor = m_vendor;
	}

	public String getVendor() throws PssInternalException {
		load();
		return m_vendor;
	}

	public void setServer(DbServer server) throws PssInternalException {
		load();
		m_server = server;
	}

	public DbServer getServer() throws PssInternalException {
		load();
		return m_server;
	}

	public void setTechnologyCode(TechnologyCode technology) throws PssInternalException {
		load();
		m_technology = technology;
	}

	public TechnologyCode getTechnologyCode() throws PssInternalException {
		load();
		return m_technology;
	}

	public void setApplicationCode(String code) throws PssInternalException {
		load();
		m_applicationCode = code;
	}

	public String getApplication() throws PssInternalException {
		load();
		return m_applicationCode;
	}

	public void setCriticality(int criticality) throws PssInternalException {
		load();
		m_criticalityCode = criticality;
	}

	public int getCriticality() throws PssInternalException {
		load();
		return m_criticalityCode;
	}

	public void setFreeText1(String freeText) throws PssInternalException {
		load();
		m_freeText1 = freeText;
	}

	public String getFreeText1() throws PssInternalException {
		load();
		return m_freeText1;
	}

	public void setFreeText2(String freeText) throws PssInternalException {
		load();
		m_freeText2 = freeText;
	}

	public String getFreeText2() throws PssInternalException {
		load();
		return m_freeText2;
	}

	public void setFreeText3(String freeText) throws PssInternalException {
		load();
		m_freeText3 = freeText;
	}

	public String getFreeText3() throws PssInternalException {
		load();
		return m_freeText3;
	}

	public void setFreeText4(String freeText) throws PssInternalException {
		load();
		m_freeText4 = freeText;
	}

	public String getFreeText4() throws PssInternalException {
		load();
		return m_freeText4;
	}

	/**
	 * This and the four relation getters below pass this object to another class's loader and
	 * never call load() themselves.
	 */
	public DbInstanceInstallations getInstanceInstallations(boolean includeUnmonitored) throws PssInternalException {
		return DbInstanceInstallations.loadByInstance(this, includeUnmonitored);
	}

	public DbDowntimeRules getDowntimeRules() throws PssInternalException {
		return DbDowntimeRules.loadByInstance(this);
	}

	/**
	 * Minor instances are found by treating this one as the major side; the next method is the
	 * reverse.
	 */
	public DbInstanceDependencies getDependentMinorInstances() throws PssInternalException {
		return DbInstanceDependencies.loadByMajorInstance(this);
	}

	public DbInstanceDependencies getDependentMajorInstances() throws PssInternalException {
		return DbInstanceDependencies.loadByMinorInstance(this);
	}

	public DbInstanceAppTiers getAppTiers() throws PssInternalException {
		return DbInstanceAppTiers.loadByInstance(this);
	}

	public boolean getIsDeleted() throws PssInternalException {
		load();
		return m_deleted;
	}

	/**
	 * If no row is returned, a mandatory lookup throws an InfraException whose message includes
	 * the bind values, and an optional one returns null. The uniqueness check runs only after a
	 * first row exists, so with verifyUnique set, two matching rows raise a DatabaseException
	 * instead of returning the first. Only the ID of the first row is used; the result is a new
	 * DbInstance built from that ID with addMode false.
	 */
	private static DbInstance loadByQuery(String queryName, QuickBind bind, boolean verifyUnique, boolean mandatory)
			throws PssInternalException {
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, bind.getVariables());
		if (!query.skipToNextRow()) {
			if (mandatory) {
				InfraException e = new InfraException(null, "instance not found\n" + bind);
				throw e;
			} else {
				return null;
			}
		}
		if (verifyUnique && query.getAffectedRows() > 1) {
			throw new DatabaseException(null, "instance is not unique\n" + bind);
		}
		int id = query.getCurrentRowColumnValueAsInteger(ID);
		return new DbInstance(id, false);
	}

	@Override
	protected boolean isBindVariables() {
		return true;
	}
	
	/**
	 * Never checks uniqueness. For example, with includeUnmonitored true, the fourth bound value
	 * is false.
	 */
	public static DbInstance loadByServerTechnologyAndName(DbServer server, TechnologyCode technologyCode, String name, boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(name);
		bind.add(technologyCode);
		bind.add(server);
		bind.add(!includeUnmonitored); // Param is in relation to monitored while function is about flooded/unmonitored
		return loadByQuery("GetInstanceByServerTechnologyAndName", bind, false, mandatory);
	}
	
	/**
	 * This private overload takes mandatory before includeUnmonitored and verifyUnique, unlike the
	 * public overloads, so check the argument order when calling it.
	 */
	private static DbInstance loadByTechnologyAndNameGlobal(TechnologyCode technologyCode, String name, boolean mandatory, boolean includeUnmonitored, boolean verifyUnique) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(name);
		bind.add(technologyCode);
		bind.add(!includeUnmonitored); // Param is in relation to monitored while function is about flooded/unmonitored
		return loadByQuery("GetInstanceByTechnologyAndNameGlobal", bind, verifyUnique, mandatory);
	}
	
	/**
	 * Delegates with verifyUnique false; the Unique variant below passes true and otherwise
	 * behaves the same.
	 */
	public static DbInstance loadByProxyTechnologyAndName(DbProxy dbProxy, TechnologyCode technologyCode, String name,
			boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		return loadByProxyTechnologyAndName(dbProxy, technologyCode, name, includeUnmonitored, false, mandatory);
	}

	public static DbInstance loadByProxyTechnologyAndNameUnique(DbProxy dbProxy, TechnologyCode technologyCode,
			String name, boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		return loadByProxyTechnologyAndName(dbProxy, technologyCode, name, includeUnmonitored, true, mandatory);
	}
	
	/**
	 * The bind order is name, technology, the negated monitored flag, then the proxy. The private
	 * loadByProxyAndName puts the proxy before the flag for its own query, so the two orders are
	 * not interchangeable.
	 */
	public static DbInstance loadByProxyTechnologyAndName(DbProxy dbProxy, TechnologyCode technologyCode, String name,
			boolean includeUnmonitored, boolean verifyUnique, boolean mandatory) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(name);
		bind.add(technologyCode);
		bind.add(!includeUnmonitored); // Param is in relation to monitored while function is about flooded/unmonitored
		bind.add(dbProxy);
		return loadByQuery("GetInstanceByProxyTechnologyAndName", bind, verifyUnique, mandatory);
	}

	/**
	 * The parameter order (mandatory, verifyUnique, includeUnmonitored) differs from the public
	 * overloads, which reorder their arguments when they call this.
	 */
	private static DbInstance loadByProxyAndName(DbProxy dbProxy, TechnologyCode technologyCode, String name,
			boolean mandatory, boolean verifyUnique, boolean includeUnmonitored)
			throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(name);
		bind.add(technologyCode);
		bind.add(dbProxy);
		bind.add(!includeUnmonitored); // Param is in relation to monitored while function is about flooded/unmonitored
		return loadByQuery("GetInstanceByProxyAndName", bind, verifyUnique, mandatory);
	}

	public static DbInstance loadByProxyAndName(DbProxy dbProxy, TechnologyCode technologyCode, String name,
			boolean includeUnmonitored, boolean mandatory) throws PssInternalException
	{
		return loadByProxyAndName(dbProxy, technologyCode, name, mandatory, false, includeUnmonitored);
	}
	
	public static DbInstance loadByProxyAndNameUnique(DbProxy dbProxy, TechnologyCode technologyCode, String name,
			boolean includeUnmonitored, boolean mandatory) throws PssInternalException
	{
		return loadByProxyAndName(dbProxy, technologyCode, name, mandatory, true, includeUnmonitored);
	}
	
	public static DbInstance loadByTechnologyAndNameGlobal(TechnologyCode technologyCode, String name, boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		return loadByTechnologyAndNameGlobal(technologyCode, name, mandatory, includeUnmonitored, false);
	}
	
	public static DbInstance loadByTechnologyAndNameGlobalUnique(TechnologyCode technologyCode, String name, boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		return loadByTechnologyAndNameGlobal(technologyCode, name, mandatory, includeUnmonitored, true);
	}

	/**
	 * Builds an object with addMode false and lets the inherited loadObjectFromDb decide, based on
	 * mandatory, what to return when the row is absent.
	 */
	public static DbInstance loadById(int id, boolean mandatory) throws PssInternalException {
		DbInstance dbInstance = new DbInstance(id, false);
		return (DbInstance) dbInstance.loadObjectFromDb(mandatory);
	}

	/**
	 * Writes every field through fillObjectProperties for the database, plus the key as a string
	 * under INSTANCE_ID. If no row is affected, it throws a DatabaseException that logs the full
	 * parameter set.
	 */
	public void updateByIdIncludingDeleted() throws PssInternalException {
		Parameters queryParameters = new Parameters();
		fillObjectProperties(queryParameters, true);
		queryParameters.setParameter(ID, getKey().toString());

		I3DbQuery query = new I3DbQuery("UpdateByUniqueId", getQueriesFile(), queryParameters);
		if (query.countAffectedRows() == 0) {
			DatabaseException e = new DatabaseException(null,
					"failed updating object. id (" + getKey() + ") not found in INFRA DB");
			e.addLogAdditionalParameter(queryParameters);
			throw e;
		}
	}

	/**
	 * Binds the proxy under PROXY_ID, not INSTANCE_PROXY. Returns false rather than throwing when
	 * no row matches.
	 */
	public static boolean updateByProxyAndNameIncludingDeleted(DbProxy dbProxy, String name) throws PssInternalException {
		Parameters queryParameters = new Parameters();
		queryParameters.setParameter(NAME, name);
		queryParameters.setParameter("PROXY_ID", dbProxy.getId());

		I3DbQuery query = new I3DbQuery("UpdateByProxyAndUniqueName", QUERIES_FILE, queryParameters);
		if (query.countAffectedRows() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Looks up only the translated ID, not a full object, and returns null when no row matches.
	 * The onlyDeleted flag chooses between two queries that take the same four bind values.
	 */
	public static Integer getTranslation(DbProxy dbProxy, String instanceName, String serverName,
			TechnologyCode technologyCode, boolean onlyDeleted) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(instanceName);
		bind.add(technologyCode);
		bind.add(serverName);
		bind.add(dbProxy);

		String queryName;
		if (onlyDeleted) {
			queryName = "GetInstanceTranslationByProxyServerTechnologyAndNameOnlyDeleted";
		} else {
			queryName = "GetInstanceTranslationByProxyServerTechnologyAndNameIncludingDeleted";
		}
		
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, bind.getVariables());
		if (!query.skipToNextRow()) {
			return null;
		} else {
			return query.getCurrentRowColumnValueAsInteger(TID);
		}
	}

	/**
	 * Same as getTranslation but with no server name bound, so the match spans every server of the
	 * proxy, and only deleted rows are searched.
	 */
	public static Integer getDeletedTranslationAllServers(DbProxy dbProxy, String instanceName,
			TechnologyCode technologyCode) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(instanceName);
		bind.add(technologyCode);
		bind.add(dbProxy);
		I3DbQuery query = new I3DbQuery("GetDeletedInstanceByProxyTechnologyAndName", QUERIES_FILE, bind.getVariables());
		if (!query.skipToNextRow()) {
			return null;
		} else {
			return query.getCurrentRowColumnValueAsInteger(TID);
		}
	}

	/**
	 * Works in the reverse direction of getTranslation: given a proxy and a translated ID, it
	 * returns the main INSTANCE_ID of a matching deleted row, or null.
	 */
	public static Integer getDeletedMainId(DbProxy dbProxy, int translatedId) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(translatedId);
		bind.add(dbProxy);
		I3DbQuery query = new I3DbQuery("GetDeletedInstanceMainIdByTranslation", QUERIES_FILE, bind.getVariables());
		if (!query.skipToNextRow()) {
			return null;
		} else {
			return query.getCurrentRowColumnValueAsInteger(ID);
		}
	}

	/**
	 * Returns true as soon as the query yields at least one row for the ID.
	 */
	public static boolean existsIncludingDeleted(int id) throws PssInternalException {
		Parameters queryParameters = new Parameters();
		queryParameters.setParameter(ID, id);
		I3DbQuery query = new I3DbQuery("GetByIdIncludingDeleted", QUERIES_FILE, queryParameters);
		if (!query.skipToNextRow()) {
			return false;
		}
		return true;
	}

	/**
	 * Always verifies uniqueness, so a name shared by two matching instances throws a
	 * DatabaseException even when mandatory is false.
	 */
	public static DbInstance loadByNameUnique(String name, boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(name);
		bind.add(!includeUnmonitored); // Param is in relation to monitored while function is about flooded/unmonitored
		return loadByQuery("GetInstanceByName", bind, true, mandatory);
	}

	/**
	 * Binds proxy.getId() rather than the proxy object, so a null proxy throws before the query
	 * runs. Uniqueness is not checked.
	 */
	public static DbInstance loadByProxyAndTranslatedId(DbProxy proxy, int translatedId, boolean mandatory) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(translatedId);
		bind.add(proxy.getId());
		return loadByQuery("GetInstanceByProxyAndTranslation", bind, false, mandatory);
	}
	
	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(DbInstance.QUERIES_FILE);
	}

	/**
	 * For an instance named orcl on server db01, this returns orcl(db01). It triggers a load of
	 * both this object and its server's name.
	 */
	public String getNiceString() throws PssInternalException {
		return getName() + "(" + getServer().getName() + ")"; 
	}

	@Override
	public String getNiceDescription() throws PssInternalException {
		return "instance id(" + getId() + ") translated id(" + getTranslatedId() + ") server(" + getServer().getName()
				+ ") technology(" + getTechnologyCode() + ") name(" + getName() + ") monitored(" + getMonitored() + ")";
	}
	
	/**
	 * Fills the message's technology, name and server parameters; the server is reached through
	 * getServer().
	 */
	public UiMessage getDescription() throws PssInternalException {
		UiMessage message = new UiMessage(11243, "instance description");
		message.setParameter("technology", getTechnologyCode());
		message.setParameter("name", getName());
		message.setParameter("server", getServer().getName());
		return message;
	}

	/**
	 * Unlike the finders, this has no optional mode: a missing ID always throws a
	 * DatabaseException. The CREATE_TIME text is converted with DbField.getTime into a long.
	 */
	public static long getCreateTime(int id) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter(ID, id);
		I3DbQuery query = new I3DbQuery("GetCreateTime", QUERIES_FILE, parameters);
		if (!query.skipToNextRow()) {
			throw new DatabaseException(null, "instance not found\n" + parameters);
		}
		
		String time = query.getCurrentRowColumnValue("CREATE_TIME");
		return new DbField(time).getTime();
	}
	
	/**
	 * Binds the proxy, translated ID and an ID to exclude, in that order, and runs RealDelete
	 * through runAndCheck.
	 */
	public static void realDelete(DbProxy proxy, int translation, int excludeId) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(proxy);
		bind.add(translation);
		bind.add(excludeId);
		I3DbQuery.runAndCheck("RealDelete", QUERIES_FILE, bind.getVariables());
	}

	/**
	 * Finds the server first, then the instance on it. If the server lookup is not mandatory and
	 * finds nothing, this returns null without running the instance query. A mandatory lookup
	 * passes the same flag to both steps.
	 */
	public static DbInstance loadByProxyServerTechnologyAndName(DbProxy proxy, String serverName,
			TechnologyCode technologyCode, String name, boolean includeUnmonitored, boolean mandatory)
			throws PssInternalException {
		DbServer server = DbServer.loadByProxyAndName(proxy, serverName, includeUnmonitored, mandatory);
		if (server == null) {
			return null;
		}
		return DbInstance.loadByServerTechnologyAndName(server, technologyCode, name, includeUnmonitored, mandatory);
	}

}
