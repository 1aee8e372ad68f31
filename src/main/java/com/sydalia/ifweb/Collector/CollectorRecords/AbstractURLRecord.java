/*
 * Base record for one URL-level web measurement, holding the URL, SLA state, location, client IP,
 * user details, coloring strings and optional replacement start/end times on top of the inherited
 * collector record. The constructor sets every field to a neutral default, and copyCommonFields
 * moves the shared fields between two instances in either direction. verify normalizes an empty
 * URL and rejects records whose start time is non-positive or too far ahead of the current i3
 * time. The output methods (toStringBuilder, toShortString, toSTCString, getRecordForRemoteOutput
 * with its matching getHeaders) read everything through getters. Through those getters, the
 * one-way sendNewUrlAsOldUrl flag decides which URL text and which current-activity coloring are
 * reported.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.SmartLinkManager.SmartLinkWebRecordInterface;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.URLParts;
import com.sydalia.ifweb.Shared.ConfigurationManager.sla.SLARule;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.time.I3Time;

/**
 * Subclasses supply the end time, protocol, raw URL text, activity flag, URL text id and the i3
 * time adjustment; everything else here works from the stored fields.
 */
public abstract class AbstractURLRecord extends AbstractCollectorRecord implements SmartLinkWebRecordInterface {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored lowercased when set through setUrl; verify replaces a null or blank value with "/".
	 */
	protected String url;
	/**
	 * Holds one of the Constants SLA codes and is kept in step with the inherited
	 * slaOK/slaWarning/slaSevere/slaUnknown counters by setSlaIDFromCounters and
	 * setSlaCountersFromSlaID.
	 */
	protected int slaID;
	protected int locationID; // as appears in the collector file
	protected long clientIP; // as appears in the collector file
	protected String domainName;
	protected URLParts urlParts;
	protected String userDefinedTransactionName;
	protected String userAgent;
	protected String appUserName;
	/**
	 * The three coloring strings start as "" and their interface setters turn null into "", so
	 * getCurrentActivityAddition and the hash helpers see text rather than null on those paths.
	 */
	protected String smartLinkIncomingColoring;
	protected String smartLinkCurrentActivityColoring; // the old coloring
	protected String smartLinkNewCurrentActivityColoring;
	protected long stcURLHash;
	protected long stcTimeSliceEndTime;
	protected String uuid;
	/**
	 * Zero means "not set": getStartTimeSec uses fakeStartTime only when it is positive, and
	 * toShortString prints either fake time only when it is non-zero.
	 */
	protected long fakeEndTime = 0;
	protected long fakeStartTime = 0;
	protected SLARule matchingSLARule = null;
	/**
	 * Set only by setManagementURLInd from the user agent and the tail of the URL.
	 */
	protected boolean isManagementURL = false;

	protected Constants.RecordCorrelationState csCorrelationState;
	protected boolean isStcRecordAged;
	
	protected long i3TimeOffset = 0;
	protected String virtualHost = null;
	protected int applicationID = 0;	
	/**
	 * Once sendNewUrlAsOldUrl() sets it, nothing shown clears it, and copyCommonFields does not
	 * carry it over to another record.
	 */
	private boolean sendNewUrlAsOldUrl;
	
	/**
	 * Resets every URL field after the base constructor; virtualHost ends up as "" here even
	 * though its declaration gives null.
	 */
	public AbstractURLRecord(long instanceId, long mappingId, String recordVersion, int recordType) {
		super(instanceId, mappingId, recordVersion, recordType);
		url = null;
		slaID = Constants.SLA_UNKNOWN;
		locationID = 0;
		clientIP = 0;
		domainName = null;
		urlParts = null;
		userDefinedTransactionName = null;
		userAgent = null;
		appUserName = null;
		uuid = null;

		smartLinkCurrentActivityColoring = "";
		smartLinkNewCurrentActivityColoring = "";
		smartLinkIncomingColoring = "";
		this.csCorrelationState = Constants.RecordCorrelationState.NOT_ACTIVATED;
		stcURLHash = 0;
		fakeEndTime = 0;
		fakeStartTime = 0;
		matchingSLARule = null;

		isStcRecordAged = false;
		
		applicationID = 0;
		virtualHost = "";
	}

	@Override
	public AbstractCollectorRecord clone() {
		return null;
	}

