/*
 * Represents one web-server request record read from collector input. setField fills it one field
 * at a time by 1-based position, and verify then checks it against WebVerifierSettings, counting
 * each rejection and sometimes replacing an empty or out-of-range HTTP method or status with a
 * configured fallback. Timing is derived rather than stored: the end time is startTime plus
 * serverPeriod plus networkPeriod, and a serverPeriod of exactly -1 marks the record as active, so
 * SLA period and end-time seconds use the fake end time instead. Records sort by start time, and
 * the sapIView value can be shown as a prefix of the URL text or written into the path part once.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.InputManager.InputManagerUtils;

/**
 * Web server side collector record.
 */
public class ServerCollectorRecord extends AbstractURLRecord implements Comparable<ServerCollectorRecord> {
	private static final long serialVersionUID = 304849588964063684L;

	private String protocol;
	private String urlParams;
	private String referrer;
	private String referrerParams;
	/**
	 * toString prints this as read, but getRecordStringForOutput falls back to the linked client
	 * record's value when it is null or empty.
	 */
	private String tacSessionID;
	private String contentType;
	private String httpMethod;

	/**
	 * All three byte counts are held as double; setField parses sent and received as long and
	 * widens them.
	 */
	private double bytesSent;
	private double bytesReceived;
	private double bytesTotal;
	/**
	 * Zero means no status was read; verify either rejects it or replaces it with the fallback
	 * status, depending on settings.
	 */
	private int httpStatus;
	private double requestError;
	private double clientCache;
	private long networkCorrelatedCount;

	/**
	 * getEndTime adds this to serverPeriod, so changing either period moves the end time.
	 */
	private long networkPeriod;
	/**
	 * Exactly -1 marks an active record (see isActive); any other negative value is rejected by
	 * verify.
	 */
	private long serverPeriod;

	/**
	 * Supplies the pageURL in toString and the TacSessionID fallback on output; setAllvalues
	 * overwrites it only when the source record has one.
	 */
	private ClientCollectorRecord clientRecord;
	private String sapIView;
	/** file type*/
	private String fileType;

	/** file type Id*/
	private int fileTypeId;

	/** true, if the SAP IView is added to URL*/
	private boolean isSapIViewSetInURL = false;

	/**
	 * Only read and written through its accessors here; setAllvalues does not copy it.
	 */
	private String alternateIdentifier = null;

	/**
	 * Starts false and can only be turned on by setMainComponent; setAllvalues does not copy it.
	 */
	private boolean isMainComponent = false;

	/**
	 * Also returned by getExecutionsForFilter.
	 */
	private double requestCount;

	/**
	 * Starts as NOT_ACTIVATED and is changed only through its setter or setAllvalues.
	 */
	private Constants.RecordCorrelationState networkCorrelationState; // status of correlation of record

	/**
	 * The instance id is passed to the base constructor twice, and the record type is fixed to
	 * server.
	 */
	public ServerCollectorRecord(long instanceId, String sRecVersion) {
		super(instanceId, instanceId, sRecVersion, Constants.RECORD_TYPE_SERVER);

        protocol = null;
        urlParams = null;
        referrer = null;
        referrerParams = null;
        tacSessionID = null;
        contentType = null;
		httpMethod = null;

        serverPeriod = 0;
        bytesSent = 0;
        bytesReceived = 0;
        httpStatus = 0;
		requestError = 0;
		clientCache = 0;
		networkPeriod = 0;
		clientRecord = null;
		requestCount = 0;
		bytesTotal = 0;
		networkCorrelatedCount = 0;

		sapIView = null;

		networkCorrelationState = Constants.RecordCorrelationState.NOT_ACTIVATED;
	}

	@Override
	String getTimeWithChanges(final String text, final long timeWithOffset) {
		return text + "=" + timeWithOffset + " ( before i3 offset = " + (timeWithOffset - i3TimeOffset) + " )";
	}

