package com.sydalia.db.shared;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The PssPwDatabasesIds is a shared class between PSS Agents. It's represemts the
 * data base-id combination mapping.
 * <P>
 *
 * Each database instance to be monitored has a exltruct id name.
 * This id name should be translated into a Performance Warehouse instance id (integer)
 * in order to query the PW in subsequent queries.
 * since this translation use a query to the PW for each entry, and per instance id,
 * this class should keep the translation once done to improve performance and
 * soring on the various Agents.
 *
 */
public final class PssPwDatabaseIds {
    
    /**
     * Created lazily by getInstance; all agents in the same class loader share this one cache.
     */
    private static PssPwDatabaseIds mySingleton = null;
    /**
     * List of instances ids:
     * <BR>key = <database-id><space><technology><space><host>
     * <BR>val = PssPwInstanceId.
     */
    private final Hashtable databaseIdsTable;
    
    
    /**
     * PssPwDatabasesIds Class constructor.
     */
    private PssPwDatabaseIds() {
        // Keys are the "<database-id> <technology> <host>" strings built in getInstanceId; values
        // are PssPwInstanceId entries.
        databaseIdsTable = new Hashtable(10);
    }
    
    
    /**
     * getInstance - returns an instance of a PssPwIds Class.
     * This is a simple singleton implementation.
     *
     * @return  a PssPwIds Class instance.
     */
    public static synchronized PssPwDatabaseIds getInstance() {
        if (mySingleton == null) {
            mySingleton = new PssPwDatabaseIds();
        }
        return mySingleton;
    }
    
    /**
     * Return the instanceId of this database-technology-host if it's already in the 
     * list, or get the a new instance-id for it, and adds it to the list.
     * 
     * @param databaseId String
     * @param technology String
     * @param host       String
     * @return a String of the instance-id.
     * @throws PssInspectRunTimeException if retrieving instance id failes.
     */
    public String getInstanceId(String databaseId, String technology, String host) {
    	return getInstanceId(databaseId, technology, host, false);
    }

    /**
     * Return the instanceId of this database-technology-host if it's already in the 
     * list, or get the a new instance-id for it, and adds it to the list.
     * 
     * @param databaseId String
     * @param technology String
     * @param host       String
     * @param nullOnError boolean		- true to return null on error, otherwaise throw a java Exception
     * @return a String of the instance-id.
     * @throws PssInspectRunTimeException if retrieving instance id failes.
     */
    public String getInstanceId(String databaseId, String technology, String host, boolean nullOnError) {
        String instanceId = null;
        // Joined with single spaces, so "a b","c","d" and "a","b c","d" give the same key and
        // share one entry.
        String fullDatabaseId  = databaseId + " " + technology + " " + host;
        // The check and the put below are two separate Hashtable calls, so two threads can each
        // miss and each put a new entry; the later put replaces the earlier one.
        boolean isFound = databaseIdsTable.containsKey(fullDatabaseId);
        
        PssPwInstanceId dbInstId;
        if( !isFound ) {
            dbInstId = new PssPwInstanceId(databaseId, technology, host);
            // The entry is stored before its id is fetched, so a failed lookup still leaves it
            // cached, and the next call queries again because its timestamp is still null.
            databaseIdsTable.put(fullDatabaseId,  dbInstId);
        } else {
            dbInstId = (PssPwInstanceId)databaseIdsTable.get(fullDatabaseId);
        }
        // Each entry synchronizes its own lookup, so a slow query for one database does not block
        // the others.
        instanceId = dbInstId.getInstanceId(nullOnError);
        
        return instanceId;
    }
    
    /**
     * clearCache - invalidate the cache for this data base.
     */
    public void clearCache() {
        // Entries are kept; only their timestamps are cleared, so each is queried again on its
        // next use.
        Iterator databasesItr = databaseIdsTable.values().iterator();
        while( databasesItr.hasNext() ) {
        	PssPwInstanceId instanceId = (PssPwInstanceId)databasesItr.next();
            instanceId.resetLastRefreshTimestamp();
        }
    }
}