	public void setField(String sName, String sValue) throws Exception
	{
		
	}
	
	@Override
	public void setField(int fieldNum, String val, StringBuilder sblDisplayStringBuilder) 
		throws Exception
	{
		
	}

	/**
	 * Decodes only url, domainName, userDefinedTransactionName and appUserName with the given
	 * charset; userAgent, coloring and urlParts are left as they are.
	 */
	public void unescapeFields(String charsetName) {
		this.url = E2EUtils.unescapeString(this.url, charsetName);
		this.domainName = E2EUtils.unescapeString(this.domainName, charsetName);
		this.userDefinedTransactionName = E2EUtils.unescapeString(this.userDefinedTransactionName, charsetName);
		this.appUserName = E2EUtils.unescapeString(this.appUserName, charsetName);
	}
	
	/**
	 * copyToMe selects the direction: a.copyCommonFields(b, true) fills a from b, while
	 * a.copyCommonFields(b, false) fills b from a. Object references such as matchingSLARule are
	 * shared between the two records; only urlParts is duplicated.
	 */
	protected void copyCommonFields(AbstractURLRecord newRec, boolean copyToMe) {
		super.copyCommonFields(newRec, copyToMe);
	
		AbstractURLRecord to, from; // tricks to allow for easier copyToMe capability
		if (copyToMe) {
			to = this;
			from = newRec;
		} else {
			to = newRec;
			from = this;
		}
		to.url = from.url;
		to.slaID = from.slaID;
		to.locationID = from.locationID;
		to.clientIP = from.clientIP;
		to.domainName = from.domainName;
		to.userDefinedTransactionName = from.userDefinedTransactionName;
		to.userAgent = from.userAgent;
		to.appUserName = from.appUserName;
		to.uuid = from.uuid;

		to.smartLinkCurrentActivityColoring = from.smartLinkCurrentActivityColoring;
		to.smartLinkNewCurrentActivityColoring = from.smartLinkNewCurrentActivityColoring;
		to.smartLinkIncomingColoring = from.smartLinkIncomingColoring;

		to.stcURLHash = from.stcURLHash;
		to.fakeEndTime = from.fakeEndTime;
		to.fakeStartTime = from.fakeStartTime;
		to.matchingSLARule = from.matchingSLARule;
		to.i3TimeOffset=from.i3TimeOffset;
		to.applicationID = from.applicationID;
		to.virtualHost = from.virtualHost;
		
		// When the source has no urlParts, the target keeps whatever urlParts it already had
		// instead of being set to null.
		if (from.urlParts != null) {
			to.urlParts = from.urlParts.getCopy(); // a copy, not simple assignment
		}
		to.csCorrelationState = from.csCorrelationState;
	}


	
	public int compareForSummary(AbstractCollectorRecord inputRec) {
		return 0;
	}
	
	public void sumRecordCounters(AbstractCollectorRecord rec) {
	}

	public void doGlobalSummary() {
	}

	public long getPeriodForSplit() {
		return 0L;
	}


	public double getPeriodForFilter() {
		return 0.0;
	}