	/**
	 * Add server collector specific fields after the fields of common base
	 */
	@Override
	public String toString() {
		// Extends the base builder's text with one "name=value" line per field; the last line,
		// sapIView, has no trailing line break.
		StringBuilder sb = super.toStringBuilder();

		sb.append("protocol=");
		sb.append(protocol);
		sb.append(Constants.NEW_LINE_STR);

		sb.append("urlParams=");
		sb.append(urlParams);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("referrer=");
		sb.append(referrer);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("referrerParams=");
		sb.append(referrerParams);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("UUID=");
		sb.append(uuid);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("TacSessionID=");
		sb.append(tacSessionID);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("contentType=");
		sb.append(contentType);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("httpMethod=");
		sb.append(httpMethod);
		sb.append(Constants.NEW_LINE_STR);
		sb.append(getTimeWithChanges("startTime", startTime));
		sb.append(Constants.NEW_LINE_STR);
		sb.append("serverPeriod=");
		sb.append(serverPeriod);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("bytesSent=");
		sb.append(bytesSent);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("bytesReceived=");
		sb.append(bytesReceived);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("httpStatus=");
		sb.append(httpStatus);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("networkCorrelationState=");
		sb.append(networkCorrelationState);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("networkCorrelatedCount=");
		sb.append(networkCorrelatedCount);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("networkPeriod=");
		sb.append(networkPeriod);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("pageURL=");
		// Taken from the linked client record, so it prints null when no client record is
		// attached.
		sb.append(clientRecord != null ? clientRecord.getUrlParts() : null);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("clientCache=");
		sb.append(clientCache);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("requestCount=");
		sb.append(requestCount);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("bytesTotal=");
		sb.append(bytesTotal);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("requestError=");
		sb.append(requestError);
		sb.append(Constants.NEW_LINE_STR);
		sb.append("sapIView=");
		sb.append(sapIView);

		return sb.toString();
	}

	@Override
	public String toShortString() {
		return "SERVER " + super.toShortString();
	}

	@Override
	public void getRecordStringForOutput(StringBuilder buff) {
		// Writes only the fields needed for output, using addFieldLine for each one.
		addFieldLine(buff, "SCInstanceID", getInstanceId());
		if (urlParts != null) {
			String paramPartStr = urlParts.getParameterPart().toString();
			addFieldLine(buff, "SCPathPart", urlParts.getPathPart());
			addFieldLine(buff, "SCParmPart", paramPartStr);
			// The "?" separator line is written only when the parameter part is not empty, so a
			// URL without parameters gets no splitter.
			if (!paramPartStr.equals("")) {
				addFieldLine(buff, "SCSplitter", "?");
			}
		}

		addFieldLine(buff, "StartTime", startTime);
		addFieldLine(buff, "EndTime", getEndTime());
		String temptacSessionID = getTacSessionID();
		// An empty or missing session id falls back to the client record's id, when one is linked.
		if ((temptacSessionID == null || "".equals(temptacSessionID)) && clientRecord != null) {
				temptacSessionID = clientRecord.getTacSessionID();
		}
		addFieldLine(buff, "TacSessionID", temptacSessionID);
		addFieldLine(buff, "UUID", getUUID());
		addFieldLine(buff, "SLAID", getSlaID());
		addFieldLine(buff, "LocationDefID", getLocationId());
	}

