/*
 * Resolves a URL id for each record by hashing its lowercased path and parameter parts. It checks
 * an in-memory cache first and, on a miss, queries a lookup table keyed by that hash. init must
 * run before doStep, since it builds the query prefix and the cache. A found id is written to the
 * record's URL id field and the record is passed on. The cache pairs a hash-to-entry map with a
 * tree of entries ordered by use count, and drops a batch of the least used entries once it grows
 * past its limit.
 */
package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;

public class LRUIDLookupStep extends AbstractStep 
{
	
	public static long DEFAULT_MAX_CACHE_SIZE = 1000;
	public static long DEFAULT_CLEAN_CACHE_AMOUNT = 200;
	public static String DEFAULT_SPLITTER = "?";

	public String fieldPathPart;
	public String fieldParmPart;
	public String fieldURLID;
	public String dbFieldURLID;
	public String dbFieldPathPart;
	public String dbFieldParmPart;
	public String dbFieldSMTHash;
	public String splitter;

	protected long maxCacheSize;
	protected long cleanCacheAmount;
	protected String selectIDQuery;
	protected String lookupTableName;
	protected CacheMap SMTHashIDsMap;

	@Override
	public void init(Conf conf) 
	{
		super.init(conf);
		
		maxCacheSize = conf.getLong("max-cache-size", DEFAULT_MAX_CACHE_SIZE);
		cleanCacheAmount = conf.getLong("clean-cache-amount", DEFAULT_CLEAN_CACHE_AMOUNT);
		// When cleanCacheAmount is at least maxCacheSize, a cleanup empties the cache; with max
		// 100 and clean 200, all 101 entries are dropped.
		if( maxCacheSize <= cleanCacheAmount )
		{
			Logger.trace(	Logger.WARNING, 
							"LRUIDLookupStep::init - The maximum cache size is smaller than the amount of records that should be cleaned from the cache. This will delete all the cache on cleanup");
		}
		
		splitter = conf.getString("splitter", DEFAULT_SPLITTER);

		lookupTableName = conf.getString("lookup-table-name");
		// The prefix is built once here, so lookupTableName, dbFieldURLID and dbFieldSMTHash must
		// already hold their values when init runs.
		selectIDQuery = buildBasicSelectQuery();
		SMTHashIDsMap = new CacheMap();
	}

	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException 
	{
		Long SMTHash = calculateHash(record);
		
		CacheURLID cacheIdObj = SMTHashIDsMap.get(SMTHash);
		if( cacheIdObj == null )
		{
			Long id = getIDFromDB(SMTHash);
			// getIDFromDB returns 0 for query errors and for empty results, so a stored id of 0 is
			// also treated as not found; the record is then not added to recordList.
			if( id == 0 )
			{
				return new StepStatus("cannot find URL id");
			}
			// New entries start with a use count of 1.
			SMTHashIDsMap.put(SMTHash, new CacheURLID(id));
			record.setLongValue(fieldURLID, id);
		}
		else
		{
			Logger.trace(Logger.FINEST, "LRUIDLookupStep::doStep() - URL ID found in the cache");
			record.setLongValue(fieldURLID, cacheIdObj.getURLID());
		}

		recordList.add(record);

		return StepStatus.OK;
	}

	protected long getIDFromDB(Long SMTHash) 
	{
		QueriesBuilder qb = new QueriesBuilder("pw", true);

		// The hash is appended as a bare number after the prefix's trailing "= ", for example "...
		// where h = -42".
		String specificQuery = selectIDQuery + SMTHash;
		qb.addFreeQuery("", specificQuery, null);
		Logger.trace(Logger.FINEST, "LRUIDLookupStep::getIDFromDB() - About to run query: " + specificQuery);
		Document result = null;

		try 
		{
			result = qb.runRequestInFocal();
			XmlAnswer.checkNoErrorAllLevels(result.getRootElement());
		} 
		catch (Exception e) 
		{
			handleDBErrorResponse(specificQuery, e);
			return 0;
		}

		if( result == null )
		{
			handleDBErrorResponse(specificQuery, null);
			return 0;
		}

		// Only the first returned row is read, so if several rows share a hash, the first row's id
		// is used.
		Element firstResult = result.getRootElement().getChild("rowset").getChild("row");
		if( firstResult == null )
		{
			Logger.trace(Logger.SEVERE, "LRUIDLookupStep::getIDFromDB() - Cannot find URL id in lookup table");
			return 0;
		}

		return Long.parseLong(firstResult.getChild(dbFieldURLID).getValue());
	}

