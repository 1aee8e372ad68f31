/*
 * Generates synthetic monitoring records of four kinds (server request, page onload, page onunload
 * and network) as newline-separated text, and either streams them to a collector over sockets or
 * only logs them. run() loops forever: it opens the sockets once, drains queued records whose wait
 * time has passed, then at the configured pace builds new records for the current sequence number.
 * The record builders share mutable fields (current IP, UUID, previous page URL, start time, byte
 * counts, window index), so their call order within one loop decides which values later records
 * reuse. init() must run before run(), because run() and every builder read conf.
 */
package com.sydalia.ifweb.Collector.DataGenerator;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.shared.Base64;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

public class DataGenerator implements Runnable {
	final String SEP = "\n";
	/**
	 * Terminator appended to every record body: "@" followed by the field separator.
	 */
	final String LINE_SEP_STR = "@" + SEP;
	final String DOT_STR = ".";
    final char DOT_CHAR = ".".charAt(0);
    /**
     * Client IP written into network records that are not chosen for server-network correlation.
     */
    final String DIFFERENT_IP_STR = "10.10.10.10";
    
	/**
	 * Record type codes, written into each record header by createRecord and used by the getters
	 * to choose which branch applies.
	 */
	final int SERVER_REC = 1;
	final int PAGE_ONLOAD_REC = 2;
	final int PAGE_ONUNLOAD_REC = 3;
	final int NETWORK_REC = 4;
	
	String sRecVer = "1.0";
	
	private long nInstanceID;
	private int nCollectorPort;
	private String sCollectorHost;
	Config conf;
	
	/**
	 * getIP appends a computed last octet to this prefix.
	 */
	String sBaseIP = "64.236.16.";   
	
	int numOfDistinctURLs;
	boolean shouldCreateURLParams;
	boolean isSameTitle;
	/**
	 * Advanced once per generated loop in run() and wrapped by getURI. With 3 distinct URLs the
	 * values 1, 2, 3 give index1, index2, index0, and the next increment starts again at 1.
	 */
	int nURLNumerator;
	
	long nCSCorrelated;
	long nSNCorrelated;
	/**
	 * Combined into each new UUID cookie; it is advanced only when getUUID creates a cookie.
	 */
	short nUUIDNumerator;
	
	/**
	 * Window index named by getWindowName; it cycles from 0 to nWindowsPerSession - 1 and is reset
	 * when a new page session starts.
	 */
	long nCurrWindow;
	
	/**
	 * Reduced fractions built from configured percentages; each is null when its percentage is 0,
	 * and the getters treat null as a separate case.
	 */
	Fraction ratioCSCorrelation;
	Fraction ratioSNCorrelation;
	Fraction ratioIPsURLs;
	Fraction ratioClientSessionsPages;
	
	/**
	 * Transaction time: the delay before queued final records are sent, and the service time
	 * reported in server records.
	 */
	long workTime;
	
	/**
	 * State carried from one record builder to the next, both within a loop and across loops.
	 */
	String sCurrIP;
	String sCurrUUID;
	String sCurrPageSession;
	String sPrevPageURL;
	String sPrevPageURLParams;
	long nLastTextTime;
	
	long nWindowsPerSession;

	/**
	 * Zeroes the counters only; conf stays null until init() is called.
	 */
	public DataGenerator() {
		nURLNumerator = 0;
		nCSCorrelated = 0;
		nSNCorrelated = 0;
		nUUIDNumerator = 0;
		nCurrWindow = 0;
	}
	
	/**
	 * Copies the settings and converts the percentages to reduced fractions. Ratios are given as
	 * decimals and truncated to whole percents: 0.25 becomes 25, then 1/4.
	 */
	public void init(long nInstanceID, Config conf) {
		this.nInstanceID = nInstanceID;
		System.out.println("using instance ID " + nInstanceID);
		this.conf = conf;
		nWindowsPerSession = conf.getWindowsPerSession();
		
		sCurrPageSession = "session-0";
			
		nCollectorPort = conf.getCollectorPort();
		sCollectorHost = conf.getCollectorHost();
		workTime = conf.getTransactionTime();

		ratioCSCorrelation = precentToSimplifiedFraction(conf.getCSCorrelationPercent());
		ratioSNCorrelation = precentToSimplifiedFraction(conf.getSNCorrelationPercent());
		ratioIPsURLs = precentToSimplifiedFraction((int)(conf.getIPsURLsRatio()*100));
		ratioClientSessionsPages = precentToSimplifiedFraction((int)(conf.getClientSessionsPagesRatio()*100) );
		numOfDistinctURLs = conf.getDistinctURLs();
		shouldCreateURLParams = conf.isCreateURLParams();
		isSameTitle = conf.isSameTitle();
	}
	
