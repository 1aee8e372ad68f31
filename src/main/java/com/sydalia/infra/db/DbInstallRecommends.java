/*
 * Holds a list of install recommendation objects and loads it through named queries in
 * in_db_install_recommends.xml. Each static finder binds its arguments into a QuickBind and calls
 * loadByQuery, which turns every result row into a DbInstallRecommend built from the row map. The
 * filters return new lists and leave the receiver unchanged. addIfNotExists and addIfNotExist grow
 * the receiver in place and skip entries already present according to equals.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;

public class DbInstallRecommends extends LinkedList<DbInstallRecommend>
{
	private final static String QUERIES_FILE = "in_db_install_recommends.xml";
	
	private static DbInstallRecommends loadByQuery(String queryName, QuickBind parameters) throws PssInternalException
	{
		I3DbResultSetQuery rs = new I3DbResultSetQuery(queryName, QUERIES_FILE, parameters.getVariables());
		HashMap<String,String> sqlResult;
		// The finally block frees the result set whether the loop ends normally or building a row
		// throws.
		try
		{
			DbInstallRecommends result = new DbInstallRecommends();
			while ( (sqlResult = rs.getNext()) != null )
			{
				// Rows become fully built objects here, unlike the ID-only handles returned by
				// DbInstallRecommend's finders.
				DbInstallRecommend installRecommend = new DbInstallRecommend(sqlResult, "");
				result.add(installRecommend);
			}
			return result;
		} finally
		{
			rs.free();
		}
	}
	
	public static DbInstallRecommends loadAll() throws PssInternalException
	{
		QuickBind parameters = new QuickBind();
		return loadByQuery("GetAll", parameters);
	}
	
	public static void deleteAll() throws PssInternalException
	{
		// Loads every record first and then deletes each one through its own delete(); an
		// exception leaves the loop, so later records stay in place.
		DbInstallRecommends all = DbInstallRecommends.loadAll();
		for(DbInstallRecommend technologySign : all)
		{
			technologySign.delete();
		}
	}
	
	public static DbInstallRecommends loadBySourceInstance(DbInstance source) throws PssInternalException
	{
		QuickBind parameters = new QuickBind();
		parameters.add(source);
		return loadByQuery("GetByInstance", parameters);
	}
	
	public static DbInstallRecommends loadByApplicationAndTechnology(DbEnvironment application, TechnologyCode technologyCode) throws PssInternalException
	{
		QuickBind parameters = new QuickBind();
		parameters.add(technologyCode);
		parameters.add(application);
		return loadByQuery("GetByEnvironmentAndTechnology", parameters);
	}
	
	public static DbInstallRecommends loadByProxyAndTechnology(DbProxy proxy, TechnologyCode technologyCode) throws PssInternalException
	{
		QuickBind parameters = new QuickBind();
		parameters.add(technologyCode);
		parameters.add(proxy);
		return loadByQuery("GetByProxyAndTechnology", parameters);
	}
	
	public static DbInstallRecommends loadByProxy(DbProxy proxy) throws PssInternalException
	{
		QuickBind parameters = new QuickBind();
		parameters.add(proxy);
		return loadByQuery("GetByProxy", parameters);
	}
	
	public static DbInstallRecommends loadByProxyTechnologyServerAndName(DbProxy proxy, TechnologyCode technologyCode, String serverName, String instanceName) throws PssInternalException
	{
		QuickBind parameters = new QuickBind();
		parameters.add(technologyCode);
		parameters.add(instanceName);
		parameters.add(serverName);
		parameters.add(proxy);
		return loadByQuery("GetByProxyTechnologyServerAndName", parameters);
	}
	
	public static DbInstallRecommends loadByApplication(DbEnvironment application) throws PssInternalException
	{
		QuickBind parameters = new QuickBind();
		parameters.add(application);
		return loadByQuery("GetByEnvironment", parameters);
	}

	
	/**
	 * Example: for records with ignore flags true, false, true, filterByIgnore(true) returns a new
	 * list holding the first and third records.
	 */
	public DbInstallRecommends filterByIgnore(boolean ignore) throws PssInternalException
	{
		DbInstallRecommends result = new DbInstallRecommends();
		for (DbInstallRecommend recommend : this)
		{
			boolean recommendIgnore = recommend.getIgnore();
			if (recommendIgnore == ignore)
				result.add(recommend);
		}
		return result;
	}

	public DbInstallRecommends filterByTechnology(TechnologyCode technologyCode) throws PssInternalException
	{
		DbInstallRecommends result = new DbInstallRecommends();
		for (DbInstallRecommend recommend : this)
		{
			TechnologyCode recommendTech = recommend.getTechnology();
			if (recommendTech.equals(technologyCode))
				result.add(recommend);
		}
		return result;
	}
	
	/**
	 * contains compares with equals across the whole list, so each call is linear in the list's
	 * size.
	 */
	public void addIfNotExists(DbInstallRecommend input)
	{
		if (contains(input) == true)
			return;
		add(input);
	}
	
	/**
	 * Example: if the receiver holds A and B and others holds B, C, C, the result is A, B, C,
	 * because each C is checked against the receiver as it grows.
	 */
	public void addIfNotExist(DbInstallRecommends others)
	{
		for(DbInstallRecommend other : others)
		{
			addIfNotExists(other);
		}
	}

}
