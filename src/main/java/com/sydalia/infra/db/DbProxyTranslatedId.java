/*
 * Stores, per proxy and entity type, a pairing of a main id with a proxy-side id. The key is the
 * string proxyId-idMain-type; for example, proxy 3, main id 42 and type USER give "3-42-USER".
 * Lookups by that key go through loadObjectFromDb using the query builders below.
 * loadByProxyAndProxyId goes the other way, starting from the proxy-side id to find the main id.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbProxyTranslatedId extends DatabaseObjectKeyString
{
	private static final String QUERIES_FILE = "in_db_proxy_translated_id.xml";
	
	public static final String ID_MAIN = "ID_MAIN";

	public static final String ID_PROXY = "ID_PROXY";

	public static final String PROXY = "PROXY";

	public static final String ENTITY_TYPE= "TYPE";
	
	private int m_idMain;
	
	private DbProxy m_proxy;	
	
	private int m_idProxy;
	
	private String m_entityType;

	/**
	 * The key is set after super returns, from m_proxy, m_idMain and m_entityType, so those fields
	 * must already be filled by then; a null m_proxy here throws NullPointerException.
	 */
	public DbProxyTranslatedId(HashMap<String,String> row, String prefix) throws PssInternalException
	{
		super(row, prefix);
		setKey(m_proxy.getId()+"-"+m_idMain+"-"+m_entityType);
	}

	/**
	 * Key and fields come straight from the arguments; m_idProxy is not set here and stays 0
	 * unless loadObject or setIdProxy sets it.
	 */
	public DbProxyTranslatedId(DbProxy proxy,int idMain, String entityType,boolean addMode)
	{
		super(proxy.getId() + "-" + idMain + "-" + entityType, addMode);
		m_proxy=proxy;
		m_idMain = idMain;
		m_entityType = entityType;
	}
	
	/**
	 * Reuses fillObjectProperties, so the complex-id parameters include all four columns, ID_PROXY
	 * among them.
	 */
	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException
	{
		fillObjectProperties(queryParameters,true);
	}
	

	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException
	{
		properties.setParameter(ID_MAIN, m_idMain);
		properties.setParameter(ID_PROXY, m_idProxy);
		properties.setParameter(PROXY, m_proxy.getId());
		properties.setParameter(ENTITY_TYPE, m_entityType);

		
	}
	
	/**
	 * PROXY holds only an id, so m_proxy becomes a DbProxy in non-add mode; any missing or
	 * non-numeric id column makes Integer.parseInt throw.
	 */
	protected boolean loadObject(HashMap<String,String> dbResult, UpdateVersion fromVersion) throws PssInternalException
	{
		m_idMain = Integer.parseInt(dbResult.get(ID_MAIN));
		
		String proxyId = dbResult.get(PROXY);
		m_proxy=new DbProxy(Integer.parseInt(proxyId),false);
		
		m_idProxy = Integer.parseInt(dbResult.get(ID_PROXY));
		
		m_entityType=dbResult.get(ENTITY_TYPE);
		
		return true;
	}
	
	protected boolean isBindVariables()
	{
		return true;
	}

	protected String getQueriesFile()
	{
		return QUERIES_FILE;
	}

	protected boolean isUpdatable()
	{
		return true;
	}
	
	public int getIdMain() throws PssInternalException
	{
		load();
		return m_idMain;
	}
	
	public int getIdProxy() throws PssInternalException
	{
		load();
		return m_idProxy;
	}
	
	public void setIdProxy(int idProxy) throws PssInternalException
	{
		load();
		m_idProxy = idProxy;
	}
	
	/**
	 * The three key parts are bound in the order main id, proxy, type; the order of the add calls
	 * sets the order of the variables handed to the query.
	 */
	protected I3DbQuery getQueryById(String name) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(m_idMain);
		bind.add(m_proxy);	
		bind.add(m_entityType);
		return new I3DbQuery(name,QUERIES_FILE,bind.getVariables());
	}
	
	/**
	 * Same key binding as getQueryById, preceded by m_idProxy as the first variable, the one value
	 * this binding changes.
	 */
	protected I3DbQuery getQueryUpdate(String name) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(m_idProxy);
		bind.add(m_idMain);
		bind.add(m_proxy);	
		bind.add(m_entityType);
		return new I3DbQuery(name,QUERIES_FILE,bind.getVariables());
	}
	
	protected I3DbQuery getQueryDelete(String name) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(m_idMain);
		bind.add(m_proxy);
		bind.add(m_entityType);
		return new I3DbQuery(name,QUERIES_FILE,bind.getVariables());
	}
	
	public static DbProxyTranslatedId load(DbProxy proxy,int idMain, String entityType, boolean mandatory) throws PssInternalException
	{
		return load(proxy.getId(),idMain,entityType,mandatory);
	}

	/**
	 * Creates an object for the key in non-add mode and lets the base class fetch its row,
	 * honouring mandatory.
	 */
	public static DbProxyTranslatedId load(int proxyId,int idMain, String entityType, boolean mandatory) throws PssInternalException
	{
		DbProxy dbProxy = new DbProxy(proxyId,false);		
		DbProxyTranslatedId dbProxyTranslatedId=new DbProxyTranslatedId(dbProxy,idMain,entityType,false);		
		return (DbProxyTranslatedId) dbProxyTranslatedId.loadObjectFromDb(mandatory);
	}
		
	public static DbProxyTranslatedId loadByProxyAndProxyId(DbProxy dbProxy,int entityIdInProxy, String entityType, boolean mandatory) throws PssInternalException
	{
		return loadByProxyAndProxyId(dbProxy.getId(),entityIdInProxy,entityType,mandatory);
	}
	
	/**
	 * Binds the proxy-side id, proxy id and type, then takes ID_MAIN from the first row only. It
	 * returns an object keyed by proxy id, that main id and type, with m_idProxy at 0 until
	 * loadObject fills it. With no row, mandatory throws a DatabaseException naming both ids;
	 * otherwise the result is null.
	 */
	public static DbProxyTranslatedId loadByProxyAndProxyId(int proxyId,int entityIdInProxy, String entityType, boolean mandatory) throws PssInternalException
	{
		QuickBind bind = new QuickBind();
		bind.add(entityIdInProxy);
		bind.add(proxyId);	
		bind.add(entityType);
		I3DbQuery query = new I3DbQuery("GetByProxyAndProxyId",QUERIES_FILE,bind.getVariables());
		if (!query.skipToNextRow())
		{
			if (mandatory)
			{
				DatabaseException e = new DatabaseException(null, "translation for proxy ("+proxyId+") id in proxy ("+entityIdInProxy+") not found");
				throw e;
			}
			else
			{
				return null;
			}
		}
		int idMain=query.getCurrentRowColumnValueAsInteger(ID_MAIN);
		DbProxy dbProxy = new DbProxy(proxyId,false);
		return new DbProxyTranslatedId(dbProxy,idMain,entityType,false);
	}
	
	public static void cleanDeleted() throws PssInternalException
	{
		cleanDeleted(QUERIES_FILE);		
	}

}