	/**
	 * A plain numerator/denominator pair; reduction is done by precentToSimplifiedFraction, not
	 * here.
	 */
	class Fraction {
		int nNumerator;
		int nDenominator;
		
		Fraction() {
			
		}
		
		Fraction(int n, int d) {
			nNumerator = n;
			nDenominator = d;
		}
		
		/**
		 * Getters use the reciprocal to turn a ratio into a group size, so 1/4 becomes 4/1.
		 */
		public Fraction getReciprocal()
		{
			return new Fraction(nDenominator, nNumerator);
		}
		
		public double value() {
			return (double)nNumerator/(double)nDenominator;
		}
	}
	
	/**
	 * Returns true unconditionally, so once run() marks the connection valid, the sockets are not
	 * reopened.
	 */
	private boolean isServerSocketValid() {
		return true;
	}
	
	/**
	 * Returns the connected socket, or null when the connection is not established or throws; the
	 * exception's stack trace is printed.
	 */
	private Socket connect() 
	{
		try 
		{
		    Socket clientSocket = new Socket(sCollectorHost, nCollectorPort);		    
		    if (!clientSocket.isConnected()) {
		    	System.out.println("not connected");
		    	return null;
		    }
		    
		    System.out.println("Connected to collector on '" + sCollectorHost + ":" + nCollectorPort + "'");
		    return clientSocket;
		    
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;		
	}
	
	/**
	 * Reduces nPercent/100 by their greatest common divisor, so 40 gives gcd 20 and a fraction of
	 * 2/5. A percentage of 0 returns null.
	 */
	private Fraction precentToSimplifiedFraction(int nPercent)
	{
		if (nPercent == 0) {
			return null;
		}
		
		Fraction fraction = new Fraction();
		
		int gcd = E2EUtils.getGCD(nPercent, 100);
		fraction.nNumerator = nPercent/gcd;
		fraction.nDenominator = 100/gcd;
		return fraction;
	}
	
	/**
	 * Picks numerator out of every denominator sequence numbers. With 2/5, seq values 1 and 2 (mod
	 * 1 and 2) return true, while 3, 4 and 5 (mod 3, 4 and 0) return false, giving 40%. A fraction
	 * equal to 1 always returns true.
	 */
	boolean isReqInPercent(Fraction fraction, int seq)
	{
		if (fraction.value() == 1) {
			return true;
		}
		
		int mod = seq%(fraction.nDenominator);
		if (mod == 0) {
			return false;
		}
		
		if (mod <= fraction.nNumerator) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns "404" on every factor-th sequence, where factor = 100/errPer in integer division.
	 * With 10% the factor is 10, so seq 10, 20 and so on fail; with 30% the factor is 3. An error
	 * percent of 0 leaves mod at -1, so the status is always "200".
	 */
	String getStatus(int seq) 
	{
		long mod = -1;
		
		int errPer = conf.getURLErrorPercent();
		if (errPer != 0) {
			long factor = Math.round(100/errPer);
			mod = seq % factor;
		}
		
		if (mod == 0) {
			return "404";
		}
		return "200";
	}
	
	/**
	 * Only onload records can start a new page session; every other type returns the current one.
	 * Pages are counted as seq / URLsPerPage. With a ratio of 0.25 (factor 4) and 2 URLs per page,
	 * seq 8 is page 4, and 4 % 4 is 0, so "session-8" begins. A factor of 1 forces mod to 1, so no
	 * new session starts.
	 */
	String getPageSessionID(int recType, int seq) 
	{
		long mod = -1;
		
		if (recType == PAGE_ONLOAD_REC) {
			if (ratioClientSessionsPages != null) {
				long factor = Math.round(ratioClientSessionsPages.getReciprocal().value());
				if (factor == 1) {
					mod = 1;
				}
				else {
					mod = (seq/conf.getURLsPerPage())%factor;
				}
			}
			else {
				mod = seq;
			}
			
			if (mod == 0) {
				// A new session also clears the previous URL, so the next referrer is empty, and
				// resets the window index.
				sCurrPageSession = "session-" + seq;
				numOfPageSessions++;
				
				sPrevPageURL = "";
				sPrevPageURLParams = "";
				nCurrWindow = 0;
			}
		}
		
		return sCurrPageSession;
	}
	
	String getProtocol(int recType, int seq) 
	{
		
		return "http";
	}
	
	/**
	 * Params are appended with the configured delimiter only when both the URI and the params are
	 * non-empty.
	 */
	String getFullURLFromURI(int recType, int seq, String uri, String params, String domain)
	{
		if ((uri.length() != 0) && (params.length() != 0)) {
			uri += conf.getURLParamsDelimiter() + params;
		}
		return getProtocol(recType, seq) + "://" + domain + "/" + uri;
	}
	
	String getDomain(int seq) 
	{
		return "localhost";
	}

	/**
	 * Ignores seq; the URI depends only on nURLNumerator, which is wrapped here to 0 at each
	 * multiple of numOfDistinctURLs.
	 */
	String getURI(int seq) 
	{
		if (numOfDistinctURLs == 0) {
			nURLNumerator = 0;
		}
		else {
			if ((nURLNumerator%numOfDistinctURLs) == 0) {
				nURLNumerator = 0;
			}
		}
		
		return "index" + nURLNumerator + ".html";
	}
	
	String getURIParams(int seq) 
	{
		if (shouldCreateURLParams) {
			return "recno=" + seq;
		}
		else {
			return "";
		}
	}
	
	
	
	/**
	 * A server record chooses the current IP; its last octet is seq % round(1/ratio). A ratio of
	 * 0.25 gives a factor of 4, so seq 6 yields 64.236.16.2. A network record returns the current
	 * IP in hex only when seq falls inside the server-network correlation fraction. Other record
	 * types reuse the last server IP, or the prefix plus "1" before any server record exists.
	 */
	String getIP(int recType, int seq) 
	{
		long mod = -1;
		boolean bCorrelate = false;
		
		if (recType == SERVER_REC) {
			if (ratioIPsURLs != null) {
				long factor = Math.round(ratioIPsURLs.getReciprocal().value());
				if (factor == 1) {
					mod = 1;
				}
				else {
					mod = seq%factor;
				}
			}
			else {
				mod = seq;
			}
			sCurrIP = sBaseIP + mod;
		}

		
		if (recType == NETWORK_REC) {
			if (ratioSNCorrelation != null) {
				bCorrelate = isReqInPercent(ratioSNCorrelation, seq);
			}
			
			if (bCorrelate) {
				nSNCorrelated++;
				return convertIPToHexStr(sCurrIP);
			}
			else {
				return convertIPToHexStr(DIFFERENT_IP_STR);
			}
		}
		
		return sCurrIP != null ? sCurrIP : sBaseIP + "1";
	}
	
	/**
	 * Refreshed only for server records; createServerData also overwrites it, and network records
	 * read it back.
	 */
	long nStartTime = 0;
	long getStartTime(int recType) {
		if (recType == SERVER_REC) {
			nStartTime = System.currentTimeMillis();
		}
				
		return  nStartTime;
	}
	
	/**
	 * Random counts (0 to 1000 sent, 0 to 100 received) drawn for each server record; getByteCount
	 * sums the latest pair for the network record.
	 */
	long nBytesSent = 0;
	long nBytesRecieved = 0;
	
	long getBytesSent(int recType) {
		if (recType == SERVER_REC) {
			nBytesSent = Math.round(Math.random()*1000);
		}
		
		return nBytesSent;
	}
	
	long getBytesRecieved(int recType) {
		if (recType == SERVER_REC) {
			nBytesRecieved = Math.round(Math.random()*100);
		}

		return nBytesRecieved;
	}

	long getByteCount() {
		return nBytesSent + nBytesRecieved;
	}

	/**
	 * Packs the low 6 bits of the current millisecond time into bits 32 to 37, and numerator<<16 |
	 * filterIID into the low 32 bits. Time bits 5, numerator 3 and filterIID 7 give 0x500030007,
	 * returned as "500030007" without leading zeros.
	 */
	public static String createUUIDCookie(short numerator, int filterIID) {		
		long uid = 0;
		long time = new Date().getTime();

		time &= 0x3F;
		uid |= time;
		uid <<= 32;
		
		int tmp = 0;
		tmp |= numerator;
		tmp <<= 16;
		
		tmp |= filterIID;
		uid |= tmp;

		return Long.toHexString(uid);
	}

	/**
	 * A cookie is created for onload records when the record is in progress or STS mode is off. In
	 * STS mode run() builds an in-progress onload and then a final onload, so both share one
	 * cookie. Server records return "0" unless seq is inside the client-server correlation
	 * fraction, and they count as correlated only in client-side mode.
	 */
	String getUUID(int recType, int seq, boolean isInProgress) 
	{
		boolean bCorrelate = false;
		boolean bShouldCreateNewUUID = isInProgress || !conf.isSTS();
		
		if (recType == PAGE_ONLOAD_REC && bShouldCreateNewUUID) {
			nUUIDNumerator++;
			sCurrUUID = createUUIDCookie(nUUIDNumerator, (int)nInstanceID);
		}
		
		if (recType == SERVER_REC) {
			if (ratioCSCorrelation != null) {
				bCorrelate = isReqInPercent(ratioCSCorrelation, seq);
			}
			
			if (!bCorrelate){
				return "0";
			}
			
			if (conf.isClientSide()) {
				nCSCorrelated++;
			}
		}		
		
		return sCurrUUID != null ? sCurrUUID : "0";
	}
	
	/**
	 * Returns the URL stored by the previous call and stores the current one. Onload and onunload
	 * in the same loop share a URL, so the unload record's referrer is its own URL.
	 */
	private String getReferrer(int eventType, String sURL) 
	{
		String temp = sPrevPageURL;
		sPrevPageURL = sURL;
		
		return temp != null ? temp : "";
	}
	
	private String getTitle(int seq, String sTID) {
		if (isSameTitle) {
			return "OneTitle";
		}
		else {
			return "Title" + seq + sTID;
		}
	}
	
	/**
	 * The getter order matters: getTextTime stores nLastTextTime before the onload and onunload
	 * times are derived from it, and getReferrer must follow the URL build. The output carries
	 * "-E-" placeholders rather than the computed times; setRecordTimes fills them in at send
	 * time.
	 */
	private String createClientData(int eventType, String sTID, long currentTime, int seq, boolean isInProgress)
	{
		String sClientIP = getIP(eventType, seq);
		String sI4WSessionID = getPageSessionID(eventType, seq);
		String sUUID = getUUID(eventType, seq, isInProgress);
		long nTextTime = getTextTime(eventType, currentTime);
		long nOnLoadTime = getOnLoadTime(eventType);
		if (isInProgress) {
			nOnLoadTime = -1;
		}
		long nOnUnloadTime = getOnUnloadTime(eventType);
				
		char cIsFrameSet = '0';
		char cIsIFrame = '0';
		String sTitle = getTitle(seq, sTID);
		String sUserDefined1 = "";
		String sUserDefined2 = "";
		String sAppUserName =  "";
		String psDATAPage = "PSPage1";
		String psDATAComponent =  "PSComponent1";
		String psDATAMenu = "PSMenu1";
		String tacSession = "1234567890"; 
		String sDomain = getDomain(seq);
		String sUserAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; SV1; .NET CLR 1.1.4322; InfoPath.1; .NET CLR 2.0.50727)";
		String sWindowName = getWindowName(eventType, seq);
		String sScriptVersion = "1.0";
		String sCharset = "";
		String sDefaultCharset = "";
		long nConnectionType = 2;
		String sLoginName = "";
		String sPrivateIP = "";
		String sHostName = "";
		char cIsAbandoned = '0';
		String smartlinkColloringReferrer = "S";
		
		// Only onunload records carry the abandoned flag and the unload-time field; each includes
		// its own separator, so for other types the field adds no empty line.
		String sIsAbandonedFieldAndSep = (eventType == PAGE_ONUNLOAD_REC) ? cIsAbandoned + "\n": "";
		
		String sOnUnloadTimeFieldAndSep = (eventType == PAGE_ONUNLOAD_REC) ? "-E-" + "\n" : "";
			
		String sOnLoadTimeFieldAndSep;
		// An in-progress onload writes -1 as its load time; a final onload gets a placeholder that
		// resolves to creation time plus workTime.
		if (nOnLoadTime == -1) {
			sOnLoadTimeFieldAndSep = (eventType == PAGE_ONLOAD_REC) ? "-1" + SEP : "";
		}
		else {
			sOnLoadTimeFieldAndSep = (eventType == PAGE_ONLOAD_REC) ? "-E-" + SEP : "";
		}
		
		String nArrivalTimeAndSep = "-E-" + SEP;
		
		String sURL = getFullURLFromURI(eventType, seq, getURI(seq), getURIParams(seq), sDomain);
		String sReferrerURL = getReferrer(eventType, sURL);
		
		// Marker of the form "S-<instance>:<Base64 of the URL hash>:C#<uuid>".
		String smartlinkColloring = "S-" + nInstanceID + ":" + Base64.encodeLong(sURL.hashCode()) + ":C#" + sUUID;
		
		// The field order below is the client record layout; every field ends with SEP, followed
		// by an empty field, the optional abandoned field, one more SEP and the "@" terminator.
		String sData = 
			sURL + SEP +
			sReferrerURL + SEP +
			sClientIP + SEP +
			sI4WSessionID + SEP + 
			sUUID + SEP +
			nTextTime + SEP +
			sOnUnloadTimeFieldAndSep +					
			sOnLoadTimeFieldAndSep + 
			nArrivalTimeAndSep + 
			cIsFrameSet + SEP + 
			cIsIFrame + SEP +
			sTitle + SEP + 
			sUserDefined1 + SEP + 
			sAppUserName + SEP + 
			psDATAPage + SEP +
			psDATAComponent + SEP + 
			psDATAMenu + SEP + 
			tacSession + SEP + 
			sDomain + SEP + 
			sUserAgent + SEP + 
			sWindowName + SEP +
			sScriptVersion + SEP +
			sCharset + SEP + 
			sDefaultCharset + SEP +
			nConnectionType + SEP +
			sLoginName + SEP + 
			sPrivateIP + SEP +
			sHostName + SEP +
			smartlinkColloring + SEP + 
			"" + SEP +	
			sIsAbandonedFieldAndSep + SEP +
			LINE_SEP_STR;			

		return sData;		
	}
	
	/**
	 * Unload time is the last onload text time plus 10; other types get 0.
	 */
	private long getOnUnloadTime(int eventType) 
	{
		if (eventType == PAGE_ONUNLOAD_REC) {
			return nLastTextTime + 10;
		}
		return 0;	
	}

	private long getOnLoadTime(int eventType) 
	{
		if (eventType == PAGE_ONLOAD_REC) {
			return nLastTextTime + 5;
		}
		return 0;		
	}

	/**
	 * Only onload records record a text time; it is kept in nLastTextTime for the load and unload
	 * offsets.
	 */
	private long getTextTime(int eventType, long currentTime) {
		if (eventType == PAGE_ONLOAD_REC) {
			nLastTextTime = currentTime;
			return currentTime;
		}
		return 0;
	}

	/**
	 * Onload gives load time + 1; any other type gives unload time + 1, which is 1 for server and
	 * network types.
	 */
	private long getArrivalTime(int eventType) 
	{
		if (eventType == PAGE_ONLOAD_REC) {
			return getOnLoadTime(eventType) + 1;
		}
		
		return getOnUnloadTime(eventType) + 1;
	}
	
	/**
	 * Counts the sessions started by getPageSessionID, for the statistics output.
	 */
	long numOfPageSessions = 0;
	/**
	 * Returns the name before advancing. Each unload moves to the next window, wrapping at
	 * nWindowsPerSession, so with 3 the names run 0, 1, 2, 0.
	 */
	private String getWindowName(int eventType, int seq) 
	{
		String sWindowName = "window name " + nCurrWindow;
		if (eventType == PAGE_ONUNLOAD_REC) {
			nCurrWindow++;
			if (nCurrWindow >= nWindowsPerSession) {
				nCurrWindow = 0;
			}			
		}
		
		return sWindowName;
	}

	

	/**
	 * The referrer is read from sPrevPageURL without updating it, falling back to "index.jsp".
	 * getIP stores the IP that the network record reuses later in the loop. An in-progress record
	 * reports -1 as its service time.
	 */
	private String createServerData(String sTID, long nStartTime, int seq, boolean isInProcess) 
	{
		String sDomain = getDomain(seq);
		String sProtocol = getProtocol(SERVER_REC, seq);
		String sURI = getURI(seq);
		String sURIParams = getURIParams(seq);
		
		String sReferrer;
		if (sPrevPageURL != null) {
			sReferrer = sPrevPageURL;
		}
		else {
			sReferrer = "index.jsp";
		}
		String sReferrerParams = ""; 
		
		String sClientIP = getIP(SERVER_REC, seq);
		String sUUID = getUUID(SERVER_REC, seq, isInProcess);
		String sSessionID = "SESSIONID-" + sTID;
		String sUserAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; SV1; .NET CLR 1.1.4322; InfoPath.1; .NET CLR 2.0.50727)";
		// Stored in the field so getStartTime(NETWORK_REC) in the same loop returns this server
		// record's start time.
		this.nStartTime = nStartTime;
		
		String sHttpMethod = "GET";
		String sUserName = "TESTUSER";
		String sUserDefined1 = "";
		String sUserDefined2 ="";
	
		String smartlinkColloringReferrer = "S-" + nInstanceID + ":" + Base64.encodeLong(sReferrer.hashCode()) + ":C#" + sUUID;
		
		// Unlike the referrer marker, this one hashes the bare URI rather than a full URL.
		String smartlinkColloring = "-" + nInstanceID + ":" + Base64.encodeLong(sURI.hashCode()) + "#" + sUUID;
		long nServiceTime = workTime;
		
		if (isInProcess) {
			nServiceTime = -1;
		}

		// These locals shadow fields of the same name; the getters update the fields, which
		// getByteCount reads.
		long nBytesSent = getBytesSent(SERVER_REC);
		long nBytesRecieved = getBytesRecieved(SERVER_REC);
		
		String sStatus = getStatus(seq);
		String sData =
			sDomain + SEP+
			sProtocol + SEP +
			sURI + SEP +
			sURIParams + SEP +
			sReferrer + SEP +
			sReferrerParams + SEP +
			sClientIP + SEP +
			"" + SEP + 
			sUUID + SEP + 
			sSessionID + SEP + 
			sUserAgent + SEP +
			"" + SEP + 
			sHttpMethod + SEP + 
			sUserName + SEP +
			sUserDefined1 + SEP +
			nStartTime + SEP + 
			nServiceTime + SEP +
			nBytesSent + SEP + 
			nBytesRecieved + SEP +
			sStatus + SEP + 
			smartlinkColloringReferrer + SEP + 			
			smartlinkColloring  + SEP + 
			"" + SEP + 
			LINE_SEP_STR;

		return sData;
	}

	
	/**
	 * Produces exactly two uppercase hex digits for 0 to 255: OR-ing 0x100 forces three digits and
	 * substring drops the leading 1, so "10" becomes "10a" and then "0A".
	 */
	private String decToHex(String sDec) 
	{
		int num = Integer.parseInt(sDec);
		return Integer.toHexString(num | 0x100).substring(1).toUpperCase();
	}
	
