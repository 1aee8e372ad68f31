/*
 * Holds one browser-side page measurement record. setField fills it from numbered fields of a
 * char-array input, and the meaning of field 7 depends on the event type given at construction.
 * After parsing, adjustI3Time shifts its times by an offset, unescapeFields decodes text fields,
 * and verify checks the time ordering, counting and logging each rejection. The end time is stored
 * in onLoadTime, and -1 there marks the record as active, which changes how adjustI3Time, verify,
 * getEndTimeSec and getPeriodForSLA treat it. clone and setAllvalues copy the per-page fields,
 * getRecordStringForOutput and toString render it, and compareTo orders records by start time.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.InputManager.InputManagerUtils;
import com.sydalia.ifweb.Shared.servlet.StringUtil;
import com.sydalia.shared.util.communication.IpUtil;

/**
 * Page records are ordered by start time alone, so two records with the same start time compare as
 * equal even when every other field differs.
 */
public class ClientCollectorRecord extends AbstractURLRecord implements Comparable<ClientCollectorRecord> {

	private static final long serialVersionUID = 7756291510617325212L;
	/**
	 * Always stored in lower case or null, because setReferrerURL lowercases whatever it is given.
	 */
	private String referrerURL;
	private String i4wSessionID;
	/**
	 * Set only from field 7 when the record is an onUnload event; otherwise it stays 0 unless set
	 * directly.
	 */
	private long onUnloadTime;
	/**
	 * Parsed from field 6, which also sets startTime to the same value, so first-byte period is
	 * textTime minus startTime.
	 */
	private long textTime;
	/**
	 * Serves as the record's end time through getEndTime/setEndTime; the value -1 marks the record
	 * as active.
	 */
	private long onLoadTime;
	private long arrivalTime;
	private boolean isFrameSet;
	private boolean isIFrame;
	private boolean isAbandoned;
	private boolean isAjax;
	private String title;
	private String psPage;
	private String psComponent;
	private String psMenu;
	private String tacSessionID;
	private String windowName;
	private String scriptVersion;
	private String charset;
	private String defaultChars;
	/**
	 * Held as a double but set from a long; verify compares it with conf.maxRenderingPeriod, and
	 * getRenderingPeriodSec divides it by 1000.
	 */
	private double renderingPeriod;
	/**
	 * Used here only to show a time's value before the delta in getTimeWithChanges; no stored time
	 * is changed by it in this class.
	 */
	private long timeDelta = 0l;
	private long maxServerStartTime = 0;
	private long preMaxServerStartTime = 0;
	private boolean isErrorTransaction;
	/**
	 * Web-escaped text of field 19, kept alongside the display user agent built from it.
	 */
	private String rawUserAgent = null;
	private String userPlatform = null;
	/**
	 * Raw text of field 24; userPlatform is a separate field with its own setter and is not
	 * derived from this here.
	 */
	private String rawPlatform = null;
	private boolean shouldCalculateDurationBySMT;

	private String loginName;
	/**
	 * Numeric form of the private IP from safeConvertIPToLong; toString converts it back to text
	 * with IpUtil.
	 */
	private long privateIP;
	private String hostName;
	/**
	 * Counters are doubles but setAbandonedCount and setAjaxCount take longs; setPageViewCount and
	 * setHasFirstByteCount take doubles.
	 */
	private double abandonedCount;
	private double pageViewCount;
	private double hasFirstByteCount;
	private double ajaxCount;
    /**
     * Stays 0 unless the three-argument constructor is used; a value of 3 makes isOnUnloadEvent
     * true.
     */
    private int eventType;
    
	/**
	 * Use this constructor before parsing when the event type matters, because setField reads
	 * eventType to decide whether field 7 is the onUnload or the onLoad time.
	 */
	public ClientCollectorRecord(long instanceId,int eventType, String sRecVersion) {
		this(instanceId,sRecVersion);
		this.eventType=eventType;
	}

	public ClientCollectorRecord(long instanceId, String sRecVersion) {
		// Passes instanceId twice and fixes the record type to the page type for every record
		// built here.
		super(instanceId,instanceId, sRecVersion, Constants.RECORD_TYPE_PAGE);

		referrerURL = null;
		i4wSessionID = null;
		onUnloadTime = 0L;
		textTime = 0L;
		onLoadTime = 0L;
		arrivalTime = 0L;
		isFrameSet = false;
		isIFrame = false;
		isAbandoned = false;
		isAjax = false;
		title = null;
		psPage = null;
		psComponent = null;
		psMenu = null;
		tacSessionID = null;
		windowName = null;
		scriptVersion = null;
		charset = null;
		defaultChars = null;
		loginName = null;
		privateIP = 0;
		hostName = null;

		this.renderingPeriod = 0;
		
		abandonedCount = 0;
		ajaxCount = 0;
		pageViewCount = 0;
		hasFirstByteCount = 0;
		isErrorTransaction = false;
		userPlatform = null;
		this.shouldCalculateDurationBySMT = false;
	}

