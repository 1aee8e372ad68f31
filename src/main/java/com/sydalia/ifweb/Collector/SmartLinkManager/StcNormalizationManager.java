package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.insight.shared.stc.SmartLinkTopNNormalizationInterface;
import com.sydalia.insight.shared.stc.SmartlinkStsTopNRecord;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsDataManager;

/**
 * Feeds top-N records into two STS dictionary tables, entities and application users, and sends
 * them when finish() is called.
 */
public class StcNormalizationManager implements SmartLinkTopNNormalizationInterface{

	private transient StsDataManager stsDataManager;

	private transient AppLogger logger;
	

	/**
	 * A failure while building the tables is logged, not thrown, so the object exists but
	 * stsDataManager may be null or only partly set up; later calls then fail inside their own try
	 * blocks.
	 */
	public StcNormalizationManager(AppLogger logger) {
		this.logger = logger;
		try {
			initSTSDictionaryTables();
		} catch (Exception ex) {
			logger.severe(ex);
		}
	}	

	private void addTable(String name, String[] columns)
			throws PssInternalException {
		this.logger.fine("normalization: initializing table '" + name
				+ "' (columns: " + E2EUtils.stringArrayToString(columns) + ")");
		stsDataManager.addDictionaryTable(name, columns);
	}

	private void initSTSDictionaryTables() throws PssInternalException {
		stsDataManager = new StsDataManager();
		addTable("PW_WWEL_STS_ENTITY_LOOKUP", // table name
				Constants.STS_ENTITY_LOOKUP_TABLE_COLUMNS);

		addTable("PW_WWAU_STS_APPLICATION_USER", // table name
				Constants.STS_APP_USER_TABLE_COLUMNS);

	}
	
	public void addRecord(SmartlinkStsTopNRecord record, long timeSlice){
		// The caller passes seconds; the dictionary expects milliseconds from 1970, e.g.
		// 1700000000 becomes 1700000000000.
		timeSlice = timeSlice * 1000; // convert to milliseconds
		
		try{
			// Application User
			if (record.getAppUserText() != null
					&& record.getAppUserText().length() > 0) {// if
																// Application
																// user exists
				if (this.logger.isDebugLevelFinest()) {
					this.logger.finest("normalization: loading Application User (" + record.getAppUserHash()
									+ ", " + record.getAppUserText() + ")" + " to table " + "PW_WWAU_STS_APPLICATION_USER");
				}
				// Only records with non-empty user text reach this table, keyed by the user hash;
				// the URL entry below is added whether or not this one is.
				stsDataManager.addDictionaryRecord("PW_WWAU_STS_APPLICATION_USER",// dictionary
																// table name
						timeSlice, // ms from 1970
						new String[] { // column values
								String.valueOf(record.getAppUserHash()),				
								record.getAppUserText()
						}, 
						record.getAppUserHash() // this is the column whose
										// value must be unique
				);
			}

			// URL
			
			// if this is a Web Client, but the title is null 
			// check if this record has at least one real-completed URL to insert*to the dictionary table as well 
			if (record.getRecordType().equalsIgnoreCase("WC")
					&& (record.getTitleText()== null || "".equalsIgnoreCase(record.getTitleText()))) {
				// check if it has at least one real completed invocation
				if (!record.hasRealCompleteExecutions()) {
					if (this.logger.isDebugLevelFinest()) {
						this.logger.finest("normalization: skipping Page (" + record.getUrlText().toLowerCase() + ")" +
									" since it has no title and has no real completed invocations.");
					}
					// A titleless web client page without any real completed execution is dropped
					// entirely, so no URL row is written for it.
					return;
				}	else {
					if (logger.isDebugLevelFinest()) {
						logger.finest("normalization: inserting Page (" + record.getUrlText().toLowerCase() + ")" +
												" without title since it has real completed invocations.");
					}
				}					
			}

			if (this.logger.isDebugLevelFinest()) {
				if (record.getRecordType().equalsIgnoreCase("WS")) {
					this.logger.finest("normalization: loading URL (" + record.getURLHash() + ", "
									+ record.getUrlText().toLowerCase() + ")" + " to table "
									+ "PW_WWEL_STS_ENTITY_LOOKUP");
				}	
				else {	
					this.logger.finest("normalization: loading Page (" + record.getURLHash() + ", "
									+ record.getUrlText().toLowerCase() + ", " + record.getTitleText() + ")" + " to table "
									+ "PW_WWEL_STS_ENTITY_LOOKUP");				
				}
			}

			// URLs are stored lower-cased, so entries that differ only in case share one text
			// value.
			String urlText= record.getUrlText().toLowerCase();
			// A null title is stored as an empty string so the row always has three columns.
			stsDataManager.addDictionaryRecord("PW_WWEL_STS_ENTITY_LOOKUP",// dictionary table name
					timeSlice, // ms from 1970
					new String[] { // column values
							String.valueOf(record.getURLHash()),
							urlText,
							((record.getTitleText()!=null) ? record.getTitleText() : "")
					}, 
					record.getURLHash() // this is the column whose
									// value must be unique
			);
		} catch (Exception ex) {
			// Any failure drops just this record; the caller is never told.
			logger.severe(ex);
		}
	}
	

	
	/**
	 * Sends the collected dictionary data.
	 */
	public void finish() {
		// Sends whatever every addRecord call has collected so far.
		try {
			stsDataManager.sendData();

		} catch (Exception ex) {
			logger.severe(ex);
		}
	}
	

}