	private String convertIPToHexStr(String sFormattedIP)
	{
		String sResult = "";
		StringTokenizer stoc = new StringTokenizer(sFormattedIP, DOT_STR);
		while(stoc.hasMoreElements()) {			
			String sDec = stoc.nextToken();
			sResult += decToHex(sDec);
		}
		
		return sResult;
	}
	
	/**
	 * The response start time and byte count come from the fields that the most recent server
	 * record set, so run() builds this after the server record.
	 */
	private String createNetworkData(String sTID, long nStartTime, int seq) 
	{
		String sServerIP = convertIPToHexStr("10.42.136.141");		
		String sClientIP = getIP(NETWORK_REC, seq);
		long nRequestPeriod = 40;
		long nRequestSilencePeriod = 10;
		long nResponseStartTime = getStartTime(NETWORK_REC) + 10;
		long nResponsePeriod = 50;
		long nResponseSilencePeriod = 10;
		long nPackets = 7;
		long nByteCount = getByteCount();
				
		String sData = 
			sServerIP + SEP + 
			sClientIP + SEP + 
			nStartTime + SEP + 			
			nRequestPeriod + SEP + 
			nRequestSilencePeriod + SEP + 
			nResponseStartTime + SEP +
			nResponsePeriod + SEP + 
			nResponseSilencePeriod + SEP + 
			nPackets + SEP + 
			nByteCount + SEP + 
			LINE_SEP_STR;
		
		return sData;
	}
	
