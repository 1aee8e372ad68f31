/*
 * Keeps one table's data current by running two predefined queries, a delete and then a refresh,
 * when the table's latest update time has changed. A lazily created singleton shares a static map
 * from table name to the last update time seen. tableIsUpToDate runs a query for the current time,
 * compares it with the map and stores the new value. When either refresh query fails or reports an
 * error, the table's entry is removed so the next check triggers a refresh again. refreshAll
 * delegates to refreshEnvContents alone.
 */
package com.sydalia.fs.util;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;

public class TablesDataRefresh {

	// predefined queries file name
	private static final String FS_PREDEFINED_QUERIES_FILE = "ps_fs_predefined_queries.xml";
	
    // environment contents table name
    private static final String ENV_CONTENTS_TAB_NAME = "PS_FSEC_ENV_CONTENTS";
	
    /**
     * Expects text in this pattern with a 24-hour clock; anything else raises ParseException in
     * tableIsUpToDate.
     */
    private static final SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;

	// Table name to time stamp
	private static HashMap<String, Timestamp> s_lastRefreshTimes;	
	
	// holds instance of the singleton TablesDataRefresh
	private static TablesDataRefresh s_instance = null;
	
	/**
	 * Being private, instances come only from getInstance, and init creates the static map once
	 * per singleton.
	 */
	private TablesDataRefresh() {
		init();
	}

	private void init() {
		s_lastRefreshTimes = new HashMap<String, Timestamp>();
 	}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static  synchronized TablesDataRefresh getInstance() throws TablesRefreshException {
		if( s_instance == null) {
			s_instance = new TablesDataRefresh();
		}
		return s_instance;
	}
	
	public void refreshAll(boolean forceRefresh) throws TablesRefreshException {
		refreshEnvContents(forceRefresh);
	}


	public void refreshEnvContents(boolean forceRefresh) throws TablesRefreshException {
		// The check is the left operand, so it always runs and updates the cache even when
		// forceRefresh is true.
		if( tableIsUpToDate("get_fsec_max_update_time",ENV_CONTENTS_TAB_NAME) == false || forceRefresh ) {
			QueriesBuilder qb = new QueriesBuilder("pw", true);
			qb.addPreDefinedRequest("101", "delete_fsec_table", FS_PREDEFINED_QUERIES_FILE, null, null, null);
			
			try {
				Document doc = qb.runRequestInFocal();
				PwRowset pwr = new PwRowset(doc.getRootElement());
				if( pwr.hasRowsetsError() || pwr.hasRowsetError() ) {
					ForesightLogger.log(ForesightLogger.WARN, "2510257", "PMDB returned error while trying to run predefined query: 'delete_fsec_table' located on: "+FS_PREDEFINED_QUERIES_FILE, new String[] {"delete_fsec_table", FS_PREDEFINED_QUERIES_FILE});
					// A rowset error is only logged. The entry is dropped so the next check
					// refreshes again, and execution still continues to the refresh query.
					s_lastRefreshTimes.remove(ENV_CONTENTS_TAB_NAME);
				}
			} catch (RetrieverException e) {
				ForesightLogger.log(e, ForesightLogger.WARN, "2510250", "Failed to run predefined query: 'delete_fsec_table' located on: "+FS_PREDEFINED_QUERIES_FILE);
				s_lastRefreshTimes.remove(ENV_CONTENTS_TAB_NAME);
				// Throwing here skips the refresh query entirely.
				throw new TablesRefreshException("Refresh of Report Manager tables failed:",e);
			}
			
			qb.addPreDefinedRequest("102", "refresh_fsec_table", FS_PREDEFINED_QUERIES_FILE, null, null, null);
			try {
				Document doc = qb.runRequestInFocal();
				PwRowset pwr = new PwRowset(doc.getRootElement());
				if( pwr.hasRowsetsError() || pwr.hasRowsetError() ) {
					ForesightLogger.log(ForesightLogger.WARN, "2510257", "PMDB returned error while trying to run predefined query: 'refresh_fsec_table' located on: "+FS_PREDEFINED_QUERIES_FILE, new String[] {"refresh_fsec_table",FS_PREDEFINED_QUERIES_FILE});
					s_lastRefreshTimes.remove(ENV_CONTENTS_TAB_NAME);
				}
			} catch (RetrieverException e) {
				ForesightLogger.log(e, ForesightLogger.WARN, "2510251", "Failed to run predefined query: 'refresh_fsec_table' located on: "+FS_PREDEFINED_QUERIES_FILE);
				s_lastRefreshTimes.remove(ENV_CONTENTS_TAB_NAME);
				throw new TablesRefreshException("Refresh of Report Manager tables failed:",e);
			}		
		}
		else {
			ForesightLogger.log(ForesightLogger.FINE, "2510252", "No need to refresh table: '"+ENV_CONTENTS_TAB_NAME+"' table is up-to-date.");
		}
	}
	

	
	