	/**
	 * Sets the field at the given position of the input record.
	 */
	@Override
	public void setField(int fieldNum, char[] arr, int startPos, int fieldLen, StringBuilder sblDisplayStringBuilder) throws Exception {
		// Each branch pre-increments temp, so positions are fixed by branch order: 1 domain, 2
		// protocol, 3 url, 4 params, and so on up to 16 startTime, 17 serverPeriod, 20 httpStatus,
		// 23 sapIView and 24 virtualHost. Inserting a branch shifts every later position.
		// Positions outside 1 to 24 are ignored.
		int temp = 1;
		// A null array or a zero-length field leaves the field at its previous value, which is the
		// constructor's null or 0.
		if (arr == null || fieldLen == 0)
			return; // skip empty field

		if (fieldNum == temp) {
			setDomainName(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setProtocol(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setUrl(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setUrlParams(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setReferrer(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setReferrerParams(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setClientIP(InputManagerUtils.safeConvertIPToLong(new String(arr, startPos, fieldLen)));
			return;
		}
		else if (fieldNum == ++temp) {
			setLocationID(E2EUtils.parseInt(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setUUID(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setTacSessionID(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			// The user agent stored is whatever text the caller's builder holds after
			// realizeDisplayUserAgent has worked on the raw value.
			String rawUserAgent = new String(arr, startPos, fieldLen);
			InputManagerUtils.realizeDisplayUserAgent(rawUserAgent,  sblDisplayStringBuilder);
			// Display user agent
			setUserAgent(sblDisplayStringBuilder.toString());
			return;
		}
		else if (fieldNum == ++temp) {
			setContentType(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setHttpMethod(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setAppUserName(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setUserDefinedTransactionName(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			// The start time is parsed as a long; adjustI3Time may shift it later.
			setStartTime(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setServerPeriod(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setBytesSent(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setBytesReceived(E2EUtils.parseLong(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setHttpStatus(E2EUtils.parseInt(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setSmarLinkIncomingColoring(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setSmartLinkCurrentActivityColoring(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setSapIView(new String(arr, startPos, fieldLen));
			return;
		}
		else if (fieldNum == ++temp) {
			setVirtualHost(new String(arr, startPos, fieldLen));
			return;
		}
		temp++;
	}

	@Override
	public int compareTo(ServerCollectorRecord other) {
		// Orders by the sign of the start-time difference; for example, 1000 against 1500 gives
		// -1, and equal start times give 0.
		long nTimeDiff = this.startTime - other.startTime;
		if (nTimeDiff < 0) {
			return -1;
		}
		else if (nTimeDiff > 0) {
			return 1;
		}
		else {
			return 0;
		}
	}

	/**
	 * Gets total online time of the record.
	 * Server record combines both server and network periods.
	 * If the record is active, use (fake end time) - startTime as the duration value.
	 * @return - the total online time of record.
	 */
	@Override
	public long getPeriodForSLA() {
		// For an active record with fakeEndTime 5000 and startTime 2000, this returns 3000.
		// Otherwise it returns the sum of the two periods, for example 120 + 30 = 150. An active
		// record with no fake end time falls through to the sum.
		if (isActive() && fakeEndTime > 0) {
			return fakeEndTime - startTime;
		}
		return serverPeriod + networkPeriod;
	}

	/**
	 * Returns the URI and the parameters as a single string (if any exist)
	 * @return - URI and parameters
	 */
	@Override
	public String getRawURLAndParams() {
		// With url "/a" and params "x=1" the result is "/a?x=1"; null or empty params return the
		// url alone.
		if (urlParams == null || urlParams.length() == 0) {
			return url;
		}

		return url + '?' + urlParams;
	}

	/**
	 * @return the alternateIdentifier
	 */
	public String getAlternateIdentifier() {
		return alternateIdentifier;
	}

	/**
	 * @param s the alternateIdentifier to set
	 */
	public void setAlternateIdentifier(String s) {
		this.alternateIdentifier = s;
	}

	public void setAllvalues(ServerCollectorRecord newRec) {
		// Copies the common fields in the base class first, then the server-specific ones below.
		// fileType, fileTypeId, alternateIdentifier, isMainComponent and the sapIView-in-URL flag
		// are not copied.
		copyCommonFields(newRec, true);

		// Child-Specific fields
		this.urlParams = newRec.urlParams;
		this.protocol = newRec.protocol;
		this.tacSessionID = newRec.tacSessionID;
		this.contentType = newRec.contentType;
		this.httpMethod = newRec.httpMethod;
		this.referrer = newRec.referrer;
		this.referrerParams = newRec.referrerParams;
		this.serverPeriod = newRec.serverPeriod;
		this.bytesSent = newRec.bytesSent;
		this.bytesReceived = newRec.bytesReceived;
		this.httpStatus = newRec.httpStatus;
		this.requestError = newRec.requestError;
		this.clientCache = newRec.clientCache;

		this.networkPeriod = newRec.networkPeriod;
		this.requestCount = newRec.requestCount;
		this.bytesTotal = newRec.bytesTotal;

		this.networkCorrelatedCount = newRec.networkCorrelatedCount;
		this.networkCorrelationState = newRec.networkCorrelationState;

		this.sapIView = newRec.sapIView;

		// Keep the current client record if the new record has none
		if (newRec.clientRecord != null) {
			this.clientRecord = newRec.clientRecord;
		}
	}

	@Override
	public void adjustI3Time(final long offset) {
		setI3TimeOffset(offset);
		startTime += offset;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public void setReferrerParams(String referrerParams) {
		this.referrerParams = referrerParams;
	}

	public void setTacSessionID(String tacSessionID) {
		this.tacSessionID = tacSessionID;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setBytesSent(double bytesSent) {
		this.bytesSent = bytesSent;
	}

	public void setBytesReceived(double bytesReceived) {
		this.bytesReceived = bytesReceived;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	public void setRequestError(double requestError) {
		this.requestError = requestError;
	}

	public void setClientCache(double clientCache) {
		this.clientCache = clientCache;
	}

	public void setNetworkPeriod(long networkPeriod) {
		this.networkPeriod = networkPeriod;
	}

	public void setServerPeriod(long serverPeriod) {
		this.serverPeriod = serverPeriod;
	}

	public void setClientRecord(ClientCollectorRecord clientRecord) {
		this.clientRecord = clientRecord;
	}

	public void setRequestCount(double requestCount) {
		this.requestCount = requestCount;
	}

	/**
	 * Private, so sapIView is set only by input position 23 or by setAllvalues.
	 */
	private void setSapIView(String iView) {
		this.sapIView = iView;
	}

	public String getSapIView() {
		return sapIView;
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	public String getURLParams() {
		return urlParams;
	}

	public String getReferrer() {
		return referrer;
	}

	public String getReferrerParams() {
		return referrerParams;
	}

	public String getTacSessionID() {
		return tacSessionID;
	}

	public String getContentType() {
		return contentType;
	}

	@Override
	public String getHttpMethod() {
		return httpMethod;
	}

	public long getServerPeriod() {
		return serverPeriod;
	}

	@Override
	public long getEndTime() {
		// For example, startTime 1000 with serverPeriod 120 and networkPeriod 30 gives 1150. For
		// an active record the -1 server period takes part in this sum.
		return startTime + serverPeriod + networkPeriod;
	}

	public double getBytesSent() {
		return bytesSent;
	}

	public double getBytesReceived() {
		return bytesReceived;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public boolean isHttpStatusOK() {
		// Only an exact 200 counts; other 2xx codes return false.
		return (httpStatus == 200);
	}

	@Override
	public boolean isCached() {
		return (httpStatus == 304);
	}

	public boolean isRedirect() {
		// Covers 300 to 399 except 304, which isCached reports instead; so 301 is true and 304 is
		// false.
		return (httpStatus >= 300 && httpStatus < 400 && (httpStatus != 304));
	}

	public double getRequestError() {
		return requestError;
	}

	public double getClientCache() {
		return clientCache;
	}

	public long getNetworkPeriod() {
		return networkPeriod;
	}

	@Override
	public double getNetworkPeriodSec() {
		// Divides by 1000.0, so 250 becomes 0.25.
		return getNetworkPeriod() / 1000.0;
	}

	public double getRequestCount() {
		return requestCount;
	}

	public ClientCollectorRecord getClientRecord() {
		return clientRecord;
	}

	@Override
	public double getBytesTotal() {
		return this.bytesTotal;
	}
	public void setBytesTotal(double bytesTotal) {
		this.bytesTotal = bytesTotal;
	}

	public long getNetworkCorrelatedCount() {
		return networkCorrelatedCount;
	}
	public void setNetworkCorrelatedCount(long networkCorrelatedCount) {
		this.networkCorrelatedCount = networkCorrelatedCount;
	}

	@Override
	public double getExecutionsForFilter() {
		return requestCount;
	}

	public Constants.RecordCorrelationState getNetworkCorrelationState() {
		return networkCorrelationState;
	}
	public void setNetworkCorrelationState(Constants.RecordCorrelationState networkCorrelationState) {
		this.networkCorrelationState = networkCorrelationState;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFileTypeId(int fileTypeId) {
		this.fileTypeId = fileTypeId;
	}

	@Override
	public String getFileType() {
		return fileType;
	}

	@Override
	public int getFileTypeId() {
		return fileTypeId;
	}

	@Override
	public String getStcType() {
		return "WS";
	}

	@Override
	public double getEndTimeSec() {
		// Active records report the fake end time, because the derived end time would include the
		// -1 server period; 1150 becomes 1.15.
		if (isActive()) {
			return getFakeEndTime() / 1000.0;
		}

		return getEndTime() / 1000.0;
		}

	/**
	 * Gets the URL text.
	 * @return the URL text.
	 */
	@Override
	public String getUrlText() {
		// The prefix is added only until setSapIViewInUrl has written the value into the path
		// part, so it never appears twice; "Home" and "/index" give "Home - /index".
		if (!isSapIViewSetInURL && sapIView != null) {
			// Add SAP view in front of URL.
			return sapIView + " - " + super.getUrlText();
		}
		else {
			return super.getUrlText();
		}
	}

	/**
	 * Caches the hash in stcURLHash, with 0 meaning not yet computed, so text whose hash is 0 is
	 * rehashed on every call. Lowercasing gives URLs that differ only in case the same id.
	 */
	@Override
	public long getUrlTextId() {
		// If the object is not hashed and there is actually some text to hash, hash it
		if (stcURLHash == 0 && getUrlText() != null) {
			// For server records the URL text is hashed in lowercase
			String urlForHash = getUrlText().toLowerCase();
			stcURLHash = urlForHash.hashCode();
		}

		return stcURLHash;
	}

	/**
	 * Client-side measurements do not exist for server records, so these overrides return fixed
	 * zero, null or false values.
	 */
	@Override
	public double getFirstBytePeriodSec() {
		return 0.0;
	}

	@Override
	public double getRenderingPeriodSec() {
		return 0.0;
	}

	@Override public String getUserPlatform() {
		return null;
	}

	@Override
	public boolean isAbandoned() {
		return false;
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Applies general unescape function on the common fields and the URL parameters.
	 *
	 * @param charsetName
	 * 			Charset name to be passed to unescape
	 */
	@Override
	public void unescapeFields(final String charsetName) {
		// The base class unescapes the common fields; only urlParams is added here, using the same
		// charset.
		super.unescapeFields(charsetName);

		urlParams = E2EUtils.unescapeString(this.urlParams, charsetName);
	}

	/**
	 * Verify - check the validity of the record and discard it eventually.
	 * @param conf - user configuration parameters - used for setting # of counts.
	 * @param logger - used for internal logging.
	 * @return true if record accepted, false if discarded.
	 */
	@Override
	public boolean verify(WebVerifierSettings conf, AppLogger logger){
		// The base checks run first. Every rejection increments its counter in conf.counters and
		// returns false, and a fallback repair changes this record in place. Bytes received,
		// protocol and HTTP method are checked for every record; the period, bytes sent and status
		// checks apply only to records that are not active.
		if (!super.verify(conf, logger)) {
			return false;
		}

		// Fine-level detail is logged only when warning level is also enabled, because every log
		// call sits inside the isDebug check, except the fallback messages.
		boolean isDebug = logger.isDebugLevelWarning();
		boolean isDebugDetailed = logger.isDebugLevelFine();

		// Verify bytes received
		if (this.bytesReceived < 0) {
			// Negative not allowed
			conf.counters.invalidBytesRecievedCounter.inc();
			if (isDebug) {
				if (isDebugDetailed) {
					logger.fine("Bytes received '" + bytesReceived + "' < 0");
				}
				else {
					logger.warning("6551023", "Bytes received < 0");
				}
			}
			return false;
		}

		if ( protocol == null || protocol.trim().length() == 0) {
			conf.counters.emptyProtocolCounter.inc();
			if (isDebug) {
				logger.warning("6551029","Protocol is empty");
			}
			return false;
		} else if (conf.allowedProtocols != null && !"".equals(conf.allowedProtocols) && !E2EUtils.stringArrayContains(conf.allowedProtocols, protocol)) {
			conf.counters.invalidProtocolCounter.inc();
			if (isDebug) {
				logger.warning("6551031","Protocol not in valid values",protocol);
			}
			return false;
		}

		// HTTP method
		if ( httpMethod == null || httpMethod.trim().length() == 0) {
			// Fill the method based on the setting 'Empty HTTP method allowed'
			if (!conf.emptyHTTPMethodAllowed) {
				// No fallback
				conf.counters.emptyHTTPMethodCounter.inc();
				if (isDebug) {
					logger.warning("6551032","HTTP method is empty");
				}
				return false;
			} else if (conf.fallbackHTTPMethod != null) {
				// Fallback
				if (isDebugDetailed) {
					logger.fine("Setting HTTP method to fallback value '" + conf.fallbackHTTPMethod + "'");
				}
				this.httpMethod = conf.fallbackHTTPMethod;
			}
		}

		// Invalid HTTP method type
		if (conf.allowedHTTPMethods != null && !"".equals(conf.allowedHTTPMethods) && !E2EUtils.stringArrayContains(conf.allowedHTTPMethods, httpMethod)) {
			conf.counters.invalidHTTPMethodCounter.inc();
			if (isDebug) {
				logger.warning("6551034","HTTP Method not in valid values", httpMethod);
			}
			if (conf.fallbackHTTPMethod == null) {
				return false;
			} else {
				if (isDebugDetailed) {
					logger.fine("Setting HTTP method to fallback value '" + conf.fallbackHTTPMethod + "'");
				}
				httpMethod = conf.fallbackHTTPMethod;
			}
		}

		// Active records are accepted without the remaining checks.
		if (isActive()) {
			// Active records carry serverPeriod -1, which the negative-period check below would
			// reject.
			return true;
		}

		// Server period
		if (this.serverPeriod < 0) {
			conf.counters.invalidServerPeriodCounter.inc();
			if (isDebug) {
				if (isDebugDetailed) {
					logger.fine("Server period '" + serverPeriod + "' is invalid");
				}
				else {
					logger.warning("6551021", "Server period is invalid");
				}
			}
			// Server period is invalid
			return false;
		} else if (conf.maxServerPeriod > 0 &&
			this.serverPeriod > conf.maxServerPeriod) {
			conf.counters.tooLongServerPeriodCounter.inc();
			if (isDebug) {
				if (isDebugDetailed) {
					logger.fine("Server period '" + serverPeriod + "' longer than allowed (" + conf.maxServerPeriod + ")");
				}
				else {
					logger.warning("6551022", "Server period longer than allowed", conf.maxServerPeriod);
				}
			}
			return false;
		}

		// Verify bytes sent
		if (this.bytesSent < 0) {
			// Negative not allowed
			conf.counters.invalidBytesSentCounter.inc();
			if (isDebug) {
				if (isDebugDetailed) {
					logger.fine("Bytes sent '" + bytesSent + "' < 0");
				}
				else {
					logger.warning("6551025","Bytes sent < 0");
				}
			}
			return false;
		}

		// HTTP status
		if ( httpStatus == 0) {
			// Fill the status based on the setting 'empty HTTP status allowed'
			if (!conf.emptyHTTPStatusAllowed) {
				// No fallback
				conf.counters.emptyHTTPStatusCounter.inc();
				if (isDebug) {
					logger.warning("6551026","HTTP status is 0");
				}
				return false;
			} else if (conf.fallbackHTTPStatus != 0) {
				// Fallback
				if (isDebugDetailed) {
					logger.fine("Setting HTTP status to fallback value '" + conf.fallbackHTTPStatus + "'");
				}
				this.httpStatus = conf.fallbackHTTPStatus;
			}
		}

		// Invalid HTTP status
		if (this.httpStatus < conf.minValidHTTPStatus ||
			this.httpStatus > conf.maxValidHTTPStatus) {
			// Error status - not allowed
			conf.counters.emptyHTTPStatusCounter.inc();
			if (isDebug) {
				logger.warning("6551028","HTTP status out of range",
					httpStatus, conf.minValidHTTPStatus, conf.maxValidHTTPStatus);
			}
			if (conf.fallbackHTTPStatus == 0) {
				return false;
			} else {
				if (isDebugDetailed) {
					logger.fine("Setting HTTP status to fallback value '" + conf.fallbackHTTPStatus + "'");
				}
				this.httpStatus = conf.fallbackHTTPStatus;
			}
		}

		return true;
	}

	@Override
	public boolean isError() {
		// Any status from 400 upward counts, including out-of-range values that verify let
		// through.
		return (this.httpStatus >= 400);
	}

	@Override
	public boolean isActive() {
		// Only exactly -1 marks an active record; other negative periods are not active.
		if (getServerPeriod() == -1L) {
			return true;
		}
		return false;
	}

	public void setSapIViewInUrl(AppLogger logger) {
		// The flag is set even when sapIView is null, so a value set later through setAllvalues is
		// neither written into the path nor prefixed by getUrlText.
		if (isSapIViewSetInURL) {
			return;
		}
		isSapIViewSetInURL = true;
		if (sapIView != null) {
			// urlParts must be non-null whenever sapIView is set, because its path part is read
			// and replaced here.
			String oldUri = urlParts.getPathPart();
			// Reserves room for the separator " - " as well as the two parts.
			StringBuilder sb = new StringBuilder(oldUri.length() + sapIView.length() + 5);

			sb.append(sapIView).append(" - ").append(oldUri);
			String newUrl = sb.toString();
			if (logger.isDebugLevelFinest()) {
				logger.finest("added SAP iview to URL (" + newUrl + ")");
			}

			urlParts.setPathPart(newUrl);
		}
	}

	@Override
	public boolean isStcRecordAged() {
		return false;
	}

	@Override
	public void setStcRecordAged(boolean isStcRecordAged) {};

	@Override
	public boolean isAjax() {
		return false;
	}

	/**
	 * @return true if the record is a main record, false if it is a item, such as JS etc. embedded in it.
	 */
	public boolean isMainComponent(){
		return isMainComponent;
	}

	/**
	 * Set as Main component.
	 */
	public void setMainComponent(){
		// There is no way to clear this flag once it is set.
		this.isMainComponent = true;
	}

	@Override
	public boolean shouldCalculateDurationBySMT() {
		return false;
	}
}
