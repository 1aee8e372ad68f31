/*
 * A process-wide cache, created lazily, for update lookups and lists loaded from the database.
 * Every static accessor goes through getInstance. clearCache drops the instance, so the next
 * access starts with empty maps and reloads each list on demand. Some maps are guarded by a lock
 * on the map itself, others by the class lock of static synchronized methods, and some fields have
 * no lock at all. Filter servers, update servers, installations and the servers list are handed
 * out as copies, while the proxies list is returned as the cached object itself.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.db.DbUpdateRequired;
import com.sydalia.infra.db.DbUpdatesRequired;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.server.ServerUpdatePairList;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.HashSet;

public class UpdatesCache
{
	/**
	 * Volatile, so a reset by clearCache is seen by readers on other threads.
	 */
	private static volatile UpdatesCache m_instance = null ;
	/**
	 * Keyed by updateId, server id and includeCumulative. A missing entry means the result has not
	 * been stored yet.
	 */
	private HashMap<String,Boolean>     m_isServerRequireInstall = new HashMap<String, Boolean>() ;
	/**
	 * Keyed by proxy id and update id, in that order.
	 */
	private HashMap<String,Long>       m_updateInstallCompleteMinimumTime = new HashMap<String, Long> () ;
	/**
	 * Keyed by "updateId mandatoryOnly addAutoStaging" joined with single spaces.
	 */
	private HashMap<String, DbServers> m_updateFilterServers = new HashMap<String, DbServers>() ;
	private HashMap<UpdateId, ServerUpdatePairList> m_updateServers = new HashMap<UpdateId, ServerUpdatePairList>() ;
	private ServersVersions m_versions =  null ;
	/**
	 * Groups installations under "productCode installationTypeCode". It stays null until
	 * fillAllInstallations first runs.
	 */
	private HashMap<String, DbInstallations> m_allInstallations = null ;
	private DbProxies m_allproxies = null ;
	private DbServers m_allServers = null ;
	/**
	 * Holds the keys of the update-required records. It stays null until loadUpdatesRequiredTable
	 * first runs.
	 */
	private HashSet<String> m_requiredUpdatesTable = null ;
	
	private UpdatesCache ()
	{

	}
	
	private static UpdatesCache getInstance()
	{
		// The method returns this local copy, so the caller gets the instance it read or built
		// even if m_instance changes afterwards.
		UpdatesCache instance = m_instance ;
		if (instance == null)
		{
			instance = new UpdatesCache() ;
			m_instance = instance ;
		}
		return instance ;
	}
	
	
	public static void clearCache()
	{
		// The next getInstance builds a fresh, empty cache, so every stored result and loaded list
		// is lost and must be computed or loaded again.
		m_instance = null ;
	}
	
	public static void setIsServerRequireInstall( UpdateId updateId, DbServer dbServer, boolean includeCumulative, boolean require )
	{
		UpdatesCache cache = getInstance() ;
		synchronized ( cache.m_isServerRequireInstall )
		{
			cache.m_isServerRequireInstall.put( getIsServerRequireInstallKey( updateId, dbServer, includeCumulative ), require ) ;
		}
	}
	
	/**
	 * Returns null when no value was stored, so callers can tell "not computed" apart from false.
	 */
	public static Boolean getIsServerRequireInstall( UpdateId updateId, DbServer dbServer, boolean includeCumulative )
	{
		UpdatesCache cache = getInstance() ;
		synchronized ( cache.m_isServerRequireInstall )
		{
			return cache.m_isServerRequireInstall.get( getIsServerRequireInstallKey( updateId, dbServer, includeCumulative ) ) ;
		}
	}
	
	private static String getIsServerRequireInstallKey( UpdateId updateId, DbServer dbServer, boolean includeCumulative )
	{
		// For update U1, server id 7 and includeCumulative true, the key is "U1-7-true".
		return updateId + "-" + dbServer.getId() + "-" + includeCumulative ;
	}

	
	/**
	 * The first call on a cache instance loads the whole table. Later calls only test set
	 * membership.
	 */
	public static boolean getUpdateRequiredEntryFound( UpdateId updateId, DbServer dbServer ) throws PssInternalException
	{
		UpdatesCache cache = getInstance();
		cache.loadUpdatesRequiredTable() ;
		String key =  getUpdateRequiredEntryKey( updateId, dbServer ) ;
		
		if ( cache.m_requiredUpdatesTable.contains( key ) )
		{
			return true ;
		}
		return false ;
	}
	
	private void loadUpdatesRequiredTable() throws PssInternalException
	{
		// The table loads once per cache instance. After clearCache, the new instance loads it
		// again.
		if ( m_requiredUpdatesTable != null )
			return ;
		
		DbUpdatesRequired dbUpdatesRequired = DbUpdatesRequired.loadAll() ;
		HashSet<String> requiredUpdatesTable = new HashSet<String>( dbUpdatesRequired.size() );
		
		for ( DbUpdateRequired required: DbUpdatesRequired.loadAll() )
		{
			String key = getUpdateRequiredEntryKey ( required.getUpdateId(), required.getServer() );
			requiredUpdatesTable.add( key );
		}
		
		m_requiredUpdatesTable = requiredUpdatesTable ;
	}

	private static String getUpdateRequiredEntryKey( UpdateId updateId, DbServer dbServer )
	{
		// Built from the server's string form followed by the update id, which is the reverse of
		// the order used by the other keys. Lookups and loading both go through this method, so
		// their keys match.
		return dbServer + "-" + updateId ;
	}
	
	/**
	 * Guarded by the class lock, not by the map lock used for m_isServerRequireInstall.
	 */
	public static synchronized Long getInstalledCompleteMinimumTime( UpdateId updateId, DbProxy dbProxy )
	{
		UpdatesCache cache = getInstance() ;
		return cache.m_updateInstallCompleteMinimumTime.get( getInstallCompleteMinimunTimeKey( dbProxy, updateId ) ) ;
	}
	
	private static String getInstallCompleteMinimunTimeKey( DbProxy dbProxy, UpdateId updateId )
	{
		return dbProxy.getId() + "-" + updateId ;
	}
	
	public static synchronized void setInstalledCompleteMinimumTime( UpdateId updateId, DbProxy dbProxy, long time )
	{
		UpdatesCache cache = getInstance() ;
		cache.m_updateInstallCompleteMinimumTime.put( getInstallCompleteMinimunTimeKey( dbProxy, updateId ), time ) ;
	}
	
	/**
	 * Returns null when nothing is cached. Otherwise it returns a new list, so edits by the caller
	 * leave the cached entry unchanged.
	 */
	public static synchronized DbServers getUpdateFilterServers( UpdateId updateId, boolean mandatoryOnly, boolean addAutoStaging )
	{
		UpdatesCache cache = getInstance() ;
		String key = updateId + " " + mandatoryOnly + " "  + addAutoStaging ;
		DbServers dbServers =  cache.m_updateFilterServers.get( key ) ;
		if ( dbServers == null )
			return null ;
		
		DbServers resultCloned = new DbServers() ;
		resultCloned.addAll( dbServers ) ;
		return resultCloned ;
	}
	
	/**
	 * Stores a copy, so later changes to the caller's list do not reach the cache.
	 */
	public static synchronized void setUpdateFilterServers( UpdateId updateId, boolean mandatoryOnly, boolean addAutoStaging, DbServers dbServers )
	{
		UpdatesCache cache = getInstance() ;
		DbServers cloned =  new DbServers() ;
		cloned.addAll( dbServers ) ;
		String key = updateId + " " + mandatoryOnly + " " + addAutoStaging ;
		cache.m_updateFilterServers.put( key, cloned ) ;
	}
	
	public static synchronized ServerUpdatePairList getUpdateServers(UpdateId updateId)
	{
		UpdatesCache cache = getInstance();
		ServerUpdatePairList list = cache.m_updateServers.get(updateId);
		if (list == null)
			return null;
		
		ServerUpdatePairList resultCloned = new ServerUpdatePairList();
		resultCloned.addAll(list);
		return resultCloned;
	}
	
	public static synchronized void setUpdateServers(UpdateId updateId, ServerUpdatePairList servers)
	{
		UpdatesCache cache = getInstance() ;
		ServerUpdatePairList cloned = new ServerUpdatePairList() ;
		cloned.addAll(servers) ;
		cache.m_updateServers.put(updateId, cloned) ;
	}
	
	/**
	 * When reset is true, the cached ServersVersions is discarded and a new one is built.
	 * Otherwise the existing one is reused, and one is built only if none exists yet.
	 */
	public static ServersVersions getServersVersions( boolean reset ) throws PssInternalException
	{
		UpdatesCache cache = getInstance() ;
		if (reset || cache.m_versions == null)
		{
			cache.m_versions = new ServersVersions() ;
		}
		
		return cache.m_versions ;
	}
	
	private void fillAllInstallations() throws PssInternalException
	{
		// Runs once per cache instance. Each getInstallations overload calls it first.
		if ( m_allInstallations != null )
			return ;
		
		HashMap<String, DbInstallations> allInstallations = new HashMap<String, DbInstallations>() ;
		
		// The installations are read once from the database and bucketed by product code and
		// installation type code.
		for ( DbInstallation dbInstallation: DbInstallations.loadAll( false ) )
		{
			String key =getInstallationKey(  dbInstallation.getProduct().getCode(), dbInstallation.getType().getCode() ) ;
			DbInstallations dbInstallations = allInstallations.get( key ) ;
			if ( dbInstallations == null )
			{
				dbInstallations = new DbInstallations() ;
				allInstallations.put( key, dbInstallations ) ;
			}
			
			dbInstallations.add( dbInstallation ) ;
		}
		
		m_allInstallations = allInstallations ;
	}
	
	private static String getInstallationKey( String product, String installation  )
	{
		// For product "P1" and installation "T2", the key is "P1 T2".
		return product + " " + installation ;
	}

	public static DbInstallations getInstallations( ProductCode productCode, InstallationCode installationCode )  throws PssInternalException
	{
		UpdatesCache cache = getInstance() ;
		cache.fillAllInstallations() ;
		String key = getInstallationKey( productCode.getCode(), installationCode.getCode() ) ;
		DbInstallations dbInstallations = cache.m_allInstallations.get( key ) ;
		// Returns an empty list rather than null when no installation has this product and type.
		if ( dbInstallations == null )
			return new DbInstallations() ;
		
		DbInstallations cloned = new DbInstallations() ;
		cloned.addAll( dbInstallations ) ;
		return cloned ;
	}
	
	/**
	 * Merges every bucket of the product into a new list. Bucket order follows HashMap iteration,
	 * so the result has no defined order.
	 */
	public static DbInstallations getInstallations( ProductCode productCode ) throws PssInternalException
	{
		UpdatesCache cache = getInstance() ;
		cache.fillAllInstallations() ;
		DbInstallations dbInstallations = new DbInstallations() ;
		for ( String key: cache.m_allInstallations.keySet() )
		{
			// Prefix match on the key up to the separator, so only this product's installations
			// are picked up.
			if ( key.startsWith( getInstallationKey( productCode.getCode(), "" ) ) )
			{
				dbInstallations.addAll( cache.m_allInstallations.get( key ) ) ;
			}
		}
		
		return dbInstallations ;
	}
	
	/**
	 * Scans every bucket and compares each installation's server with equals.
	 */
	public static DbInstallations getInstallations( DbServer dbServer ) throws PssInternalException
	{
		UpdatesCache cache = getInstance() ;
		cache.fillAllInstallations() ;
		DbInstallations result = new DbInstallations() ;
		
		for ( DbInstallations dbInstallations: cache.m_allInstallations.values() )
		{
			for ( DbInstallation dbInstallation: dbInstallations )
			{
				if ( dbInstallation.getServer().equals( dbServer ) )
				{
					result.add( dbInstallation ) ;
				}
			}
		}
		
		return result ;
	}
	
	public static DbProxies getAllProxies() throws PssInternalException
	{
		UpdatesCache cache = getInstance() ;
		// Loaded once per cache instance. The same list object is then given to every caller.
		if ( cache.m_allproxies == null )
		{
			cache.m_allproxies = DbProxies.loadAll( true ) ;
		}
		
		return cache.m_allproxies ;
	}
	
	public static DbServers getAllServers() throws PssInternalException
	{
		UpdatesCache cache = getInstance() ;
		if ( cache.m_allServers == null )
		{
			// Loaded once per cache instance. Each call then returns a new copy.
			cache.m_allServers = DbServers.loadAll( true, false ) ;
		}
		DbServers cloned = new DbServers() ;
		cloned.addAll( cache.m_allServers ) ;
	
		return cloned ;
	}
	
	public static DbServers getAllServers( DbProxy dbProxy ) throws PssInternalException
	{
		// Filters a copy, so the cached servers list is not touched.
		DbServers servers = getAllServers() ;
		return servers.filterByProxy( dbProxy ) ;
	}
}