	/*
	 * Returns true iff table is up to date, that is the update time returned from the given predefined query
	 * is not later than the one cached at the previous check.
	 */
	private boolean tableIsUpToDate(String queryName,String tableName) throws TablesRefreshException {	
		Timestamp maxUpdateTime = null;
		Timestamp maxUpdateTimeInCache = null;
		long maxUpdateTimeLongVal = 0;
		QueriesBuilder qb = new QueriesBuilder("pw", true);
		qb.addPreDefinedRequest("777", queryName, FS_PREDEFINED_QUERIES_FILE, null, null, null);
		try {
			Document doc = qb.runRequestInFocal();
			PwRowset pwr = new PwRowset(doc.getRootElement());
			if( pwr.hasRowsetsError() || pwr.hasRowsetError() ) {
				ForesightLogger.log(ForesightLogger.WARN, "2510257", "PMDB returned error while trying to run predefined query: "+queryName+" located on: "+FS_PREDEFINED_QUERIES_FILE, new String[] {queryName,FS_PREDEFINED_QUERIES_FILE});
				throw new TablesRefreshException("Checking if table: "+tableName+" is up-to-date failed.");
			}
			// Only this one row is read, from which the MAX_UPDATE_TIME child element is taken.
			Element row = pwr.getRow();

			// 'MAX_UPDATE_TIME' column:
			String maxUpdateTimeStr = row.getChildText("MAX_UPDATE_TIME");
			// A missing or empty value leaves both timestamps null and skips the cache lookup.
			if( maxUpdateTimeStr != null && ! maxUpdateTimeStr.equals("") ) {
				maxUpdateTimeLongVal = s_dateFormat.parse(maxUpdateTimeStr).getTime();
				maxUpdateTime = new Timestamp( maxUpdateTimeLongVal);
				
				maxUpdateTimeInCache = s_lastRefreshTimes.get(tableName);
			}

			// With no cached time the new time is stored and false is returned. A cached 10:00
			// against a fetched 10:05 also stores and returns false, while a fetched 10:00 falls
			// through to true. An empty value stores null and returns false on every call.
			if( maxUpdateTimeInCache == null || ( maxUpdateTime!=null && maxUpdateTime.after(maxUpdateTimeInCache)) ) { // store the new update time in cache
				s_lastRefreshTimes.put(tableName, maxUpdateTime);
				return false;				
			}
			
		} catch (ParseException pe) {
			throw new TablesRefreshException("Checking if table: "+tableName+" is up-to-date failed:",pe);
		} catch (RetrieverException e) {
			ForesightLogger.log(e, ForesightLogger.WARN, "2510253", "Failed to run predefined query: '"+queryName+"' located on: "+FS_PREDEFINED_QUERIES_FILE,new String[] {queryName});
			throw new TablesRefreshException("Checking if table: "+tableName+" is up-to-date failed:",e);
		}
		
		// Reached when the fetched time is equal to or earlier than the cached one.
		return true;
	}
}
