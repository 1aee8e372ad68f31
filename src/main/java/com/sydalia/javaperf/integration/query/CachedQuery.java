package com.sydalia.javaperf.integration.query;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.shared.util.communication.CommunicationException;

import java.util.HashMap;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * <code>CachedQuery</code> is an <code>InfrastructureQuery</code> which
 * maintains a cache of its results, so that it does not have to access
 * i3 FocalPoint (an expensive operation) on each run of the method
 * <code>invokeQuery()</code>
 */
public abstract class CachedQuery extends InfrastructureQuery {
	/*
	 * The amount of time that the results of this query are cached.
	 */
	private static final long CACHE_TIME_TO_LIVE = (60 * 1000);

	private static Trace trace = Trace.getInstance(CachedQuery.class);
	
	/*
	 * The objects which represent a locking mechanism to synchronize access to
	 * the data model.
	 */
	private static final Object cacheLock = new Object();

	/*
	 * The cache which contains the cached query results
	 */
	private static HashMap cache = new HashMap();

	/*
	 * The name of this query, used as a hash key to identify the query in the cache
	 */
	private String cacheName = null;
	
	/**
	 * Create a <code>CachedQuery</code> object using predefined query with the name,
	 * <code>queryName</code>, defined in <code>predefinedQueryFileName</code>.  The
	 * query will be identified in the cache with the name <code>cacheName</code>.
	 * @param predefinedQueryFileName the predefined query file to use for this query
	 * @param queryName the predefined query to execute
	 * @param cacheName the name of this query, used to identify the query in the cache
	 */
	protected CachedQuery(String predefinedQueryFileName, String queryName, String cacheName) {
		// The two-argument form uses "hsql" as both the connection pool and the query section.
		this("hsql",predefinedQueryFileName, queryName, "hsql", cacheName);
	}

	
	/**
	 * Create a <code>CachedQuery</code> object using predefined query with the name,
	 * <code>queryName</code>, defined in <code>predefinedQueryFileName</code> and
	 * defined in <code>querySection</code>. <code>cacheName</code> is used to
	 * identify the query in the cache.
	 * @param connectionPool the connection pool to use for this query
	 * @param predefinedQueryFileName the predefined request file to use for this query
	 * @param queryName the predefined query to execute
	 * @param querySection the section in which the query is defined
	 * @param cacheName the name of this query, used to identify the query in the cache
	 */
	protected CachedQuery(String connectionPool, String predefinedQueryFileName, String queryName, String querySection, String cacheName) {
		super(connectionPool, predefinedQueryFileName, queryName,querySection);
		this.cacheName = cacheName;
	}
	
	/**
	 * Retrieve the predefined query (which was specified when the object was
	 * instantiated) and then parse the results that are returned.
	 * 
	 * This method overrides the method in the parent class to supply a caching
	 * mechanism to store the results of the query.
	 * 
	 * @see com.sydalia.javaperf.integration.query.InfrastructureQuery#invokeQuery(com.sydalia.javaperf.integration.query.QueryParameter[])
	 */
	@Override
	public void invokeQuery(QueryParameter[] params) throws JDOMException, InfrastructureQueryException {
		// The cache key ignores params, so calls with different parameters within the time to live
		// get the same cached document.
		Document responseDoc = null;
		boolean isCachedData = true;
		responseDoc = queryCache(params);
		if (responseDoc == null) {
			try {
				responseDoc = queryI3FocalPoint(params);
				isCachedData = false;
			} catch (CommunicationException e) {
				// On a communication failure processResults receives null, and the cache is then
				// updated with that null result.
				trace.log(TraceLevel.ERROR, "Unable to communicate with i3 FocalPoint; cannot query for i3 configuration", e);
			}
		}
		// Runs before updateCache, so if processResults throws, the fresh result is not cached.
		processResults(responseDoc);
		if (!isCachedData) {
			// The null result stored after a communication failure reads as a miss, so the next
			// call queries again.
			updateCache(params, responseDoc);
		}
	}
	
	
	/**
	 * Try to retrieve the cached results of this query, identified in the cache
	 * by its cache name.  A null document object will be returned if the data in the
	 * cache has expired or if no data exists for this query.
	 * 
	 * @param params the query parameters (not used for the cache lookup)
	 * @return the previously cached results of the query, <code>null</code> if the 
	 * cached data has expired
	 */
	protected Document queryCache(QueryParameter[] params) {
		Document doc = null;
        // The expiry check and the read happen under one lock so that a concurrent updateCache
        // cannot replace the entry between them.
        synchronized(cacheLock) {
            CachedDocument cachedDoc = (CachedDocument)cache.get(cacheName);	
            if(cachedDoc != null) {
                long cachedDataAge = System.currentTimeMillis() - cachedDoc.getTimestamp();
                // Strictly less than: data exactly 60000 ms old counts as expired.
                if(cachedDataAge < CACHE_TIME_TO_LIVE) {		
                    doc = cachedDoc.getDocument();
			        if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
				        trace.log(TraceLevel.VERBOSE, "Returning cached results for "+cacheName+" (cached data is "+cachedDataAge+" ms old)");
			        }
                }
            }
        }
		// Callers share the cached Document itself, so changes to it also change what later
		// callers get from the cache.
		return doc;
	}
	
	
	/**
	 * Update the cache with the query results in <code>doc</code>, stored under
	 * the cache name of this query.
	 * 
	 * @param params the query parameters (not used for the cache key)
	 * @param doc the query results to cache
	 */
	protected void updateCache(QueryParameter[] params, Document doc) {
        synchronized(cacheLock) {
            // The timestamp is taken on insertion, so the time to live counts from when the result
            // was cached, not when it was requested.
            CachedDocument cachedDoc = new CachedDocument(doc, System.currentTimeMillis());
            cache.put(cacheName, cachedDoc);
        }
	}	

	
	
	
	/**
	 * Class that encapsulates an object for storing a Document within
	 * itself, and a timestamp indicating when it was created (or 
	 * placed in the cache).
	 *
	 */
	class CachedDocument {
		private long timestamp;
		private Document document;
		
		public CachedDocument(Document document, long timestamp) {
			setDocument(document);
			setTimestamp(timestamp);
		}
		
		public Document getDocument() {
			return document;
		}
		
		public void setDocument(Document document) {
			this.document = document;
		}
		
		public long getTimestamp() {
			return timestamp;
		}
		
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
	}
}