	protected void handleDBErrorResponse(String query, Exception e) 
	{
		String msg = "LRUIDLookupStep::handleDBErrorResponse() - Cannot run query in focal in order to find URL id.Query: " + query;
		if( e == null )
		{
			Logger.trace(Logger.SEVERE, msg);
		}
		else
		{
			Logger.trace(Logger.SEVERE, e, msg);
		}
		
	}

	protected String buildBasicSelectQuery() 
	{
		return "select " + dbFieldURLID + " from " + lookupTableName + " where " + dbFieldSMTHash + " = ";
	}

	/**
	 * With path "/a", parameter part "x=1" and splitter "?", the hashed string is "/a?x=1"; an
	 * empty or null parameter part leaves just the path.
	 */
	protected long calculateHash(Record record) 
	{
		String SMTStr = record.getStringValue(fieldPathPart);
		String parmPart = record.getStringValue(fieldParmPart);
		if( parmPart != null && !parmPart.equals("") )
		{
			SMTStr += (splitter + record.getStringValue(fieldParmPart));
		}

		// String.hashCode is an int widened to long, so distinct URLs that share a hash resolve to
		// the same id.
		return SMTStr.toLowerCase().hashCode();
	}

	protected class CacheURLID
	{
		long URLID;
		int useCount;

		public long getURLID()
		{
			return URLID;
		}

		public int getUseCount()
		{
			return useCount;
		}

		public CacheURLID(long iD) 
		{
			URLID = iD;
			useCount = 1;
		}

		public void incrementUseCount()
		{
			++useCount;
		}
	}

	protected class CacheURLIDComparator implements Comparator<CacheURLID>
	{
		/*
		 *  (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(CacheURLID c1, CacheURLID c2) 
		{
			// Entries are ordered by ascending use count and then by id, so the tree starts with
			// the least used entries; two entries with equal count and id compare equal and share
			// one tree key.
			if( c1.getUseCount() > c2.getUseCount() )
			{
				return 1;
			}
			if( c1.getUseCount() < c2.getUseCount() )
			{
				return -1;
			}
			if( c1.getURLID() > c2.getURLID() )
			{
				return 1;
			}
			if( c1.getURLID() < c2.getURLID() )
			{
				return -1;
			}
			return 0;
		}
	}

	protected class CacheMap
	{
		protected HashMap<Long, CacheURLID> SMTHashesMap;
		protected TreeMap<CacheURLID, Long> IDsMap;
		
		public CacheMap()
		{
			SMTHashesMap = new HashMap<Long, CacheURLID>();
			IDsMap = new TreeMap<CacheURLID, Long>(new CacheURLIDComparator()); 
		}

		public void put(Long SMTHash, CacheURLID cacheURLID) 
		{
			// Cleanup runs before insertion and only when the size exceeds maxCacheSize; with max
			// 1000 and clean 200, a put that finds 1001 entries drops 200, leaving 801, then adds
			// one.
			cleanCacheIfNeeded();
			SMTHashesMap.put(SMTHash, cacheURLID);
			IDsMap.put(cacheURLID, SMTHash);
		}

		public CacheURLID get(Long SMTHash) 
		{
			CacheURLID id = SMTHashesMap.get(SMTHash);
			if( id != null )
			{
				// The entry is removed before its count changes, because the count decides its
				// place in the tree; changing it in place would leave it misplaced and unreachable
				// by remove.
				IDsMap.remove(id);
				id.incrementUseCount();
				IDsMap.put(id, SMTHash);
			}
			return id;
		}

		public void cleanCacheIfNeeded()
		{
			if( maxCacheSize >= IDsMap.size() )
			{
				return;
			}
			Logger.trace(Logger.FINE, "LRUIDLookupStep.CacheMap::cleanCacheIfNeeded() - Cleaning cache, dropping " + cleanCacheAmount + " records");

			Map.Entry<CacheURLID, Long> entry;
			Iterator<Map.Entry<CacheURLID, Long>> IDsIter =  IDsMap.entrySet().iterator();
			long dropCounter = 0;
			
			// Drop up to cleanCacheAmount of the least used records
			while( IDsIter.hasNext() && (dropCounter < cleanCacheAmount) )
			{
				entry = IDsIter.next();
				// The tree value is the hash, which keeps the hash map in step with the tree.
				SMTHashesMap.remove(entry.getValue());
				IDsIter.remove();
				++dropCounter;
			}
			Logger.trace(Logger.FINEST, "LRUIDLookupStep.CacheMap::cleanCacheIfNeeded() - Cache size after cleanup: " + SMTHashesMap.size());
		}
		
		/**
		 * This counts the hash map, which can exceed the tree's size when entries compare equal in
		 * the tree.
		 */
		protected int size()
		{
			return SMTHashesMap.size();
		}
	}
}
