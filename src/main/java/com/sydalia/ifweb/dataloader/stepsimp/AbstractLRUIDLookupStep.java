package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Looks up the URL id of a record by the hash calculated from the record, reading it from the
 * lookup table and caching the ids. When the cache grows beyond its maximum size, the least used
 * entries are dropped.
 */
public abstract class AbstractLRUIDLookupStep extends AbstractStep {

	public static long DEFAULT_MAX_CACHE_SIZE=1000;
	public static long DEFAULT_CLEAN_CACHE_AMOUNT=200;
	public static String DEFAULT_SPLITTER="?";
	
	public String fieldPathPart;
	public String fieldParmPart;
	public String fieldURLID;
	protected long maxCacheSize;
	protected long cleanCacheAmount;
	protected String selectIDQuery;
	public String splitter;
	public String dbFieldURLID;
	public String dbFieldPathPart;
	public String dbFieldParmPart;
	public String dbFieldSMTHash;
	protected String lookupTableName;
	
	protected CacheMap SMTHashIDsMap;
		
	protected StringBuilder queryBeginning;


	/**
	 * Reads the cache settings, the splitter and the lookup table name, and builds the beginning of the lookup query
	 */
	@Override
	public void init(Conf conf) {
		super.init(conf);
		maxCacheSize=conf.getLong("max-cache-size", DEFAULT_MAX_CACHE_SIZE);
		cleanCacheAmount=conf.getLong("clean-cache-amount", DEFAULT_CLEAN_CACHE_AMOUNT);
		
		// warn when a cleanup would empty the whole cache
		if (maxCacheSize <= cleanCacheAmount) {
			Logger.trace(Logger.WARNING, "AbstractLRUIDLookupStep::init - The maximum cache size is smaller than the amount of records that should be cleaned from the cache. This will delete all the cache on cleanup");
		}
		
		splitter=conf.getString("splitter",DEFAULT_SPLITTER);
	
		lookupTableName=conf.getString("lookup-table-name");
		SMTHashIDsMap=new CacheMap();
		
		// Runs after the splitter and table name are read, but uses the dbField names as they
		// stand at this point, so those must be set before init.
		buildQueryBeginning();
		
	}
	
	/**
	 * Produces "select <id field> from <table> where <hash field> = "; subclasses append the hash
	 * value to finish the query.
	 */
	protected void buildQueryBeginning() {
		queryBeginning=new StringBuilder();
		queryBeginning.append("select ");
		queryBeginning.append(dbFieldURLID);
		queryBeginning.append(" from ");
		queryBeginning.append(lookupTableName);
		queryBeginning.append(" where ");
		queryBeginning.append(dbFieldSMTHash);
		queryBeginning.append(" = ");
	}

	/**
	 * Sets the URL id of the record, taken from the cache or, if missing there, from the lookup table.
	 * @return a failure status if the URL id cannot be found, otherwise OK
	 */
	
	@Override
	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException {
		
		Long SMTHash=calculateHash(record);
		String typeSpecificQuery;
		Long id;
		CacheURLID cacheIdObj;
		
		// A cache hit also raises the entry's use count, which moves it away from the front of the
		// eviction order.
		cacheIdObj=SMTHashIDsMap.get(SMTHash);
		
		if (cacheIdObj == null) {
			typeSpecificQuery=buildTypeSpecificQuery(SMTHash, record);
			id=getIDFromDB(typeSpecificQuery);
		
			// An id of 0 marks every failure of getIDFromDB, so a real id of 0 could never be
			// cached or set; the record is then not added to the list.
			if (id == 0) {
				return new StepStatus("cannot find URL id");
			} else {
				SMTHashIDsMap.put(SMTHash, new CacheURLID(id));
			}
			
			record.setLongValue(fieldURLID, id);
		} else {
			if (Logger.isLoggerLevelEnabled(Level.FINEST)) {
				Logger.trace(Logger.FINEST, "AbstractLRUIDLookupStep::doStep() - URL ID found in the cache");
			}
			
			record.setLongValue(fieldURLID, cacheIdObj.getURLID());
		}
		
		recordList.add(record);

		return StepStatus.OK;
	}
	
	
	
	/**
	 * Runs the given query in QueriesBuilder to get the URL id
	 * @param query
	 * @return the URL id, or 0 if the query failed or found nothing
	 */
	protected long getIDFromDB(String query) {
		// A query that throws or returns an error answer is logged and reported as 0, not
		// rethrown, so one bad lookup does not stop the load.
		QueriesBuilder qb = new QueriesBuilder("pw", true);

		qb.addFreeQuery("", query, null);
		
		if (Logger.isLoggerLevelEnabled(Level.FINEST)) {
			Logger.trace(Logger.FINEST, "AbstractLRUIDLookupStep::getIDFromDB() - About to run query: " + query);
		}
		Document result=null;
		
		try {
			result=qb.runRequestInFocal();
			XmlAnswer.checkNoErrorAllLevels(result.getRootElement());
		} catch (Exception e) {
			handleDBErrorResponse(query, e);
			return 0;
		}
		
		if (result==null) {
			handleDBErrorResponse(query, null);
			return 0;
		}
				
		// Only the first row is used; if several rows match the hash, the rest are ignored.
		Element firstResult=result.getRootElement().getChild("rowset").getChild("row");
		if  (firstResult==null)    {
            Logger.trace(Logger.SEVERE,"AbstractLRUIDLookupStep::getIDFromDB() - Cannot find URL id in lookup table");
            return 0;
		} 
		// Expects the id column, named by dbFieldURLID, in the row, and its text must parse as a
		// long.
		return Long.parseLong(firstResult.getChild(dbFieldURLID).getValue());
	
	}


	
	/**
	 * Just handles the condition of the query not running or responding well
	 */
	protected void handleDBErrorResponse(String query, Exception e) {
		String msg = "AbstractLRUIDLookupStep::handleDBErrorResponse() - Cannot run query in focal in order to find URL id." +
		"Query: " + query;
		
		if (e==null) {
			Logger.trace(Logger.SEVERE, msg);
		} else {
			Logger.trace(Logger.SEVERE, e, msg);
		}
	}
	