	/**
	 * Adds this class information to the buffer.
	 */
	@Override
	public void getRecordStringForOutput(StringBuilder buff) {
		
		// Fields are written in a fixed order: instance ID, URL parts when present, times, session
		// and IDs, then the PS fields.
		addFieldLine(buff,"PageInstanceID",this.getInstanceId());
		
		if (urlParts!=null) {String paramPartStr=urlParts.getParameterPart().toString();
				addFieldLine(buff,"PagePathPart",urlParts.getPathPart());  
				addFieldLine(buff,"PageParmPart",paramPartStr);
				// The "?" splitter line is added only when the parameter part is non-empty, so a
				// URL like /a?b=1 gets it and /a does not.
				if (!paramPartStr.equals("")) addFieldLine(buff,"PageSplitter","?");
			}
		
		addFieldLine(buff,"StartTime",this.startTime);
		addFieldLine(buff,"EndTime",this.getEndTime());
		addFieldLine(buff,"TacSessionID",this.getTacSessionID());
		addFieldLine(buff,"UUID",this.getUUID());
		addFieldLine(buff,"SLAID",this.getSlaID());
		addFieldLine(buff,"LocationDefID",this.getLocationId());
		addFieldLine(buff,"ApplicationUserName",this.getAppUserName());
		addFieldLine(buff,"PSPage",this.getPsPage());
		addFieldLine(buff,"PSMenu",this.getPsMenu());
		addFieldLine(buff,"PSComponent",this.getPsComponent());		
	}

	@Override
	String getTimeWithChanges(String text, long timeWithDeltaAndOffset) {
		
		// Example: timeWithDeltaAndOffset 1000, timeDelta 100 and i3TimeOffset 50 give
		// "onLoadTime=1000 ( before delta = 900, before i3 offset = 850 )".
		return text+"="+timeWithDeltaAndOffset + " ( before delta = "+(timeWithDeltaAndOffset-timeDelta) + ", before i3 offset = "+(timeWithDeltaAndOffset-timeDelta-i3TimeOffset)+" )" ;
	
	}

