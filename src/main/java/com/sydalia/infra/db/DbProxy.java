/*
 * Represents one proxy record keyed by an integer id, holding an alias, full name, port, URL and
 * three flags that are stored as DbField indications. The static finders either let the base class
 * load by id or run a named query from this class's queries file to find the id, then return an
 * object whose fields are filled through loadObject when an accessor calls load().
 * fillObjectProperties is the write side, mapping each field back to its column name. add, update
 * and delete each run the inherited operation and then send a cache refresh.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbProxy extends DatabaseObjectKeyInteger
{
	/**
	 * Queries file for this class's own queries, handed to the base class through getQueriesFile
	 * and used directly by loadByQuery and cleanDeleted.
	 */
	private static final String QUERIES_FILE = "in_db_proxy.xml";
	
	public static final String ID = "PROXY_ID";

	public static final String ALIAS = "PROXY_ALIAS";

	public static final String FULL_NAME = "PROXY_FULL_NAME";

	public static final String PORT = "PROXY_PORT";

	public static final String RELAY_TO_SERVERS = "PROXY_RELAY_TO_SERVERS";

	public static final String RELAY_TO_MAIN = "PROXY_RELAY_TO_MAIN";

	public static final String URL = "PROXY_URL";

	public static final String ENABLED = "PROXY_ENABLED";
	
	public static final int PROXY_ALL_ID=-1;
	
	private String m_alias;
	
	private String m_fullName;	
	
	private int m_port;
	
	private boolean m_relayToServers;
	
	private boolean m_relayToMain;
	
	private String m_url;
	
	private boolean m_enabled;
	
	public DbProxy() throws PssInternalException
	{
	}
		
	public DbProxy(int id, boolean addMode)
	{
		super(id, addMode);
	}
	
	/**
	 * Builds the object from a result row that has already been fetched; the row and prefix go
	 * straight to the base class.
	 */
	public DbProxy(HashMap<String,String> row, String prefix) throws PssInternalException
	{
		super(row, prefix);
	}
	
	protected String getQueriesFile()
	{
		return QUERIES_FILE;
	}

	protected String getIdField()
	{
		return ID;
	}

	protected boolean isUpdatable()
	{
		return true;
	}

	/**
	 * Writes every field under its column name, with the three booleans converted through
	 * DbField.toIndication; isForDb is not consulted, so the same set is produced either way.
	 */
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(ALIAS, m_alias);
		properties.setParameter(FULL_NAME, m_fullName);
		properties.setParameter(PORT, m_port);
		properties.setParameter(RELAY_TO_SERVERS, DbField.toIndication(m_relayToServers));
		properties.setParameter(RELAY_TO_MAIN, DbField.toIndication(m_relayToMain));
		properties.setParameter(URL, m_url);
		properties.setParameter(ENABLED, DbField.toIndication(m_enabled));
		
	}
	
	/**
	 * Reverse of fillObjectProperties. PORT goes through Integer.parseInt, so a missing or
	 * non-numeric port throws NumberFormatException instead of returning false.
	 */
	protected boolean loadObject(HashMap<String,String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		m_alias = dbResult.get(ALIAS);
		m_fullName = dbResult.get(FULL_NAME);
		m_port = Integer.parseInt(dbResult.get(PORT));
		m_relayToServers = new DbField(dbResult.get(RELAY_TO_SERVERS)).getIndication();
		m_relayToMain = new DbField(dbResult.get(RELAY_TO_MAIN)).getIndication();
		m_url = dbResult.get(URL);
		m_enabled = new DbField(dbResult.get(ENABLED)).getIndication();
		return true;
	}
	
	/**
	 * Every accessor below calls load() before touching its field, so reads and writes happen only
	 * after load() has run.
	 */
	public void setAlias(String alias) throws PssInternalException
	{
		load();
		m_alias = alias;
	}
	
	public String getAlias() throws PssInternalException
	{
		load();
		return m_alias;
	}
	
	public void setFullName(String fullName) throws PssInternalException
	{
		load();
		m_fullName = fullName;
	}
	
	public String getFullName() throws PssInternalException
	{
		load();
		return m_fullName;
	}
	
	public String getUrl() throws PssInternalException
	{
		load();
		return m_url;
	}
	
	public void setUrl(String url) throws PssInternalException
	{
		load();
		m_url = url;
	}
	
	public int getPort() throws PssInternalException
	{
		load();
		return m_port;
	}
	
	public void setPort(int port) throws PssInternalException
	{
		load();
		m_port = port;
	}
	
	public boolean getRelayToServers() throws PssInternalException
	{
		load();
		return m_relayToServers;
	}
	
	public void setRelayToServers(boolean relayToServers) throws PssInternalException
	{
		load();
		m_relayToServers = relayToServers;
	}

	public boolean getRelayToMain() throws PssInternalException
	{
		load();
		return m_relayToMain;
	}
	
	public void setRelayToMain(boolean relayToMain) throws PssInternalException
	{
		load();
		m_relayToMain = relayToMain;
	}

	public void setEnabled(boolean enabled) throws PssInternalException
	{
		load();
		m_enabled = enabled;
	}

	public boolean getEnabled() throws PssInternalException
	{
		load();
		return m_enabled;
	}

	/**
	 * When PmdbManager reports it is not ready, the id and mandatory flag are ignored and the
	 * manager's own proxy is returned without any query. Otherwise the base class loads the row by
	 * id, honouring mandatory.
	 */
	public static DbProxy loadById(int id, boolean mandatory) throws PssInternalException
	{
		PmdbManager pmdbManager=PmdbManager.getInstance();
		if (!pmdbManager.isReady())
		{
			return pmdbManager.getProxy();
		}
		DbProxy dbProxy = new DbProxy(id, false);
		return (DbProxy) dbProxy.loadObjectFromDb(mandatory);
	}

	protected boolean isBindVariables()
	{
		return true;
	}

	/**
	 * Shared by the alias and name/port finders, with the same not-ready shortcut as loadById.
	 * Only the first result row is used: its PROXY_ID becomes a new DbProxy in non-add mode, whose
	 * other fields arrive when an accessor calls load(). With no row, mandatory throws a
	 * DatabaseException that carries the bind values for logging; otherwise the result is null.
	 */
	private static DbProxy loadByQuery(String queryName,QuickBind bind,boolean mandatory) throws PssInternalException
	{
		PmdbManager pmdbManager=PmdbManager.getInstance();
		if (!pmdbManager.isReady())
		{
			return pmdbManager.getProxy();
		}
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, bind.getVariables());
		if (!query.skipToNextRow())
		{
			if (mandatory)
			{
				DatabaseException e = new DatabaseException(null, "proxy not found");
				e.addLogAdditionalParameter(bind);
				throw e;
			}
			else
			{
				return null;
			}
		}
		Integer id=query.getCurrentRowColumnValueAsInteger(ID);

		return new DbProxy(id.intValue(),false);
	}
	
	public static DbProxy loadByAlias(String alias,boolean mandatory) throws PssInternalException
	{
		// The alias is the only bind value.
		QuickBind bind = new QuickBind();
		bind.add(alias);
		return loadByQuery("GetProxyIdByAlias",bind, mandatory);		
	}

	public static DbProxy loadByNameAndPort(String fullName, int port,boolean mandatory) throws PssInternalException
	{
		// The full name is added before the port, and that order sets their order in the query's
		// variables.
		QuickBind bind = new QuickBind();
		bind.add(fullName);
		bind.add(port);
		return loadByQuery("GetProxyIdByNameAndPort",bind, mandatory);
		
	}

	/**
	 * Takes the head of the list from DbProxies.loadAll(false), so which proxy is returned depends
	 * on that list's order.
	 */
	public static DbProxy loadFirst() throws PssInternalException
	{
		return DbProxies.loadAll(false).getFirst();
	}

	public static void cleanDeleted() throws PssInternalException
	{
		cleanDeleted(QUERIES_FILE);
	}

	/**
	 * Update (updates current object in DNMS/memory).
	 */
	public synchronized void update() throws PssInternalException
	{
		super.update();
		updateCache();	
	}
	
	/**
	 * Add (adds new object from menory to DBMS).
	 */
	public void add() throws PssInternalException
	{
		super.add();
		updateCache();	
	}
	
	/**
	 * Delete (delete current object from memort/DBMS).
	 */
	public void delete() throws PssInternalException
	{
		super.delete();
		updateCache();	
	}
	/**
	 * Runs after each add, update and delete; if the inherited operation throws, this line is not
	 * reached and no refresh is sent.
	 */
	private void updateCache() throws PssInternalException
	{
		CacheUpdate update = new CacheUpdate();
		update.refreshUpdate();

	}

}
