/*
 * Holds the focal process's settings as public static fields, and fills most of them in pulseInit.
 * That method first waits until the infrastructure focal point answers, then reads each setting
 * from the registry through getParam, one request per setting, falling back to defaults. The send
 * and receive helpers wrap ClientRequestor calls to points, the focal service, an infrastructure
 * server or a plain host and port, and turn each reply into a string. A rotating tracking log
 * keeps its current file number and record count in a small status file, and a separate installer
 * log collects statements for the DBA. Order matters: Track needs pulseInit with tracking enabled,
 * dbaLog needs pulseInitDbaLog, and settings keep their defaults until pulseInit runs.
 */
package com.sydalia.pulse.pulsefocal.util;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.control.StopFocal;
import com.sydalia.pulse.pulsefocal.snmp.PulseSnmpConfig;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.Severity;

/**
 * Most members are static, but breakLine, readData and copyFile are instance methods and need a
 * Util object. The public non-final fields are read by other classes as shared settings, so a
 * value assigned here applies everywhere once pulseInit has run.
 */
public class Util 
	{
	/**
	 * Message codes handed to ClientRequestor: sendAndRecieveFocalStream uses PULSE_FOCAL_MSGCODE,
	 * the point overloads use PULSE_POINT_MSGCODE, and sendAndRecieveInfraServer uses
	 * PROGRAM_MSGCODE.
	 */
	public static final String PULSE_FOCAL_MSGCODE = "pu-focal";
	public static final String PULSE_POINT_MSGCODE = "pu-point";
    public static final String PROGRAM_MSGCODE = "pu-program";
	
    public static int STATUS_OK           = 1;
    public static int STATUS_ERROR        = 0;
    public static int STATUS_STOP         = 2;
    public static int STATUS_INSTALL      = 3;
    public static int STATUS_END_INSTALL  = 4;
    public static int STATUS_ERROR_CONNECTION = 5;
    
	protected static final int PASSWD_MIN     = 6;
    protected static final int PASSWD_LEN     = 1024;
    protected static final int ENCRYP_LEN     = 1024;
    protected static final int ENCRYPT_1      = 149;
    protected static final int ENCRYPT_2      = 89;

    /**
     * getParam and setParam prepend PULSE_FOCAL_REGISTRY_PATH to their own path. For example,
     * getParam("general/", "i3-sync") asks for
     * registry/products/alerts/pulsefocal/general/i3-sync. The external variants take a path such
     * as MAIL_REGISTRY_PATH exactly as given.
     */
    public static final String ALERTS_REGISTRY_PATH = "registry/products/alerts/";
    public static final String PULSE_FOCAL_REGISTRY_PATH = ALERTS_REGISTRY_PATH + "pulsefocal/";
    public static final String MAIL_REGISTRY_PATH = ALERTS_REGISTRY_PATH + "mail/";
    public static final String SNMP_REGISTRY_PATH = ALERTS_REGISTRY_PATH + "snmp/";
    
    /**
     * File handed to every RegistryRequestBuilder used for registry reads; all reads in this class
     * share this one path.
     */
    private static final String TMP_REG_FILE = "./products/pulse/pulsefocal/log/registry_get.xml";
	/**
	 * Request id attached to each registry get. The response is looked up by this id, and its id
	 * attribute must match it, otherwise the caller's default is returned.
	 */
	private static final int REGISTRY_REQUEST   = 2;
	
	// area for Installer interface
	// --------------------------------------------
	private static FileOutputStream installStream = null;

	// area for tracking information interface
	// --------------------------------------------
	private static FileOutputStream TrackingStream;
	/**
	 * Status file handle, opened only for one read or write at a time. The file holds two ints:
	 * the current tracking file number and the number of records written to that file.
	 */
	private static RandomAccessFile TrackingStatus;
	/**
	 * RecordCounter counts records in the current tracking file, and reaching TotalRecord triggers
	 * a switch to the next file. StatusFileCounter is the current file number, cycling from 1 to
	 * TotalStatusFile.
	 */
	private static int RecordCounter = 0;
	private static int TotalRecord = 0;
	private static int StatusFileCounter = 0;
	private static int TotalStatusFile = 0;
	/**
	 * Each is the first character of the matching pulse-tracking registry value; an empty registry
	 * value becomes a blank.
	 */
	public static char trackItemNamesDelimiter;
	public static char trackDynamicParamBlankReplacer;

	/** default field separator */
	public static String trackDELIMITER = "|";
	
	/**
	 * Directory prefix for the tracking files. pulseInit copies the log path into it only when
	 * tracking is enabled; an empty string means the working directory.
	 */
	private static String LogsPath;
	// area for static data
	// --------------------------------------------
	private static final String EOF_REC = "3";
	/**
	 * Separator between the record type and the timestamp in the end-of-file record that
	 * getTrackingFile writes.
	 */
	private static final String DELIMITER = "|";
	/**
	 * Lookup table for GetMessage; a missing id yields an empty string rather than null.
	 */
	public static Hashtable <String,String> PulseMessage = new Hashtable<String,String>();
	protected static File PulseInfFile;
    /**
     * Timeout in milliseconds for every ClientRequestor here except the explicit-timeout overload,
     * and for MetaDataBuilder in queryI3InstallationDB. pulseInit replaces it with
     * general/communication-timeout.
     */
    public static final int DEFAULT_COMM_TIMEOUT = 40000; // ms
    public static int communicationTimeout = DEFAULT_COMM_TIMEOUT;

	/**
	 * Pool names accepted by queryI3InstallationDB. initGuiUrlPrefix always asks the HSQL pool;
	 * other queries use i3ConnectionPollType unless a pool is passed.
	 */
	public static final String HSQL_CONNPOOL = "hsql";
	public static final String PW_CONNPOOL = "pw";

	/**
	 * True only when snmp/trap/oldTrapStyle equals YES, ignoring case.
	 */
	public static boolean oldSNMPStyle = false;

	//Connection pool for querying i3 installation data
	public static String i3ConnectionPollType = PW_CONNPOOL;
	/**
	 * Default for general/multiple-column-exclude-delimiter; pulseInit resets it to the registry
	 * value or to this same string.
	 */
	public static String multipleExcludeAsIsDelimiter = "@@";
	

    /**
     * Pause in milliseconds between checks in pulseInit while the infrastructure focal point does
     * not answer.
     */
    public static final int WAIT_FOR_INFRA_FOCAL_SLEEP_TIME = 60000; //60s

	/**
	 * Whether pulse tracking is enabled (read from the registry)
	 */
	public static boolean pulseTracking = false;
	/**
	 * Fallback used only when the pulse-tracking/enabled lookup returns null; getParam normally
	 * returns its "no" default instead.
	 */
	public static final boolean DEFAULT_TRACKING = false;

	public static final String MOM_REGISTRY = "mom";
	public static final boolean DEFAULT_RUN_MOM = false;
	/**
	 * pulseInit sets this to true only for a mom/run-mom value of YES, ignoring case.
	 */
	public static boolean pulseRunMom = DEFAULT_RUN_MOM;
	
	//Mom severity map
	public static HashMap<String,Severity> momSeverityMap = new HashMap<String,Severity>();
	/**
	 * Registry folder under mom/ holding one entry per key below. Each value must be a name that
	 * Severity.fromValue accepts.
	 */
	public static final String MOM_SEVERITY_MAP = "severity-map";
	//KeyItems for Mom severity-map
	public static final String MOM_SEVERITY_KEY_CRITICAL_KEY = "critical-key-metric";
	/**
	 * Keys of momSeverityMap, and the names of the registry entries read for it.
	 */
	public static final String MOM_SEVERITY_KEY_CRITICAL  ="critical";
	public static final String MOM_SEVERITY_KEY_NEAR_CRITICAL = "near-critical";
	public static final String MOM_SEVERITY_KEY_NORMAL = "normal";
	public static final String MOM_SEVERITY_KEY_NOT_SAMPLED = "not-sampled";

	//VALUES for the previous items
	public static final String MOM_SEVERITY_VALUE_SERVICE_UNAVAILABLE="ServiceUnavailable";
	/**
	 * Defaults for the severity-map entries: critical-key-metric maps to CriticalError, critical
	 * to Error, near-critical to Warning, normal to Success and not-sampled to Information.
	 */
	public static final String MOM_SEVERITY_VALUE_CRITICAL_ERROR = "CriticalError";
	public static final String MOM_SEVERITY_VALUE_ERROR = "Error";
	public static final String MOM_SEVERITY_VALUE_WARNING = "Warning";
	public static final String MOM_SEVERITY_VALUE_SUCCESS = "Success";
	public static final String MOM_SEVERITY_VALUE_INFORMATION = "Information";
	public static final String MOM_SEVERITY_VALUE_UNKNOWN = "Unknown";

	public static final String SCOM_REGISTRY = "scom";
	
	public static final boolean DEFAULT_RUN_SCOM = false;
	
	/**
	 * pulseInit sets this to true only for a scom/run-scom value of YES, ignoring case.
	 */
	public static boolean pulseRunScom = DEFAULT_RUN_SCOM;
	
    public static final boolean DEFAULT_RUN_MAIL = false;
	/**
	 * pulseInit sets this to true only for a mail/run-mail value of YES, ignoring case.
	 */
	public static boolean pulseRunMail = DEFAULT_RUN_MAIL; 

	public static final String DEFAULT_CONTENT_LANGUAGE = "us";
	/**
	 * Taken from mail/content-language; a null lookup falls back to us.
	 */
	public static String mailContentLanguage = DEFAULT_CONTENT_LANGUAGE;
	public static final String CONTENT_TYPE_PLAIN= "text/plain";
	public static final String CONTENT_TYPE_HTML = "text/html";
	public static final String DEFAULT_CONTENT_TYPE = CONTENT_TYPE_PLAIN;

	/**
	 * contentTransferEncoding and encoding stay null when the registry has no value. After
	 * pulseInit, contentType is always text/plain or text/html.
	 */
	public static String contentTransferEncoding;
	public static String contentType;
	public static String encoding;
	
	/**
	 * mailServer is the mail-server value under the external mail path, passed through
	 * getNormalName. Port and ssl are kept as the strings read.
	 */
	public static String mailServer = null;
	public static final String DEFAULT_MAIL_SERVER = "";
	public static String mailPort = null;
	public static final String DEFAULT_MAIL_PORT = "25";
	public static String mailSsl = null;
	public static final String DEFAULT_MAIL_SSL = "false";
	public static String mailFrom = null;
	public static final String DEFAULT_MAIL_FROM = "pulse_manager@company.com" ; 
	public static String mailSubject = null;
	public static final String DEFAULT_MAIL_SUBJECT = "Instance $INSTANCE_NAME:$METRIC_ALERT alert was raised for metric $METRIC_NAME";
    public static String mailSubjectForApplicationMetrics = null;
    public static final String DEFAULT_MAIL_SUBJECT_FOR_APPLICATION_METRICS = "Application $INSTANCE_NAME:$METRIC_ALERT alert was raised for metric $METRIC_NAME";
	
	//actions data
	public static StopFocal stopFocal = new StopFocal();
	/**
	 * pulseInit rebuilds this with the platform file separator, so on Windows it ends with a
	 * backslash.
	 */
	public static String USER_PROGRAM_PATH = "./products/pulse/userprograms/";
    /**
     * Both flags stay true when their registry entry is missing, and become false for any value
     * other than YES.
     */
    public static boolean allowRunFocalPrograms= true;
	public static boolean allowRunPointPrograms= true;
	//for each metric having items that affects actions, save a list of booleans (always 10 entries) that represents 
	//the items that affects triggering the decision to activate an action. 
	//a true value for an item, indicates this item affects triggering the decision to activate the action.
	public static HashMap<String, IsChangedItemsContainer> metricsWithActionsTriggeredOnItems = new HashMap<String, IsChangedItemsContainer>();

	/**
	 * Default i3-sync interval: 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	public static final long DEFAULT_I3_SYNC = 86400000; //24 hours in MilliSeconds
	private static long i3SyncInterval = DEFAULT_I3_SYNC;
    /**
     * Milliseconds that Now adds to the local clock through syncI3Time; zero until something
     * assigns it.
     */
    public static long syncOffset = 0;

	public static final int DEFAULT_TOP_N = 50;
	/**
	 * Read from pulsepoint/top-n in pulseInit.
	 */
	public static int topN = DEFAULT_TOP_N;

	
    public static final int DEFAULT_ACTION_MANAGER_MTQ_MAX_ELEMENTS = 1000;
    /**
     * Action manager queue, thread and bulk settings, each read in pulseInit from the
     * action-manager/ registry folder with the matching default.
     */
    public static int actionManagerMTQmaxElements = DEFAULT_ACTION_MANAGER_MTQ_MAX_ELEMENTS;
	
	public static final int DEFAULT_ACTION_MANAGER_URGENT_THREADS_NUMBER = 1;
	public static int action_manager_urgent_threads_number = DEFAULT_ACTION_MANAGER_URGENT_THREADS_NUMBER;
	
	public static final int DEFAULT_ACTION_MANAGER_REGULAR_THREADS_NUMBER = 2;
	public static int action_manager_regular_threads_number = DEFAULT_ACTION_MANAGER_REGULAR_THREADS_NUMBER;
	
	public static final int DEFAULT_ACTION_MANAGER_REGULAR_BULK_SIZE = 1;
	public static final int DEFAULT_ACTION_MANAGER_URGENT_BULK_SIZE = 1;
	public static int action_manager_regular_bulk_size = DEFAULT_ACTION_MANAGER_REGULAR_BULK_SIZE;
	public static int action_manager_urgent_bulk_size = DEFAULT_ACTION_MANAGER_URGENT_BULK_SIZE;
	
	/**
	 * The default bulk timeout is Long.MAX_VALUE. The registry value is parsed with
	 * Long.parseLong, so it may hold any long.
	 */
	public static final long DEFAULT_ACTION_MANAGER_REGULAR_BULK_TIMEOUT = Long.MAX_VALUE;
	public static final long DEFAULT_ACTION_MANAGER_URGENT_BULK_TIMEOUT = Long.MAX_VALUE;
	public static long action_manager_regular_bulk_timeout = DEFAULT_ACTION_MANAGER_REGULAR_BULK_TIMEOUT;
	public static long action_manager_urgent_bulk_timeout = DEFAULT_ACTION_MANAGER_URGENT_BULK_TIMEOUT;

	public static final int DEFAULT_ACTION_MANAGER_NUMBER_OF_RETRIES = 2;
	public static  int actionManagerNumberOfRetries = DEFAULT_ACTION_MANAGER_NUMBER_OF_RETRIES;

	public static final int DEFAULT_ACTION_MANAGER_PROGRAM_LENGTH_LIMIT = 900;
	public static int actionManagerProgramLengthLimit = DEFAULT_ACTION_MANAGER_PROGRAM_LENGTH_LIMIT;
	
	public static final String DEFAULT_ITEMS_DELIMITER_FOR_PROGRAM = "_";
	public static String itemsDelimiterForProgram = DEFAULT_ITEMS_DELIMITER_FOR_PROGRAM;

	/**
	 * Reports handler settings, read in pulseInit from the reports-handler/ folder; the bulk
	 * timeouts below are in milliseconds.
	 */
	public static final int DEFAULT_REPORTS_HANDLER_MTQ_MAX_ELEMENTS = 10000;
	public static  int reportsHandlerMTQmaxElements = DEFAULT_REPORTS_HANDLER_MTQ_MAX_ELEMENTS;
	public static final int DEFAULT_REPORTS_HANDLER_URGENT_THREADS_NUMBER = 1;
	public static int reportsHandler_urgent_threads_number = DEFAULT_REPORTS_HANDLER_URGENT_THREADS_NUMBER;
	public static final int DEFAULT_REPORTS_HANDLER_REGULAR_THREADS_NUMBER  = 2;
	public static int reportsHandler_regular_threads_number = DEFAULT_REPORTS_HANDLER_REGULAR_THREADS_NUMBER;
	public static final int DEFAULT_REPORTS_HANDLER_REGULAR_BULK_SIZE=100;
	public static  int reportsHandler_regular_bulk_size=DEFAULT_REPORTS_HANDLER_REGULAR_BULK_SIZE;
	public static final int DEFAULT_REPORTS_HANDLER_URGENT_BULK_SIZE=1;
	public static  int reportsHandler_urgent_bulk_size=DEFAULT_REPORTS_HANDLER_URGENT_BULK_SIZE;

	// in ms
	public static final long DEFAULT_REPORTS_HANDLER_REGULAR_BULK_TIMEOUT = 60 * 1000L ;
	
	/**
	 * Regular bulk timeout, 60 * 1000 = 60,000 ms by default, against 5,000 ms for the urgent one.
	 */
	public static long reportsHandler_regular_bulk_timeout = DEFAULT_REPORTS_HANDLER_REGULAR_BULK_TIMEOUT;
	
	public static final long DEFAULT_REPORTS_HANDLER_URGENT_BULK_TIMEOUT = 5 * 1000L;
	public static long reportsHandler_urgent_bulk_timeout = DEFAULT_REPORTS_HANDLER_URGENT_BULK_TIMEOUT;
	public static final int DEFAULT_REPORTS_HANDLER_NUMBER_OF_RETRIES = 2;
	public static  int reportsHandlerNumberOfRetries = DEFAULT_REPORTS_HANDLER_NUMBER_OF_RETRIES;
	public static final int DEFAULT_REPORTS_HANDLER_MAX_BATCH_SIZE = 1000;
	public static  int reportsHandlerMaxBatchSize = DEFAULT_REPORTS_HANDLER_MAX_BATCH_SIZE;
	
	// Keep-alive settings: interval between checks and number of retries
	public static final long DEFAULT_KEEP_ALIVE_INTERVAL = 300000; // 5 minutes in milliseconds.
	/**
	 * Read from inform/keep-alive-interval and inform/keep-alive-retries. A value that
	 * Long.parseLong or Integer.parseInt rejects makes pulseInit return false.
	 */
	public static long keepAliveInterval = DEFAULT_KEEP_ALIVE_INTERVAL;
	public static final int DEFAULT_KEEP_ALIVE_RETRIES = 3; 
	public static int keepAliveRetries = DEFAULT_KEEP_ALIVE_RETRIES; 

    public static final long DEFAULT_SYNC_INTERVAL = 15000; // 15 seconds in milliseconds.
	/**
	 * Read in milliseconds from inform/sync-interval.
	 */
	public static long syncInterval = DEFAULT_SYNC_INTERVAL;

	/**
	 * Stored in milliseconds. pulseInit reads database/clean-interval in hours and multiplies, so
	 * the default 12 gives 12 * 3,600,000 = 43,200,000 ms.
	 */
	public static long cleanInterval = 12*60*60*1000; //12 hours
	public static String cleanAlertParameter = "24"; //1 Day

	/**
	 * Offset from midnight in milliseconds, 3 * 60 * 60 * 1000 = 10,800,000 by default.
	 * cleanerEnabled is true only when database/cleaner-enabled equals true, ignoring case; that
	 * entry's registry default is true.
	 */
	public static long cleanerStartTime = 3*60*60*1000; //3 hours from midnight
	public static boolean cleanerEnabled = false;
	
	
	/**
	 * False only when database/use-deadlock-priority equals false, ignoring case; a missing entry
	 * or any other value keeps it true.
	 */
	public static boolean useDeadlockPriority= true;
	
	
    //Control fatal timeouts
    public static final String DEFAULT_FATAL_REPORTS_QUEUE_DOWNTIME="300000";//5*60*1000 ms
    /**
     * The control downtimes keep their defaults as strings, so pulseInit can hand them straight to
     * getParam and parse the result with Long.parseLong.
     */
    public static long fatalReportsQueueDowntime = Long.parseLong(DEFAULT_FATAL_REPORTS_QUEUE_DOWNTIME); 

    public static final String DEFAULT_FATAL_ACTIONS_QUEUE_DOWNTIME="300000";//5*60*1000 ms
    public static long fatalActionsQueueDowntime = Long.parseLong(DEFAULT_FATAL_ACTIONS_QUEUE_DOWNTIME);

    public static final String DEFAULT_FATAL_INSERTION_STATUS="300000";//5*60*1000 ms
    public static long fatalInsertionStatus= Long.parseLong(DEFAULT_FATAL_INSERTION_STATUS);

    public static final String DEFAULT_FATAL_DB_AVAILABILITY="300000";//5*60*1000 ms
    public static long fatalDBAvailability= Long.parseLong(DEFAULT_FATAL_DB_AVAILABILITY);

    public static final String DEFAULT_DB_INIT_RETRIES_TIME="60000";//1*60*1000 ms
    /**
     * Read from control/db-keepalive-interval in pulseInit.
     */
    public static long initDBKeepAliveTime= Long.parseLong(DEFAULT_DB_INIT_RETRIES_TIME);

	public static final long DEFAULT_I3_INIT_RETRIES_TIME=60000;//1*60*1000 ms

	/**
	 * Indicates whether to synchronize all I3 Installation Parameters and System Parameters Inf file every certain periods of time
	 */
	public static boolean isSynchronizationEnabled = true;


	/**
	 * Sample result codes, each paired with one of the descriptions that follow.
	 */
	public static final int MSR_SAMPLE_OK = 5000;
    public static final int MSR_SAMPLE_ERROR = 5005;
    public static final int MSR_SAMPLE_REJECT = 6000;
    public static final String MSR_SAMPLE_OK_DESC = "Sample OK";
    public static final String MSR_SAMPLE_ERROR_DESC = "Sample Error";
    public static final String MSR_SAMPLE_REJECT_DESC = "Sample Reject";

	// Gui Settings
	public static final String DEFAULT_HISTORICAL_TIME_FRAME = "24" ; // hours
	/**
	 * Milliseconds: the hour count is multiplied by 3,600,000, so the default 24 gives 86,400,000.
	 */
	public static long historicalTimeFrame = ((long)3600000) * Long.parseLong(DEFAULT_HISTORICAL_TIME_FRAME); // 1 day
	public static final int DEFAULT_RECENT_TIME_FRAME =  60 ; // minutes
	public static int recentTimeFrame = DEFAULT_RECENT_TIME_FRAME; // 60 minutes
	public static final int DEFAULT_MAX_ROWS = 500 ; // rows
	public static int maxRows = DEFAULT_MAX_ROWS ; // 500 rows
	public static final int DEFAULT_WARNING_TIME_FRAME = 5; // minutes
	public static int warningTimeFrame = DEFAULT_WARNING_TIME_FRAME ; // 5 minutes

	public static final boolean DEFAULT_UPGRADE_REQUIRED = true ;
	
	
	// technology codes
	public static Hashtable<String, String> technologyCodes =  new Hashtable<String, String>();

	//connection parameter for the GUI URL prefix (to use for the email response)
	public static String GUIUrlPrefix = "" ;

    // Returns the absolute index of the nearest line break (LF, CR, &#10; or &#13;) in s from position From
    private int getNewLine(int From, int Len, String s){

		// Works on the remainder of s, so every index is relative to From. A break that is not
		// found counts as the remainder's length.
		String sLine = s.substring(From);
		int sIndex = sLine.length();
     
		int index1 = sLine.indexOf('\n');
		// A break at position 0 is counted as just past itself: 1 for a character, 5 for a
		// five-character entity. This keeps a break right at From from being returned as From
		// again.
		index1 = (index1 == 0) ? 1 : index1; 
		index1 = (index1 > 0) ? index1 : sIndex;

		int index2 = sLine.indexOf('\r');
		index2 = (index2 == 0) ? 1 : index2; 
		index2 = (index2 > 0) ? index2 : sIndex;

		int index3 = sLine.indexOf("&#10;" );
		index3 = (index3 == 0) ? 5 : index3;
		index3 = (index3 > 0) ? index3 : sIndex;

		int index4 = sLine.indexOf("&#13;" );
		index4 = (index4 == 0) ? 5 : index4;
		index4 = (index4 > 0) ? index4 : sIndex;

		// The smallest candidate wins. For s = ab\ncd and From 0, the newline at 2 gives 2. For
		// From 2 the remainder starts with the newline, which counts as 1, so the result is 3.
		sIndex = (index1 < index2) ? index1 : index2;
		sIndex = (index3 < sIndex) ? index3 : sIndex;
		sIndex = (index4 < sIndex) ? index4 : sIndex;
		
		
		// Converts the relative position back to an index in s.
		return From + sIndex;
	}

	/**
	 * Runs predefined query 500, GetInformPoints, on the configured pool and returns one trimmed
	 * INSTALL_ID per row, in row order. An empty rowset gives an empty list.
	 */
	public static List<String> buildInformPointsList() throws PssException 
	{
		List<String> points = null;
		try
		{
            // The id and name select an entry in the predefined queries file that
            // queryI3InstallationDB reads. That method also checks the answer for errors before it
            // comes back here.
            Document xmlDoc = queryI3InstallationDB("500","GetInformPoints");
			Element xmlRoot = xmlDoc.getRootElement();
			Element xmlRequest = xmlRoot.getChild("rowset");
			List<Element> xmlListRows = XmlUtility.getChildren(xmlRequest, "row");
			points = new ArrayList<String>(xmlListRows.size());
			for (int i=0;i<xmlListRows.size();i++)
			{
				Element xmlElement = xmlListRows.get(i);
				points.add(xmlElement.getChildTextTrim("INSTALL_ID"));
			}
			return points;
		}
		catch (Exception e)
		{
			// Any failure, whether in the query, its error check or the parsing, is reported as
			// PssException 23000.
			throw new PssException(23000
					,"Util.buildInformPointsList"
					,"Problem with getting inform points predefined query");
		}
	}

    /**
     * Inserts line breaks so that no line is longer than Len characters
     * (at least 7). Existing line breaks are taken into account.
     *
     * @param Len maximal line length
     * @param sLine text to break
     * @return the text with line breaks inserted
     */
    public String breakLine(int Len, String sLine){
		
		int index1 = 0;
		int index2 = 0;

		// Lengths below 7 are raised to 7.
		if ( Len < 7 )
			Len = 7;

		try
		{
			// Text no longer than Len is returned unchanged. Example with Len 7 and
			// abcdefghijklmnop (16 characters, no breaks): a newline goes in after g and index1
			// moves to 8. A second goes in after n and index1 moves to 16. The remaining op is
			// shorter than 7, so the result is abcdefg, hijklmn and op on three lines.
			if ( sLine.length() > Len )
			{		
				while ( index2 < sLine.length() )
				{
					// index2 is the end of the current line, as found by getNewLine.
					index2 = getNewLine( index1, Len, sLine );
				
					// Splits the current line every Len characters. Each inserted newline
					// lengthens the string by one, so index1 skips Len plus the new character, and
					// index2 moves one place to stay on the same break.
					while ( index2 - index1 >= Len )
					{
					    sLine = sLine.substring(0 ,
										  index1 + Len ) + '\n' + sLine.substring(
										  (index1 + Len ));
						index1 += Len + 1;
						index2++;
					}
											 
				// The next line starts at the break just found.
				index1 = index2;
					
				}
			}
		}
		catch ( Exception e )
		{
			// On any failure, the text processed so far is returned and a warning is logged with
			// the text and the length.
			FocalController.rLogger.log(LogServices.WARNING, "3580011", new Object[]{sLine,new Integer( Len )}, e);
		}
		return sLine;
	}

	/**
	 * Loads all settings into the static fields and returns true, or returns false on the first
	 * exception. Fields read before that exception keep their new values; the rest keep what they
	 * had. It blocks until CommunicationVerifier.verifyI3FP succeeds, since every getParam call is
	 * a request to the focal point. Each setting costs one registry round trip, and an unparsable
	 * number ends the method with false.
	 */
	public static boolean pulseInit(){

		try
		{
            String separator = System.getProperty("file.separator");
            // Built from the platform separator so the path is native on each system.
            USER_PROGRAM_PATH = "." + separator +  "products" + separator +  "pulse" + separator + "userprograms" + separator;

            // Log directory
			// ---------------

			String LogPath="";

            LogPath = "." + separator +  "products" + separator +  "pulse" + separator + "pulsefocal" + separator + "log" + separator;

			File LogDir = new File(LogPath);
			// If the log directory cannot be created, the empty path sends tracking files to the
			// working directory.
			if ( !LogDir.exists() && !LogDir.mkdir()  )
				LogPath = "";

			FocalController.rLogger.log(LogServices.INFO, "3580012",new Object[] { getMyHostName() } );

            boolean isFocalUp = false;
			// Starts at 10 so the first failed check logs the warning at once. After that, the
			// warning repeats on every tenth failure, about every ten minutes with the 60-second
			// sleep.
			int counter=10;
			while(false == isFocalUp){
                counter++;
                try{
					CommunicationVerifier verifier = new CommunicationVerifier();
					verifier.verifyI3FP();
                    isFocalUp = true;
                }catch(CommunicationException ex){
					if ( FocalController.rLogger.finerActive() )
						FocalController.rLogger.finer("3580014: Infrastracture FocalPoint is down:" + ex.getMessage(), ex) ;
                }catch(Exception e){
					FocalController.rLogger.log(LogServices.WARNING,"3580015",e);
                }
                if(false == isFocalUp){
					if ( FocalController.rLogger.finerActive() )
						FocalController.rLogger.finer("3580016: Waiting for the Infrastacture Focal Point. Going to sleep for-"+WAIT_FOR_INFRA_FOCAL_SLEEP_TIME ) ;
					if(counter>=10){
						FocalController.rLogger.log(LogServices.WARNING,"3580017");
						counter=0;
					}
					Thread.sleep(WAIT_FOR_INFRA_FOCAL_SLEEP_TIME);
                }
            }



			// A non-numeric communication-timeout throws here and pulseInit returns false.
			// getParam returns the non-null default when the entry is missing, so the null branch
			// matters only if null comes back.
			String commStr = getParam("general/", "communication-timeout", Integer.toString(communicationTimeout));
            if (null != commStr)
                communicationTimeout = Integer.parseInt(commStr);
            else 
            	communicationTimeout = DEFAULT_COMM_TIMEOUT;
 
            // Selects the pool queryI3InstallationDB uses when no pool is passed. Any string is
            // accepted, without checking it against HSQL_CONNPOOL or PW_CONNPOOL.
            commStr = getParam("general/", "query-i3-installation-data-from", PW_CONNPOOL);
            if (null != commStr){
            	i3ConnectionPollType = commStr;
            	
            }else
            	i3ConnectionPollType = PW_CONNPOOL;
            

            commStr = getParam("general/", "multiple-column-exclude-delimiter", "@@");
            if (null != commStr){
            	multipleExcludeAsIsDelimiter = commStr;
            }else
            	multipleExcludeAsIsDelimiter = "@@";
            	
			// get if Pulse Tracking is requested
			// -------------------------------
			String trackStr = getParam( "pulse-tracking/" , "enabled", "no" );
            // Tracking is on only for YES, ignoring case.
            if (null != trackStr)
                pulseTracking = trackStr.equalsIgnoreCase( "YES" );
            else pulseTracking = DEFAULT_TRACKING;
			// initialize the tracking interface
			// --------------------------------------
			if ( pulseTracking )
			{
				// The tracking files live next to the focal log. getTrackingInitParam must run
				// after LogsPath is set, because it opens the status and tracking files under that
				// path.
				LogsPath = LogPath;
				getTrackingInitParam();
			}

			// get if Mom is set to be run
			// -------------------------------
			String momStr = getParam( "mom/" , "run-mom", "no" );
            if (null != momStr)
                pulseRunMom = momStr.equalsIgnoreCase( "YES" );
            else pulseRunMom = DEFAULT_RUN_MOM;
            // Entries are stored in order. If Severity.fromValue rejects a value, the entries
            // already stored stay, the later keys are absent, and pulseInit continues after a
            // warning.
            try{
            	//get mom severity map
            	String severityMapPath = "mom/" + MOM_SEVERITY_MAP + "/";
            	String critical_key_item = getParam(severityMapPath, MOM_SEVERITY_KEY_CRITICAL_KEY, MOM_SEVERITY_VALUE_CRITICAL_ERROR);
            	momSeverityMap.put(MOM_SEVERITY_KEY_CRITICAL_KEY,Severity.fromValue(critical_key_item));
            	String critical_item = getParam(severityMapPath, MOM_SEVERITY_KEY_CRITICAL, MOM_SEVERITY_VALUE_ERROR);
            	momSeverityMap.put(MOM_SEVERITY_KEY_CRITICAL,Severity.fromValue(critical_item));
            	String near_critical_item = getParam(severityMapPath, MOM_SEVERITY_KEY_NEAR_CRITICAL, MOM_SEVERITY_VALUE_WARNING);
            	momSeverityMap.put(MOM_SEVERITY_KEY_NEAR_CRITICAL,Severity.fromValue(near_critical_item));        	
            	String normal_item = getParam(severityMapPath, MOM_SEVERITY_KEY_NORMAL, MOM_SEVERITY_VALUE_SUCCESS);
            	momSeverityMap.put(MOM_SEVERITY_KEY_NORMAL,Severity.fromValue(normal_item));
            	String not_sampled_item = getParam(severityMapPath, MOM_SEVERITY_KEY_NOT_SAMPLED, MOM_SEVERITY_VALUE_INFORMATION);
            	momSeverityMap.put(MOM_SEVERITY_KEY_NOT_SAMPLED,Severity.fromValue(not_sampled_item));
            }catch(IllegalArgumentException iae){
            	FocalController.rLogger.warning("3580022");
            }
			// get if SCOM is set to be run
			// -------------------------------
			String scomStr = getParam( "scom/" , "run-scom", "no" );
            if (null != scomStr)
                pulseRunScom = scomStr.equalsIgnoreCase( "YES" );
            else pulseRunScom = DEFAULT_RUN_SCOM;

			// get if Mail is set to be run
			// -------------------------------
			String mailStr = getParam( "mail/" , "run-mail", "no" );
            if (null != mailStr)
                pulseRunMail = mailStr.equalsIgnoreCase( "YES" );
            else pulseRunMail = DEFAULT_RUN_MAIL;

            mailContentLanguage = getParam( "mail/" , "content-language", DEFAULT_CONTENT_LANGUAGE);
            if (null == mailContentLanguage)
            	mailContentLanguage = DEFAULT_CONTENT_LANGUAGE;

			// get Email properties			
			mailServer = getNormalName(getExternalParam(MAIL_REGISTRY_PATH, "mail-server", DEFAULT_MAIL_SERVER));
            // getNormalName runs on the registry value or on the empty default; a null result
            // falls back to the empty default.
            if (null == mailServer)
            	mailServer = DEFAULT_MAIL_SERVER;
			// Port and ssl keep the registry strings; a missing entry gives 25 and false.
			mailPort = getExternalParam( MAIL_REGISTRY_PATH , "port", DEFAULT_MAIL_PORT);
			mailSsl = getExternalParam( MAIL_REGISTRY_PATH , "ssl", DEFAULT_MAIL_SSL);
            mailFrom = getParam( "mail/" , "from", DEFAULT_MAIL_FROM);
            if (null == mailFrom)
            	mailFrom = DEFAULT_MAIL_FROM;

			mailSubject = getParam( "mail/" , "subject", DEFAULT_MAIL_SUBJECT);
            if (null == mailSubject)
            	mailSubject = DEFAULT_MAIL_SUBJECT;

            mailSubjectForApplicationMetrics = getParam( "mail/" , "application-instance-subject", DEFAULT_MAIL_SUBJECT_FOR_APPLICATION_METRICS);
            if (null == mailSubjectForApplicationMetrics)
            	mailSubjectForApplicationMetrics = DEFAULT_MAIL_SUBJECT_FOR_APPLICATION_METRICS;

			// get if focal program options
			// ------------------------------------
			String result = getParam( "general/" , "allow-run-focal-programs" );
			// A missing entry allows running programs; any value other than YES, ignoring case,
			// forbids it.
			if(null == result || result.equalsIgnoreCase("YES")){
				allowRunFocalPrograms = true ;
				if ( FocalController.rLogger.finerActive() )
					FocalController.rLogger.finer("3580018: The user is allowed to run program on the InformFocal server");
			}else{
				allowRunFocalPrograms = false ;
				if ( FocalController.rLogger.finerActive() )
					FocalController.rLogger.finer("3580019: The user isn't allowed to run program on the InformFocal server");
			}
			result = getParam( "general/" , "allow-run-point-programs" );
			if(null == result || result.equalsIgnoreCase("YES")){
				allowRunPointPrograms = true ;
				if ( FocalController.rLogger.finerActive() )
					FocalController.rLogger.finer("3580020: The user is allowed to run program on the Instance server");
			}else{
				allowRunPointPrograms = false ;
				if ( FocalController.rLogger.finerActive() )
					FocalController.rLogger.finer("3580021: The user isn't allowed to run program on the Instance server");
			}

			// get if i3 sync interval
			String syncStr = getParam("general/", "i3-sync", Long.toString(DEFAULT_I3_SYNC));
			// Milliseconds; a non-numeric value throws and pulseInit returns false.
			if (null != syncStr)
			{
				i3SyncInterval = Long.parseLong(syncStr);
			}
			else
			{
				i3SyncInterval = DEFAULT_I3_SYNC;
			}
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer("3520022: i3 sync interval is set to-("+i3SyncInterval+")");	

			// Fill the "metricsWithActionsTriggeredOnItems" HashMap with the list of items that have to be ignored
			// for each metric as defined in the registry by ignore-change-on-item trigger-on-items
			String metricsIdsStr = getParam( "actions/" , "trigger-on-items");
			// Nothing is added to metricsWithActionsTriggeredOnItems when trigger-on-items is
			// missing. The map is only ever added to, so running pulseInit again replaces the
			// entries for the same metric ids and keeps the others.
			if (metricsIdsStr != null){
				// Metric ids are separated by semicolons, and the ignore lists are matched to them
				// by position.
				String[] metricsIdsArr = metricsIdsStr.split(";");

				String itemsToIgnoreStr = getParam( "actions/" , "ignore-change-on-item");
				String[] itemsToIgnoreArr = null;
				if (itemsToIgnoreStr != null){
					itemsToIgnoreArr = itemsToIgnoreStr.split(";");
					// String.split drops trailing empty strings. With trigger-on-items 100;200, an
					// ignore value of 1,3; splits into one element and fails this check, while
					// 1,3;5 passes. On a mismatch, every metric gets all ten flags true.
					if (itemsToIgnoreArr.length != metricsIdsArr.length){
						itemsToIgnoreArr = null;
						//If it happened after upgrade to v8.7 and you had trigger-on-items with values in it in v8.5, add ; to reflect no item should be ignored for each metric you had before the upgrade.
						//Example: You had:		<trigger-on-items>1432</trigger-on-items> before upgrade.
						//After upgrade: 		<trigger-on-items>1432;6991;6992</trigger-on-items>
						//fix ignore-change-on-item to:
						//						<ignore-change-on-item>;2;2</ignore-change-on-item>
						FocalController.rLogger.log(LogServices.WARNING, "3580023",
								new Object [] {"If you define ignore-change-on-item in pulsefocal.xml (registry), it must contain the same number of items as trigger-on-items." +
								" ignore-change-on-item will not function. " +
								"Edit the registry again" +
								"If it happened after upgrade to v8.7 and you had trigger-on-items with values in it in v8.5, add ; to reflect no item should be ignored for each metric you had before the upgrade. " +
								"Example: You had: " +
								"<trigger-on-items>1432</trigger-on-items> before upgrade. " +
								"After upgrade: " +
								"<trigger-on-items>1432;6991;6992</trigger-on-items> " +
								"fix ignore-change-on-item to: " +
								"<ignore-change-on-item>;2;2</ignore-change-on-item>"		});
					}
				}

				for (int i=0; i < metricsIdsArr.length; i++){
					ArrayList<Boolean> itemInfluence = new ArrayList<Boolean>();

					// Each metric gets exactly ten flags, all true, meaning every item counts by
					// default.
					for (int idx=0;idx<10; idx++)
						itemInfluence.add(new Boolean(true));

					if (itemsToIgnoreArr == null)
						metricsWithActionsTriggeredOnItems.put(metricsIdsArr[i], new IsChangedItemsContainer(itemInfluence));
					else {
						// Items within one metric are separated by commas. With 1,3;5 and metrics
						// 100;200, metric 100 gets flags 0 and 2 cleared, and metric 200 gets flag
						// 4 cleared.
						String[] specificMetricItemsToIgnoreArr = itemsToIgnoreArr[i].split(",");
						for(int k=0;k<specificMetricItemsToIgnoreArr.length;k++)
						{
							// Empty entries, such as those from a leading semicolon or a doubled
							// comma, are skipped.
							if (specificMetricItemsToIgnoreArr[k].length() == 0)
								continue;
							// A non-numeric item throws NumberFormatException, which ends
							// pulseInit with false.
							int index = Integer.parseInt(specificMetricItemsToIgnoreArr[k]);
							// Item numbers outside 1 to 10 are ignored. Numbers are 1-based, so number 1
							// clears flag 0.
							if (index >= 1 && index <= 10){
								itemInfluence.set(index - 1,new Boolean(false));
							}
						}
						metricsWithActionsTriggeredOnItems.put(metricsIdsArr[i], new IsChangedItemsContainer(itemInfluence));
					}
				}
			}

			// content transfer encoding
			// --------------------------------------
			contentTransferEncoding = getParam( "mail/" , "content-transfer-encoding" );
			String mailStrCfg;
			// Builds one CONFIG log message that describes all three mail content settings.
			if ( null != contentTransferEncoding )
				mailStrCfg = "Mail Configurations:\n Content transfer encoding is set to-("+ contentTransferEncoding +")";
			else
				mailStrCfg = "Mail Configurations:\n Content transfer encoding is set to default.(value is not set in the registry)";
			contentType = getParam( "mail/" , "content-type", DEFAULT_CONTENT_TYPE );
			    // Only the exact strings text/html and text/plain are accepted; anything else,
			    // including a different case, becomes text/plain.
			    if (!contentType.equals(CONTENT_TYPE_HTML) && !contentType.equals(CONTENT_TYPE_PLAIN) ) {
				contentType = DEFAULT_CONTENT_TYPE;
			}
			mailStrCfg += "\n Content type is set to-("+ contentType +")";
			encoding = getParam( "mail/" , "encoding" );
			if ( null != encoding )
				mailStrCfg += "\n Encoding is set to-("+ encoding +")";
			else
				mailStrCfg += "\n Encoding is set to default. (value is not set in the registry)";

			FocalController.rLogger.log(LogServices.CONFIG, "3580023", new Object[]{ mailStrCfg });

			// The int overload of getParam parses the registry value, so a non-integer throws and
			// pulseInit returns false.
			cleanInterval = getParam( "database/" , "clean-interval", 12 ) * 60L * 60L * 1000L; //hours to milliseconds
			cleanAlertParameter = getParam( "database/" , "clean-alert-parameter", "24" ); 
			cleanerStartTime = getParam( "database/" , "cleaner-start-time-from-midnight", 3*60*60*1000 ); //3 hours from midnight, in milliseconds
			// True only for true, ignoring case; a missing entry gives the true default.
			cleanerEnabled = getParam( "database/" , "cleaner-enabled", "true" ).equalsIgnoreCase("true"); //Cleaner is enabled by default
			
			// A missing entry enables the semaphore; a present entry enables it only for true,
			// ignoring case. When the entry exists, this takes two registry requests.
			if (null == getParam( "database/" , "Synchronization-enabled" ))
			{
				FocalController.HDSemaphore.setEnabled(true);
			}
			else
			{
				FocalController.HDSemaphore.setEnabled(getParam( "database/" , "Synchronization-enabled","true").equalsIgnoreCase("true"));
			}
			// Only false, ignoring case, turns deadlock priority off.
			String useDeadlockPriorityStr = getParam( "database/" , "use-deadlock-priority" );
			if (useDeadlockPriorityStr == null)
				useDeadlockPriority=true;
			else
				useDeadlockPriority = (!useDeadlockPriorityStr.equalsIgnoreCase("false"));
			
            //Inform Conf
            //----------------------------------
            String keepAliveIntervalStr = getParam( "inform/" , "keep-alive-interval", String.valueOf(DEFAULT_KEEP_ALIVE_INTERVAL) );
            // Parsed without a fallback: a malformed value throws, and pulseInit returns false
            // with the later settings untouched.
            keepAliveInterval = Long.parseLong( keepAliveIntervalStr );

            String keepAliveRetriesStr = getParam( "inform/" , "keep-alive-retries", String.valueOf(DEFAULT_KEEP_ALIVE_RETRIES) );
            keepAliveRetries = Integer.parseInt( keepAliveRetriesStr );

            String syncIntervalStr = getParam( "inform/" , "sync-interval", String.valueOf(DEFAULT_SYNC_INTERVAL) );
            syncInterval = Long.parseLong( syncIntervalStr );
            //------------------------------------
            
            //reports-handler configuration
            //---------------------------------
            reportsHandlerMTQmaxElements = getParam( "reports-handler/" , "max-queue-size", DEFAULT_REPORTS_HANDLER_MTQ_MAX_ELEMENTS );
            reportsHandler_urgent_threads_number = getParam( "reports-handler/" , "urgent-thread-pool-size", DEFAULT_REPORTS_HANDLER_URGENT_THREADS_NUMBER );
            reportsHandler_regular_threads_number = getParam( "reports-handler/" , "regular-thread-pool-size", DEFAULT_REPORTS_HANDLER_REGULAR_THREADS_NUMBER );
            reportsHandler_regular_bulk_size = getParam( "reports-handler/" , "regular-bulk-size", DEFAULT_REPORTS_HANDLER_REGULAR_BULK_SIZE );
            reportsHandler_urgent_bulk_size = getParam( "reports-handler/" , "urgent-bulk-size", DEFAULT_REPORTS_HANDLER_URGENT_BULK_SIZE );
            // Timeouts are read as strings and parsed as longs, so they can exceed the int range
            // of the int overload of getParam.
            reportsHandler_regular_bulk_timeout = Long.parseLong(getParam("reports-handler/", "regular-bulk-timeout", Long.toString(DEFAULT_REPORTS_HANDLER_REGULAR_BULK_TIMEOUT)));
            reportsHandler_urgent_bulk_timeout = Long.parseLong(getParam("reports-handler/", "urgent-bulk-timeout", Long.toString(DEFAULT_REPORTS_HANDLER_URGENT_BULK_TIMEOUT)));
            
            reportsHandlerNumberOfRetries = getParam( "reports-handler/" , "num-of-retries", DEFAULT_REPORTS_HANDLER_NUMBER_OF_RETRIES);
            reportsHandlerMaxBatchSize = getParam( "reports-handler/" , "max-batch-size", DEFAULT_REPORTS_HANDLER_MAX_BATCH_SIZE);
            //------------------------------------

            //action-manager config
            //------------------------------------
            actionManagerMTQmaxElements = getParam( "action-manager/" , "max-queue-size", DEFAULT_ACTION_MANAGER_MTQ_MAX_ELEMENTS );
            action_manager_regular_bulk_size  = getParam( "action-manager/" , "regular-bulk-size", DEFAULT_ACTION_MANAGER_REGULAR_BULK_SIZE );
            action_manager_urgent_bulk_size  = getParam( "action-manager/" , "urgent-bulk-size", DEFAULT_ACTION_MANAGER_URGENT_BULK_SIZE );
            action_manager_regular_bulk_timeout = Long.parseLong(getParam("action-manager/" , "regular-bulk-timeout", String.valueOf(DEFAULT_ACTION_MANAGER_REGULAR_BULK_TIMEOUT)));
            action_manager_urgent_bulk_timeout = Long.parseLong(getParam("action-manager/" , "urgent-bulk-timeout", String.valueOf(DEFAULT_ACTION_MANAGER_URGENT_BULK_TIMEOUT)));
            action_manager_regular_threads_number  = getParam( "action-manager/" , "regular-thread-pool-size", DEFAULT_ACTION_MANAGER_REGULAR_THREADS_NUMBER );//Default number of threads
            action_manager_urgent_threads_number  = getParam( "action-manager/" , "urgent-thread-pool-size", DEFAULT_ACTION_MANAGER_URGENT_THREADS_NUMBER );//Default number of threads
            actionManagerNumberOfRetries = getParam( "action-manager/" , "num-of-retries", DEFAULT_ACTION_MANAGER_NUMBER_OF_RETRIES);
            actionManagerProgramLengthLimit = getParam( "action-manager/" , "length-limit-for-program-arguments", DEFAULT_ACTION_MANAGER_PROGRAM_LENGTH_LIMIT);
            itemsDelimiterForProgram = getParam( "action-manager/" , "items-delimiter-for-program", DEFAULT_ITEMS_DELIMITER_FOR_PROGRAM);

            //------------------------------------

            fatalActionsQueueDowntime = Long.parseLong(getParam( "control/" , "fatal-actions-queue-downtime", DEFAULT_FATAL_ACTIONS_QUEUE_DOWNTIME));
            // Each downtime is a registry string parsed to milliseconds; a malformed one ends
            // pulseInit with false.
            fatalReportsQueueDowntime = Long.parseLong(getParam( "control/" , "fatal-reports-queue-downtime", DEFAULT_FATAL_REPORTS_QUEUE_DOWNTIME));
            fatalDBAvailability = Long.parseLong(getParam( "control/", "fatal-db-downtime", DEFAULT_FATAL_DB_AVAILABILITY));
            fatalInsertionStatus = Long.parseLong(getParam( "control/" , "fatal-insertion-availability-downtime", DEFAULT_FATAL_INSERTION_STATUS));
            initDBKeepAliveTime = Long.parseLong(getParam( "control/" , "db-keepalive-interval", DEFAULT_DB_INIT_RETRIES_TIME));

			/** --------------------------------------------------------
			 * General GUI settings
			 */
			long high = Long.parseLong( getParam( "gui-settings/" , "historical-time-period", DEFAULT_HISTORICAL_TIME_FRAME) ) * ((long)3600000);
			// Hours to milliseconds: the default 24 gives 24 * 3,600,000 = 86,400,000.
			historicalTimeFrame = high;
			recentTimeFrame = getParam( "gui-settings/" , "recent-time-period", DEFAULT_RECENT_TIME_FRAME );
			maxRows = getParam( "gui-settings/" , "max-rows-to-retrieve", DEFAULT_MAX_ROWS );
			warningTimeFrame = getParam( "gui-settings/" , "warning-time-period", DEFAULT_WARNING_TIME_FRAME );
			/** -------------------------------------------------------- */
			topN = getParam( "pulsepoint/", "top-n", DEFAULT_TOP_N );

            // SNMP trap settings go to PulseSnmpConfig as raw strings; this method does not parse
            // or check them.
            PulseSnmpConfig.setTrapSize(getParam( "snmp/trap/" , "max-message-size" , "900"));
            PulseSnmpConfig.setTrapMessage(getParam( "snmp/trap/" , "message" , "Inform/Alerts Trap metric_id metric_name"));
            PulseSnmpConfig.setTrapTestMessage(getParam( "snmp/trap/" , "test-message" , "Test trap-message from Veritas Inform/Alerts !"));
            PulseSnmpConfig.setTrapItemNamesDelimiter(getParam( "snmp/trap/" , "item-names-delimiter" , ":"));
            PulseSnmpConfig.setTrapDynamicParamBlankReplacer(getParam( "snmp/trap/" , "dynamic-parameter-blank-replacer" , "_"));
            PulseSnmpConfig.setTrapWhiteSpaceReplacer(getParam( "snmp/trap/" , "white-space-replacer" , "_"));
			PulseSnmpConfig.setTrapMessageOidFormat(getParam( "snmp/trap/" , "oid-message-format" , "8"));
			PulseSnmpConfig.setTrapSendByAlert(getParam("snmp/trap/", "send-trap-by-alert", "changes"));

			// The get-set settings default to a single space for both the delimiter and the blank
			// replacer.
			PulseSnmpConfig.setGetSetItemNamesDelimiter(getParam( "snmp/get-set/" , "item-names-delimiter" , " "));
			PulseSnmpConfig.setGetSetDynamicParamBlankReplacer(getParam( "snmp/get-set/" , "dynamic-parameter-blank-replacer" , " "));
			
			// Only YES, ignoring case, selects the old trap style.
			String registry_oldTrapStyle = getParam( "snmp/trap/" , "oldTrapStyle" , "no");
			  if (null != registry_oldTrapStyle)
				  oldSNMPStyle = registry_oldTrapStyle.equalsIgnoreCase( "YES" );
			  else oldSNMPStyle = false;
			  
              /*
               * technology codes
			   */
              technologyCodes = new Hashtable<String, String>();

              // A new table is built on every call, so codes put into the previous table are
              // dropped. getTechnologyIdNamea looks up these two- and three-letter codes.
              technologyCodes.put("AM", "i3 Status");
              technologyCodes.put("JE", "J2EE");
              technologyCodes.put("MQ", "WebSphere MQ");
              technologyCodes.put("OA", "Oracle Applications");
              technologyCodes.put("OR", "Oracle");
              technologyCodes.put("OS", "Operating System");
              technologyCodes.put("OT", "Other");
              technologyCodes.put("SP", "SAP");
              technologyCodes.put("SQ", "SQL Server");
              technologyCodes.put("SY", "Sybase");
              technologyCodes.put("ST", "Storage");
              technologyCodes.put("TU", "Tuxedo");
              technologyCodes.put("WW", "Web");
              technologyCodes.put("DN", "Microsoft .NET");
              technologyCodes.put("RS", "Sybase Replication Server");
              technologyCodes.put("UD", "DB2");
              technologyCodes.put("SMT", "SMT");

		}
		catch( Exception e )
		{
			// Logs the registry root with the exception; the caller learns of the failure only
			// through the false result.
			FocalController.rLogger.log(LogServices.WARNING, "3580024",new Object[]{PULSE_FOCAL_REGISTRY_PATH}, e);
			return false;
		}
		return true;
	}

	/**
	 * Opens the installer stream that dbaLog writes to, at schema/from_dba.sql under the pulse
	 * focal folder, and returns false if it cannot be opened. An existing file is deleted first,
	 * so although the stream opens in append mode, each run normally starts with an empty file.
	 */
	public static boolean pulseInitDbaLog(){
		
        String separator = System.getProperty("file.separator");

        String path = "";

        path = "." + separator +  "products" + separator +  "pulse" + separator + "pulsefocal" + separator + "schema" + separator;

		File LogDir = new File(path);
		// If the schema directory is missing and cannot be created, the file is opened in the
		// working directory.
		if ( !LogDir.exists() && !LogDir.mkdir()  )
			path = "";
	        
		try
		{
			
			path += "from_dba.sql";
			File dbaFile = new File(path);
			if ( dbaFile.exists() )
				dbaFile.delete();

			installStream = new FileOutputStream(path,true );	
			
			return true;
		}
		catch ( IOException StreamExcp )
		{
			FocalController.rLogger.log(LogServices.WARNING, "3580025", StreamExcp);
			System.out.println("+2119:Unable to open dba installer stream:" + StreamExcp );
			return false;
		}
	}


	/**
	 * Returns the text for id from PulseMessage, or an empty string when the id is absent. A null
	 * id throws NullPointerException, because Hashtable rejects null keys.
	 */
	public static String GetMessage( String id )
	{
		if (PulseMessage.containsKey(id))
			return PulseMessage.get(id);
		else
			return "";
	}


	/**
	 * Sends the default as a string, so a missing entry returns defaultValue after a round trip
	 * through Integer.toString and parseInt. A non-integer registry value throws
	 * NumberFormatException to the caller.
	 */
	public static int getParam( String path, String tag, int defaultValue )
	{
		String result = getParam(path, tag, Integer.toString(defaultValue));
        if (null != result)
            return Integer.parseInt( result );
        else
            return defaultValue;
    }

    /**
     * Returns null when the entry is missing or the request fails.
     */
    public static String getParam( String path, String tag )
	{
        return getParam(path, tag, null);
    }

	/**
	 * Sends a single get with id REGISTRY_REQUEST and checks that the response carries that id and
	 * no nonzero error code. It then returns the text of the child named tag. Every failure
	 * returns defaultValue and is logged only at finer level, so a missing entry and a failed
	 * request look the same to callers.
	 */
	public static String getParam( String path, String tag, String defaultValue ){
		String fullPath = PULSE_FOCAL_REGISTRY_PATH + path + tag;
        try{
			// A new builder and request are made for every call; nothing is cached between
			// lookups.
			RegistryRequestBuilder rrb = new RegistryRequestBuilder(TMP_REG_FILE);
			rrb.addGet(REGISTRY_REQUEST, fullPath);
			RegistryResponseHandler rh = rrb.sendRequestToFocal();
			Element xmlConfigElement = rh.getResponse(REGISTRY_REQUEST);

			// A response for a different request id is treated as a failure.
			if (REGISTRY_REQUEST != xmlConfigElement.getAttribute("id").getIntValue())
            {
				if ( FocalController.rLogger.finerActive() )
					FocalController.rLogger.finer( "3580026: Error getting registry value:"+fullPath);
				return defaultValue;
			}

            //check for error
            //----------------

            Element xmlErrorElement = xmlConfigElement.getChild("error");
            // An error element whose code is 0 is not an error, and the lookup continues.
            if ( null != xmlErrorElement )
            {
                xmlErrorElement = xmlErrorElement.getChild( "code" );
                int error = Integer.parseInt( xmlErrorElement.getText() );
                if ( 0 != error )
                {
    				if ( FocalController.rLogger.finerActive() )
    					FocalController.rLogger.finer( "3580027: Got error-"+error+" for request of parameter:"+fullPath);
                    return defaultValue;
                }
            }
                
            
			// The value is the child element named after tag. An existing but empty element
			// returns an empty string, not the default.
			xmlConfigElement = xmlConfigElement.getChild( tag );

			if(null == xmlConfigElement){
				return defaultValue;
			}

			String value = xmlConfigElement.getText();

			return value;

		}catch(Exception e){
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer( "3580028: Error request of parameter:"+fullPath+":"+e.getMessage(), e);
		}

		return defaultValue;
	}

	/**
	 * Makes the same request and checks as getParam, but uses the path as given. It returns the
	 * matching element itself, or null on any failure or when the element is missing.
	 */
	public static Element getExternalPath(String path, String tag){
		String fullPath = path + tag;
		try{
			
			RegistryRequestBuilder rrb = new RegistryRequestBuilder(TMP_REG_FILE);
			rrb.addGet(REGISTRY_REQUEST, fullPath);
			RegistryResponseHandler rh = rrb.sendRequestToFocal();
			Element xmlConfigElement = rh.getResponse(REGISTRY_REQUEST);

			if (REGISTRY_REQUEST != xmlConfigElement.getAttribute("id").getIntValue())
            {
				if ( FocalController.rLogger.finerActive() )
					FocalController.rLogger.finer( "3580029: Error getting registry value:"+fullPath);
				return null;
			}

            //check for error
            //----------------

            Element xmlErrorElement = xmlConfigElement.getChild("error");
            if ( null != xmlErrorElement )
            {
                xmlErrorElement = xmlErrorElement.getChild( "code" );
                int error = Integer.parseInt( xmlErrorElement.getText() );
                if ( 0 != error )
                {
    				if ( FocalController.rLogger.finerActive() )
    					FocalController.rLogger.finer( "3580030: Got error-"+error+" for request of parameter:"+fullPath);
                    return null;
                }
            }
                
            
			xmlConfigElement = xmlConfigElement.getChild( tag );

			if(null != xmlConfigElement){
				return xmlConfigElement;
			}




		}catch(Exception e){
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer( "3580030: Error request of parameter:"+fullPath+":"+e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Returns the text of the element that getExternalPath finds, or defaultValue when it returns
	 * null.
	 */
	public static String getExternalParam( String path, String tag, String defaultValue){
		String fullPath = path + tag;
		try{
			
			Element xmlConfigElement = getExternalPath(path,tag);
			if (xmlConfigElement == null){
				return defaultValue;
			}

			String value = xmlConfigElement.getText();

			return value;

		}catch(Exception e){
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer( "3580030: Error request of parameter:"+fullPath+":"+e.getMessage(), e);
		}

		return defaultValue;
	}
	
	/**
	 * Reads an int from an external path. A value that is not an integer, or a failed lookup,
	 * yields defaultValue and a finer-level log entry.
	 */
	public static int getExternalIntParam(String path, String tag, int defaultValue) {
		int registryInt;
		
		try {
			String registryStr = getExternalParam(path, tag, String.valueOf(defaultValue));
			// new Integer(String) parses like Integer.parseInt, so 12 works, but 12.0 or a blank
			// value falls back to the default.
			registryInt = new Integer(registryStr);
		}
		catch (Exception e) {
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer("3580030: Error request of int parameter:"+tag+":"+e.getMessage(), e);
			registryInt = defaultValue;
		}
		
		return registryInt;
	}

	/**
	 * Writes value at path plus tag, with the path used as given. Any failure is logged at finer
	 * level and rethrown as PssException 1411 with the cause attached.
	 */
	public static void setExternalParam( String path, String tag, String value) throws PssException{
		String fullPath = path + tag;
		try{
			// Writes use a builder constructed with an int and request id 1, unlike the reads, and
			// the response is not examined here.
			RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
			registryRequestBuilder.addSet(1, fullPath, value);
			registryRequestBuilder.sendRequestToFocal();
		}catch(Exception e){
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer( "3580031: Error set of parameter:"+fullPath+":"+e.getMessage(), e);
			throw new PssException(1411,
					"Util.setExternalParam",e);
		}
	}


	/**
	 * Writes under the pulse focal registry folder; failures become PssException 1410 with the
	 * cause attached.
	 */
	public static void setParam(String path, String tag, String value) throws PssException{
		String fullPath = PULSE_FOCAL_REGISTRY_PATH + path + tag;
		try{
			RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
			registryRequestBuilder.addSet(1, fullPath, value);
			registryRequestBuilder.sendRequestToFocal();
		}catch(Exception e){
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer( "3580032: Error set of parameter:"+fullPath+":"+e.getMessage(), e);
			throw new PssException(1410,
					"Util.setParam",e);
		}
	}


	/**
	 * Serializes the document into a string and passes it to the string overload. A serializing
	 * failure returns null, while a failed send comes back as an empty string.
	 */
	public static String sendAndRecievePoint(String msgCode, String installationId, XMLDocument OutData){
		try{
			StringWriter strBuff = new StringWriter();
			OutData.print(new PrintWriter(strBuff));
			return sendAndRecievePoint(msgCode, installationId, strBuff.toString());

		}catch(Exception e){
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer( "3580033: Error send to point:"+e.getMessage(), e);
		}

		return null;
	}


	/**
	 * Sends OutData to the point for installationId, addressed as /install_id/ followed by the id,
	 * and returns the whole reply as a string. Failures are logged at CONFIG level and return an
	 * empty string, so callers cannot tell a failure from an empty reply.
	 */
	public static String sendAndRecievePoint(String msgCode, String installationId, String OutData){
		try{
			// The request body is encoded as UTF-8 before it is wrapped in ClientData.
			ByteArrayInputStream input = new ByteArrayInputStream(OutData.getBytes("UTF-8"));
			ClientData data = new ClientData(input);
			ClientRequestor requestor = new ClientRequestor(PULSE_POINT_MSGCODE, "/install_id/"+installationId);
			// Uses the shared communicationTimeout, in milliseconds.
			requestor.setTimeout(communicationTimeout);

			ClientData resp = requestor.sendAndReceive(data);

			int n = 0;
			byte[] buffer = new byte[1000];
			String buffStr = "";
			// Reads the reply in 1000-byte chunks until end of stream. Each chunk becomes a String
			// with the platform default charset.
			while ((n = resp.getReturnedInputStream().read(buffer)) != -1){
				buffStr += new String(buffer, 0, n);
			}

	        return buffStr;

		}catch(CommunicationException e){
            // A timeout is logged with the timeout in whole seconds; for example, 40000 ms shows
            // as 40.
            if (e.isInterrupted ())
                FocalController.rLogger.log(LogServices.CONFIG, "3580034", 
                        new Object[]{installationId, new Long(communicationTimeout / 1000)}, e);
            else
			FocalController.rLogger.log(LogServices.CONFIG, "3580035", new Object[]{installationId}, e);
		}catch(Exception excp){
			FocalController.rLogger.log(LogServices.CONFIG, "3580036", new Object[]{installationId}, excp);
		}

		return "";
	}

    /**
     * Sends outData as UTF-8 to the focal service at /product_n_code/PF/FP with the shared
     * timeout, and returns the reply text. Any communication or other failure is logged as a
     * warning and returns null.
     */
    public static String sendAndRecieveFocalStream(String msgCodeString, String outData)
	{
		try
		{
			ByteArrayInputStream input = new ByteArrayInputStream(
					outData.getBytes("UTF-8"));
			ClientData data = new ClientData(input);
			ClientRequestor requestor = new ClientRequestor(PULSE_FOCAL_MSGCODE, "/product_n_code/PF/FP");
			requestor.setTimeout(communicationTimeout);

			ClientData resp = requestor.sendAndReceive(data);

			// readDataStream itself returns null on a read failure, so null can also come back
			// after a successful send.
			return readDataStream(resp);

		}
		catch (CommunicationException e)
		{
			if (e.isInterrupted ())
			  FocalController.rLogger.log(LogServices.WARNING, "3580037", 
                        new Object[]{new Long(communicationTimeout / 1000)},e);
			else
			  FocalController.rLogger.log(LogServices.WARNING, "3580038", e );
		}
		catch (Exception e)
		{
			FocalController.rLogger.log(LogServices.WARNING, "3580039", e );
		}

		return null;
	}

    /**
     * Same as the two-argument overload, but with the given timeout in milliseconds instead of
     * communicationTimeout.
     */
    public static String sendAndRecieveFocalStream(String msgCodeString, String outData, int timeout){
        try{
			ByteArrayInputStream input = new ByteArrayInputStream(
					outData.getBytes("UTF-8"));
			ClientData data = new ClientData(input);
            ClientRequestor requestor = new ClientRequestor(PULSE_FOCAL_MSGCODE, "/product_n_code/PF/FP");
            requestor.setTimeout(timeout);

			ClientData resp = requestor.sendAndReceive(data);
            
			return readDataStream(resp);
            
        }catch(CommunicationException e){
            if (e.isInterrupted ())
			 FocalController.rLogger.log(LogServices.WARNING, "3580040", 
                        new Object[]{new Long(communicationTimeout / 1000)},e);
			else
			  FocalController.rLogger.log(LogServices.WARNING, "3580041", e );
        }catch(Exception e){
			FocalController.rLogger.log(LogServices.WARNING, "3580042", e );
        }
        
        return null;
	}

	/**
	 * Sends outData to the infrastructure server on hostname, addressed as /server_n_code/ plus
	 * hostname plus /IN. Returns readDataStream's result; failures return an empty string and log
	 * a warning that includes the request text.
	 */
	public static String sendAndRecieveInfraServer(String hostname, String outData)
	{
		try
		{
			ByteArrayInputStream input = new ByteArrayInputStream(outData.getBytes("UTF-8"));
			ClientData data = new ClientData(input);
			String serviceName = "/server_n_code/" + hostname + "/IN";
			ClientRequestor requestor = new ClientRequestor(Util.PROGRAM_MSGCODE, serviceName);
			requestor.setTimeout(communicationTimeout);

			ClientData resp = requestor.sendAndReceive(data);

			return readDataStream(resp);

		}
		catch (CommunicationException e)
		{
			if (e.isInterrupted())
			{
				FocalController.rLogger.log(LogServices.WARNING, "3580043",		new Object[]{outData, hostname, new Long(communicationTimeout / 1000)}, e);
			}
			else
			{
				FocalController.rLogger.log(LogServices.WARNING, "3580044",new Object[]{outData, hostname}, e);
			}
		}
		catch (Exception e)
		{
			FocalController.rLogger.log(LogServices.WARNING, "3580045",new Object[]{outData, hostname}, e);
		}
		return "";
	}

    /**
     * Serializes the document and passes it to the string overload; a serializing failure returns
     * null.
     */
    public static String sendAndRecieve(String msgCode, String host, int port, XMLDocument OutData){	    
        try{
			StringWriter strBuff = new StringWriter();
			OutData.print(new PrintWriter(strBuff));
	        return sendAndRecieve(msgCode, host, port, strBuff.toString());
		}catch(Exception e){
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer( "3580046: Error connecting host-("+host+") port-("+port+") message-code-("+msgCode+")", e);
		}
		return null;
	}
	
    /**
     * Sends straight to host and port with the given message code, and builds the reply the same
     * way as the point overload. Failures are logged as warnings and return an empty string.
     */
    public static String sendAndRecieve(String msgCode, String host, int port, String OutData){
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(OutData.getBytes("UTF-8"));
			ClientData data = new ClientData(input);
			ClientRequestor requestor = new ClientRequestor(msgCode, host, port);
            requestor.setTimeout(communicationTimeout);

			ClientData resp = requestor.sendAndReceive(data);

			int n = 0;
			byte[] buffer = new byte[1000];
			String buffStr = "";
			while ((n = resp.getReturnedInputStream().read(buffer)) != -1){
				buffStr += new String(buffer, 0, n);
			}

	        return buffStr;

        }catch(CommunicationException e){
            if (e.isInterrupted ())
                FocalController.rLogger.log(LogServices.WARNING, "3580047", 
                        new Object[]{new Long(communicationTimeout / 1000), host, new Integer(port), msgCode}, e);
            else
			FocalController.rLogger.log(LogServices.WARNING, "3508048", new Object[]{host, new Integer(port), msgCode}, e);
		} catch(Exception e){
			FocalController.rLogger.log(LogServices.WARNING, "35080049", new Object[]{host, new Integer(port), msgCode}, e);
		}
		return "";
	}

	/**
	 * Reads the whole request stream as UTF-8 in 2048-character chunks. Reading stops at end of
	 * stream, or when a chunk ends with a NUL character. Returns null for a null argument, for an
	 * interrupted read before any text is stored, and for any other failure.
	 */
	public static String readDataStream(ServerClassDataInterface clientData){
		StringBuffer strBuf = new StringBuffer();
		String sSend = null;
		int size = 1;
		char[] buff = new char[2048];

		try {
			if ( clientData != null ){
				InputStream in = clientData.getInputStream();
				BufferedReader objIn = new BufferedReader(
										new InputStreamReader( in , "UTF-8" ));

				while ( ( size = objIn.read( buff ) ) > 0 && size != 0 ){
					strBuf.append( buff, 0, size ) ;
					// A NUL as the last character read ends the message, even if the stream stays
					// open.
					if ( buff[size - 1] == 0 )	
						break ;
				}

				sSend = strBuf.toString();
				int i = sSend.indexOf("<?xml");
				// Only a declaration found after position 0 triggers trimming. For ab<?xml ...>X
				// the result starts at <?xml and X is dropped, while text that already starts with
				// <?xml is returned whole.
				if(i > 0){
					sSend = sSend.substring(i, sSend.length()-1);
				}

			}else{
				FocalController.rLogger.log(LogServices.WARNING, "3580050", new Object[]{sSend} );
			}
		}catch( InterruptedIOException e ) {
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer( "3580051:Error reading data", e );
		}catch( Exception e ){
			FocalController.rLogger.log(LogServices.WARNING, "3580052", e );
			return null ;
		}
		return sSend;
	}

	/**
	 * Returns the incoming data as trimmed text. It first tries the parsed document from getXml,
	 * serialized with XMLOutputter, and otherwise reads the raw stream via readDataStream. A null
	 * argument returns an empty string; a failure outside the inner handlers becomes PssException
	 * 1401.
	 */
	public String readData( ServerClassDataInterface clientData ) throws PssException
	{
		String xmlIn = "";
		Document xmlDoc = null;
		try{
			if ( clientData != null ) {
				try {
					// If getXml throws, xmlDoc is still null, so the catch block goes straight to
					// the stream fallback.
					xmlDoc = clientData.getXml();
				}catch ( Exception e ) {
					if ( null != xmlDoc ){
						xmlIn = new XMLOutputter().outputString(xmlDoc);
						if ( FocalController.rLogger.finerActive() )
							FocalController.rLogger.finer("3580055: xml red from communication by getting xml:"+xmlIn) ;
						return xmlIn.trim();
					}

					try{
						xmlIn = readDataStream(clientData);
						if ( FocalController.rLogger.finerActive() )
							FocalController.rLogger.finer("3580053: XML red from communication by input stream after trying by getting XML:"+xmlIn) ;
						return xmlIn.trim();
					} catch ( Exception eg ){
						FocalController.rLogger.log(LogServices.WARNING, "3580054", eg);
					}
				}

				// getXml returned normally: a non-null document is serialized, and a null one
				// falls through to the stream.
				if ( null != xmlDoc ){
					xmlIn = new XMLOutputter().outputString(xmlDoc);
					if ( FocalController.rLogger.finerActive() )
						FocalController.rLogger.finer("3580058: XML red from communication by get xml:"+xmlIn) ;
					return xmlIn.trim();
				}

				try{
					xmlIn = readDataStream(clientData);
					if ( FocalController.rLogger.finerActive() )
						FocalController.rLogger.finer("3580056: xml red from communication by input stream after trying get xml:"+xmlIn) ;
					return xmlIn.trim();
				} catch ( Exception eg ){
					FocalController.rLogger.log(LogServices.WARNING, "3580057", eg);
				}
			}
		}catch( Exception e ){
			FocalController.rLogger.log(LogServices.WARNING, "3580059", e );
			throw new PssException(1401,
					"Util.readData",e);
		}
		return xmlIn.trim();
	}

	/**
	 * Same reading rules as the overload above, but reads a reply's returned stream; this is the
	 * form the send helpers pass in.
	 */
	public static String readDataStream(ClientData clientData){
		StringBuffer strBuf = new StringBuffer();
		String sSend = null;
		int size = 1;
		char[] buff = new char[2048];
		try {
			if ( clientData != null ){
				InputStream in = clientData.getReturnedInputStream();
				BufferedReader objIn = new BufferedReader(
										new InputStreamReader( in , "UTF-8" ));

				while ( ( size = objIn.read( buff ) ) > 0 && size != 0 ){
					strBuf.append( buff, 0, size ) ;
					if ( buff[size - 1] == 0 )	
						break ;
				}
				sSend = strBuf.toString();
				int i = sSend.indexOf("<?xml");
				if(i > 0){
					sSend = sSend.substring(i, sSend.length()-1);
				}

			}else{
				FocalController.rLogger.log(LogServices.WARNING, "3580060", new Object[]{sSend});
			}
		}catch( InterruptedIOException e ) {
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer( "3580061: Error reading data stream", e );
		}catch( Exception e ){
			FocalController.rLogger.log(LogServices.WARNING, "3580062", e );
			return null ;
		}
		return sSend;
	}

	/**
	 * Formats the local clock plus the offset from syncI3Time with PsDateFormat; getTrackingFile
	 * uses it to stamp end-of-file records.
	 */
	public static String Now(long offset){
		return PsDateFormat.format(new Date(System.currentTimeMillis() + syncI3Time()));
	}

	/**
	 * Copies database/NLS_LANG from the registry into the JVM system properties when present. A
	 * missing entry leaves the property unchanged, though the null value is still logged at finer
	 * level.
	 */
	public static void NlsParameter()
	{
		String nlsParam = getParam( "database/" , "NLS_LANG");
		java.util.Properties sysProperty = System.getProperties();
        if (null != nlsParam)
            sysProperty.put("NLS_LANG",nlsParam);
		if ( FocalController.rLogger.finerActive() )
			FocalController.rLogger.finer("3580063: Setting NLS_LANG to "+nlsParam);
	}

	/**
	 * Returns NT on Windows hosts and Unix on all others.
	 */
	public final static String getOS(){
		if ( new LocalOsDetails().isWindowsMachine() ){
			return "NT";
		}
		return "Unix";
	}

	/**
	 * Parses the file or URL given by FileName with DOMParser and returns the document; any
	 * failure becomes PssException 5001 with the cause.
	 */
	public static XMLDocument ParsXmlFile(String FileName)throws PssException
	{
		DOMParser objDom      = null;
		
		try
		{
			URL url = createURL(FileName);
			objDom = new DOMParser();
			objDom.parse( url );
			return objDom.getDocument();
			
		}
		catch( Exception e )
		{
			throw new PssException(5001,
					   "Util.ParsXmlFile",e);
		}	
	}
	
	public static URL createURL(String fileName)
	{
		URL url = null;
		try
		{
			url = new URL(fileName);
		}
		catch( MalformedURLException ex )
		{
			File f = new File(fileName);
			try
			{
			String path = f.getAbsolutePath();
			// Build a valid file URL from the absolute path, converting
			// the platform file separator to '/'.
			String fs = System.getProperty("file.separator");
			// Only a one-character separator is converted; the added leading slash keeps a drive
			// letter out of the URL's host part.
			if (fs.length() == 1)
			{
				char sep = fs.charAt(0);
				if (sep != '/')
					path = path.replace(sep, '/');
				if (path.charAt(0) != '/')
					path = '/' + path;
				}
				path = "file://" + path;
				url = new URL(path);
			}
			catch( MalformedURLException e )
			{
				// If even the file URL is malformed, the whole process exits with status 0.
				System.out.println("Cannot create url for: " + fileName);
				System.exit(0);
			}
		}
		return url;
	}

	// read init parameters (files & records number, delimiter, etc. ..)
	// ------------------------------------------------------------------
	private static void getTrackingInitParam()
	{
		String value;

		// Record limit per file and number of files in the rotation. Non-numeric values throw
		// NumberFormatException out of this method and out of pulseInit, which then returns false.
		TotalRecord = Integer.parseInt(getParam( "pulse-tracking/" , "records-number", "100000" ));
		TotalStatusFile = Integer.parseInt(getParam( "pulse-tracking/" , "files-number", "2" ));

		//read the delimiter values from registry
		value = getParam( "pulse-tracking/" , "item-names-delimiter", "." );
		// Only the first character of the registry value is used; an empty value gives a blank.
		if(value.equals("")){
			trackItemNamesDelimiter = ' '; //blank value
		}else{
			trackItemNamesDelimiter = value.charAt(0);
		}
		value = getParam( "pulse-tracking/" , "dynamic-parameter-blank-replacer", " " );
		if(value.equals("")){
			trackDynamicParamBlankReplacer = ' '; //blank value
		}else{
			trackDynamicParamBlankReplacer = value.charAt(0);
		}

		// open the status file
		try
		{
			// Opened read-only, so a missing file throws and is handled below as a first start.
			TrackingStatus = new RandomAccessFile( LogsPath + "pulse_status_tracking.txt", "r");
			TrackingStatus.seek(0);

			// get current status
			getTrackingParams();
			TrackingStatus.close();

		} catch( Exception e )
		{
			try
			{
				// init status
				StatusFileCounter = 1;
				// With no readable status, the rotation starts at file 1 with no records, and the
				// status file is created with those values.
				RecordCounter = 0;
				updateTrackingParams();
			} catch( Exception ex )
			{
				FocalController.rLogger.log(LogServices.WARNING, "3580064", ex );
			}
		}

		// Clearing the stream first means getTrackingFile writes no end-of-file record and opens
		// the current file for appending, so a restart continues the file it was writing.
		TrackingStream = null;
		getTrackingFile(true);
	}

    public static char getTrackItemNamesDelimiter() {
        return trackItemNamesDelimiter;
    }

    public static char getTrackDynamicParamBlankReplacer() {
        return trackDynamicParamBlankReplacer;
    }

    // change tracking file if the record limit was reached
	// ------------------------------------------------------------
	private static void getNextTreckingParam()
	{
		// Once the current file holds TotalRecord records, the counter resets and the file number
		// advances, wrapping after TotalStatusFile. With the defaults of 100000 records and 2
		// files, the files alternate 1, 2, 1 and so on.
		if ( RecordCounter >= TotalRecord )
		{
			RecordCounter = 0;
			StatusFileCounter++;
			if ( StatusFileCounter > TotalStatusFile )
				StatusFileCounter = 1;
			updateTrackingParams();
			// false opens the next file without append, so a reused file number starts empty.
			getTrackingFile(false);		
		}

		// The status file is written every 100 records, so after a restart RecordCounter may be up
		// to 99 below the true count.
		if ( RecordCounter % 100 == 0 )
			updateTrackingParams();
	}

    /**
     * Writes a record to the tracking file.
     *
     * @param Message the record to write
     * @param passToNextFile whether to check for switching to the next tracking file
     */
    public static void Track(String Message, boolean passToNextFile)
	{
		// Requires the tracking stream that pulseInit opens when tracking is enabled. Each record
		// is written as UTF-8, followed by CR LF, and flushed at once.
		try
		{
			// add a record to track file
			// --------------------------------
			TrackingStream.write((Message +'\r'+'\n').getBytes("UTF-8"));
			TrackingStream.flush();
		}
		catch ( IOException excp )
		{
			// A failed write is reported only on standard output; the record is still counted.
			System.out.println("[Unable to write to status og]:" + Message);
			
		}
		RecordCounter++;
		// change tracking file ?
		// --------------------------------

		if ( true == passToNextFile )
			getNextTreckingParam();		
	}

    /**
     * Closes the current tracking file (with an end-of-file record) and opens the next one.
     *
     * @param append whether to append to the new tracking file
     */
    private static void getTrackingFile(boolean append)
	{
		try
		{
			// The previous file is closed with an end-of-file record: the EOF code, the delimiter
			// and the time from Now, with no line terminator.
			if ( TrackingStream != null )
			{		
				// write an end of file record
				// -----------------------------------------------------------

				TrackingStream.write((new String(EOF_REC + DELIMITER + Now(0))).getBytes("UTF-8"));
				TrackingStream.flush();
				TrackingStream.close();
			}

			// get a new tracking file
			// ---------------------------------
			TrackingStream = new FileOutputStream(LogsPath + "pulse_tracking" +
								String.valueOf(StatusFileCounter) + ".log", append );

		}
		catch ( Exception e )
		{
			// Any failure, including opening the new file, produces only a CONFIG log entry.
			FocalController.rLogger.log(LogServices.CONFIG, "3580065", e );			
		}
	}

	// update status params in file 
	// ---------------------------------------
	private static void updateTrackingParams()
	{
		try
		{
			// Rewrites the first eight bytes of the status file as two big-endian ints, file
			// number then record count, and closes the file each time.
			TrackingStatus = new RandomAccessFile( LogsPath + "pulse_status_tracking.txt", "rw");
			TrackingStatus.seek(0);
			TrackingStatus.writeInt(StatusFileCounter);
			TrackingStatus.writeInt(RecordCounter);			
			TrackingStatus.close();

		}
		catch ( IOException e )
		{
			FocalController.rLogger.log(LogServices.CONFIG, "3580066", e );		
		}
	}

	
	// get status params from file 
	// ---------------------------------------
	private static void getTrackingParams()
	{
		try
		{
			// Reads the two ints in the order updateTrackingParams writes them. A short file
			// raises an IOException that is only logged, leaving the counters as they were.
			StatusFileCounter = TrackingStatus.readInt();
			RecordCounter = TrackingStatus.readInt();
		}
		catch ( IOException e )
		{
			FocalController.rLogger.log(LogServices.WARNING, "3580067", e);		
		}
	}

	// schema generator log
	// ----------------------------------------------
	public static void schemaLog( String Message )
	{
		// Treats the message as a statement that needs a terminator line.
		schemaLog( Message , false );
	}

	/**
	 * Prints the message with a + prefix to standard output. A statement is followed by a +/ line
	 * and a + line; a remark is followed only by a + line.
	 */
	public static void schemaLog( String Message, boolean remark )
	{
		String Msg = '+' + Message;
		try
		{
			System.out.println(Msg);
			if ( false == remark )
			{
				System.out.println("+/");		
				System.out.println("+");
			}
			else
			{
				System.out.println("+");
			}
		}
		catch ( Exception excp )
		{
			System.out.println("Unable to write message:" + Msg + ":" + excp.getMessage());
			
		}
	}


	/**
	 * Appends the message to the installer file as UTF-8, followed by CR LF, a line holding only a
	 * slash, and CR LF, then flushes. Requires installStream to have been opened by
	 * pulseInitDbaLog; an IOException is reported only on standard output.
	 */
	public static void dbaLog( String Message )
	{
		String Msg = Message + '\r' + '\n' + '/' + '\r' + '\n';
		try
		{
			// add a record to dba file
			// --------------------------------
			installStream.write(Msg.getBytes("UTF-8"));
			installStream.flush();
		}
		catch ( IOException excp )
		{
			System.out.println("Unable to write to dba Log file:" + Msg + ":" + excp.getMessage());
		}

	}

	/**
	 * Closes the installer stream if it was opened; getTrackingFile is what closes tracking files.
	 */
	public static void closeLogFiles()
	{
		try
		{
			if ( null != installStream )
				installStream.close();
		}
		catch ( IOException excp )
		{
			System.out.println("Error closing log files:" + excp.getMessage());
		}
	}

	/**
	 * Returns name unchanged.
	 */
	public static String getXMLFormatedName(String name)
	{
		return name;
	}	
	
	/**
	 * Delegates to RegistryUtils.convertToValidXMLElementName; used here for the host name and the
	 * mail server value.
	 */
	public static String getNormalName(String aName )
	{
		return RegistryUtils.convertToValidXMLElementName(aName);
	}

	//=========================================================================================
	public static void loggerMsg(int level, String message, Exception e)
	{
		// Logs at INFO, with code 3580068 and the exception when e is given, otherwise with
		// 3580069.
		if (null != e)
			FocalController.rLogger.log(LogServices.INFO, "3580068",new Object[]{message}, e);
		else			
			FocalController.rLogger.log(LogServices.INFO, "3580069", new Object[]{message});
	}

    /**
     * Trims the program string and replaces each of ten characters with an underscore: both
     * slashes, tilde, semicolon, pipe, dollar, both angle brackets, newline and carriage return. A
     * null program becomes an empty string. Example: ../run.sh;ls becomes .._run.sh_ls.
     */
    public static String securityCheck(String program){
        char illeagalChars[] = new char[10];
        illeagalChars[0] = '\\';
        illeagalChars[1] = '/'; 
        illeagalChars[2] = '~';
        illeagalChars[3] = ';';
        illeagalChars[4] = '|';
        illeagalChars[5] = '$';
        illeagalChars[6] = '<';
        illeagalChars[7] = '>';
        illeagalChars[8] = '\n';
        illeagalChars[9] = '\r';
        
        if(null == program)
            program = "";
        program = program.trim();
		if ( FocalController.rLogger.finerActive() )
			FocalController.rLogger.finer("3580070: Received program to run (after trim):"+program);
        
        for(int i=0; i<illeagalChars.length; i++){
            program = program.replace(illeagalChars[i], '_');
        }

        
        if ( FocalController.rLogger.finerActive() )
            FocalController.rLogger.finer("3580071: Program to run after security checks:"+program);

        return program;
    }

	/**
	 * Returns syncOffset, the millisecond shift that Now adds to the clock.
	 */
	public static long syncI3Time()
	{
		return syncOffset;
	}
	
	/**
	 * Returns the local name from SiteConfigParms, passed through getNormalName, or null after a
	 * warning if that fails; pulseInit logs this value at startup.
	 */
	public static String getMyHostName()
	{
	    try
		{
			return getNormalName(new SiteConfigParms().getLocalName());
		}
		catch ( Exception e )
		{
			FocalController.rLogger.log(LogServices.WARNING, "3580072", e);
			return null;
		}
	}
	
	/**
	 * Delegates to I3Time.getTime, not to the local clock plus syncOffset that Now uses.
	 */
	public static long getCurrentTime()
	{
		return I3Time.getTime();		
	}

	// read "key value" lines from STDIN and put them in a hash
	// -----------------------------------------------------------
	public static void getStdin( Hashtable<String,String> param )
	{
		String line = null;
		int index = 0;

		try
		{
			BufferedReader reader = new BufferedReader( new InputStreamReader(System.in, "UTF-8"));

			// Each line is trimmed and split at its first space into key and value. Lines with no
			// space are skipped, and a repeated key keeps the last value. Example: timeout, two
			// spaces, 40 gives key timeout and a value with a leading space before 40.
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if ( (index = line.indexOf(" ")) > -1 )
					param.put(line.substring( 0 , index ),line.substring( (index+1) ));
			}
		}
		catch ( Exception e )
		{
			System.out.println("+2106:Error reading STDIN input parameters:" + e.getMessage());
			// Any read error ends the process with status 5.
			System.exit(5);
		}
	}

	// read "key value" lines from the given stream and put them in a hash
	// -----------------------------------------------------------
	public static void getStdin( Hashtable<String,String> param, InputStream in )
	{
		String line = null;
		int index = 0;

		try
		{
			// Same parsing as the standard-input version, but reads the given stream; errors also
			// exit with status 5.
			BufferedReader reader = new BufferedReader( new InputStreamReader(in, "UTF-8"));

			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if ( (index = line.indexOf(" ")) > -1 )
					param.put(line.substring( 0 , index ),line.substring( (index+1) ));
			}
		}
		catch ( Exception e )
		{
			System.out.println("+2106:Error reading STDIN input parameters:" + e.getMessage());
			System.exit(5);
		}
	}
	
	/**
	 * Copies from to to one byte at a time, replacing any existing target file. A missing source
	 * is logged at finer level and nothing is copied.
	 */
	public void copyFile(String from, String to) {
		try {
			File inputFile = new File(from);
			File outputFile = new File(to);
			FileInputStream fis = new FileInputStream(inputFile);
			FileOutputStream fos = new FileOutputStream(outputFile);
			int c;
			while ((c = fis.read()) != -1) {
				fos.write(c);
			}
			fis.close();
			fos.close();
		}
		catch (FileNotFoundException e) {
			if ( FocalController.rLogger.finerActive() )
				FocalController.rLogger.finer("File not found", e);
		}
		catch (IOException e) {
			FocalController.rLogger.finer("Error while copying file", e);
		}
	}

    /**
     * Returns the display name for a technology code, or Technology Name not Found for an unknown
     * one. Codes are case-sensitive, and a null code throws because Hashtable rejects null keys.
     */
    public static String getTechnologyIdNamea(String techId)
	{
		String retValue = technologyCodes.get(techId);
        if(retValue == null){
            return "Technology Name not Found";
        }
		return retValue;
	}

	/**
	 * Runs with the pool from i3ConnectionPollType and no parameters.
	 */
	public static Document queryI3InstallationDB(String queryId, String queryName)
			throws Exception {

		return queryI3InstallationDB(queryId, queryName, null, null);
	}

	/**
	 * Runs with the given parameters and the default pool.
	 */
	public static Document queryI3InstallationDB(String queryId, String queryName, Hashtable<String, String> ht)
			throws Exception {

		return queryI3InstallationDB(queryId, queryName, ht, null);
	}

	/**
	 * Runs the predefined query queryName, with id queryId, from in_pu_predefined_queries.xml,
	 * passing the parameters in ht to the query builder. It uses the given pool, or
	 * i3ConnectionPollType when poolConnection is null. The returned document has already passed
	 * XmlAnswer.checkNoErrorAllLevels, and exceptions from any step reach the caller.
	 */
	public static Document queryI3InstallationDB(String queryId, String queryName, Hashtable<String, String> ht, String poolConnection)
			throws Exception {

		String runningExplicitly = "";
		String poolConn = i3ConnectionPollType;
		if (poolConnection != null){
			poolConn = poolConnection;
			runningExplicitly = "(explicitly)";
		}

		QueriesBuilder qb = new QueriesBuilder(poolConn, false);
		MetaDataBuilder mtbd = new MetaDataBuilder();
		// communicationTimeout, in milliseconds, bounds the request.
		mtbd.setTimeout(communicationTimeout);
		// At finer level, the pool, marked (explicitly) when it was passed in, and every parameter
		// are logged before the request.
		if ( FocalController.rLogger.finerActive() )
		{
			// Printing out the hash table given to ease the debug.
			if (ht!= null){
				Enumeration<String> htEnum = ht.keys();
				StringBuffer sb = new StringBuffer();

				while (htEnum.hasMoreElements() ){
					String key = htEnum.nextElement();
					sb.append("\nkey:(" +key+") ");
					sb.append("value:(" + ht.get(key) + ")");
				}

				FocalController.rLogger.finer("3503088: Running query:" + queryName +
						" on " +poolConn +
						runningExplicitly + " database with values:" + sb.toString());
			}else{
				FocalController.rLogger.finer("3503088: Running query:" + queryName +
						" on " +poolConn +
						runningExplicitly + " database");
			}

		}
		qb.addPreDefinedRequest(queryId,queryName,
				null, null, "in_pu_predefined_queries.xml", mtbd,ht , null);
		Document xmlDoc = qb.runRequestInFocal();
		XmlAnswer.checkNoErrorAllLevels(xmlDoc.getRootElement());
		return xmlDoc;
	}

    public static void initGuiUrlPrefix() {

		Document xmlDoc = null;
		try{
			// Always uses the HSQL pool. If this query fails, xmlDoc stays null, and the parsing
			// block logs its own warning as well.
			xmlDoc = Util.queryI3InstallationDB( "1234", "GetProxyUrl", null, HSQL_CONNPOOL );
		}catch(Exception e){
			FocalController.rLogger.log(LogServices.WARNING,"3580069", new Object[]{"Error run query number: 1234 in " + HSQL_CONNPOOL +". Links from email actions will not work correctly."});
		}
		try{
			Element xmlRoot = xmlDoc.getRootElement();
			Element xmlRowset = xmlRoot.getChild( "rowset" );
			List<Element> xmlRowList = null;
			if (xmlRowset != null)
				 xmlRowList = XmlUtility.getChildren( xmlRowset, "row" );
			
			Element xmlRow = null;
			if (xmlRowList != null )
			{
				// Every row overwrites GUIUrlPrefix, so the last row's INPX_URL wins. No rows
				// leave the previous prefix, which starts empty.
				for (int i=0;i< xmlRowList.size(); i++)
				{
					xmlRow = xmlRowList.get(i);
					GUIUrlPrefix =  xmlRow.getChild( "INPX_URL" ).getText() ;
				}
			}
			
			FocalController.rLogger.log(LogServices.INFO,"3580069",new Object[]{"Link to I3 proxy starts with: "+GUIUrlPrefix});
		}catch(Exception ex){
			FocalController.rLogger.log(LogServices.WARNING,"3580069", new Object[]{"Error parsing response from " + HSQL_CONNPOOL + " from query 1234. Links from email actions will not work correctly."});
		}
				

	}
    
}