	@Override
	public String toString() {
        StringBuilder sb = super.toStringBuilder();

        sb.append("event type=");        sb.append(eventType);     sb.append(Constants.NEW_LINE_STR);      
        sb.append("referrerURL=");       sb.append(referrerURL);     sb.append(Constants.NEW_LINE_STR);      
        sb.append("i4wSessionID=");      sb.append(i4wSessionID);     sb.append(Constants.NEW_LINE_STR);      
        sb.append("uuid=");      		 sb.append(uuid);     sb.append(Constants.NEW_LINE_STR);      
        // Time fields go through getTimeWithChanges so the log shows each value with and without
        // the delta and the offset.
        sb.append(getTimeWithChanges("onUnloadTime",onUnloadTime));    
        sb.append(Constants.NEW_LINE_STR);
        sb.append(getTimeWithChanges("textTime",textTime));      
        sb.append(Constants.NEW_LINE_STR);
        sb.append(getTimeWithChanges("onLoadTime",onLoadTime));    
        sb.append(Constants.NEW_LINE_STR);
        sb.append("hasFirstByteCount=");   sb.append(hasFirstByteCount); sb.append(Constants.NEW_LINE_STR);      
        sb.append("renderingPeriod=");   sb.append(renderingPeriod); sb.append(Constants.NEW_LINE_STR);      
        
        sb.append("arrivalTime=");           sb.append(arrivalTime);       sb.append(Constants.NEW_LINE_STR);      
        sb.append("timeDelta=");           sb.append(timeDelta);       sb.append(Constants.NEW_LINE_STR);      
        
        sb.append("isFrameSet=");        sb.append(isFrameSet);    sb.append(Constants.NEW_LINE_STR);      
        sb.append("isIFrame=");          sb.append(isIFrame);      sb.append(Constants.NEW_LINE_STR);      
        sb.append("isAbandoned=");          sb.append(isAbandoned);      sb.append(Constants.NEW_LINE_STR);      
        sb.append("isAjax=");          sb.append(isAjax);      sb.append(Constants.NEW_LINE_STR);      
        sb.append("ajaxCount=");          sb.append(ajaxCount);      sb.append(Constants.NEW_LINE_STR);      
        sb.append("abandonedCount=");          sb.append(abandonedCount);      sb.append(Constants.NEW_LINE_STR);      
        sb.append("title=");             sb.append(title);       sb.append(Constants.NEW_LINE_STR);
        sb.append("psPage=");            sb.append(psPage);      sb.append(Constants.NEW_LINE_STR);
        sb.append("psComponent=");       sb.append(psComponent); sb.append(Constants.NEW_LINE_STR);
        sb.append("psMenu=");            sb.append(psMenu);      sb.append(Constants.NEW_LINE_STR);
        sb.append("tacSessionID=");      sb.append(tacSessionID);sb.append(Constants.NEW_LINE_STR);
        sb.append("windowName=");        sb.append(windowName);  sb.append(Constants.NEW_LINE_STR);
        sb.append("scriptVersion=");     sb.append(scriptVersion);  sb.append(Constants.NEW_LINE_STR);
        sb.append("charset=");            sb.append(charset);      sb.append(Constants.NEW_LINE_STR);
        sb.append("defaultChars=");       sb.append(defaultChars); sb.append(Constants.NEW_LINE_STR);
        sb.append("userPlatform=");       sb.append(userPlatform); sb.append(Constants.NEW_LINE_STR);
        sb.append("shouldCalculateDurationBySMT=");       sb.append(shouldCalculateDurationBySMT); sb.append(Constants.NEW_LINE_STR);
        
        sb.append("loginName=");       sb.append(loginName); sb.append(Constants.NEW_LINE_STR);
        // The private IP is stored as a long, so it is converted to address text for display.
        sb.append("privateIP=");       sb.append(IpUtil.convertLongToIP(privateIP)); sb.append(Constants.NEW_LINE_STR);
        sb.append("hostName=");       sb.append(hostName); sb.append(Constants.NEW_LINE_STR);
        sb.append("pageViewCount=");       sb.append(pageViewCount); sb.append(Constants.NEW_LINE_STR);
        sb.append("mainComponentNetPeriod=");     sb.append(Constants.NEW_LINE_STR);
        
		return sb.toString();
	}

	@Override
	public String toShortString() {
		return "CLIENT " + super.toShortString() + " title=" + this.getTitle() + " ";
	}

