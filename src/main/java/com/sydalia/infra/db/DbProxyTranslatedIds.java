/*
 * Loads lists of proxy id translations with named queries from its own queries file, filtering
 * either by proxy or by entity type. Both finders build Parameters keyed by DbProxyTranslatedId's
 * column names and share one row loop.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbProxyTranslatedIds extends LinkedList<DbProxyTranslatedId>
{
	private static final String QUERIES_FILE = "in_db_proxy_translated_ids.xml";
	
		
	/**
	 * Each result row becomes one element, built from the whole row with an empty prefix and kept
	 * in row order; a query with no rows gives an empty list.
	 */
	private static DbProxyTranslatedIds loadByQuery(I3DbQuery query) throws PssInternalException
	{
		DbProxyTranslatedIds ids=new DbProxyTranslatedIds();

		while (query.skipToNextRow())
		{
			DbProxyTranslatedId id=new DbProxyTranslatedId(query.getCurrentRowValues(),"");
			ids.add(id);
		}
		return ids;
	}
	
	public static DbProxyTranslatedIds loadByProxy(DbProxy dbProxy) throws PssInternalException
	{
		Parameters queryParameters=new Parameters();
		queryParameters.setParameter(DbProxyTranslatedId.PROXY,dbProxy.getId());
		I3DbQuery query=new I3DbQuery("GetIdsByProxy",QUERIES_FILE,queryParameters);
		return loadByQuery(query);
	}

	public static DbProxyTranslatedIds loadByType(String type) throws PssInternalException
	{
		Parameters queryParameters=new Parameters();
		queryParameters.setParameter(DbProxyTranslatedId.ENTITY_TYPE,type);
		I3DbQuery query=new I3DbQuery("GetIdsByType",QUERIES_FILE,queryParameters);
		return loadByQuery(query);
	}
}
