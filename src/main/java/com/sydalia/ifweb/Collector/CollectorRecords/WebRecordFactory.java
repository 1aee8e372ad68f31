/*
 * Builds collector records from raw input. createRecord accepts only delimited input, which
 * createRecordCSV scans field by field. Header fields come first: instance ID and name, plus type
 * and version unless the record is in the old network layout. Each later field goes to the
 * record's setField, renumbered from 1. createRecordKeyValue instead fills a record of the
 * factory's own type from newline-terminated name=value lines. A shared StringBuilder serves as
 * parsing scratch until setUseDisplayStringBuilderPerThread clears it; after that, each parse
 * allocates its own.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.collector.records.AbstractRecordFactory;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.shared.util.hash.ConsistentHashValue;

public class WebRecordFactory extends AbstractRecordFactory {

	private StringBuilder sblDisplayStringBuilder = null;
	private int nInputFormat;
	private char cFieldSeparator, cDebugFieldSeparator;
	/**
	 * True for network records in delimited format: their lines carry no type or version field, so
	 * both are fixed in createRecordCSV.
	 */
	private boolean bIsOldNetworkRecord;

	// fields indices for CSV
	private static final int FIELD_NUM_INSTANCE_ID     = 1;
	private static final int FIELD_NUM_INSTANCE_NAME   = 2;
	private static final int FIELD_NUM_RECORD_TYPE     = 3;
	private static final int FIELD_NUM_RECORD_VERSION  = 4;


	public WebRecordFactory(int nRecType, int nInputFormat, char cFieldSeparator, char cDebugFieldSeparator, AppLogger logger) {
		super(nRecType, logger);
		
		sblDisplayStringBuilder = new StringBuilder();

		this.nInputFormat = nInputFormat;
		this.cFieldSeparator = cFieldSeparator;
		this.cDebugFieldSeparator = cDebugFieldSeparator;
		if (nRecType == Constants.RECORD_TYPE_NETWORK &&
				nInputFormat == Constants.INPUT_FORMAT_DELIMITED_VALUES) {
			bIsOldNetworkRecord = true;
		}
		
	}

	public AbstractCollectorRecord createRecord(char[] cArrRecord, long nRecLength, String sVersion) {
		AbstractCollectorRecord rec = null;
		
		switch (nInputFormat) {
		case Constants.INPUT_FORMAT_DELIMITED_VALUES:
			rec = createRecordCSV(cArrRecord, nRecLength, logger);
			if (rec != null) {
				if (logger.isDebugLevelFinest()) {
					logger.finest(rec.toString());
				}
				// Every record built from delimited input gets a mapping ID equal to its instance
				// ID.
				rec.setMappingId(rec.getInstanceId());
			} else {
				if (logger.isDebugLevelFine()) {
					logger.fine("failed to create record from string '" +
					new String(cArrRecord) + "' " +
							"(length = " + nRecLength + ")");
				}
			}
			break;
		// Any other format, key-value included, is refused here; key-value input goes through
		// createRecordKeyValue.
		default:
			logger.fine("invalid format type: '" + nInputFormat  + "'");
			return null;
		}
		return rec;
	}

	/**
	 * Returns null for an unlisted type; createRecordCSV then fails on setField and its catch
	 * returns null.
	 */
	private AbstractCollectorRecord createRecordPrivate(int nRecType, long nInstanceID, String sRecVersion) {
		switch (nRecType) {
		case Constants.RECORD_TYPE_SERVER:
			return new ServerCollectorRecord(nInstanceID, sRecVersion);
		case Constants.RECORD_TYPE_PAGE:
		case Constants.RECORD_TYPE_PAGE_ON_UNLOAD:
			return new ClientCollectorRecord(nInstanceID, nRecType, sRecVersion);
		case Constants.RECORD_TYPE_NETWORK:
			return new NetworkCollectorRecord(nInstanceID, sRecVersion);
		case Constants.RECORD_TYPE_AVAILABILITY:
			return new AvailabilityCollectorRecord(nInstanceID, sRecVersion);
		
		}
		return null;
	}
	
	public AbstractCollectorRecord createRecordCSV(char[] cArrRecord, long nRecLength, AppLogger logger) {
		AbstractCollectorRecord rec = null;
		long nInstanceID = 0;
		String instanceName = null;
		int	nRecType = 0;
		String sRecVersion = "";
		int nFieldNum = 0;
		int nNumOfHeaderFields = 0;
		int lastSepPos = 0;
		int nFieldLen = 0;

		if (logger.isDebugLevelFinest()) {
			logger.finest(getPrintableRecStr(cArrRecord, nRecLength));
		}
		
		// The shared builder is reused unless per-thread mode set it to null; it is emptied either
		// way before parsing.
		StringBuilder sblLocalHelper;
		if (sblDisplayStringBuilder == null) {
			sblLocalHelper = new StringBuilder();
		} else {
			sblLocalHelper = sblDisplayStringBuilder;
		}
		sblLocalHelper.delete(0, sblLocalHelper.length());
		
		// Old layout: scanning starts at index 0, and the length is raised by one so the last
		// field closes at i == original length without a trailing separator. For "12,web,a"
		// (length 8) the loop runs to 8 and closes "a" as field 3, passed as setField field 1.
		if (bIsOldNetworkRecord) {
			lastSepPos = -1;
			nRecType = Constants.RECORD_TYPE_NETWORK;
			sRecVersion = "1.0";
			++nRecLength;
		} else {
			// Otherwise scanning starts at index 1 and skips the last two characters. For
			// "#12,web,3,v1,a,xy" the fields read are "12", "web", "3", "v1" and "a", and "a" goes
			// to setField as field 1. Only a separator closes a field, so data fields must end in
			// one.
			nRecLength -= 2;
		}
		
		// parse fields
		try {
			for (int i = lastSepPos + 1; i < nRecLength; ++i) {
				if ((bIsOldNetworkRecord && i == nRecLength -1) || cArrRecord[i] == cFieldSeparator) {
					++nFieldNum;
					nFieldLen = i - (lastSepPos + 1);
					
					// Empty fields still advance the field number but are not stored; an empty
					// header field still counts as a header field.
					if (nFieldLen < 1) {
						// Empty header positions still count as headers (1–2 in the old layout,
						// 1–4 otherwise), which keeps the data-field offset fixed.
						if (nFieldNum <= FIELD_NUM_INSTANCE_NAME || (nFieldNum <= FIELD_NUM_RECORD_VERSION && !bIsOldNetworkRecord)) {
							++nNumOfHeaderFields;
						}
						lastSepPos = i;
						continue;
					}
	
					if (nFieldNum == FIELD_NUM_INSTANCE_ID) {	
						nInstanceID = E2EUtils.parseUnsignedLong(cArrRecord, lastSepPos + 1, nFieldLen);
						++nNumOfHeaderFields;
					} else if (nFieldNum == FIELD_NUM_INSTANCE_NAME) {	
						instanceName = new String(cArrRecord, lastSepPos + 1, nFieldLen);
						++nNumOfHeaderFields;
					} else if (nFieldNum == FIELD_NUM_RECORD_TYPE && !bIsOldNetworkRecord) {
						nRecType = E2EUtils.parseInt(cArrRecord, lastSepPos + 1, nFieldLen);
						++nNumOfHeaderFields;
					} else if (nFieldNum == FIELD_NUM_RECORD_VERSION && !bIsOldNetworkRecord) {
						sRecVersion = new String(cArrRecord, lastSepPos + 1, nFieldLen);
						++nNumOfHeaderFields;
					} else {
						if (rec == null) {
							// The record is created lazily at the first data field; an ID that is
							// missing or parsed as 0 is replaced by a hash of the instance name.
							if (nInstanceID == 0){ 
								nInstanceID = ConsistentHashValue.getHashValue(instanceName);
							}
							rec = createRecordPrivate(nRecType, nInstanceID, sRecVersion);
						}
						
						// Subtracting the header count renumbers data fields from 1, e.g. field 5
						// after four headers becomes 1.
						rec.setField(nFieldNum - nNumOfHeaderFields, cArrRecord, lastSepPos + 1, nFieldLen, sblLocalHelper);
					}
					lastSepPos = i;
				}
			}
		} catch (Exception ex) {
			logger.severe(ex);
			rec = null;
		}
		return rec;
	}


	/**
	 * Reads lines ending in NEW_LINE_STR; text after the last terminator is ignored. Returns false
	 * on the first malformed line. A line with "=" as its last character is rejected, while "a= "
	 * trims to an empty value and the field is just skipped.
	 */
	private boolean parseKeyValueRecord(StringBuilder sbRecord, AbstractCollectorRecord rec, AppLogger logger) throws Exception {
		int start = 0, end, keyValueSepPos;
		int lenOfRecordSep = Constants.NEW_LINE_STR.length();
		int lenOfKeyValueSep = "=".length();
		String sName, sValue;

		if (logger.isDebugLevelFinest()) {
			logger.finest(getPrintableRecStr(sbRecord.toString()));
		}

		while ((end = sbRecord.indexOf(Constants.NEW_LINE_STR, start)) != -1) {
			keyValueSepPos = sbRecord.indexOf("=", start);
			// The "=" search may land on a later line; the check against end below rejects that
			// case.
			if ((keyValueSepPos < 0) || (keyValueSepPos <= start)) {
				logger.finest("could not find key-value separator in reading record: " +
						getPrintableRecStr(sbRecord.toString()) + ". skipping record.");

				return false;
			}
			if (keyValueSepPos + lenOfKeyValueSep >= end) {
				logger.finest("could not find key-value separator in reading record: " +
						getPrintableRecStr(sbRecord.toString()) + ". skipping record.");

				return false;
			}

			sName = sbRecord.substring(start, keyValueSepPos).trim();
			sValue = sbRecord.substring(keyValueSepPos + lenOfKeyValueSep, end).trim();

			if (sName.length() <= 0) {
				logger.finest("name or value not found in line: '" + sbRecord.substring(start, end) +
					"'. skipping record.");
				return false;
			}

			if (sValue.length() > 0) {
				try {
					rec.setField(sName, sValue);
				} catch (Exception ex) {
					logger.severe(ex);
					return false;
				}
			}
			start = end + lenOfRecordSep;
		}
		return true;
	}
	
	/**
	 * The record type comes from the factory's nRecType. The instance ID starts at 0 and must be
	 * set by a parsed field, otherwise the result is null.
	 */
	public AbstractCollectorRecord createRecordKeyValue(StringBuilder sbRecord, String sVersion, AppLogger logger) {
		AbstractCollectorRecord rec = null;
		
		if (logger.isDebugLevelFinest()) {
			logger.finest(sbRecord.toString());
		}
		
		switch (nRecType) {
			case Constants.RECORD_TYPE_SERVER:
				rec = new ServerCollectorRecord(0, sVersion);
				break;
			case Constants.RECORD_TYPE_PAGE:
				rec = new ClientCollectorRecord(0, sVersion);
				break;
			case Constants.RECORD_TYPE_NETWORK:
				rec = new NetworkCollectorRecord(0, sVersion);
				break;
			default:
				logger.finest("invalid record type '" + nRecType + "'");
				return null;
		}

		try {
			boolean bRecCreatedOK = parseKeyValueRecord(sbRecord, rec, logger);
			
			if (bRecCreatedOK) {
				if (rec.getInstanceId() == 0) {
					logger.finest("no instance ID found for record");
					rec = null;
				}
			} else {
				rec = null;
			}
		} catch (Exception ex) {
			logger.fine(ex);
			rec = null;
		}
		return rec;
	}
	
	/**
	 * Swaps the field separator for the debug character so records print readably in logs.
	 */
	public String getPrintableRecStr(String sRec) {
		return sRec.replace(cFieldSeparator, cDebugFieldSeparator);
	}
	
	public String getPrintableRecStr(char[] cArr, long len) {
		return getPrintableRecStr(new String(cArr, 0, (int)len));
	}

	/**
	 * The copy builds its own scratch builder, so per-thread mode set on this factory is not
	 * carried over.
	 */
	public AbstractRecordFactory clone() {
		return new WebRecordFactory(nRecType, nInputFormat, cFieldSeparator, cDebugFieldSeparator, logger);
	}
	
	/**
	 * From now on each createRecordCSV call allocates its own builder instead of sharing one.
	 */
	public void setUseDisplayStringBuilderPerThread() {
		sblDisplayStringBuilder = null;
	}	

}