	/**
	 * Appends one "name=value" line per field after the base class text; clientIP is shown in
	 * dotted form through IpUtil, and the two truncated URL lines appear only when urlParts
	 * exists.
	 */
	public StringBuilder toStringBuilder() {
		StringBuilder stringbuilder = new StringBuilder(super.toStringBuilder());
		stringbuilder.append("url=");
		stringbuilder.append(this.url);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("slaID=");
		stringbuilder.append(this.slaID);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("locationID=");
		stringbuilder.append(this.locationID);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("clientIP=");
		stringbuilder.append(IpUtil.convertLongToIP(this.clientIP));
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("domainName=");
		stringbuilder.append(this.domainName);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("urlParts=");
		stringbuilder.append(this.urlParts);
		if (urlParts != null) {
			stringbuilder.append(Constants.NEW_LINE_STR);
			stringbuilder.append("urlPartsTruncated   =");
			// Uses the same 1333 limit as getUrlTextInternal, so the debug text matches what is
			// sent out.
			stringbuilder.append(this.urlParts.toTruncatedStringOrig(1333));
			stringbuilder.append(Constants.NEW_LINE_STR);
			stringbuilder.append("urlPartsTruncatedNew=");
			stringbuilder.append(this.urlParts.toTruncatedStringNew(1333));
		}
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("userDefinedTransactionName=");
		stringbuilder.append(this.userDefinedTransactionName);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("userAgent=");
		stringbuilder.append(this.userAgent);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("appUserName=");
		stringbuilder.append(this.appUserName);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("smartLinkCurrentActivityColoring='");
		stringbuilder.append(this.smartLinkCurrentActivityColoring);
		stringbuilder.append('\'');
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("smartLinkNewCurrentActivityColoring='");
		stringbuilder.append(this.smartLinkNewCurrentActivityColoring);
		stringbuilder.append('\'');
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("smartLinkIncomingColoring='");
		stringbuilder.append(this.smartLinkIncomingColoring);
		stringbuilder.append('\'');
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("csCorrelationState=");
		stringbuilder.append(this.csCorrelationState);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("stcURLHash=");
		stringbuilder.append(this.stcURLHash);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("isStcRecordAged=");
		stringbuilder.append(this.isStcRecordAged);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("VirtulHost=");
		stringbuilder.append(this.virtualHost);
		stringbuilder.append(Constants.NEW_LINE_STR);
		stringbuilder.append("ApplicationID=");
		stringbuilder.append(this.applicationID);
		stringbuilder.append(Constants.NEW_LINE_STR);
		return stringbuilder;
	}
	
	public void resetAllIdentifiers() {
	}

	
	public boolean resetIdentifier(int identifier) {
		return false;
	}	
	public abstract void adjustI3Time(long i3Time);

	public abstract long getPeriodForSLA();

	abstract public String getRawURLAndParams();

	// null when there are no URLParts
	public String getURLAndParams() {
		// Without urlParts there is nothing to render, so callers such as getURLAndParamsAlways
		// fall back to the raw form.
		if (urlParts == null) {
			return null;
		}
		return urlParts.toString();
	}

	public String getOrigURLAndParams() {
		if (urlParts == null) {
			return null;
		}
		return urlParts.toOrigString();
	}

	// Returns the protocol+host+port of the URL.
	public abstract String getProtocol();
	
	// If there is no information in URLParts, gets the raw URL and parameters
	public String getURLAndParamsAlways() {
		// Prefers the parsed urlParts text and falls back to the subclass's raw URL and parameters
		// only when urlParts is null.
		String tempurl = this.getURLAndParams();
		if (tempurl == null) {
			tempurl = this.getRawURLAndParams();
		}
		return tempurl;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		// Lowercasing here is why setManagementURLInd can match its markers in lowercase only.
		this.url = (url != null ? url.toLowerCase() : null);
	}

	/**
	 * Precedence is OK, then warning, then severe, then unknown: with slaOK=0, slaWarning=3 and
	 * slaSevere=1 the result is SLA_WARNING. When all four counters are zero, slaID keeps its
	 * previous value.
	 */
	public void setSlaIDFromCounters() {
		if (this.slaOK != 0) // any value != 0 (including negative) is OK
		{
			this.slaID = Constants.SLA_OK;
		} else if (this.slaWarning != 0) {
			this.slaID = Constants.SLA_WARNING;
		} else if (this.slaSevere != 0) {
			this.slaID = Constants.SLA_SEVERE;
		} else if (this.slaUnknown != 0) {
			this.slaID = Constants.SLA_UNKNOWN;
		}
	}

	/**
	 * All counters are zeroed first and then exactly one is set to 1 for a known code; a slaID
	 * matching none of the four cases leaves all counters at zero.
	 */
	public void setSlaCountersFromSlaID() {
		this.slaOK = 0;
		this.slaWarning = 0;
		this.slaSevere = 0;
		this.slaUnknown = 0;
		switch (this.slaID) {
		case Constants.SLA_UNKNOWN:
			this.slaUnknown = 1;
			break;
		case Constants.SLA_OK:
			this.slaOK = 1;
			break;
		case Constants.SLA_WARNING:
			this.slaWarning = 1;
			break;
		case Constants.SLA_SEVERE:
			this.slaSevere = 1;
			break;
		}
	}

	public int getSlaID() {
		return this.slaID;
	}

	public void setSlaID(int slaId) {
		this.slaID = slaId;
	}

	public String getUserDefinedTransactionName() {
		return userDefinedTransactionName;
	}