	/**
	 * Prefixes the record with a five-digit, zero-padded length of header plus data, excluding the
	 * prefix itself. The header for instance 7, type 1 is 9 characters, so 91 data characters give
	 * "00100".
	 */
	private String createRecord(int recType, String sData)
	{
		String sHeader = SEP + nInstanceID + SEP + recType + SEP + sRecVer + SEP;
		int len = sData.length() + sHeader.length();
		String sLen = String.format("%1$05d", len);
		
		return sLen  + sHeader + sData;		
	}
	
	
	/**
	 * Runs until an exception, such as a failed socket write, ends the loop; the stack trace is
	 * then printed and the thread returns.
	 */
	@Override
	public void run() 
	{
		PrintStream  logStream = null;
		
		PrintWriter outServerSide = null;		
		PrintWriter outNetwork = null;		
		String sNetworkRec = null;
		
    	// One log per instance and thread; any old file is deleted first, and if creation fails
    	// the log goes to System.out.
    	String sLogFileName = conf.getLogsDir() + File.separator + "dg_" + nInstanceID + "_" + Thread.currentThread().getName() + ".out";
    	try {
    		(new File(sLogFileName)).delete();
    		logStream = new PrintStream(sLogFileName);
    		System.out.println("writing log to " + sLogFileName);
    	}
    	catch(Exception ex) {
    		logStream = System.out;
    		ex.printStackTrace();
    	}
		
		try {
			int numOfURLs = 0;
			int numOfNetwork = 0;
			int numOfPages = 0;
			int loopCount = 0;
			long startTime = System.currentTimeMillis();
			boolean bConnectionValid = false;
			long sleepTime = System.currentTimeMillis();
			
			// The thread id is used as the transaction id in titles and session ids.
			String tid = Long.toString(Thread.currentThread().getId());
			
			if (!conf.shouldConnect()) {
				logStream.println("Print-only mode (no socket)");			
			}
			
			nURLNumerator = 0;
			
			// Pending records with their creation time and wait; records with a wait of 0 go out
			// on the next pass.
			ArrayList<Record> recordsToSendList = new ArrayList<Record>();

			while (true) {
				long currentTime = System.currentTimeMillis();
				
				// Client and server records share the first connection; network records use a
				// second connection to the same host and port.
				if ((conf.shouldConnect()) && (!bConnectionValid)) {					
					logStream.println("openning server-client socket");
					Socket serverSideSocket = connect();
					outServerSide = new PrintWriter(serverSideSocket.getOutputStream(), true);

					
					if (shouldSendNetworkRec()) {
						logStream.println("openning network socket");
						Socket networkSocket = connect();
						outNetwork = new PrintWriter(networkSocket.getOutputStream(), true);						
					}

					bConnectionValid = true;
				}
				
				Iterator<Record> itr = recordsToSendList.iterator();

				// look for records that waiting to be sent and once their time arrive - send them:
				while (itr.hasNext())
				{
					Record rec = itr.next();

					if (currentTime - rec.getTimeCreated() >= rec.getTimeToWaitBeforeSend())
					{
						// Fills the time placeholders now that the send time is known, and
						// rewrites the length prefix.
						String recordToSend = setRecordTimes(rec.getRecord(), rec.getTimeToWaitBeforeSend(), rec.getTimeCreated());

						if (rec.getRecordType() == Record.CLIENT_RECORD)
						{
							// client records:
							if (conf.shouldPrintEveryRecord()) {
								logStream.println("----------- Client ------------");

								// For logging, separators become commas; active=true marks records
								// queued with no wait.
								String sRecToPrint = recordToSend.replace(SEP.charAt(0), ',');
								sRecToPrint = "active=" + (rec.getTimeToWaitBeforeSend() == 0) + " - " + sRecToPrint;
								logStream.println(sRecToPrint);
 							}
	
							if (conf.shouldConnect()) {
								outServerSide.print(recordToSend);
								// A failed write is detected only through checkError, which turns
								// it into an exception that ends run().
								if (outServerSide.checkError()) {
									throw new Exception("socket connection failed");
								}
							}
							// remove record from list
							itr.remove();
						}
						else
						{
							// server records:
							if (conf.shouldPrintEveryRecord()) {
								logStream.println("----------- Server ------------");
								
								String sRecToPrint = recordToSend.replace(SEP.charAt(0), ',');
								sRecToPrint = "active=" + (rec.getTimeToWaitBeforeSend() == 0) + " - " + sRecToPrint;
								logStream.println(sRecToPrint);
 							}
	
							if (conf.shouldConnect()) {
								outServerSide.print(recordToSend);
								if (outServerSide.checkError()) {
									throw new Exception("socket connection failed");
								}
							}
							// remove record from list
							itr.remove();
						}
					}
				}
				
				// break this thread to limit the rate of creating meta data to the specified rate:
				Thread.sleep(1);
				
				// New records are built only when getSleepBetweenRecords milliseconds have passed
				// since the last batch; queued records are still drained on each pass of about 1
				// ms.
				if (sleepTime + conf.getSleepBetweenRecords() > System.currentTimeMillis())
				{
					continue;
				}
				
					
				// loopCount is the seq for every builder; it is incremented first, so the first
				// batch uses 1.
				loopCount++;
				nURLNumerator++;				
				sleepTime = System.currentTimeMillis();
				
				// Client records are built on every URLsPerPage-th loop. Onload comes before
				// onunload because it sets the text time and the referrer state.
				if (shouldSendClientRec(loopCount)) {
					// client engine
					String sPageOnLoadRec = null;
					String sPageOnUnloadRec = null;
					numOfPages++;

					// on load
					if (conf.isSTS()) {
						sPageOnLoadRec = createRecord(PAGE_ONLOAD_REC, createClientData(PAGE_ONLOAD_REC, tid, currentTime, loopCount, true));
						recordsToSendList.add(new Record(sPageOnLoadRec, currentTime, 0, Record.CLIENT_RECORD)); // send immediately
					}
					sPageOnLoadRec = createRecord(PAGE_ONLOAD_REC, createClientData(PAGE_ONLOAD_REC, tid, currentTime, loopCount, false));
					recordsToSendList.add(new Record(sPageOnLoadRec, currentTime, workTime, Record.CLIENT_RECORD));

					// on unload
					sPageOnUnloadRec = createRecord(PAGE_ONUNLOAD_REC, createClientData(PAGE_ONUNLOAD_REC, tid, currentTime, loopCount, false));
					recordsToSendList.add(new Record(sPageOnUnloadRec, currentTime, workTime, Record.CLIENT_RECORD));

				}
			
				// Built after the client records, so the referrer read here is the URL that those
				// records just stored.
				if (shouldSendServerRec()) {
					// server engine
					numOfURLs++;

					if (conf.isSTS()) {
						String sServerRec = createRecord(SERVER_REC, createServerData(tid, currentTime, loopCount, true));
						recordsToSendList.add(new Record(sServerRec, currentTime, 0, Record.SERVER_RECORD)); // send immediately
					}
					
					String sServerRec = createRecord(SERVER_REC, createServerData(tid, currentTime, loopCount, false));
					recordsToSendList.add(new Record(sServerRec, currentTime, workTime, Record.SERVER_RECORD));
				}
				
				// Network records are sent at once, not queued, and use the IP, start time and
				// bytes of this loop's server record.
				if (shouldSendNetworkRec()) {
					// network engine
					numOfNetwork++;

					sNetworkRec = createRecord(NETWORK_REC, createNetworkData(tid, currentTime, loopCount));
					
					if (conf.shouldConnect()) {
						outNetwork.print(sNetworkRec);						
						if (outNetwork.checkError()) {							
							throw new Exception("socket connection failed");
						}						
					}
				}
				
				if (conf.shouldPrintEveryRecord() && shouldSendNetworkRec()) {
					logStream.println("----------- Network ------------");

					String sRecToPrint = sNetworkRec.replace(SEP.charAt(0), ',');
					logStream.println(sRecToPrint);
				}
					
				// Rates divide counts by the seconds since the loop started; both correlation
				// percentages are relative to the number of URL records.
				if (conf.shouldPrintStats()) {	
					if (shouldDumpStats(loopCount))
					{
						long now = System.currentTimeMillis();				
						double seconds = (double)(now - startTime) / 1000;
						double urlRequestsPerSecond = numOfURLs / seconds;						
						double cliRequestsPerSecond = numOfPages / seconds;						
						double netRequestsPerSecond = numOfNetwork / seconds;						
	
						logStream.println("------------------------------");
						logStream.println("Data Generator Statistics:");
						logStream.println("URLs rate   : " + String.format("%1$.2f", urlRequestsPerSecond) + " rps");
						logStream.println("Pages rate  : " + String.format("%1$.2f", cliRequestsPerSecond) + " rps");
						logStream.println("Network rate: " + String.format("%1$.2f", netRequestsPerSecond) + " rps");
						
						Double percentSN = 0.0;
						Double percentCS = 0.0;
						if (numOfURLs != 0)
						{
							percentSN = (double) nSNCorrelated / (double) numOfURLs * 100.0;
							percentCS = (double) nCSCorrelated / (double) numOfURLs * 100.0;
						}						
						
						logStream.println("URL     records: " + numOfURLs);
						logStream.println("network records: " + numOfNetwork);
						logStream.println("page    records: " + numOfPages);
						logStream.println("page   sessions: " + numOfPageSessions);
						logStream.println("Server-Network Correlation: " + nSNCorrelated + " / " + numOfURLs + "(" + percentSN + "%)");
						logStream.println("Client-Server  Correlation: " + nCSCorrelated + " / " + numOfURLs + "(" + percentCS + "%)");
	
						logStream.println("------------------------------");
					}
	
					if (conf.shouldConnect()) {
						bConnectionValid = isServerSocketValid();
					}
				}

				logStream.flush();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces "-S-" with the creation time and "-E-" with the creation time plus the wait, so a
	 * record created at 1000 with a wait of 200 gets 1200. The timestamps are longer than the
	 * placeholders, so the length is recomputed from the text after the five-digit prefix.
	 */
	private String setRecordTimes(String record, long waitTime, long timeCreated)
	{
		String newRec = record.replaceAll("-S-", Long.toString(timeCreated));
		newRec = newRec.replaceAll("-E-", Long.toString(timeCreated + waitTime));

		// fix the length
		int len = newRec.substring(5).length();
		return String.format("%1$05d", len) + newRec.substring(5);
	}

	private boolean shouldSendServerRec()
	{
		return conf.isServerSide();
	}

	private boolean shouldSendNetworkRec()
	{
		return conf.isNetwork();
	}

	/**
	 * True on every URLsPerPage-th sequence in client-side mode; with 3 URLs per page that is
	 * loops 3, 6 and 9.
	 */
	private boolean shouldSendClientRec(int seq)
	{
		return (seq % conf.getURLsPerPage() == 0 ? conf.isClientSide() : false);
	}

	/**
	 * Statistics are printed on every getNumOfRecordsInStats-th loop.
	 */
	private boolean shouldDumpStats(int seq)
	{
		return (seq % conf.getNumOfRecordsInStats() == 0);
	}
	
}