	@Override
	public void setField(int fieldNum, char[] arr, int startPos, int fieldLen, StringBuilder sblHelperBuffer) throws Exception
	{
		// temp is the running field number: each comparison uses it and then advances it, so a
		// field's number is its position in the chain below.
		int temp = 1;
		// A null array or zero-length field sets nothing, so the field keeps its earlier value
		// (null, 0 or false from the constructor).
		if (arr != null && fieldLen != 0)
		{
			if (fieldNum == temp++)
			{
				this.setUrl(new String(arr, startPos, fieldLen));
				return;
			}
			else if (fieldNum == temp++)
			{
				this.setReferrerURL(new String(arr, startPos, fieldLen));
				
				return;
			}
			else if (fieldNum == temp++)
			{
				this.setClientIP(InputManagerUtils.safeConvertIPToLong(new String(arr, startPos, fieldLen)));
				return;
			}
			else if (fieldNum == temp++)
			{
				this.setI4wSessionID(new String(arr, startPos, fieldLen));
				
				return;
			}
			else if (fieldNum == temp++)
            {
                this.setUUID(new String(arr, startPos, fieldLen));
                return;
            }else if (fieldNum == temp++)
			{
				this.setTextTime(E2EUtils.parseLong(arr, startPos, fieldLen));
				
				// Start time is taken from the text time, so right after parsing both are equal
				// and getFirstBytePeriod yields 0 until one of them is changed.
				this.setStartTime(this.getTextTime());
				return;
			}
			else
			{
				// only one of the onUnload / onLoad time fields is present, depending on the event type
				if (isOnUnloadEvent())
				{
					if (fieldNum == temp++)
					{
						this.setOnUnloadTime(E2EUtils.parseLong(arr, startPos, fieldLen));
						return;
					}
				}
				
				if (!isOnUnloadEvent())
				{
					if (fieldNum == temp++)
					{
						this.setOnLoadTime(E2EUtils.parseLong(arr, startPos, fieldLen));
						return;
					}
				}
				
				// From here, arrival time is field 8, frame set 9, iframe 10, title 11 and so on,
				// up to virtual host at 31; numbers above 31 are ignored.
				if (fieldNum == temp++)
				{
					this.setArrivalTime(E2EUtils.parseLong(arr, startPos, fieldLen));
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setFrameSet(getBoolFromCharArray(arr, startPos, fieldLen));
					
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setIFrame(getBoolFromCharArray(arr, startPos, fieldLen));
					
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setTitle(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setUserDefinedTransactionName(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setAppUserName(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setPsPage(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setPsComponent(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setPsMenu(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setTacSessionID(new String(arr, startPos, fieldLen));
					
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setDomainName(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					// The raw text is web-escaped and kept; the display form is built in the
					// caller's helper buffer, and the buffer's contents become the user agent.
					rawUserAgent = StringUtil.encodeWebEscape(new String(arr, startPos, fieldLen));
					InputManagerUtils.realizeDisplayUserAgent(rawUserAgent, sblHelperBuffer);
					setUserAgent(sblHelperBuffer.toString());
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setWindowName(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setScriptVersion(new String(arr, startPos, fieldLen));
					
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setCharset(new String(arr, startPos, fieldLen));
					
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setDefaultChars(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					rawPlatform = new String(arr, startPos, fieldLen);
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setLoginName(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setPrivateIP(InputManagerUtils.safeConvertIPToLong(new String(arr, startPos, fieldLen)));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setHostname(new String(arr, startPos, fieldLen));
				
					return;
				}
				else if (fieldNum == temp++)
				{
					// skip a leading 'S' prefix
					if (arr[startPos] == 'S')
					{
						// A lone "S" becomes an empty string after the prefix is dropped; text
						// without the prefix is used as is.
						startPos++;
						fieldLen--;
					}
					this.setSmartLinkCurrentActivityColoring(new String(arr, startPos, fieldLen));
					
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setAbandoned(getBoolFromCharArray(arr, startPos, fieldLen));
					
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setAjax(getBoolFromCharArray(arr, startPos, fieldLen));
					
					return;
				}
				else if (fieldNum == temp++)
				{
					this.setVirtualHost(new String(arr, startPos, fieldLen));
					
					return;
				}
				else
				{
					temp++;
				}
			}
		}
	}

	/**
	 * Copies per-page fields from newRec into this record, with base fields handled by
	 * copyCommonFields; eventType, rawUserAgent, rawPlatform, isErrorTransaction and the two max
	 * server start times are not copied and keep this record's values.
	 */
	public void setAllvalues(ClientCollectorRecord newRec) {
		copyCommonFields(newRec, true);
		this.referrerURL = newRec.referrerURL;
		this.i4wSessionID = newRec.i4wSessionID;
		this.onUnloadTime = newRec.onUnloadTime;
		this.startTime=newRec.startTime;
		this.textTime = newRec.textTime;
		this.onLoadTime = newRec.onLoadTime;
		this.arrivalTime = newRec.arrivalTime;
		this.timeDelta=newRec.timeDelta;
		this.isFrameSet = newRec.isFrameSet;
		this.isIFrame = newRec.isIFrame;
		this.isAbandoned = newRec.isAbandoned;
		this.isAjax = newRec.isAjax;
		this.title = newRec.title;
		this.psPage = newRec.psPage;
		this.psComponent = newRec.psComponent;
		this.psMenu = newRec.psMenu;
		this.tacSessionID = newRec.tacSessionID;
		this.windowName = newRec.windowName;
		this.scriptVersion = newRec.scriptVersion;
		this.charset = newRec.charset;
		this.defaultChars = newRec.defaultChars;
		this.loginName = newRec.loginName;
		this.privateIP = newRec.privateIP;
		this.hostName = newRec.hostName;

		this.renderingPeriod = newRec.renderingPeriod;
		
		this.abandonedCount = newRec.abandonedCount;
		this.ajaxCount = newRec.ajaxCount;
		this.pageViewCount = newRec.pageViewCount;
		this.hasFirstByteCount = newRec.hasFirstByteCount;
		this.userPlatform = newRec.userPlatform;
		this.shouldCalculateDurationBySMT = newRec.shouldCalculateDurationBySMT;
	}

	/**
	 * 
	 * @return the number of time this entity is invoked
	 */
	@Override
	public double getExecutionsForFilter() {
		// Each page view counts as one execution, so the filter sees pageViewCount.
		return this.pageViewCount;
	}

	@Override
	public AbstractCollectorRecord clone() {
		// Built with the two-argument constructor, so the clone's eventType is 0; like
		// setAllvalues it does not copy rawUserAgent, rawPlatform, isErrorTransaction or the max
		// server start times.
		ClientCollectorRecord newRec = new ClientCollectorRecord(this.instanceId,versionStr);
		copyCommonFields(newRec, false);
		newRec.referrerURL = this.referrerURL;
		newRec.i4wSessionID = this.i4wSessionID;
		newRec.onUnloadTime = this.onUnloadTime;
		newRec.textTime = this.textTime;
		newRec.startTime=this.startTime;  
		newRec.onLoadTime = this.onLoadTime;
		newRec.arrivalTime = this.arrivalTime;
		newRec.timeDelta=this.timeDelta;
		newRec.isFrameSet = this.isFrameSet;
		newRec.isIFrame = this.isIFrame;
		newRec.isAbandoned  = this.isAbandoned;
		newRec.isAjax = this.isAjax;
		newRec.title = this.title;
		newRec.psPage = this.psPage;
		newRec.psComponent = this.psComponent;
		newRec.psMenu = this.psMenu;
		newRec.tacSessionID = this.tacSessionID;
		newRec.windowName = this.windowName;
		newRec.scriptVersion = this.scriptVersion;
		newRec.charset = this.charset;
		newRec.defaultChars = this.defaultChars;
		newRec.loginName = this.loginName;
		newRec.privateIP = this.privateIP;
		newRec.hostName = this.hostName;
		
		newRec.renderingPeriod = this.renderingPeriod;
		
		newRec.abandonedCount = this.abandonedCount; 
		newRec.ajaxCount = this.ajaxCount;
		newRec.pageViewCount = this.pageViewCount;
		newRec.hasFirstByteCount = this.hasFirstByteCount;
		newRec.userPlatform = this.userPlatform;
		newRec.shouldCalculateDurationBySMT = this.shouldCalculateDurationBySMT;
		return newRec;
	}

	@Override
	public int compareTo(ClientCollectorRecord other) {
		// Only the sign of the difference is returned, so callers get -1, 0 or 1 whatever the gap.
		final long nTimeDiff = this.startTime - other.startTime;

	    if(nTimeDiff < 0) return -1;
	    if(nTimeDiff > 0) return 1;

	    return 0;
	}

	@Override
	public void adjustI3Time(long offset) {
		// The offset is remembered so getTimeWithChanges can show each time before it.
		setI3TimeOffset(offset);
		
		startTime += offset;
		arrivalTime += offset;
		// An active record keeps onLoadTime at -1; shifting it would lose that marker, so it moves
		// only for finished records.
		if (!isActive()) onLoadTime += offset;
		
		onUnloadTime += offset;
		textTime += offset;
	}
	
	/**
	 * This method converts escape characters into original character
	 */
	@Override
	public void unescapeFields(String charsetName) {
		// Base fields are decoded first; then title, host name and the smart link coloring, which
		// are the fields this record adds, are decoded with the same charset.
		super.unescapeFields(charsetName);
		title = E2EUtils.unescapeString(title,charsetName);
		hostName = E2EUtils.unescapeString(hostName,charsetName);
		smartLinkCurrentActivityColoring = E2EUtils.unescapeString(smartLinkCurrentActivityColoring,charsetName);
	}

	/**
	 * @return the charset
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * @param charset the charset to set
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * @return the defaultChars
	 */
	public String getDefaultChars() {
		return defaultChars;
	}

	/**
	 * @param defaultChars the defaultChars to set
	 */
	public void setDefaultChars(String defaultChars) {
		this.defaultChars = defaultChars;
	}

	public final boolean isOnUnloadEvent() {
		// 3 is the only event type treated as onUnload; every other value, including the default
		// 0, parses field 7 as onLoad time.
		return this.eventType == 3;
	}

	/**
	 * @return the hostname
	 */
	public String getHostname() {
		return hostName;
	}

	/**
	 * @param hostname the hostname to set
	 */
	public void setHostname(String hostname) {
		this.hostName = hostname;
	}

	/**
	 * @return the i4wSessionID
	 */
	public String getI4wSessionID() {
		return i4wSessionID;
	}

	/**
	 * @param sessionID the i4wSessionID to set
	 */
	public void setI4wSessionID(String sessionID) {
		i4wSessionID = sessionID;
	}

	/**
	 * @return the isAbandoned
	 */
	@Override
	public boolean isAbandoned() {
		return isAbandoned;
	}

	/**
	 * @param isAbandoned the isAbandoned to set
	 */
	public void setAbandoned(boolean isAbandoned) {
		this.isAbandoned = isAbandoned;
	}

	/**
	 * @return the isAjax
	 */
	@Override
	public boolean isAjax() {
		return isAjax;
	}

	/**
	 * @param isAjax the isAjax to set
	 */
	public void setAjax(boolean isAjax) {
		this.isAjax = isAjax;
	}

	/**
	 * @return the isFrameSet
	 */
	public boolean isFrameSet() {
		return isFrameSet;
	}

	/**
	 * @param isFrameSet the isFrameSet to set
	 */
	public void setFrameSet(boolean isFrameSet) {
		this.isFrameSet = isFrameSet;
	}

	/**
	 * @return the isIFrame
	 */
	public boolean isIFrame() {
		return isIFrame;
	}

	/**
	 * @param isIFrame the isIFrame to set
	 */
	public void setIFrame(boolean isIFrame) {
		this.isIFrame = isIFrame;
	}

	/**
	 * @return the loginName
	 */
	public String getLoginName() {
		return loginName;
	}

	/**
	 * @param loginName the loginName to set
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * @return the onLoadTime
	 */
	public long getOnLoadTime() {
		return onLoadTime;
	}

	/**
	 * @param onLoadTime the onLoadTime to set
	 */
	public void setOnLoadTime(long onLoadTime) {
		this.onLoadTime = onLoadTime;
	}

	/**
	 * @return the arrivalTime
	 */
	public long getArrivalTime() {
		return arrivalTime;
	}

	/**
	 * @param arrivalTime the arrivalTime to set
	 */
	public void setArrivalTime(long arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	
	/**
	 * @return the onUnloadTime
	 */
	public long getOnUnloadTime() {
		return onUnloadTime;
	}

	/**
	 * @param onUnloadTime the onUnloadTime to set
	 */
	public void setOnUnloadTime(long onUnloadTime) {
		this.onUnloadTime = onUnloadTime;
	}

	/**
	 * @return the privateIP
	 */
	public long getPrivateIP() {
		return privateIP;
	}

	/**
	 * @param privateIP the privateIP to set
	 */
	public void setPrivateIP(long privateIP) {
		this.privateIP = privateIP;
	}

	/**
	 * @return the psDATAComponent
	 */
	public String getPsComponent() {
		return psComponent;
	}

	/**
	 * @param psDATAComponent the psDATAComponent to set
	 */
	public void setPsComponent(String psDATAComponent) {
		this.psComponent = psDATAComponent;
	}

	/**
	 * @return the psDATAMenu
	 */
	public String getPsMenu() {
		return psMenu;
	}

	/**
	 * @param psDATAMenu the psDATAMenu to set
	 */
	public void setPsMenu(String psDATAMenu) {
		this.psMenu = psDATAMenu;
	}

	/**
	 * @return the psDATAPage
	 */
	public String getPsPage() {
		return psPage;
	}

	/**
	 * @param psDATAPage the psDATAPage to set
	 */
	public void setPsPage(String psDATAPage) {
		this.psPage = psDATAPage;
	}

	/**
	 * @return the referrerURL
	 */
	public String getReferrerURL() {
		
		return referrerURL;
	}

	/**
	 * @param referrerURL the referrerURL to set
	 */
	public void setReferrerURL(String referrerURL) {
		// Lowercasing here means referrer comparisons elsewhere see one case; null stays null.
		this.referrerURL = referrerURL!=null?referrerURL.toLowerCase():null;
	}

	/**
	 * @return the scriptVersion
	 */
	public String getScriptVersion() {
		return scriptVersion;
	}

	/**
	 * @param scriptVersion the scriptVersion to set
	 */
	public void setScriptVersion(String scriptVersion) {
		this.scriptVersion = scriptVersion;
	}

	/**
	 * @return the tacSessionID
	 */
	public String getTacSessionID() {
		return tacSessionID;
	}

	/**
	 * @param tacSessionID the tacSessionID to set
	 */
	public void setTacSessionID(String tacSessionID) {
		this.tacSessionID = tacSessionID;
	}

	/**
	 * @return the textTime
	 */
	public long getTextTime() {
		return textTime;
	}

	/**
	 * @param textTime the textTime to set
	 */
	public void setTextTime(long textTime) {
		this.textTime = textTime;
	}

	/**
	 * @return the title
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the windowName
	 */
	public String getWindowName() {
		return windowName;
	}

	/**
	 * @param windowName the windowName to set
	 */
	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}

	/**
	 * by default end time is onLoadTime
	 */
	@Override
	public long getEndTime() {
		// There is no separate end-time field; end time and onLoadTime are the same value, so -1
		// here makes isActive true.
		return getOnLoadTime();
	}

	/**
	 * @param endTime set the end time into onLoadTime.
	 */
	public void setEndTime(long endTime) {
		setOnLoadTime(endTime);
	}

	@Override
	public String getStcType() {
		return "WC";
	}

	@Override
	public double getEndTimeSec() { 
		// Active records have no real end time, so the fake end time is used; for example 8000
		// gives 8.0 seconds.
		if (isActive()) return getFakeEndTime()/1000.0;
							else return getEndTime()/1000.0;
	}

	@Override
	public long getUrlTextId() { 
		// stcURLHash 0 means not yet computed; the hash of the lowercased URL plus one is stored
		// and reused on later calls.
		if (stcURLHash == 0 && urlParts != null && urlParts.getPathPart() != null)
		{
			final String urlForHash = urlParts.toString().toLowerCase(); 
			stcURLHash = urlForHash.hashCode()+1;
		}
			
		return stcURLHash;
	}  
	
	public double getFileSize() {
		return 0;
	}

	@Override
	public String getFileType() {
		return null ;
	}
	
	@Override
	public int getFileTypeId() {
		return -1 ;
	}

	@Override
	public String getHttpMethod() {
		// Returns null when there are no URL parts, as the other page-level getters here return
		// fixed empty values.
		return this.urlParts != null ? this.urlParts.getHttpMethod() : null;
	}

	@Override
	public boolean isCached() {
		return false;
	}

	@Override
	public double getBytesTotal() { 
		return 0;
	}

	public long getFirstBytePeriod() {
		// With no start time the period is reported as 0; otherwise, for example, start 1000 and
		// text 1350 give 350 ms.
		if (startTime!=0)
			return textTime - startTime;
		else return 0;
	}
	
	@Override
	public double getFirstBytePeriodSec() {
		return getFirstBytePeriod()/1000.0d;
	}
	
	@Override
	public double getRenderingPeriodSec() {
		return renderingPeriod/1000.0d;
	}

	public long getTimeDelta() {
		return timeDelta;
	}

	public void setTimeDelta(long t) {
		this.timeDelta = t;
	}

	public long getMaxServerStartTime() {
		
		return maxServerStartTime;
	}
	
	public void setMaxServerStartTime(long maxServerStartTime) {
		this.maxServerStartTime = maxServerStartTime;
	}

	public long getPreMaxServerStartTime() {
		return preMaxServerStartTime;
	}

	public void setPreMaxServerStartTime(long preMaxServerStartTime) {
		this.preMaxServerStartTime = preMaxServerStartTime;
	}

	@Override
	public long getPeriodForSLA() {
		// A finished record uses onLoad minus start, e.g. 1500 - 1000 = 500 ms.
		if (!isActive()) return onLoadTime-startTime;
		final long startTimeForSLA=startTime;  
		// An active record uses the fake end time when it is set; for start 5000 and fake end 8000
		// the period is 3000, and with fake end 0 it falls back to onLoadTime, which is -1 here.
		final long endTimeForSLA=(fakeEndTime!=0)? fakeEndTime:onLoadTime; 
		
		return endTimeForSLA-startTimeForSLA;
	}


	@Override
	public String getProtocol() {
		return null;
	}



	@Override
	public String getRawURLAndParams() {
		return url;
	}

	public void setRenderingPeriod(long renderingPeriod) {
		this.renderingPeriod = renderingPeriod;
		
	}

	public double getAbandonedCount() {
		return abandonedCount;
	}

	public double getAjaxCount() {
		return ajaxCount;
	}

	public void setAbandonedCount(long abandonedCount) {
		this.abandonedCount = abandonedCount;
	}

	public void setAjaxCount(long ajaxCount) {
		this.ajaxCount = ajaxCount;
	}

	public double getPageViewCount() {
		return pageViewCount;
	}

	public void setPageViewCount(double pageViewCount) {
		this.pageViewCount = pageViewCount;
	}

	public double getHasFirstByteCount() {
		return hasFirstByteCount;
	}

	public void setHasFirstByteCount(double hasFirstByteCount) {
		this.hasFirstByteCount = hasFirstByteCount;
	}

	/**
	 * Validates the record times. For records that are not active, the onLoad time and the
	 * rendering period are checked as well.
	 */
	@Override
	public boolean verify(WebVerifierSettings conf,AppLogger logger) {
		
		// Base checks run first; this method stops at the first failed check, increments one
		// counter for it and logs in detail at fine level or as a coded warning at warning level.
		if (!super.verify(conf,logger)) return false;
		final boolean isDebug=logger.isDebugLevelWarning();
		final boolean isDebugDetailed=logger.isDebugLevelFine();
		
		// Text time must be positive, because the start time is taken from it and the later checks
		// compare against it.
		if (textTime <= 0L)
		{
		    conf.counters.invalidTextTimeCounter.inc();
		    if (isDebug) {
		    	if (isDebugDetailed) logger.fine("Text time '"+textTime+"' is invalid");
		    	else logger.warning("6551035","Text time <= 0");
		    }
			return false;
		}
		// Example: start 1000 and text 1200 pass; start 1300 and text 1200 fail here.
		if (startTime > textTime)
		{
		    conf.counters.startTimeLargerThanTextTimeCounter.inc();
		    if (isDebug) {
		    	if (isDebugDetailed) logger.fine("Start time '"+startTime+"' is greater than text time '"+textTime+"'");
		    	else logger.warning("6551037","Start time is greater than text time");
		    }
		    return false;
		}
		
		// Active records carry onLoadTime -1, so the onLoad and rendering checks apply only to
		// finished ones; for example text 1200 with onLoad 1500 passes, with onLoad 1100 fails.
		if (!isActive()) { 
			if (onLoadTime <= 0L)
			{
			    conf.counters.invalidOnLoadTimeCounter.inc();
			    if (isDebug) {
			    	if (isDebugDetailed) logger.fine("OnLoad time '"+onLoadTime+"' is invalid");
			    	else logger.warning("6551036","OnLoad time <= 0");
			    }
				return false;
			}
			if (textTime > onLoadTime)
			{
			    conf.counters.textTimeLargerThanOnLoadTimeCounter.inc();
			    if (isDebug) {
			    	if (isDebugDetailed) logger.fine("Text time '"+textTime+"' is larger than OnLoad time '"+onLoadTime+"'");
			    	else logger.warning("6551038","Text time is greater than OnLoad time ");
			    }
				return false;
			}
			if (renderingPeriod > conf.maxRenderingPeriod)
			{
			    conf.counters.tooLongRenderingPeriodCounter.inc();
			    if (isDebug) {
			    	if (isDebugDetailed) logger.fine("Rendering period '"+renderingPeriod+"' is too long (max = '"+conf.maxRenderingPeriod+"'");
			    	else logger.warning("6551040","Rendering period is too long",conf.maxRenderingPeriod);
			    }
				return false;
			}
		}	
		return true;
	}

	@Override
	public boolean isActive() {
		// onLoadTime set to -1 is the only sign of an active record; 0 counts as finished and is
		// rejected by verify.
		return getEndTime()==-1;
	}


	@Override
	public double getNetworkPeriodSec() {
		return 0;
	}

	@Override
	public boolean isError() {
		return isErrorTransaction;
	}

	public void setIsErrorTransaction(boolean isErrorTransaction) {
		this.isErrorTransaction = isErrorTransaction;
	}

	@Override
	public String getUserPlatform() {
		return userPlatform;
	}

	public void setUserPlatform(String platform) {
		this.userPlatform = platform;
	}

	public String getRawPlatform() {
		return rawPlatform;
	}

	public void setRawPlatform(String rawPlatform) {
		this.rawPlatform = rawPlatform;
	}

	public String getRawUserAgent() {
		return rawUserAgent;
	}

	public void setRawUserAgent(String rawUserAgent) {
		this.rawUserAgent = rawUserAgent;
	}

	@Override
	public boolean isStcRecordAged() {
		// The field isStcRecordAged is inherited; this record only reads and writes it.
		return isStcRecordAged;
	}

	@Override
	public void setStcRecordAged(boolean isStcRecordAged) {
		this.isStcRecordAged = isStcRecordAged;
	}

	@Override
	public boolean shouldCalculateDurationBySMT() {
		// Defaults to false in the constructor and is copied by clone and setAllvalues.
		return this.shouldCalculateDurationBySMT;
	}

	public void setShouldCalculateDurationBySMT(boolean shouldCalculateDurationBySMT) {
		this.shouldCalculateDurationBySMT = shouldCalculateDurationBySMT;
	}
	
}