	public void setUserDefinedTransactionName(
			String userDefinedTransactionName) {
		this.userDefinedTransactionName = userDefinedTransactionName;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getAppUserName() {
		return this.appUserName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

	public String getVirtualHost() {
		return this.virtualHost;
	}

	public void setVirtualHost(String host) {
		this.virtualHost = host;
	}

	
	public int getApplicationID() {
		return this.applicationID;
	}

	public void setApplicationID(int application) {
		this.applicationID = application;
	}
	
	public long getLocationId() {
		return this.locationID;
	}

	/**
	 * @return the uuid, or null if not set
	 */
	public String getUUID() {
		return uuid;
	}

	/**
	 * @param newUuid the uuid to set
	 */
	public void setUUID(String newUuid) {
		uuid = newUuid;
	}

	public boolean hasUUID() {
		// Null, "" and "0" all count as "no uuid"; any other text, such as "00", counts as
		// present.
		return uuid != null && !uuid.equalsIgnoreCase("") && !uuid.equalsIgnoreCase("0");
	}

	public URLParts getUrlParts() {
		return urlParts;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public long getClientIP() {
		return this.clientIP;
	}

	public void setClientIP(long clientIP) {
		this.clientIP = clientIP;
	}

	abstract public boolean isActive();

	/**
	 * @return domain name as originally arrived
	 */
	public String getDomainName() {
		return this.domainName;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public void setUrlParts(URLParts urlParts) {
		this.urlParts = urlParts;
	}

	public void setFakeEndTime(long time) {
		this.fakeEndTime = time;
	}

	public long getFakeEndTime() {
		return this.fakeEndTime;
	}

	public void setFakeStartTime(long time) {
		this.fakeStartTime = time;
	}

	public long getFakeStartTime() {
		return this.fakeStartTime;
	}

	public void setMatchingSLARule(SLARule rule) {
		this.matchingSLARule = rule;
	}

	public SLARule getMatchingSLARule() {
		return this.matchingSLARule;
	}

	@Override
	public void setSmartLinkCurrentActivityColoring(
			String smartLinkCurrentActivityColoring) {
		// Null is stored as "" so later length() calls on this field need no null check.
		if (smartLinkCurrentActivityColoring == null) {
			smartLinkCurrentActivityColoring = "";
		}

		this.smartLinkCurrentActivityColoring = smartLinkCurrentActivityColoring;
	}

	@Override
	public void setSmarLinkIncomingColoring(String smartLinkIncomingColoring) {
		if (smartLinkIncomingColoring == null) {
			smartLinkIncomingColoring = "";
		}
		this.smartLinkIncomingColoring = smartLinkIncomingColoring;
	}

	public boolean isValidCurrentActivityColoring() {
		// A coloring counts as valid only when it has at least two characters, so "" and any
		// single character are rejected.
		return this.smartLinkCurrentActivityColoring != null && this.smartLinkCurrentActivityColoring.length() > 1;
	}

	public boolean isValidIncomingColoring() {
		return this.smartLinkIncomingColoring != null	&& this.smartLinkIncomingColoring.length() > 1;
	}

	public Constants.RecordCorrelationState getCsCorrelationState() {
		return this.csCorrelationState;
	}

	public void setCsCorrelationState(Constants.RecordCorrelationState state) {
		this.csCorrelationState = state;
	}

	public void sendNewUrlAsOldUrl() {
		this.sendNewUrlAsOldUrl = true;
	}

	/**
	 * bNew=false gives the URL for the "url" column and bNew=true the one for "newUrl". With orig
	 * "/a" and new "/b", the result is "/a" and "/b" before the flag is set, and "/b" and null
	 * after it. When both texts are equal, the new-URL column is null, so an unchanged URL is
	 * reported only once.
	 */
	private String getUrlTextInternal(boolean bNew) {
		if (this.urlParts == null) {
			return null;
		}

		String origUrl = urlParts.toTruncatedStringOrig(1333);
		String newUrl = urlParts.toTruncatedStringNew(1333);

		if (bNew) {
			if (sendNewUrlAsOldUrl) {
				return null;
			}
			if (origUrl.equals(newUrl)) {
				return null;
			} else {
				return newUrl;
			}
		} else {
			if (sendNewUrlAsOldUrl) {
				return newUrl;
			} else {
				return origUrl;
			}
		}
	}

	public String getUrlText() {
		return this.getUrlTextInternal(false);
	}

	public String getNewUrlText() {
		return this.getUrlTextInternal(true);
	}

	public String getLocationText() {
		return "Location-id=" + getLocationId() + ", ip=" + getClientIP();
	}

	/**
	 * Maps SLA codes to the numbers written out: OK 2, warning 1, severe 0, and any other slaID,
	 * including SLA_UNKNOWN, 3.
	 */
	public int getStcSla() {

		switch (this.slaID) {
		case Constants.SLA_OK:
			return 2;
		case Constants.SLA_WARNING:
			return 1;
		case Constants.SLA_SEVERE:
			return 0;
		}
		return 3; // unknown
	}

	@Override
	public String getIncomingColoring() {
		return this.smartLinkIncomingColoring;
	}

	@Override
	public String getCurrentActivityAddition() {
		// The new coloring replaces the current one only when the flag is set and the new text is
		// non-empty; otherwise the current coloring is returned even if it is "".
		if (sendNewUrlAsOldUrl && smartLinkNewCurrentActivityColoring.length() != 0) {
			return smartLinkNewCurrentActivityColoring;
		}

		return smartLinkCurrentActivityColoring;
	}

	public String getNewCurrentColor() {
		// When the flag is set, the new coloring is already reported through
		// getCurrentActivityAddition, so this column is null to avoid sending it twice.
		if (sendNewUrlAsOldUrl) {
			return null;
		} else {
			return smartLinkNewCurrentActivityColoring;
		}
	}

	public void setNewCurrentColor(String newColor) {
		smartLinkNewCurrentActivityColoring = newColor;
	}

	public String getIncomingColoringUrlHash() {
		return getUrlHashFromColoring(this.getIncomingColoring());
	}

	public String getCurrentActivityUrlHash() {
		return getUrlHashFromColoring(this.getCurrentActivityAddition());
	}

	public String getCurrentActivityFullHash() {
		return getFullHashFromColoring(this.getCurrentActivityAddition());
	}

	/**
	 * Returns the text between the first ':' and the first '|'. For example, "a:b|c|d" gives "b",
	 * while "x|y:z" gives null because the '|' comes before the ':'.
	 */
	private String getUrlHashFromColoring(String color) {
		if (color == null)
			return null;

		int ix1 = color.indexOf(':');
		int ix2 = color.indexOf('|');

		if (ix1 != -1 && ix2 != -1 && ix1 < ix2)
			return color.substring(ix1 + 1, ix2);
		return null;
	}

	/**
	 * Runs from the first ':' to the last '|' and keeps that '|': "a:b|c|d" gives "b|c|".
	 */
	private String getFullHashFromColoring(String color) {
		if (color == null)
			return null;

		int ix1 = color.indexOf(':');
		int ix2 = color.lastIndexOf('|');

		if (ix1 != -1 && ix2 != -1 && ix1 < ix2)
			return color.substring(ix1 + 1, ix2 + 1);
		return null;
	}

	public double getStartTimeSec() {
		// Converts milliseconds to seconds, preferring a positive fake start time; a start of 1500
		// gives 1.5.
		if (this.getFakeStartTime() > 0) {
			return this.getFakeStartTime() / 1000.0;
		}
		return this.getStartTime() / 1000.0;
	}

	public double getOrigStartTimeSec() {
		return this.getStartTime() / 1000.0;
	}

	// return true if passed all checks, false if record should be discarded.
	public boolean verify(WebVerifierSettings conf, AppLogger logger) {
		boolean isDebug = logger.isDebugLevelWarning();
		boolean isDebugDetailed = logger.isDebugLevelFine();

		// A URL made only of whitespace is treated like null and is also replaced.
		if (this.url == null || this.url.trim().length() == 0) {
			conf.counters.emptyURLCounter.inc();

			this.url = "/";

			if (isDebugDetailed) {
				logger.fine("URL is empty or null. changed to '" + this.url + "'");
			}
		}

		// Zero or negative start times are rejected; the detailed level logs the value, and the
		// plain warning level logs a coded message without it.
		if (this.startTime <= 0) {
			conf.counters.invalidStartTimeCounter.inc();
			if (isDebug) {
				if (isDebugDetailed)
					logger.fine(Constants.recordTypeName(this.recordType)
							+ " record - Start time '" + this.startTime
							+ "' is invalid");
				else
					logger.warning("6551042", "Start time <= 0",
							Constants.recordTypeName(this.recordType));
			}
			return false;
		}

		// The upper bound is the current i3 time plus the configured allowance; a start time
		// exactly equal to that bound still passes.
		long i3TimePlusMaxFutureTime = I3Time.getTime() + conf.maxFutureTime;
		if (this.startTime > i3TimePlusMaxFutureTime) {
			conf.counters.tooLateStartTimeCounter.inc();
			if (isDebug) {
				if (isDebugDetailed) {
					logger.fine(Constants.recordTypeName(this.recordType)
							+ " record - Start time '" + this.startTime
							+ "' is greater than i3 time + '"
							+ conf.maxFutureTime + "' ("
							+ (i3TimePlusMaxFutureTime) + ")");
				} else {
					logger.warning(
							"6551043",
							"Start time is greater than i3 time + future time",
							Constants.recordTypeName(this.recordType),
							conf.maxFutureTime);
				}
			}
			return false;
		}

		return true;
	}

	abstract public long getEndTime();

	abstract String getTimeWithChanges(String title, long time);

	public String toShortString() {
		// Prints the real start and end times first, then any fake overrides, then the subclass's
		// view of both times after adjustments.
		String str = "record: " + E2EUtils.timeStr("start-time", getStartTime()) + " " + E2EUtils.timeStr("end-time", getEndTime()) + " ";

		// display the changes
		if (getFakeStartTime() != 0) {
			str += E2EUtils.timeStr("fake-start-time", getFakeStartTime()) + " ";
		}

		if (getFakeEndTime() != 0) {
			str += E2EUtils.timeStr("fake-end-time", getFakeEndTime()) + " ";
		}

		// Goes through getURLAndParamsAlways, so the raw URL is shown when no urlParts exist.
		str += "url=" + E2EUtils.unescapeString(getURLAndParamsAlways()) + " ";
		str += "uuid=" + getUUID() + " ";
		str += "IP=" + getClientIP();

		str += getTimeWithChanges(" start-time-with-changes", getStartTime());
		str += getTimeWithChanges(" end-time-with-changes", getEndTime());

		return str;
	}

	/**
	 * Server and page records get their short labels; any other type is written as its numeric
	 * code.
	 */
	protected String getRecordTypeStr() {
		// used to display the record type in getRecordForRemoteOutput()
		if (this.recordType == Constants.RECORD_TYPE_SERVER) {
			return "WS";
		} else if (this.recordType == Constants.RECORD_TYPE_PAGE) {
			return "WC";
		}

		return String.valueOf(this.recordType);
	}

	/**
	 * All 30 names must stay in the same order as the values in getRecordForRemoteOutput, because
	 * each header labels the value at the same index.
	 */
	public static String[] getHeaders() {
		return new String[] { "recordType", "StartTime", "EndTime", "renderingPeriod", "firstBytePeriod", "isActive",
				"networkPeriod", "SLA", "NRT", "incomingColoring", "currentActivityAddition", "newCurrentActivityAddition",
				"url", "newUrl", "userAgent", "userPlatform", "user", "LocationId", "ip", "contentTypeId", "fileExt", "fileSize", "method",
				"isError", "isAbandoned", "isCached", "title", "isAjax", "shouldRecalculateDuration", "applicationID"};
	}

	@Override
	public String[] getRecordForRemoteOutput() {
		// Booleans are written as "1"/"0" and times in seconds. The newCurrentActivityAddition and
		// newUrl entries may be null, following the getNewCurrentColor and getNewUrlText rules.
		return new String[] {
				
				this.getRecordTypeStr(),
				String.valueOf(this.getStartTimeSec()),
				String.valueOf(this.getEndTimeSec()),
				String.valueOf(this.getRenderingPeriodSec()),
				String.valueOf(this.getFirstBytePeriodSec()),
				(this.isActive() ? "1" : "0"),
				String.valueOf(this.getNetworkPeriodSec()),
				String.valueOf(this.getStcSla()),
				(this.isNRActivity() ? "1" : "0"),
				this.getIncomingColoring(),
				this.getCurrentActivityAddition(),
				this.getNewCurrentColor(),
				this.getUrlText(),
				this.getNewUrlText(),
				this.getUserAgent(),
				this.getUserPlatform(),
				this.getAppUserName(),
				String.valueOf(this.getLocationId()),
				String.valueOf(this.getClientIP()),
				String.valueOf(this.getFileTypeId()),
				this.getFileType(),
				String.valueOf(this.getBytesTotal()),
				this.getHttpMethod(),
				(this.isError() ? "1" : "0"),
				(this.isAbandoned() ? "1" : "0"),
				(this.isCached() ? "1" : "0"),
				this.getTitle(),
				(this.isAjax() ? "1" : "0"),
				(this.shouldCalculateDurationBySMT() ? "1" : "0"),
				String.valueOf(this.getApplicationID())
		};
	}

	public String toSTCString(long sliceStartTime) {
		// Times are converted back from seconds to whole milliseconds and also shown relative to
		// the slice start: a start of 1.5 s with sliceStartTime 1000 prints "1500(500)". The start
		// time already includes any positive fake start time.
		return " TimeSliceStart=" + sliceStartTime + ", record type="
				+ getRecordType() + ", StartTime="
				+ (long) (this.getStartTimeSec() * 1000) + "("
				+ ((long) (this.getStartTimeSec() * 1000) - sliceStartTime) + ")" + ", EndTime="
				+ (long) (this.getEndTimeSec() * 1000) + "("
				+ ((long) (this.getEndTimeSec() * 1000) - sliceStartTime) + ")"
				+ ", rendering period=" + this.getRenderingPeriodSec()
				+ ", first-byte period=" + this.getFirstBytePeriodSec() + ", isActive="
				+ this.isActive() + ", network period=" + this.getNetworkPeriodSec() + ", SLA=" + this.getStcSla()
				+ ", NRT=" + this.isNRActivity() + ", incomingColoring="
				+ this.getIncomingColoring() + ", currentActivityAddition="
				+ this.getCurrentActivityAddition() + ", newCurrentActivityAddition="
				+ this.getNewCurrentColor() + ", url=" + this.getUrlText()
				+ ", new url=" + this.getNewUrlText() + ", user=" + this.getAppUserName() + ", "
				+ this.getLocationText() + ", fileType=" + this.getFileType() + ", method=" + this.getHttpMethod() + ", isError=" + this.isError()
				+ ", isAbandoned=" + this.isAbandoned() + ", isCached=" + this.isCached() + ", title=" + this.getTitle() + ", isAjax=" + this.isAjax()
				+ ", Virtual Host=" + this.getVirtualHost() + ", Application ID=" + this.getApplicationID();
	}

	public void setManagementURLInd() {
		// An exact user-agent match marks the record right away, even when the URL is null.
		if ("Precise i3 Internal Communication".equals(getUserAgent())) {
			isManagementURL = true;
			return;
		}

		String urlStr = this.getUrl();
		// A null URL leaves isManagementURL at its previous value rather than resetting it to
		// false.
		if (urlStr == null) {
			return;
		}

		// Only the last 25 characters are searched: a 40-character URL is checked from index 15,
		// and a shorter one is checked whole.
		int lenToCheck = 25;
		int urlLen = urlStr.length();
		int urlEndingStartIndex = (urlLen > lenToCheck) ? (urlLen - lenToCheck) : 0;
		String urlEnding = urlStr.substring(urlEndingStartIndex);

		if (urlEnding.indexOf("i4web_") != -1) {
			isManagementURL = true;
			return;
		}
		if (urlEnding.indexOf("pss_") != -1) {
			isManagementURL = true;
			return;
		}

		if (urlEnding.indexOf("pssift") != -1) {
			isManagementURL = true;
			return;
		}
		if (urlEnding.indexOf("www_instrument") != -1) {
			isManagementURL = true;
			return;
		}

		// Reached only when no marker matched, which clears any earlier true value.
		isManagementURL = false;
	}
	
	public abstract long getUrlTextId();

	public boolean isManagementURL() {
		return isManagementURL;
	}

	/**
	 * @param i3TimeServerAdjustment
	 *            the i3 time offset to set
	 */
	public void setI3TimeOffset(long i3TimeServerAdjustment) {
		// Stored as given and carried to other records by copyCommonFields.
		this.i3TimeOffset = i3TimeServerAdjustment;
	}

	public int getEnvironmentId() {
		// Returns the same value as getApplicationID.
		return applicationID;
	}


}