	/**
	 * Calculates the hash value of the record, used as the cache key and for the lookup.
	 * @param record
	 * @return the hash value
	 */
	protected abstract long calculateHash(Record record);

	/**
	 * Returns a query that looks up the URL id by the given hash.<BR>
	 * The query is to be ran using <I>QueriesBuilder</I>.
	 * @param SMTHash the calculated hash
	 * @param currentRecord
	 * @return the query
	 */
	protected abstract String  buildTypeSpecificQuery(Long SMTHash, Record currentRecord);

	
		
	/**
	 * Holds an hashMap to store the most used units, and an sorted hashMap to store the comparative accessed values
	 *
	 */
	protected class CacheMap {
	
		protected HashMap <Long, CacheURLID> SMTHashesMap;
		protected TreeMap <CacheURLID, Long> IDsMap;
		
		public CacheMap() {
			SMTHashesMap=new HashMap<Long, CacheURLID>();
			
			IDsMap=new TreeMap<CacheURLID, Long>(new CacheURLIDComparator());
		}
		
		/**
		 * Puts a new entry to the cache. 
		 * @param SMTHash
		 * @param cacheURLID
		 */
		public void put(Long SMTHash, CacheURLID cacheURLID) {
			// Cleanup runs before the insert, so the cache can hold one entry more than
			// maxCacheSize until the next put.
			cleanCacheIfNeeded();
			
			SMTHashesMap.put(SMTHash, cacheURLID);
			// The reverse map is keyed by the entry itself, ordered by use count, so iterating it
			// visits the least used entries first.
			IDsMap.put(cacheURLID, SMTHash);
		}
		
		/**
		 * Gets the Id of this SMTHash and increases by 1 it's use count 
		 * @param SMTHash
		 * @return returns null if SMTHash is not in this cache.
		 */
		public CacheURLID get(Long SMTHash) {
			CacheURLID id=SMTHashesMap.get(SMTHash);
			
			if (id != null) {
				// The entry leaves the TreeMap before its count changes and is put back after, so
				// the tree stays sorted for later removals and lookups.
				IDsMap.remove(id);
				id.incrementUseCount();
				IDsMap.put(id, SMTHash);
			}
			
			return id;
		}
		
		/**
		 * This method drops the least used records in the cache in case it has exceeded it's maximum size. 
		 */
		public void cleanCacheIfNeeded() {
			Iterator<Map.Entry<CacheURLID, Long>> IDsIter;
			Map.Entry<CacheURLID, Long> entry;
			long dropCounter;
			
			// No cleanup while the size is at most maxCacheSize; e.g. with 1000, cleanup starts
			// once there are 1001 entries.
			if (maxCacheSize >= IDsMap.size()) {
				return;
			}
			
			if (Logger.isLoggerLevelEnabled(Level.FINE)) {
				Logger.trace(Logger.FINE, "AbstractLRUIDLookupStep.CacheMap::cleanCacheIfNeeded() - Cleaning cache, dropping " + cleanCacheAmount + " records");
			}
			
			IDsIter=IDsMap.entrySet().iterator();
			dropCounter=0;
			// Drops from the least used end; stops early if the cache runs out first.
			while (IDsIter.hasNext() && (dropCounter<cleanCacheAmount)) {
				entry=IDsIter.next();
				
				// Both maps are updated together so each hash and its entry are always present in
				// both or in neither.
				SMTHashesMap.remove(entry.getValue());
				IDsIter.remove();
				
				dropCounter++;
			}
			
			if (Logger.isLoggerLevelEnabled(Level.FINEST)) {
				Logger.trace(Logger.FINEST, "AbstractLRUIDLookupStep.CacheMap::cleanCacheIfNeeded() - Cache size after cleanup: " + SMTHashesMap.size());
			}

		}
		
		protected int size() {
			return SMTHashesMap.size();
		}
	}

	protected class CacheURLID {
		long URLID;
		int useCount;
		
		public long getURLID() {
			return URLID;
		}
		
		public int getUseCount() {
			return useCount;
		}

		public CacheURLID(long iD) {
			super();
			URLID = iD;
			// New entries start at one use, so they are the first candidates for eviction.
			useCount = 1;
		}
		
		public void incrementUseCount() {
			useCount++;
		}
	}
	
	protected class CacheURLIDComparator implements Comparator <CacheURLID> {
		@Override
		public int compare(CacheURLID c1, CacheURLID c2) {
			if (c1.getUseCount() > c2.getUseCount()) {
				return  1;
			}

			if (c1.getUseCount() < c2.getUseCount()) {
				return  -1;
			}
			
			// Ties in use count are broken by URL id, so two entries compare as equal only when
			// both count and id match, and one replaces the other in the TreeMap.
			if (c1.getURLID() > c2.getURLID()) {
				return  1;
			}
			
			if (c1.getURLID() < c2.getURLID()) {
				return  -1;
			}

			
			return 0;
		}
		
	}
}
