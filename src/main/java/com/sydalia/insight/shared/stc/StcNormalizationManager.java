/*
 * Gathers the lookup text carried by top-N records into four dictionary tables, each row keyed by
 * a hash, and sends them all in one step. The constructor registers the tables on a new
 * StsDataManager. The caller then passes each record with its time slice to addRecord, and calls
 * finish once to send what was gathered. Failures are logged with a numeric code and never reach
 * the caller.
 */
package com.sydalia.insight.shared.stc;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsDataManager;

public class StcNormalizationManager implements SmartLinkTopNNormalizationInterface {
	private StsDataManager stsDataManager;
	private SmartlinkLoggerInterface logger;
	
	/**
	 * The logger is stored before the tables are set up so the catch block can report a failed
	 * setup. The object is still built in that case.
	 */
	public StcNormalizationManager(SmartlinkLoggerInterface logger) 
	{
		try {
			this.logger = logger;
			initSTSDictionaryTables();
		} catch (Exception ex) {
			logger.logSevere("3010541", "Error initializing StcNormalizationManager", null, ex);
			ex.printStackTrace();
		}
	}

	private void addTable(String name, String[] columns) throws PssInternalException {
		stsDataManager.addDictionaryTable(name, columns);
	}

	/**
	 * Each call makes a new StsDataManager and registers the four table names that addRecord
	 * writes to, with column lists taken from StcConstants.
	 */
	private void initSTSDictionaryTables() throws PssInternalException {
		stsDataManager = new StsDataManager();
		addTable("PW_TPNT_NODE_TEXT",StcConstants.STS_ENTITY_LOOKUP_TABLE_COLUMNS);
		addTable("PW_TPBT_BROWSER_TYPE", StcConstants.STS_ENTITY_LOOKUP_BROWSER_TABLE_COLUMNS);
		addTable("PW_TPPL_PLATFORM", StcConstants.STS_ENTITY_LOOKUP_PLATFORM_TABLE_COLUMNS);
		addTable("PW_TPAU_APPLICATION_USER", StcConstants.STS_ENTITY_LOOKUP_USER_TABLE_COLUMNS);
	}

	@Override
	public void addRecord(SmartlinkStsTopNRecord record, long timeSlice) {
		try {
			// User, browser and platform rows have two columns: the hash as text, then the text
			// itself. Each is written only when its text is non-empty.
			if (record.getAppUserText() != null && record.getAppUserText().length() > 0)
				stsDataManager.addDictionaryRecord("PW_TPAU_APPLICATION_USER", timeSlice, new String[] { String.valueOf(record.getAppUserHash()), record.getAppUserText() }, record.getAppUserHash());
			if (record.getBrowserText() != null && record.getBrowserText().length() > 0)
				stsDataManager.addDictionaryRecord("PW_TPBT_BROWSER_TYPE", timeSlice, new String[] { String.valueOf(record.getBrowserHash()), record.getBrowserText() }, record.getBrowserHash());
			if (record.getPlatformText() != null && record.getPlatformText().length() > 0)
				stsDataManager.addDictionaryRecord("PW_TPPL_PLATFORM", timeSlice, new String[] { String.valueOf(record.getPlatformHash()), record.getPlatformText() }, record.getPlatformHash());
			// Every text stored in node rows is cut to this many characters; a 3000-character URL
			// keeps its first 2049.
			int maxLen = 2049;
			String urlText = record.getUrlText();

			// A null URL text throws here. The outer catch logs it and skips every later write for
			// this record.
			if (urlText.length() > maxLen) {
				urlText = urlText.substring(0, maxLen);
			}

			// The record type is compared case-insensitively: "wc" or "WC" gives "PAGE", and any
			// other value gives "URL".
			final String urlType = record.getRecordType().equalsIgnoreCase("WC") ? "PAGE" : "URL";

			stsDataManager.addDictionaryRecord("PW_TPNT_NODE_TEXT", timeSlice, new String[] { String.valueOf(record.getURLHash()), urlText, null, urlType }, record.getURLHash());

			// A root record adds a second node row that reuses the URL text under the color hash,
			// typed "WW-COLOR-URL". It also adds a row for its new URL when that text is
			// non-empty.
			if (record.isRoot()) {
				long colorHash = record.getColorHash();
				stsDataManager.addDictionaryRecord("PW_TPNT_NODE_TEXT", timeSlice, new String[] { String.valueOf(colorHash), urlText, null, "WW-COLOR-URL" }, colorHash);
				String newUrlText = record.getNewUrlText();
				Long newUrlHV = record.getNewURLHash();
				if (newUrlText != null && newUrlText.length() > maxLen) {
					newUrlText = newUrlText.substring(0, maxLen);
				}
				if (newUrlText != null && newUrlHV != null && !newUrlText.equals("") && !newUrlHV.equals("")) {
					 stsDataManager.addDictionaryRecord("PW_TPNT_NODE_TEXT", timeSlice, new String[] { newUrlHV.toString(), newUrlText, null, urlType }, newUrlHV);
				}
			}

			String titleText = record.getTitleText();
			// A title equal to the literal string "null" is treated like a missing title and is
			// not stored.
			if (titleText != null && !titleText.equals("null")) {
				if (titleText.length() > maxLen) {
					titleText = titleText.substring(0, maxLen);
				}
				stsDataManager.addDictionaryRecord("PW_TPNT_NODE_TEXT", timeSlice, new String[] { String.valueOf(record.getTitleHash()), titleText, null, "TITLE" }, record.getTitleHash());
			}

			String multipleTitleText = record.getMultipleTitleText();
			if (multipleTitleText != null && !multipleTitleText.equals("null")) {
				if (multipleTitleText.length() > maxLen) {
					multipleTitleText = multipleTitleText.substring(0, maxLen);
				}
				stsDataManager.addDictionaryRecord("PW_TPNT_NODE_TEXT", timeSlice, new String[] { Long.toString(record.getMultipleTitleHash()), multipleTitleText, null, "TITLE" }, record.getMultipleTitleHash());
			}
		}
		catch (Exception ex) {
			logger.logSevere("3010542", "Error while trying to add record to normalization table", null, ex);
		}
	}

	@Override
	public void finish() {
		try {
			// Sends the rows gathered by every earlier addRecord call. An error is logged instead
			// of thrown.
			stsDataManager.sendData();
		} catch (Exception ex) {
			logger.logSevere("3010543", "Error while trying to send record data to PW", null, ex);
		}
	}
}
