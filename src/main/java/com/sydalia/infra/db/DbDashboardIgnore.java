/*
 * Stores a dashboard-ignore entry, keyed by an integer id in IGNORE_ID: an item key, the proxy it
 * was set from and an optional expiry time. loadObject turns a result row into these fields and
 * fillObjectProperties writes them back, so a column added to one must be added to the other.
 * Accessors call load() before they read or set a field. The static lookups by id and by proxy
 * plus key both return objects built from an id only, with addMode false.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbDashboardIgnore extends DatabaseObjectKeyInteger {
	private static final String QUERIES_FILE = "in_db_dashboard_ignore.xml";

	public static final String ID = "IGNORE_ID";

	/** Item key. */
	public static final String ITEM_KEY = "IGNORE_KEY";

	/** Proxy from which the ignore was configured. */
	public static final String PROXY = "IGNORE_PROXY";

	/** Expiration time. */
	public static final String EXPIRE = "IGNORE_EXPIRE";

	/** Proxy from which the ignore was configured. */
	private DbProxy m_proxy;

	/** Item key. */
	private String m_itemKey;

	/** Expire time. */
	private Long m_expire;

	/**
	 * Row-based constructor; DbDashboardIgnores passes each query row here with an empty prefix.
	 */
	public DbDashboardIgnore(HashMap<String, String> row, String prefix) throws PssInternalException {
		super(row, prefix);
	}

	public DbDashboardIgnore() throws PssInternalException {
	}

	public DbDashboardIgnore(int id, boolean addMode) {
		super(id, addMode);
	}

	@Override
	protected String getQueriesFile() {
		return QUERIES_FILE;
	}

	@Override
	protected String getIdField() {
		return ID;
	}

	@Override
	protected void fillObjectProperties(Parameters properties,
			boolean isForDb) throws PssInternalException {
		properties.setParameter(ITEM_KEY, m_itemKey);
		// m_proxy is dereferenced, so a proxy must be set before the properties are filled.
		properties.setParameter(PROXY, m_proxy.getId());
		// Expiry goes through the nullable conversion, so an entry with a null m_expire can still
		// be filled.
		properties.setParameter(EXPIRE, DbField.toTimeNullable(m_expire, isForDb));
	}

	@Override
	protected boolean isUpdatable() {
		return true;
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult,
			UpdateVersion fromVersion) throws PssInternalException {
		m_itemKey = dbResult.get(ITEM_KEY);
		m_expire = new DbField(dbResult.get(EXPIRE)).getTime();
		// parseInt throws on a missing or non-numeric proxy column; the proxy is created from its
		// id alone.
		int proxy = Integer.parseInt(dbResult.get(PROXY));
		m_proxy = new DbProxy(proxy, false);
		return true;
	}

	public void setExpire(Long expire) throws PssInternalException {
		load();
		m_expire = expire;
	}

	public Long getExpire() throws PssInternalException {
		load();
		return m_expire;
	}

	public void setItemKey(String key) throws PssInternalException {
		load();
		m_itemKey = key;
	}

	public String getItemKey() throws PssInternalException {
		load();
		return m_itemKey;
	}

	public void setProxy(DbProxy dbProxy) throws PssInternalException {
		load();
		m_proxy = dbProxy;
	}

	public DbProxy getProxy() throws PssInternalException {
		load();
		return m_proxy;
	}
	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

	public static DbDashboardIgnore loadById(int id, boolean mandatory) throws PssInternalException {
		DbDashboardIgnore dbDashboardIgnore = new DbDashboardIgnore(id, false);
		return (DbDashboardIgnore) dbDashboardIgnore
			.loadObjectFromDb(mandatory);
	}

	private static DbDashboardIgnore loadByQuery(String queryName, Parameters parameters, boolean mandatory)
			throws PssInternalException {
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE,
				parameters);
		// Only the first matching row is used; any further rows are ignored.
		if (!query.skipToNextRow()) {
			if (mandatory) {
				// When mandatory is set, an empty result becomes a DatabaseException that carries
				// the query parameters for logging; otherwise the caller gets null.
				DatabaseException e = new DatabaseException(null, "dashboard-ignore not found");
				e.addLogAdditionalParameter(parameters);
				throw e;
			}
			return null;
		}
		Integer id = query.getCurrentRowColumnValueAsInteger(ID);
		// Returns a new object keyed by the row's id rather than one filled from the row's other
		// columns.
		return new DbDashboardIgnore(id, false);
	}

	public static DbDashboardIgnore loadByProxyAndKey(
			DbProxy dbProxy, String key, boolean mandatory)
		throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(ITEM_KEY, key);
		parameters.setParameter(PROXY, dbProxy.getId());
		return loadByQuery("GetByProxyAndKey", parameters, mandatory);
	}
}
