package com.sydalia.autodiscovery.topology;

import com.sydalia.autodiscovery.client.ADSessionProperties;
import com.sydalia.autodiscovery.client.LegacyDetectorParams;
import com.sydalia.autodiscovery.engine.ADExecutorResult;
import com.sydalia.autodiscovery.engine.LegacyDetectorResult;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Singleton responsible for Topology caching (i.e. detector results)
 * and for looking up server information from the DB.
 */
public class Topology implements Serializable {
	private static Topology m_topology = null;
	/**
	 * Wrapped in a synchronized map by the constructor, so single get and put calls are thread
	 * safe; iterating over it still needs a lock on the map.
	 */
	private Map<LegacyDetectorParams, LegacyDetectorResult> m_legacyDetectorResultCache = new LinkedHashMap<LegacyDetectorParams, LegacyDetectorResult>();
	
	private Topology() {
		// Entries keep insertion order and are never removed, so a key whose result expires stays
		// in the map until a new put replaces it.
		m_legacyDetectorResultCache = Collections.synchronizedMap(m_legacyDetectorResultCache);
		
	}
	
	/**
	 * @return the single Topology instance
	 */
	public static synchronized Topology getInstance() {
		if(m_topology==null) {
			m_topology = new Topology();
		}
		
		return m_topology;
	}
	
	
	/**
	 * Search the detector resutls cache according to the given AD params.
	 * This is done according to the AD session properties: if cache enabled, cache timeout is considered. 
	 * @param sessionProperties
	 * @param legacyParams
	 * @return the detector related AD results
	 */
	public LegacyDetectorResult getLegacyDetectorResults(ADSessionProperties sessionProperties, LegacyDetectorParams legacyParams) {
		// A null key or a key with no entry both give null, the same as an expired entry.
		LegacyDetectorResult detectorResult = m_legacyDetectorResultCache.get(legacyParams);
		
		if (detectorResult != null) {
			long detectionTime = detectorResult.getDetectionEndTime().getTime();
			long cacheTimeout = sessionProperties.getCacheTimeout();
			// A timeout of 0 disables the cache, so every cached entry is treated as a miss.
			// Example: with a timeout of 60000 ms, a result that finished 59 s ago is returned and
			// one that finished 61 s ago is not.
			if (cacheTimeout != 0 && (System.currentTimeMillis() - detectionTime <= cacheTimeout)) {
				ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "legacy detector result " + detectorResult + " are returned from cache", null);
			} else {
				// Expired entries are only hidden from the caller and stay in the map.
				detectorResult = null;
			}
		} 
		
		
		return detectorResult;
	}
	
	/**
	 * Update related discovery map. Update is performed according to the detector params.
	 * @param executorResult
	 * @param legacyParams
	 */
	public void updateDetectorResult(ADExecutorResult executorResult, LegacyDetectorParams legacyParams) {
		LegacyDetectorResult result = null;
		// A result that is not already a LegacyDetectorResult is rebuilt from its result string
		// only, so its other state is lost.
		if (executorResult instanceof LegacyDetectorResult) {
			result = (LegacyDetectorResult) executorResult;			
		} else {
			result = new LegacyDetectorResult(executorResult.getResultStr());
		}		
		
		
		// Replaces any earlier result for equal params, which also resets that key's timeout
		// clock.
		m_legacyDetectorResultCache.put(legacyParams, result);
	}
	
	
	/**
	 * Get real server OS type representation by name. 
	 * While querying the db make sure we get a server which has i3 connection.
	 * If the server name is unknown, return null as well.
	 * @param serverName
	 * @return the OS type, or null
	 * @throws PssInternalException 
	 */
	public String getServerOSType(String serverName) throws PssInternalException {
		return getServerOSType(null, serverName);
	}

	/**
	 * Get real server OS type representation by serverName, prefferd server id for server.
	 * While querying the db make sure we get a server which has i3 connection.
	 * If the server name is unknown, return null as well.
	 * @param serverId
	 * @param serverName
	 * @return the OS type, or null
	 * @throws PssInternalException 
	 */
	public String getServerOSType(Integer serverId, String serverName) throws PssInternalException {
		DbServer dbServer = getServerWithListener(serverId, serverName);
		
		if (dbServer == null) {
			return null;
		}
		
		// Assumes a server that has a listener always has an OS flavor; a null flavor would throw
		// here.
		return dbServer.getOsFlavor().toString();
	}	
	

	/**
	 * Check if the server has an i3 connection.
	 * 
	 * @param serverName
	 * @return true if the server has an i3 listener
	 * @throws PssInternalException 
	 */
	public boolean isHostWithI3Listener(String serverName) throws PssInternalException {
		return isHostWithI3Listener(null, serverName);
	}

	/**
	 * Check if the server has an i3 connection by serverName/preffered serverId.
	 * 
	 * @param serverId
	 * @param serverName
	 * @return true if the server has an i3 listener
	 * @throws PssInternalException 
	 */
	public boolean isHostWithI3Listener(Integer serverId, String serverName) throws PssInternalException {
		// Makes the same database lookup as getServerOSType, so calling both does two loads.
		if (getServerWithListener(serverId, serverName) == null) {
			return false;
		} else {
			return true;
		}		
	}	
	
	/**
	 * Get Server object which has i3 listener.
	 * Return null if a server isn't found or does not have an i3 listener
	 * 
	 * @param serverId
	 * @param serverName
	 * @return the server, or null
	 * @throws PssInternalException
	 */
	private DbServer getServerWithListener(Integer serverId, String serverName) throws PssInternalException
	{
		DbServer dbServer;
		
		if (serverId == null) {
			// Lookup by name is refused on the main thread, while lookup by id is not.
			MainThread.verifyNotMainThread();
			dbServer = DbServer.loadByNameGlobal(serverName, false, false);
		} else {
			dbServer = DbServer.loadById(serverId, false);
		}
		if (dbServer == null) {
			return null;
		}
		// A server that exists but has no listener gets the same null as an unknown server.
		if (!RegisteredProductInfrastructure.containsListener(dbServer, false)) {
			return null;
		}
		return dbServer;
	}	
}
