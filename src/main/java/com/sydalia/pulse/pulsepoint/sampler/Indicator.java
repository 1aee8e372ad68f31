package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulsepoint.RBDException;
import com.sydalia.pulse.pulsepoint.Tags;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.XmlMessage;
import com.sydalia.pulse.pulsepoint.reporter.IllegalReporterOperationException;
import com.sydalia.pulse.pulsepoint.reporter.ReporterServices;
import com.sydalia.pulse.pulsepoint.sampler.adt.ADTServices;
import com.sydalia.pulse.pulsepoint.sampler.pdt.PDTServices;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.IllegalProductOperationException;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductsControlServices;
import com.sydalia.shared.multiThreads.mts.IllegalGroupOperationException;
import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.MTSServices;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.multiThreads.mts.TaskContext;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Class Indicator is handle with single sampling of metric and updating
 * indicator status. Indicator may also be part of a group of indicator which
 * called as a son or a father in this group.
 */
public class Indicator extends Task
{
	public static final String TIMEOUT_REGISTRY = "/registry/products/alerts/pulsefocal/pulsepoint/command-timeout";
	public String samplerName = "sampler name not initialized";
	public JKMNode parentNode;								// Parent node of the indicator
	public String indicatorId;								// Indicator identifier
	public int groupId;										// Parent group identifier
	/**
	 * Alerts follow the Tags values: GREEN 0, YELLOW 1 and RED 2, with the gray variants negative.
	 * Several methods compare them numerically.
	 */
	public int alert = -123;								// Indicator alert ( 0 - Green, 1 - Yellow or 2 - Red )
	public int monitorAlert = -123;								// Indicator alert ( 0 - Green, 1 - Yellow or 2 - Red ) before 
	// modifications made by availability metric
	public int lastAlert = Tags.GRAY;								// Indicator last sampled alert
	public double value;									// Indicator value
	public double warning;									// Indicator warning threshold
	public double critical;									// Indicator critical threshold
	protected static final double DEFAULT_UDF_WARNING_NOT_REVERSED = 1D;
	protected static final double DEFAULT_UDF_CRITICAL_NOT_REVERSED = 2D;
	protected static final double DEFAULT_UDF_WARNING_REVERSED = 1D;
	protected static final double DEFAULT_UDF_CRITICAL_REVERSED = 0D;
	public boolean isReversedThreshold = false;			//Reversed alert thresholds flag
	
	public long sampleRate;									// Indicator sample rate
	public long samplePeriod;								// Indicator sample period
	public int topN = 50;									// Indicator fetch rows
	public String[] includeList = new String[0];			// Indicator include list
	public String[] excludeList = new String[0];			// Indicator exclude list
	private String origExcludeList = "";									
	public String[] indicatorSons;							// Names of the son indicators
	boolean onlyExcption;									// If TRUE, only exceptions are sent (calculated)
	public boolean isList = false;							// Indicates if the sample is list or single point sample
	
	private String indicatorType = "";						// indicator type, for example: "PARENT_SAMPLE", "PARENT_SON_SAMPLE", "SON"
	
	Hashtable<String, String> paramHash = new Hashtable<String, String>();	// Hashtable for parsing combined formulas
	public Vector<Item> itemListVec = new Vector<Item>();					// Indicator item values list (only list type)
	String[][] currResultTable = null;										// Two-dimension array, used for sql query results
	String[][] prevResultTable = null;										// Two-dimension array, used for sql query results last sample
	private String dataSource = "NONE";									
	private String processingType = "NONE";
	private String formula = "NONE";
	private String api = "SELF";
	private double minValueToSample;								// The minimal value to sample
	private String includeExcludeColumn;							// Include- Exclude mask column
	private String connectionId;									// Connection ID
	private String sampleXml = "";									// The xml string that holds the sample data
	private String messageCode;										// The inform message that support queries 
	// coming from this indicator
	private ArrayList<Integer> itemColumnsArrayList = new ArrayList<Integer>();		// Item column list. holds
	// the columns in the data array from which items are taken. For example: Disk name, swap file name.
	private boolean allowNoDataFound = false;	// Hold the query allow no data
	// found from the run model. if false will consider as error,
	private boolean noDataFound = false;		// flag that indicates that the product returned
	// "no data found" and it is allowed for this metric
	private String excludeDelimiter = Util.multipleExcludeDelimiter;
	public boolean isNodeInNodeList = true;		// Indicates if the node in the node list in Alerts Focal
	
	Vector<?> dynamicIndParam = new Vector<Object> ();		// all the tags in a sql query that holds a dynamic indicator parameters
	
	RandomAccessFile alertLogFile = null;					//Holds the alert log file
	RandomAccessFile tmpLogFile = null;						//Holds the tmp file
	RandomAccessFile alertsFile = null;
	
	Vector<?> tmpalertsDates = new Vector<Object> ();		// Holds the all alerts dates 
	
	//Trace logger for alert notification sender
	private static LogServices m_logger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT", true);
	/**
	 * These static services are shared by all indicators and must be set before the first execute.
	 */
	private static ProductsControlServices productsControlManager;
	private static MTSServices mtsManager;
	private static ReporterServices reporterManager;
	
	
	private boolean sampleOnStartup = false;				// This flag is set to true if the indicator is be sampled on
	// startup
	private long availabilityDelta = 0;					// Holds the availability offset dictated by the availability metric
	private long baseOffset = 0;							// Holds the base offset of the indicator
	private int timeTypeDepency = Tags.NONE;						// Holds the time type dependency
	private IndicatorKey indicatorKey;						// Holds the MTSKey for the indicator
	private LoadConfig indicatorLoad = Util.getLoadConfig("default");	// Holds the load configuration of the indicator
	/**
	 * -1 until the first run. setRunningReason and nextScheduleTime use that value to recognise a
	 * first run.
	 */
	private long actualSampleTime = -1;						// Holds the actual sample time
	private long calculatedNextScheduleTime = -1;
	private long samplingRateUsedForNextScheduleTime = -1;
	private String sampleReason = null;						// Holds the sample reason ( RAS / RBD / RSP / STR / SCH )
	private String convertedApi;							// Holds the Api after dynamic parameters changes. It is used to send 
	// it to the product / system / custom code
	private Object indicatorSettingsLock = new Object();	// Holds the lock object for the synchronization
														// between the execute and the update of the indicator settings
														// So, only he will act and the other one will have to wait for 
														// him to finish
	private long sampleRangeStartTime = -1;					// Holds sample range start time for the use of the 
														// sample site and sql sampling queries 
	private long pdtSampleRangeStartTime =-1;				// Holds the sample range start time according to the 
														// PDT mechanism
	private long sampleRangeEndTime = -1;					// Holds sample range end time for the use of the 
														// sample site and sql sampling queries
	private int xmlErrorCode = 0;							// Holds the error code return by the xml from product 
														// (if exists)
	private boolean isEntityCollected = true;				// Holds the flag to indicate if the node/instance is collected 
														// at the moment / replication is installed.
														// If the flag is not set, then sql queries/3rd party alerts 
														// wont be oprated and will be discarded. 
														// Also the metric till be shown as unsampled.
	private boolean isResampleOnStartupRequested = false;	// Flag to indicate a resample on startup reason for sampling the 
														// indicator.
	private boolean isReporterNotActiveWasReported = false;	// Holds a flag to check if the fact that the reported was not active 
														// was reported already or not
	private String indicatorName;				// Holds the indicator's name (display name in the UI)
	private boolean isResampleByDemandCalled = false;		// Flag to indicate a resample by demand reason for sampling the 
														// indicator.
	private boolean isEnabled = true;						// Holds a flag to indicate if the indicator/metric is enabled
	
	/**
	 * 900000 ms is 15 minutes. It is used only when both the sample rate and the sample period are
	 * 0.
	 */
	private static final long DEFAULT_SAMPLE_RATE = 900000L; //Default 15 minutes
	private static ADTServices adtManager;					// Holds the ADT manager
	private static final int DO_SAMPLE = 0;
	
	/* For availability metric */
	protected static final String IGNORE_ACTUAL_DOWNTIME = "Y";
	protected static final String DONT_IGNORE_ACTUAL_DOWNTIME = "N";
	protected static final String PARTIAL_IGNORE_ACTUAL_DOWNTIME = "P"; // For flex metrics
	private boolean isAvailabilityMetric = false;
	
	// Flag to indicate if an actual downtime will avoid sampling or not,
	// if Y == true and actual downtime exists, the metric will be avoided from sampling.
	private String ignoreActualDownTime = DONT_IGNORE_ACTUAL_DOWNTIME;
	
	private static PDTServices pdtManager;					// Holds the PDT manager
	protected static final String IGNORE_PLANNED_DOWNTIME = "Y";
	protected static final String DONT_IGNORE_PLANNED_DOWNTIME = "N";
	
	// Flag to indicate if a planned downtime will avoid sampling or not,
	// if N == dont_Ignore and planned downtime exists, the metric will be avoided from sampling.
	// if Y == Ignore and planned downtime exists, the metric will not be avoided from sampling.
	private String ignorePlannedDownTime = DONT_IGNORE_PLANNED_DOWNTIME;
	
	// Holds the last information regarding the sampling failure if exists.
	private SamplingFailure samplingFailure = SamplingFailure.createSamplingFailureWithNoData(this);	
	
	// Handles the sampling delay.
	private SamplingDelay samplingDelay = new SamplingDelay(this);
	
	// Represents the execute state of the metric, if the execute process has finished or not.
	private volatile boolean isInExecuteProcessFlag = false;
	
	/**
	 * Shared by all indicators and read once, lazily, by getTimeout.
	 */
	private static Long m_commandTimeout = null;
	

	/**
	 * Sets the last information regarding the sampling failure of Indicator
	 * 
	 * @param newSamplingFailure Container transfers information about failure in Indicator sampling.
	 */
	private void setSamplingFailure (SamplingFailure newSamplingFailure)
	{
		// The previous container is handed to SamplingFailure.release before the field is
		// replaced.
		SamplingFailure.release (samplingFailure);
		samplingFailure = newSamplingFailure;
	}
	
	/**
	 * Returns the last information regarding the sampling failure of
	 * Indicator
	 * 
	 * @return Container transfers information about failure in Indicator sampling.
	 */
	public SamplingFailure getSamplingFailure ()
	{
		return samplingFailure;
	}
	
	
	/**
	 * Returns the sampling delay of the metric.
	 */
	public SamplingDelay getSamplingDelay ()
	{
		return samplingDelay;
	}
	
	
	/**
	 * Returns the state of the execute process.
	 */
	public boolean getIsInExecuteProcessFlag ()
	{
		return isInExecuteProcessFlag;
	}
	
	
	/**
	 * Sets the reversed threshold.
	 * 
	 * @param isReversed - Indicates if the reverced threshold is set or not.
	 */
	public void setIsReversedThreshold (boolean isReversed)
	{
		isReversedThreshold = isReversed;
	}
	
	
	/**
	 * Gets the isReversedThreshold flag.
	 */
	public boolean getIsReversedThreshold ()
	{
		return isReversedThreshold;
	}
	
	/**
	 * Sets the new were ignore actual down time.
	 * 
	 * @param newIgnoreActualDownTime The new value of the variable
	 */
	public void setIgnoreActualDowntime(String newIgnoreActualDownTime){
		ignoreActualDownTime = newIgnoreActualDownTime;	
	}

	
	/**
	 * Gets the were ignore actual down time
	 */
	public String getIgnoreActualDowntime(){
		return ignoreActualDownTime;	
	}

	
	/**
	 * Sets the adt manager
	 * 
	 * @param adt The new value of the variable
	 */
	public static void setADTManager(ADTServices adt){
		adtManager = adt;	
	}
	
	
	/**
	 * Sets the metric type to availability metric or not.
	 * 
	 * @param availabilityMetric -
	 */
	public void setAvailabilityMetric (boolean availabilityMetric)
	{
		isAvailabilityMetric = availabilityMetric;
	}
	
	
	/**
	 * returns the metrics availability flag
	 * 
	 * @return isAvailabilityMetric
	 */
	public boolean getAvailabilityMetric ()
	{
		return isAvailabilityMetric;
	}
	
	
	/**
	 * Sets the new were ignore planned down time.
	 * 
	 * @param newIgnorePlannedDownTime The new value of the variable
	 */
	public void setIgnorePlannedDowntime(String newIgnorePlannedDownTime){
		ignorePlannedDownTime = newIgnorePlannedDownTime;
	}

	/**
	 * Gets the were ignore planned down time
	 */
	public String getIgnorePlannedDowntime(){
		return ignorePlannedDownTime;
	}

	/**
	 * Sets the pdt manager
	 * 
	 * @param pdt The new value of the variable
	 */
	public static void setPDTManager(PDTServices pdt){
		pdtManager = pdt;
	}

	/**
	 * Sets the name of the indicator
	 * 
	 * @param name -
	 *            the new value of the variable
	 */
	public void setIndicatorName (String name)
	{
		indicatorName = name;
	}
	
	
	/**
	 * Gets the name of the indicator
	 * 
	 */
	public String getIndicatorName ()
	{
		return indicatorName;
	}
	
	
	/**
	 * Gets indicator type:
	 * 
	 * @return String - the indicator type
	 */
	public String getIndicatorType ()
	{
		return indicatorType;
	}
	
	
	/**
	 * Sets Indicator type
	 * 
	 * @param newIndicatorType - the new indicatorType value
	 */
	public void setIndicatorType (String newIndicatorType)
	{
		indicatorType = newIndicatorType;
	}
	
	
	/**
	 * Sets the message code of the indicator.
	 * 
	 * @param newMessage - the new message code of the indicator
	 */
	public void setMessageCode (String newMessage)
	{
		messageCode = newMessage;
	}
	
	
	/**
	 * Returns the name of the message code of the indicator.
	 */
	public String getMessageCode ()
	{
		return messageCode;
	}
	
	
	/**
	 * Sets the item columns list from a map of item index to column number.
	 * 
	 * @param itemNameColumnHashMap -
	 *            the map of item index to column number
	 */
	public void setItemColumnsArrayList (HashMap<?, ?> itemNameColumnHashMap)
	{
		// Expects Integer keys 0 to size-1 with column numbers as String values. A missing key is
		// logged and skipped, but the next add then targets an index past the end and throws, so
		// the remaining columns are dropped. Example: {0:"0", 2:"3"} has size 2, so key 2 is never
		// read and only column 0 is kept.
		try
		{
			String valueItem = null;
			for (int i = 0; i < itemNameColumnHashMap.size(); i++)
			{
				valueItem = (String)itemNameColumnHashMap.get(new Integer(i));
				if(null == valueItem)
				{
					m_logger.log(LogServices.WARNING, "3520112", new Object[] {new Integer(i)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				}
				else
				{
					// A value that is not a number throws NumberFormatException, and the catch
					// below stops the whole load.
					itemColumnsArrayList.add(i,new Integer(valueItem));
				}
			}
		}
		catch (Exception e)
		{
			m_logger.log(LogServices.WARNING, "3520113", null, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			
		}
	}
	
	
	/**
	 * Sets flag that indicate whether no data return from the product will
	 * return error.
	 */
	public void setAllowNoDataFound (boolean newAllowNoData)
	{
		allowNoDataFound = newAllowNoData;
	}
	
	/**
	 * Gets connection id in the registry - for UDFs
	 * 
	 * @return Connection id to the udf database, if none, return null.
	 */
	public String getConnectionId ()
	{
		return connectionId;
	}
	
	/**
	 * Sets connection id in the registry - for un-built in queries, for
	 * example: sql queries.
	 */
	public void setConnectionId (String newConnectionId)
	{
		connectionId = newConnectionId;
	}
	
	/**
	 * Gets Formula
	 * 
	 * @return Formula
	 */
	public String getFormula ()
	{
		return formula;
	}
	
	/**
	 * Sets Formula
	 */
	public void setFormula (String newFormula)
	{
		formula = newFormula;
	}
	
	/**
	 * Gets include exclude column
	 * 
	 * @return include exclude column
	 */
	public String getIncludeExcludeColumn ()
	{
		return includeExcludeColumn;
	}
	
	/**
	 * Sets include exclude column.
	 * For the multiple exclude as is list, the columns are separated by the
	 * multiple exclude delimiter.
	 */
	public void setIncludeExcludeColumn (String newColumn)
	{
		includeExcludeColumn = newColumn;
	}
	
	/**
	 * Gets Data source
	 * 
	 * @return Data source
	 */
	public String getDataSource ()
	{
		return dataSource;
	}
	
	/**
	 * Gets Processing type
	 * 
	 * @return Processing type
	 */
	public String getProcessingType ()
	{
		return processingType;
	}
	
	/**
	 * Checks if item list
	 * 
	 * @return true if list, false if single point
	 */
	public boolean isTypeList ()
	{
		return isList;
	}
	
	/**
	 * Gets the api.
	 * 
	 * @return the indicators api according to its DataSource and ProcessingType
	 */
	public String getApi ()
	{
		return api;
	}
	
	/**
	 * Sets Data source
	 */
	public void setDataSource (String newDataSource)
	{
		dataSource = newDataSource;
	}
	
	/**
	 * Sets Processing type
	 */
	public void setProcessingType (String newProcessingType)
	{
		processingType = newProcessingType;
	}
	
	/**
	 * Sets indicator api:
	 * 
	 * @param newApi The method chosen according to DataSource and ProcessingType
	 */
	public void setApi (String newApi)
	{
		api = newApi;
	}
	
	/**
	 * Sets type - list or single point.
	 */
	public void setTypeList (boolean newTypeList)
	{
		isList = newTypeList;
	}
	
	/**
	 * Sets min value to sample
	 */
	public void setMinValue (double newMinValue)
	{
		minValueToSample = newMinValue;
	}
	
	/**
	 * Gets min value to sample
	 */
	public double getMinValueToSample ()
	{
		return minValueToSample;
	}
	
	/**
	 * Sets the time type dependency
	 */
	public void setTimeTypeDepency (int depency)
	{
		timeTypeDepency = depency;
	}
	
	/**
	 * Gets the time type dependency
	 */
	public int getTimeTypeDepency ()
	{
		return timeTypeDepency;
	}
	
	/**
	 * Sets the base time offset of the indicator
	 */
	public void setBaseOffset (long offset)
	{
		baseOffset = offset;
	}
	
	/**
	 * Gets the base time of the indicator
	 */
	public long getBaseOffset ()
	{
		return baseOffset;
	}
	
	
	/**
	 * Sets the availability delta that dictaes the actual time of the sample
	 * 
	 * @param delta
	 */
	public void setAvailabilityDelta (long delta)
	{
		availabilityDelta = delta;
	}
	
	
	/**
	 * Returns the availability delta of the indicator
	 * 
	 * @return availabilityDelta
	 */
	public long getAvailabilityDeleta ()
	{
		return availabilityDelta;
	}
	
	
	/**
	 * Sets the sample on strtup variable
	 * 
	 * @param isSampledOnStartup
	 */
	public void setSampleOnStartup (boolean isSampledOnStartup)
	{
		sampleOnStartup = isSampledOnStartup;
	}
	
	
	/**
	 * Returns the sampleOnStartup of the indicator
	 * 
	 * @return sampleOnStartup
	 */
	public boolean getSampleOnStartup ()
	{
		return sampleOnStartup;
	}
	
	
	/**
	 * Sets the load configuration of the indicator
	 * 
	 * @param load
	 */
	public void setLoadConfig (LoadConfig load)
	{
		indicatorLoad = load;
	}
	
	
	/**
	 * Returns the load configuration of the indicator
	 * 
	 * @return load
	 */
	public LoadConfig getLoadConfig ()
	{
		return indicatorLoad;
	}
	
	
	/**
	 * Returns the indicator key
	 */
	public IndicatorKey getIndicatorKey ()
	{
		return indicatorKey;
	}
	
	
	/**
	 * Returns the last actual time of the sample of this indicator
	 */
	public long getActualSampleTime ()
	{
		return actualSampleTime;
	}
	
	
	/**
	 * Sets the time of the sample of this indicator
	 */
	public void setActualSampleTime (long actualTime)
	{
		actualSampleTime = actualTime;
	}
	
	
	/**
	 * Returns the calculated next schedual time of the sample of this
	 * indicator
	 */
	public long getCalculatedNextScheduleTime ()
	{
		return calculatedNextScheduleTime;
	}
	
	
	/**
	 * Returns the sample reason ( SCH, STR, RAS, RSP, RBD )
	 */
	public String getSampleReason ()
	{
		return sampleReason;
	}
	
	/**
	 * Sets the sample reason ( SCH, STR, RAS, RSP, RBD )
	 */
	private void setSampleReason (String reason)
	{
		sampleReason = reason;
	}
	
	
	/**
	 * Returns the sampling converted api of an indicator ( is called once the
	 * sample api ios dynamic)
	 * 
	 * @return converted api
	 */
	public String getConvertedApi ()
	{
		return convertedApi;
	}
	
	
	/**
	 * Returns the sample range start time in miliseconds of the indicator
	 */
	public long getSampleRangeStartTime ()
	{
		return sampleRangeStartTime;
	}
	
	
	/**
	 * Returns the sample range end time in miliseconds of the indicator
	 */
	public long getSampleRangeEndTime ()
	{
		return sampleRangeEndTime;
	}
	
	
	/**
	 * Returns the errror code return by the xml from product in
	 * "checkForXmlErrors"
	 */
	public int getXmlErrorCode ()
	{
		return xmlErrorCode;
	}
	
	
	/**
	 * Sets the is entity collected flag that is returned by the SamplerManger.
	 */
	public void setIsEntityCollected (boolean isCollected)
	{
		isEntityCollected = isCollected;
	}
	
	/**
	 * Sets original exclude list of metric.
	 */
	public void setOrigExcludeList (String excludeListParameter)
	{
		origExcludeList = excludeListParameter;
	}
	
	/**
	 * Gets original exclude list of metric ( if exists )
	 */
	public String getOrigExcludeList (String excludeListParameter)
	{
		return origExcludeList;
	}
	
	
	/**
	 * Samples the indicator if it has to be sampled and sends the sample.
	 * 
	 * @return Int - 0 on success, 202 if the indicator is not sampled,
	 *         201 if the sampling failed, 200 if sending the sample failed.
	 */
	
	public int checkAndSampleIndicator ()
	{
		//Assume it is ok for now
		int returnValue = 0;
		// A son indicator is only logged here; only isEntityCollected decides whether the sample
		// goes ahead.
		if (false == isIndicatorToBeSampled ())
		{
			returnValue = Tags.INDICATOR_NOT_SAMPLED_SUCCESS_CODE;
			return returnValue;
		}
		
		// Cleared so that XML collected from sons during this sample starts from empty.
		sampleXml = "";
		
		if (false == sampleIndicator ())
		{
			returnValue = Tags.COMM_PROBLEM_TO_PRODUCT_ERROR_CODE;
		}
		
		// The sample XML is sent even after a failed sample, so the gray status still reaches
		// Alerts FocalPoint. A send failure overwrites the product failure code.
		if (false == sendSampleXml ())
		{
			returnValue = Tags.COMM_PROBLEM_TO_PF_ERROR_CODE;
			m_logger.log(LogServices.WARNING, "3520114", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
		}
		return returnValue;
		
	} // checkAndSampleIndicator
	
	/**
	 * Returns the specific error string of error code
	 * 
	 */
	private String getErrorCode (int code)
	{
		// Translates the sampling return codes into names for log messages. Unknown codes give
		// "Unknown".
		switch (code)
		{
			case Tags.SUCCESS_ERROR_CODE:
				return ("SUCCESS_ERROR_CODE");
			case Tags.NO_DATA_FOUND_ERROR_CODE:
				return ("NO_DATA_FOUND_ERROR_CODE");
			case Tags.COMM_PROBLEM_TO_PF_ERROR_CODE:
				return ("COMMUNICATION_PROBLEM_TO_INFORMFOCAL_ERROR_CODE");
			case Tags.COMM_PROBLEM_TO_PRODUCT_ERROR_CODE:
				return ("COMMUNICATION_PROBLEM_TO_PRODUCT_ERROR_CODE");
			case Tags.INDICATOR_NOT_SAMPLED_SUCCESS_CODE:
				return ("INDICATOR_NOT_SAMPLED_SUCCESS_CODE");
			case Tags.RESPONSE_ERROR_CODE:
				return ("RESPONSE_ERROR_CODE");
			case Tags.UNKNOWN_ERROR_CODE:
				return ("UNKNOWN_ERROR_CODE");
			case Tags.OPEN_FILES_FAILED_ERROR_CODE:
				return ("OPEN_FILES_FAILED_ERROR_CODE");
			case Tags.GENERAL_ERROR_ERROR_CODE:
				return ("GENERAL_ERROR_ERROR_CODE");
			case Tags.CREATE_ERROR_FILE_ERROR_CODE:
				return ("CREATE_ERROR_FILE_ERROR_CODE");
			case Tags.PARSING_ERROR_ERROR_CODE:
				return ("PARSING_ERROR_ERROR_CODE");
			case Tags.NODE_ISNT_IN_NODELIST:
				return ("NODE_ISNT_IN_NODELIST");
			case Tags.FOCAL_DB_CONN_ERROR_1:
				return ("FOCAL_DB_CONN_ERROR_1");
			case Tags.FOCAL_DB_CONN_ERROR:
				return ("FOCAL_DB_CONN_ERROR");
			default:
				return ("Unknown");
		} // switch
		
	}// getErrorCode
	
	
	/**
	 * Handles the task of performing the sampling of the indicator, updating the status of the indicator and notifiying 
	 * it in case of status change.
	 * 
	 * In the case below, the alert of the metric is not notified to the sampling site.
	 * 1. The metric is not sampled because of actual or planned downtime.
	 * 2. The metric is not sampled because the product is considered as not available through the products control services.
	 * 
	 * @return The sampling result true in success or false in case of failure.
	 */
	private boolean sampleIndicator() 
	{
		boolean sampleResult = true;																								//The sampling result that will be notified to the product control services.
		// The previous alert is kept before the reset so that only-exception sending can compare
		// against it.
		lastAlert = alert;
		// The previous table must be kept before currResultTable is cleared, because oldRT
		// formulas read it.
		prevResultTable = currResultTable;																							//Holds the prevResultTable
		currResultTable = null;
		// Every sample starts GREEN with an unimportant value. A processing type that matches no
		// case in processResults keeps these values and still counts as a success.
		alert = Tags.GREEN;																													//Holds the values
		value = Tags.METRIC_VALUE_NOT_IMPORTANT;
		monitorAlert=Tags.GREEN;
	
		if (m_logger.finerActive())
			m_logger.finer("3520115:" + samplerName + ":Preparing to sample.");
		
		int checkAvoidSampleResult = checkAvoidSampling () ;
		if(checkAvoidSampleResult == DO_SAMPLE)																						//The metric will be sampled only if there is no actual or planned downtime
		{
			sampleResult = sampleIndicatorByDataSource ();																			//Sampling by data source
		}
		else
		{
			sampleResult = false;
		}
		
		//Metric was not sampled (failed sample or sampling was ignored because of downtime)
		if(! sampleResult)
		{
			// Both downtime avoidance and sampling failure end here. processResults runs only
			// after a real, successful sample.
			handleAvoidedOrFailedSampling(checkAvoidSampleResult);
		}
		else if(! processResults())
		{
			sampleResult = false;																									//If the processing of the results failed, consider this as failed sample.
		}
		
		// Runs for successes, failures and avoided samples alike, so products control and the
		// availability state always hear the outcome.
		notifySampleResult(sampleResult, checkAvoidSampleResult) ;
		
		return sampleResult;
	} // sampleIndicator
	
	/**
	 * Sends the sample xml to Alerts FocalPoint.
	 * 
	 * @return boolean -
	 *         true sending the xml succeeded.
	 *         false sending failed.
	 */
	private boolean sendSampleXml ()
	{
		// A terminated task reports success, so no send failure is logged while the task is
		// shutting down.
		if (isTaskTerminated ())
		{
			if (m_logger.finerActive ())
			{
				m_logger.finer ("3520116:" + samplerName + ":Sample will not be send since the task has terminated");
			}
			
			return true;
		}
		
		//If the OnlyExcpetion == true then the sample will not be send if the alert of the indicator equlas to the last 
		// ( AND! not RED or YELLOW beacuse these alerts are always notified -
		// cause if YELLOW will be changed to RED this need to alert )
		if (true == onlyExcption)
		{
			// With only-exception sending, an unchanged GREEN or gray alert is dropped. RED and
			// YELLOW are always sent, so a repeated problem is still reported.
			if (alert == lastAlert && alert != Tags.RED && alert != Tags.YELLOW)
			{ // Don't send the same alert
				if (m_logger.finerActive ())
				{
					m_logger.finer ("3520117:" + samplerName + ":Sample will not be send since only exception has to be send");
				}
				
				return true;
			} // if
		} // if onlyExcption
		
		boolean isUrgent;
		// Resamples and demand resamples are sent as urgent. sampleReason must already be set, and
		// execute does this through setRunningReason.
		if (sampleReason.equals ("RSP") || sampleReason.equals ("RBD"))
		{
			isUrgent = true;
		}
		else
		{
			isUrgent = false;
		}
		
		// Parent types wrap the son XML already collected in sampleXml. Every other type builds
		// its message from scratch.
		if (indicatorType.equals ("PARENT_SAMPLE"))
		{
			sampleXml = XmlMessage.getParentSampleXml (sampleXml, this);
		}
		else if (indicatorType.equals ("PARENT_SON_SAMPLE"))
		{
			sampleXml = XmlMessage.getParentSampleXml (sampleXml, this);
		}
		else
		{
			sampleXml = XmlMessage.buildSendSampleXml (this);
		}
		
		// Sending the sample xml to alerts FocalPoint.
		m_logger.finer(samplerName + " " + "sending sample to Alerts FocalPoint by putting message in the reporter. xml:" + sampleXml );
		
		try
		{
			reporterManager.report (sampleXml, isUrgent);
			// A successful report re-arms logging of the next reporter failure.
			isReporterNotActiveWasReported = false;
		}
		catch (IllegalReporterOperationException rExcp)
		{
			if (m_logger.finerActive ())
			{
				m_logger.log (LogServices.WARNING, "3520119", new Object[]{samplerName, sampleXml}, parentNode.nodeInstance, parentNode.nodeTechnologyId, rExcp);
			}
			else if (!isReporterNotActiveWasReported || getSampleReason ().equals ("RSP"))
			{
				// Without finer logging, only the first failure in a row is logged. Plain
				// resamples are always logged.
				m_logger.log (LogServices.WARNING, "3520120", new Object[]{samplerName, sampleXml}, parentNode.nodeInstance, parentNode.nodeTechnologyId, rExcp);
				isReporterNotActiveWasReported = true;
			}
			
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * samples indicator using performance warehouse config
	 * @return Int - error code according to PU-ERR
	 */
	
	private int sampleIndicatorByPerformanceWarehouse ()
	{
		Document xmlDoc = null;
		
		try
		{
			String query = getConvertedApi ();
			
			if (m_logger.finerActive ())
				m_logger.finer ("3520121" + samplerName + ":Sampling by peformance warehouse query:" + query);
			
			//Creating new xml document
			Document doc = null;
			// The converted api is itself an XML request document, and its root must carry
			// "single-connection". A missing attribute throws, and the sample is reported as an
			// unknown error.
			SAXBuilder sb = new SAXBuilder ("org.apache.xerces.parsers.SAXParser");
			Reader stringReader = new StringReader (query);
			doc = sb.build (stringReader);
			
			//getting root element of new document
			Element root = doc.getRootElement ();
			
			//checking if it is single connection
			String singleConnStr = root.getAttributeValue ("single-connection");
			boolean singleConn = false;
			
			if (singleConnStr.equals ("true"))
			{
				singleConn = true;
			}
			
			//detach and get the predefined-request
			Element requestElem = root.getChild ("predefined-request");
			// JDOM refuses to add an element that still has a parent, so the request is detached
			// before it is handed to the builder.
			requestElem.detach ();
			
			QueriesBuilder qb = new QueriesBuilder ("pf", singleConn);
			MetaDataBuilder mtbd = new MetaDataBuilder ();
			mtbd.setTimeout ((int)getLoadConfig ().getTimeout ());
			qb.addPreDefinedRequest (requestElem);
			
			// run the request and get the answer in xmlDoc
			xmlDoc = qb.runRequestInFocal ();
			
			String xmlIn = null;
			if(null == xmlDoc)
			{
				if (m_logger.finerActive())
				{
					m_logger.finer("3520122:" + samplerName + ":Recieved no xml as reply from sample to Performance Warehouse");
				}
				return(Tags.RESPONSE_ERROR_CODE);
			}
			else			//To implement the XMOutputter to convert element from XML to a string.
			{
				xmlIn = (new XMLOutputter ()).outputString (xmlDoc);
				if (m_logger.finerActive ())
					m_logger.finer ("3520123:" + samplerName + ":Recieved xml reply from sample Performance Warehouse :" + xmlIn);
				
			}
			Element xmlRootElement = xmlDoc.getRootElement ();
			Vector<String> stringVec = new Vector<String> ();
			Vector<String[]> linesVec = new Vector<String[]> ();
			int rowsetCounter = 0;
			
			// A no-data reply is a success only when allowNoDataFound set noDataFound.
			// currResultTable then stays null, as sampleIndicator left it.
			if( true == checkForXmlErrors(xmlRootElement, xmlIn))
			{
				if (noDataFound)
				{
					return (0);
				}
				else
				{
					return (Tags.RESPONSE_ERROR_CODE);
				}
			}
			
			List<?> xmlRowsetList = xmlRootElement.getChildren ("rowset");
			Element xmlRowsetElement;
			if (processingType.equals ("COMBINED"))
			{
				xmlRowsetElement = (Element)xmlRowsetList.get (rowsetCounter);
				if( true == checkForXmlErrors(xmlRowsetElement, xmlIn))
				{
					if (noDataFound)
					{
						return (0);
					}
					else
					{
						return (Tags.RESPONSE_ERROR_CODE);
					}
				}
				List<?> xmlRowList = xmlRowsetElement.getChildren ("row");
				paramHash = new Hashtable<String, String> ();
				// With combined processing only the first row of rowset 0 is read as parameters,
				// and the data then comes from rowset 1.
				Element xmlRowElement = (Element)xmlRowList.get (rowsetCounter);
				List<?> xmlItemsList = xmlRowElement.getChildren ();
				for (int j = 0; j < xmlItemsList.size (); j++)
				{
					Element xmlItemElement = (Element)xmlItemsList.get (j);
					String textValue = xmlItemElement.getText ();
					paramHash.put (xmlItemElement.getName ().replace ('-', '_'), textValue);
				} // for
				rowsetCounter++;
			} // if
			xmlRowsetElement = (Element)xmlRowsetList.get (rowsetCounter);
			if( true == checkForXmlErrors(xmlRowsetElement, xmlIn))
			{
				if (noDataFound)
				{
					return (0);
				}
				else
				{
					return (Tags.RESPONSE_ERROR_CODE);
				}
			}
			List<?> xmlRowList = xmlRowsetElement.getChildren ("row");
			for (int i = 0; i < xmlRowList.size (); i++)
			{
				stringVec.removeAllElements ();
				Element xmlRowElement = (Element)xmlRowList.get (i);
				List<?> xmlItemsList = xmlRowElement.getChildren ();
				for (int j = 0; j < xmlItemsList.size (); j++)
				{
					Element xmlItemElement = (Element)xmlItemsList.get (j);
					String textValue = xmlItemElement.getText ();
					stringVec.addElement (textValue);
				}
				int elements = stringVec.size ();
				String[] line = new String[elements];
				for (int j = 0; j < elements; j++)
				{
					line[j] = stringVec.elementAt (j);
				}
				linesVec.addElement (line);
			}
			int elements = linesVec.size ();
			if (elements > 0)
			{
				currResultTable = new String[elements][];
				for (int i = 0; i < elements; i++)
				{
					currResultTable[i] = linesVec.elementAt (i);
				}
			}
			else
			{
				currResultTable = null;
			}
			return (0);
		}
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520124", new Object[]{samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			return (Tags.UNKNOWN_ERROR_CODE);
		}
	}
	
	
	/**
	 * samples indicator using stored procedure query
	 * @return Int - error code according to PU-ERR
	 */
	private int sampleIndicatorByStoredProcedure ()
	{
		try
		{
			// SQL Server nodes run the stored procedure through an external program instead of a
			// query request. Any exception from that path is logged at finer level only.
			if (parentNode.nodeTechnologyId.equals ("SQ"))// MSSQL
			{
				return sampleMSSQLIndicatorStoredProcedureByScript ();
			}
		}
		catch (Exception e)
		{
			m_logger.finer ("3520125: " + samplerName + ": Error sampling The MSSQL stored procedure indicator by running a script" , e);			
			return Tags.UNKNOWN_ERROR_CODE;
		}

		MetaDataBuilder mtbd = null;
		QueriesBuilder qb = null;
		Hashtable<String, String> ht = null;
		Document xmlDoc = null;
		String xmlIn = null;
		try
		{
			String query = getConvertedApi ();
			
			qb = new QueriesBuilder (parentNode.nodeInstance + "-" + parentNode.nodeServer, false);
			mtbd = new MetaDataBuilder ();
			mtbd.setTimeout ((int)getLoadConfig ().getTimeout ());
			ht = new Hashtable<String, String> ();
			// The procedure name goes to the predefined "UdfStoredProcedure" request as the
			// ~FUNCTION_NAME~ substitution.
			ht.put ("~FUNCTION_NAME~", query);
			qb.addPreDefinedRequest ("500", "UdfStoredProcedure", 
				null, null, "or_pulse.xml", mtbd, ht, null);
			
			xmlDoc = qb.runRequestInFocal ();
		} // try
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520126", new Object[]{samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			return (Tags.COMM_PROBLEM_TO_PRODUCT_ERROR_CODE);
		} // catch
		if (null == xmlDoc)
		{
			m_logger.log (LogServices.WARNING, "3520127", new Object[]{samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
			return (Tags.COMM_PROBLEM_TO_PRODUCT_ERROR_CODE);
		}
		
		//To implement the XMOutputter to convert element from XML to a string.
		xmlIn = (new XMLOutputter ()).outputString (xmlDoc);
		if (m_logger.finerActive ())
			m_logger.finer ("3520128:" + samplerName + ":Recieved xml reply from run user define stored procedure (UdfStoredProcedure):" + xmlIn);
		
		try
		{
			Element xmlRootElement = xmlDoc.getRootElement ();
			Vector<String> stringVec = new Vector<String> ();
			Vector<String[]> linesVec = new Vector<String[]> ();
			int rowsetCounter = 0;
			
			if( true == checkForXmlErrors(xmlRootElement, xmlIn))
			{
				if (noDataFound)
				{
					return (0);
				}
				else
				{
					return (Tags.RESPONSE_ERROR_CODE);
				}
			}
			
			List<?> xmlRowsetList = xmlRootElement.getChildren ("rowset");
			Element xmlRowsetElement;
			
			// With combined processing the parameters come from the first row of rowset 0 and the
			// data from rowset 1.
			if (processingType.equals ("COMBINED"))
			{
				xmlRowsetElement = (Element)xmlRowsetList.get (rowsetCounter);
				if( true == checkForXmlErrors(xmlRowsetElement, xmlIn))
				{
					if (noDataFound)
					{
						return (0);
					}
					else
					{
						return (Tags.RESPONSE_ERROR_CODE);
					}
				}
				List<?> xmlRowList = xmlRowsetElement.getChildren ("row");
				paramHash = new Hashtable<String, String> ();
				Element xmlRowElement = (Element)xmlRowList.get (rowsetCounter);
				List<?> xmlItemsList = xmlRowElement.getChildren ();
				for (int j = 0; j < xmlItemsList.size (); j++)
				{
					Element xmlItemElement = (Element)xmlItemsList.get (j);
					String textValue = xmlItemElement.getText ();
					paramHash.put (xmlItemElement.getName ().replace ('-', '_'), textValue);
				} // for
				rowsetCounter++;
			} // if
			xmlRowsetElement = (Element)xmlRowsetList.get (rowsetCounter);
			if( true == checkForXmlErrors(xmlRowsetElement, xmlIn))
			{
				if (noDataFound)
				{
					return (0);
				}
				else
				{
					return (Tags.RESPONSE_ERROR_CODE);
				}
			}
			List<?> xmlRowList = xmlRowsetElement.getChildren ("row");
			for (int i = 0; i < xmlRowList.size (); i++)
			{
				stringVec.removeAllElements ();
				Element xmlRowElement = (Element)xmlRowList.get (i);
				List<?> xmlItemsList = xmlRowElement.getChildren ();
				for (int j = 0; j < xmlItemsList.size (); j++)
				{
					Element xmlItemElement = (Element)xmlItemsList.get (j);
					String textValue = xmlItemElement.getText ();
					stringVec.addElement (textValue);
				}
				int elements = stringVec.size ();
				String[] line = new String[elements];
				for (int j = 0; j < elements; j++)
				{
					line[j] = stringVec.elementAt (j);
				}
				linesVec.addElement (line);
			}
			int elements = linesVec.size ();
			if (elements > 0)
			{
				currResultTable = new String[elements][];
				for (int i = 0; i < elements; i++)
				{
					currResultTable[i] = linesVec.elementAt (i);
				}
			}
			else
			{
				currResultTable = null;
			}
			return (0);
		}
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520129", new Object[]{samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			return (Tags.UNKNOWN_ERROR_CODE);
		}
	}
	
	/**
	 * samples indicator by running an os script
	 * 
	 * @return int - Int pu-err code.
	 */
	private int sampleIndicatorByScript ()
	{
		String xmlOut = "";
		
		try
		{
			// The converted api is the command line. It is checked first and then made relative to
			// USER_PROGRAM_PATH.
			xmlOut = getConvertedApi();
			
			// security tests : no characters like pipes, separators, ..., and
			// no possible directory traversal. If successfull, return the
			// clean file.
			xmlOut = Util.securityCheck(xmlOut);
			xmlOut = Util.USER_PROGRAM_PATH + xmlOut;
			
			if (m_logger.finerActive())
				m_logger.finer("3520130:" + samplerName + ":Sample os srcipt type by running:" + xmlOut);
			// Executing the file.
			Vector<String[]> outputLines = executeFile(xmlOut);
			
			if (null == outputLines)
			{
				m_logger.log(LogServices.WARNING, "3520131", new Object[] { samplerName, xmlOut }, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				return Tags.UNKNOWN_ERROR_CODE;
			}
			// Empty output gives a table with no rows rather than null. Single-point processing
			// then fails reading row 0.
			int linesNo = outputLines.size();
			currResultTable = new String[ linesNo ][];
			for (int i=0 ; i<linesNo ; i++)
			{
				currResultTable[i] = outputLines.elementAt(i);
			}
			return 0;
		}
		catch (Exception e)
		{
			m_logger.log(LogServices.WARNING, "3520132", new Object[] { samplerName, indicatorName, indicatorId, xmlOut, xmlOut }, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			return Tags.UNKNOWN_ERROR_CODE;
		}
	}
	
	/**
	 * The function converts all the supported parameters that may apear in api.
	 * 
	 * @return String - The converted api.
	 */
	protected String convertDynamicIndParameters (String srcStr)
	{
		// The '@' pass runs first. Any text it inserts, such as include-list values or thresholds,
		// is scanned again by the '$' pass.
		srcStr = convertDynamicIndStrudelParameters (srcStr);
		srcStr = convertDynamicIndDollarParameters (srcStr);
		return(srcStr);
	}
	
	/**
	 * The function converts the supported parameters that has @ signs that may apear in api.
	 */
	private String convertDynamicIndStrudelParameters (String srcStr)
	{
		// Tags are replaced as plain substrings in the order below. A new tag must not contain the
		// text of a tag replaced before it, or it will be partly overwritten. The early return
		// when no '@' is present is only a shortcut.
		int result = srcStr.indexOf ("@");
		if (-1 != result)
		{
			// Period and rate are stored in milliseconds and exposed in whole minutes. Integer
			// division truncates, so 900000 gives "15" and 90000 gives "1".
			srcStr = replace (srcStr, "@SAMPLING_PERIOD", Long.toString (samplePeriod / 60000L));
			srcStr = replace (srcStr, "@SAMPLING_RATE", Long.toString (sampleRate / 60000L));
			srcStr = replace (srcStr, "@WARNING_THRESHOLD", Double.toString (warning));
			srcStr = replace (srcStr, "@CRITICAL_THRESHOLD", Double.toString (critical));
			srcStr = replace (srcStr, "@MIN_VALUE", Double.toString (minValueToSample));
			// Lists are joined with ';' and inserted unquoted, for example {"a","b"} becomes
			// "a;b". An empty list becomes an empty string.
			srcStr = replace (srcStr, "@INCLUDE_LIST", getString (includeList));
			srcStr = replace (srcStr, "@EXCLUDE_LIST", getString (excludeList));
			srcStr = replace (srcStr, "@INSTANCE_ID", parentNode.nodeInstanceId );
			srcStr = replace (srcStr, "@INSTANCE_NAME", parentNode.nodeInstance);
			srcStr = replace (srcStr, "@SERVER_MACHINE_NAME", parentNode.nodeServer);
			srcStr = replace (srcStr, "@FETCH_ROWS", String.valueOf (topN));
			srcStr = replace (srcStr, "@METRIC_ID", indicatorId);
			srcStr = replace (srcStr, "@METRIC_NAME", indicatorName);		
			srcStr = replace (srcStr, "@INSTANCE_SERVER_MACHINE_NAME", parentNode.nodeServer);
			srcStr = replace (srcStr, "@TECHNOLOGY_CODE", parentNode.nodeTechnologyId);
			
			
			//Sample dates convertion!:
			srcStr = replace (srcStr, "@ANSI_TIME_SLICE_END_TIME", getAnsiFormat (new Date (sampleRangeEndTime)));
			// The time-slice and non-time-slice tags resolve to the same range. setSamplingRange
			// already chose that range according to the time dependency. Before the first range is
			// set the fields hold -1, which formats as one millisecond before the epoch.
			srcStr = replace (srcStr, "@ANSI_TIME_SLICE_START_TIME", getAnsiFormat (new Date (sampleRangeStartTime)));
			srcStr = replace (srcStr, "@ANSI_NONE_TIME_SLICE_END_TIME", getAnsiFormat (new Date (sampleRangeEndTime)));
			srcStr = replace (srcStr, "@ANSI_NONE_TIME_SLICE_START_TIME", getAnsiFormat (new Date (sampleRangeStartTime)));
			srcStr = replace (srcStr, "@ANSI_SAMPLING_PERIOD_START_TIME", getAnsiFormat (new Date (sampleRangeStartTime)));
			srcStr = replace (srcStr, "@ANSI_CURRENT_TIME", getAnsiFormat (new Date (sampleRangeEndTime)));
			
			srcStr = replace (srcStr, "@MILLISECONDS_TIME_SLICE_END_TIME", Long.toString (sampleRangeEndTime));
			srcStr = replace (srcStr, "@MILLISECONDS_TIME_SLICE_START_TIME", Long.toString (sampleRangeStartTime));
			srcStr = replace (srcStr, "@MILLISECONDS_NONE_TIME_SLICE_END_TIME", Long.toString (sampleRangeEndTime));
			srcStr = replace (srcStr, "@MILLISECONDS_NONE_TIME_SLICE_START_TIME", Long.toString (sampleRangeStartTime));
			srcStr = replace (srcStr, "@MILLISECONDS_SAMPLING_PERIOD_START_TIME", Long.toString (sampleRangeStartTime));
			srcStr = replace (srcStr, "@MILLISECONDS_CURRENT_TIME", Long.toString (sampleRangeEndTime));
			// The multiple-list tags are replaced only after the plain list tags. This is safe
			// because "@INCLUDE_LIST" does not occur inside "@MULTIPLE_INCLUDE_LIST".
			srcStr = replaceMultipleLists (srcStr);
			srcStr = replaceMultipleXmlLists(srcStr);
	
			srcStr = getMaxItems (srcStr);
			srcStr = replaceNextConditionXmlLists (srcStr);
			
			srcStr = replace (srcStr, "@FILTER_EXCLUDE_LIST", builtFilterXmlExcludePredicates ());
			srcStr = replace (srcStr, "@FILTER_INCLUDE_LIST", builtFilterXmlIncludePredicates ());
			srcStr = replace (srcStr, "@FILTER_INCLUDE_EXCLUDE_LIST", builtFilterXmlIncludeExcludePredicates ());
			// There is no '$' form of this tag.
			srcStr = replace (srcStr, "@MULTIPLE_COLUMN_AS_IS_EXCLUDE_LIST", buildMultipleExcludeAsIsPredicates());
		}
		
		return (srcStr);
	}
	
	
	/**
	 * The function converts the supported parameters that has Dollar $ signs that may apear in api.
	 */
	private String convertDynamicIndDollarParameters (String srcStr)
	{
		int result= srcStr.indexOf ("$");
		if (-1 != result)
		{
			srcStr = replace (srcStr, "$SAMPLING_PERIOD", Long.toString (samplePeriod / 60000L));
			srcStr = replace (srcStr, "$SAMPLING_RATE", Long.toString (sampleRate / 60000L));
			// The '$' pass names the warning threshold NEAR_CRITICAL, while the '@' pass calls it
			// WARNING.
			srcStr = replace (srcStr, "$NEAR_CRITICAL_THRESHOLD", Double.toString (warning));
			srcStr = replace (srcStr, "$CRITICAL_THRESHOLD", Double.toString (critical));
			srcStr = replace (srcStr, "$MIN_VALUE", Double.toString (minValueToSample));
			srcStr = replace (srcStr, "$INCLUDE_LIST", getString (includeList));
			srcStr = replace (srcStr, "$EXCLUDE_LIST", getString (excludeList));
			srcStr = replace (srcStr, "$INSTANCE_ID", parentNode.nodeInstanceId);
			srcStr = replace (srcStr, "$INSTANCE_NAME", parentNode.nodeInstance);
			srcStr = replace (srcStr, "$SERVER_MACHINE_NAME", parentNode.nodeServer);
			srcStr = replace (srcStr, "$FETCH_ROWS", String.valueOf (topN));
			srcStr = replace (srcStr, "$METRIC_ID", indicatorId);
			srcStr = replace (srcStr, "$METRIC_NAME", indicatorName);
			
			//InstanceServerMachine -> It is the same as the parent node since the same type of sample is done.
			srcStr = replace (srcStr, "$INSTANCE_SERVER_MACHINE_NAME", parentNode.nodeServer);
			
			//In pulse the technology in the indicator is the same as the parent node.
			srcStr = replace (srcStr, "$TECHNOLOGY_CODE", parentNode.nodeTechnologyId);
			
			
			//Sample dates convertion!:
			srcStr = replace (srcStr, "$ANSI_TIME_SLICE_END_TIME", getAnsiFormat (new Date (sampleRangeEndTime)));
			srcStr = replace (srcStr, "$ANSI_TIME_SLICE_START_TIME", getAnsiFormat (new Date (sampleRangeStartTime)));
			srcStr = replace (srcStr, "$ANSI_NONE_TIME_SLICE_END_TIME", getAnsiFormat (new Date (sampleRangeEndTime)));
			srcStr = replace (srcStr, "$ANSI_NONE_TIME_SLICE_START_TIME", getAnsiFormat (new Date (sampleRangeStartTime)));
			srcStr = replace (srcStr, "$ANSI_SAMPLING_PERIOD_START_TIME", getAnsiFormat (new Date (sampleRangeStartTime)));
			srcStr = replace (srcStr, "$ANSI_CURRENT_TIME", getAnsiFormat (new Date (sampleRangeEndTime)));
			srcStr = replace (srcStr, "$MILLISECONDS_TIME_SLICE_END_TIME", Long.toString (sampleRangeEndTime));
			srcStr = replace (srcStr, "$MILLISECONDS_TIME_SLICE_START_TIME", Long.toString (sampleRangeStartTime));
			srcStr = replace (srcStr, "$MILLISECONDS_NONE_TIME_SLICE_END_TIME", Long.toString (sampleRangeEndTime));
			srcStr = replace (srcStr, "$MILLISECONDS_NONE_TIME_SLICE_START_TIME", Long.toString (sampleRangeStartTime));
			srcStr = replace (srcStr, "$MILLISECONDS_SAMPLING_PERIOD_START_TIME", Long.toString (sampleRangeStartTime));
			srcStr = replace (srcStr, "$MILLISECONDS_CURRENT_TIME", Long.toString (sampleRangeEndTime));
			srcStr = replaceMultipleDollarLists (srcStr);
			srcStr = replaceMultipleDollarXmlLists(srcStr);
			
			srcStr = getMaxDollarItems (srcStr);
			srcStr = replaceNextConditionXmlListsDollar (srcStr);
			
			srcStr = replace (srcStr, "$FILTER_EXCLUDE_LIST", builtFilterXmlExcludePredicates ());
			srcStr = replace (srcStr, "$FILTER_INCLUDE_LIST", builtFilterXmlIncludePredicates ());
			srcStr = replace (srcStr, "$FILTER_INCLUDE_EXCLUDE_LIST", builtFilterXmlIncludeExcludePredicates ());
		}
		
		return(srcStr);
	}
	
	
	/**
	 * Replaces the multiple xml include and exclude list tags with xml predicates
	 * built from the include and exclude lists of the indicator.
	 */
	private String replaceMultipleXmlLists (String srcStr)
	{
		String resultStr = "";
		int result = srcStr.indexOf ("@MULTIPLE_XML_INCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			// Oracle nodes get lowercase "like" and "not-like" operators, while other products get
			// "LIKE" and "NOTLIKE". Each value produces a separate predicate with no connector
			// between them.
			resultStr = resultStr + srcStr.substring (0, result);
			
			// Checking the type of product
			if (parentNode.nodeProduct.equalsIgnoreCase("OR"))
			{
				for (int i = 0; i < includeList.length; i++)
				{
					resultStr = resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>like</operator><second-arg arg-type=\"value\">"
					
					+ "<data>" + includeList[i] + "</data></second-arg></predicate>";
				}
			} // if
			else
			{
				for (int i = 0; i < includeList.length; i++)
				{
					resultStr = resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>LIKE</operator><second-arg arg-type=\"value\">"

					+ "<data>" + includeList[i] + "</data></second-arg></predicate>";
				}
			} // else
			
			srcStr= srcStr.substring (result + "@MULTIPLE_XML_INCLUDE_LIST".length ());
			
			result= srcStr.indexOf ("@MULTIPLE_XML_INCLUDE_LIST");
		} // while
		
		// The remaining tail is appended before the exclude pass, so the exclude tags are searched
		// in the text that already has the include lists expanded.
		resultStr += srcStr;
		srcStr= resultStr;
		result = srcStr.indexOf ("@MULTIPLE_XML_EXCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			
			// Checking the type of product
			if (parentNode.nodeProduct.equalsIgnoreCase("OR"))
			{
				for (int i = 0; i < excludeList.length; i++)
				{
					resultStr= resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>not-like</operator><second-arg arg-type=\"value\">"
					+ "<data>" + excludeList[i] + "</data></second-arg></predicate>";
				} // for
			} // if
			else
			{
				for (int i = 0; i < excludeList.length; i++)
				{
					resultStr= resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>NOTLIKE</operator><second-arg arg-type=\"value\">"
					+ "<data>" + excludeList[i] + "</data></second-arg></predicate>";
				} // for
			} // else
			
			srcStr= srcStr.substring (result + "@MULTIPLE_XML_EXCLUDE_LIST".length ());
			
			result= srcStr.indexOf ("@MULTIPLE_XML_EXCLUDE_LIST");
		} // while
		
		resultStr += srcStr;
		srcStr = resultStr;
		
		return (srcStr);
	}
	
	
	/**
	 * Replacing the dollar tags. For more info look in the @ version 
	 */
	private String replaceMultipleDollarXmlLists (String srcStr)
	{
		String resultStr = "";
		int result = srcStr.indexOf ("$MULTIPLE_XML_INCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			
			// Checking if oracle.
			if (parentNode.nodeProduct.equalsIgnoreCase("OR"))
			{
				for (int i = 0; i < includeList.length; i++)
				{
					resultStr = resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>like</operator><second-arg arg-type=\"value\">"
					
					+ "<data>" + includeList[i] + "</data></second-arg></predicate>";
				}
			} // if
			else
			{
				for (int i = 0; i < includeList.length; i++)
				{
					resultStr = resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>LIKE</operator><second-arg arg-type=\"value\">"
					
					+ "<data>" + includeList[i] + "</data></second-arg></predicate>";
				}
			} // else
			
			// Removing the oldtag that has been replaced.
			srcStr = srcStr.substring (result + "$MULTIPLE_XML_INCLUDE_LIST".length ());
			result = srcStr.indexOf ("$MULTIPLE_XML_INCLUDE_LIST");
		} // while
		
		resultStr += srcStr;
		srcStr = resultStr;
		result = srcStr.indexOf ("$MULTIPLE_XML_EXCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			
			// Checking if oracle.
			if (parentNode.nodeProduct.equalsIgnoreCase("OR"))
			{
				for (int i = 0; i < excludeList.length; i++)
				{
					resultStr= resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>not-like</operator><second-arg arg-type=\"value\">"
					+ "<data>" + excludeList[i] + "</data></second-arg></predicate>";
				} // for
			} // if
			else
			{
				for (int i = 0; i < excludeList.length; i++)
				{
					resultStr= resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>NOTLIKE</operator><second-arg arg-type=\"value\">"
					+ "<data>" + excludeList[i] + "</data></second-arg></predicate>";
				} // for
			} // else
			
			srcStr = srcStr.substring (result + "$MULTIPLE_XML_EXCLUDE_LIST".length ());
			
			result = srcStr.indexOf ("$MULTIPLE_XML_EXCLUDE_LIST");
		} // while
		
		resultStr += srcStr;
		srcStr = resultStr;
		
		return srcStr;
	} // replaceMultipleDollarXmlLists
	
	
	/**
	 * getAnsiFormat(Date date) function converts the date to a string time in GMT.  
	 * 
	 * @param date
	 *            - the date
	 * @return String - the formatted date
	 */
	public String getAnsiFormat (Date date)
	{
		return PsDateFormat.formatGMT (date) ;	
	}	
	
	
	/**
	 * getMaxItems returns the max number of items to be sampled
	 * 
	 * @param String
	 *            srcStr
	 * @return String - the string after changes for max Items values.
	 */
	private String getMaxItems (String srcStr)
	{
		String resultStr = "";
		int result = srcStr.indexOf ("@MAX_ITEMS");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			// Every occurrence is replaced with topN, which defaults to 50.
			int fetchRows = topN;
			resultStr = resultStr + Integer.toString (fetchRows);
			
			srcStr = srcStr.substring (result + "@MAX_ITEMS".length ());
			
			result = srcStr.indexOf ("@MAX_ITEMS");
		}
		resultStr = resultStr + srcStr;
		srcStr = resultStr;
		
		return (srcStr);
	}
	
	/**
	 * getMAxItems returns the max number of items to be sampled
	 * 
	 * @param String
	 *            srcStr
	 * @return String - the string after changes for max Items values.
	 */
	
	private String getMaxDollarItems (String srcStr)
	{
		String resultStr = "";
		int result = srcStr.indexOf ("$MAX_ITEMS");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			int fetchRows = topN;
			resultStr = resultStr + Integer.toString (fetchRows);
			
			srcStr = srcStr.substring (result + "$MAX_ITEMS".length ());
			
			result = srcStr.indexOf ("$MAX_ITEMS");
		} // while
		
		resultStr += srcStr;
		srcStr = resultStr;
		
		return (srcStr);
	} // getMaxDollarItems
	
	
	/**
	 * replaceMultipleLists
	 * 
	 * @param String
	 *            srcStr
	 * @return String - the string after changes for multiple include and exclude values.
	 */
	
	private String replaceMultipleLists (String srcStr)
	{
		String resultStr = "";
		int result = srcStr.indexOf ("@MULTIPLE_INCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			// The "1=1" keeps the SQL valid when the list is empty, so an empty include list
			// matches every row. With values "a" and "O'Neil" this emits " 1=1  AND (1=0  OR col
			// LIKE 'a' OR col LIKE 'O''Neil') ". The "1=0" lets each value be added uniformly with
			// OR.
			resultStr = resultStr + " 1=1 ";
			
			if (includeList.length > 0)
			{
				resultStr = resultStr + " AND (1=0 ";
				
				for (int i = 0; i < includeList.length; i++)
				{
					// Quotes in the value are doubled so it stays a single sql string literal
					resultStr = resultStr + " OR " + includeExcludeColumn + " LIKE '" + includeList[i].replace ("'", "''") + "'";
				} // for
				
				resultStr = resultStr + ") ";
			}
			
			// Scanning restarts after the tag just replaced, so text inserted for it is never
			// searched again.
			srcStr = srcStr.substring (result + "@MULTIPLE_INCLUDE_LIST".length ());
			
			result = srcStr.indexOf ("@MULTIPLE_INCLUDE_LIST");
		} // while
		
		resultStr = resultStr + srcStr;
		srcStr = resultStr;
		result = srcStr.indexOf ("@MULTIPLE_EXCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			resultStr = resultStr + " 1=1 ";
			
			for (int i = 0; i < excludeList.length; i++)
			{
				// Exclusions are chained with AND, so a row must match none of them. The column
				// name goes in as it is, with no quoting.
				resultStr = resultStr + " AND " + includeExcludeColumn + " NOT LIKE '" + excludeList[i].replace ("'", "''") + "'";
			} // for
			
			srcStr = srcStr.substring (result + "@MULTIPLE_EXCLUDE_LIST".length ());
			
			result = srcStr.indexOf ("@MULTIPLE_EXCLUDE_LIST");
		} // while
		
		resultStr = resultStr + srcStr;
		srcStr = resultStr;
		
		return (srcStr);
	}
	
	/**
	 * replaceMultipleDollarLists
	 * 
	 * @param String
	 *            srcStr
	 * @return String - the string after changes for multiple include and exclude values.
	 */
	private String replaceMultipleDollarLists (String srcStr)
	{
		String resultStr = "";
		int result = srcStr.indexOf ("$MULTIPLE_INCLUDE_LIST");
		
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			
			resultStr = resultStr + " 1=1 ";
			
			if (includeList.length > 0)
			{
				resultStr = resultStr + " AND (1=0 ";
				
				for (int i = 0; i < includeList.length; i++)
				{
					// Quotes in the value are doubled so it stays a single sql string literal
					resultStr = resultStr + " OR " + includeExcludeColumn + " LIKE '" + includeList[i].replace ("'", "''") + "'";
				} // for
				
				resultStr = resultStr + ") ";
			} // if
			
			// Removing the old tags that has been replaced.
			srcStr = srcStr.substring (result + "$MULTIPLE_INCLUDE_LIST".length ());
			result = srcStr.indexOf ("$MULTIPLE_INCLUDE_LIST");
		} // while
		
		resultStr = resultStr + srcStr;
		srcStr = resultStr;
		
		result = srcStr.indexOf ("$MULTIPLE_EXCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			resultStr = resultStr + " 1=1 ";
			
			for (int i = 0; i < excludeList.length; i++)
			{
				resultStr = resultStr + " AND " + includeExcludeColumn + " NOT LIKE '" + excludeList[i].replace ("'", "''") + "'";
			} // for
			
			srcStr = srcStr.substring (result + "$MULTIPLE_EXCLUDE_LIST".length ());
			result = srcStr.indexOf ("$MULTIPLE_EXCLUDE_LIST");
		} // while
		
		resultStr += srcStr;
		srcStr = resultStr;
		
		return (srcStr);
	} // replaceMultipleDollarLists
	
	
	/**
	 * getString - joins the array with semicolons
	 * 
	 * @param String
	 *            []srcStr
	 * @return String - the joined string.
	 */
	private String getString (String[] srcStr)
	{
		String result = "";
		
		for (int i = 0; i < srcStr.length; i++)
		{
			if (0 == i)
			{
				result = result + srcStr[i];
			}
			else
			{
				result = result + ";" + srcStr[i];
			} // else
		} // for
		
		return (result);
	}
	
	
	/**
	 * sampleIndicatorByApiForAgentStats
	 * 
	 * @return The first value of the first non empty row of the result, or "1" if none
	 */
	public String sampleIndicatorByApiForAgentStats ()
	{
		// This runs outside execute, so the settings lock is not taken and sampleReason is left
		// unchanged, but actualSampleTime, the range and convertedApi are overwritten.
		setActualSampleTime (Util.getI3CommonTime ());
		setSamplingRange ();							// Setting sample range for the ALERTS_TIME_SLICE and NONE_TIME_SLICE time
		prepareApis (); 								// Preparing the apis (of the indicator)
		sampleIndicatorByApi ();
		
		// Returns column 0 of the first non-empty row. When there are no rows or the call failed,
		// it returns "1".
		if (currResultTable != null && currResultTable.length > 0)
		{
			for (int i = 0; i < currResultTable.length; i++)
			{
				if (currResultTable[i].length > 0)
				{
					return currResultTable[i][0];
				} // if
			} // for
		}
		
		return "1";
	} // sampleIndicatorByApiForAgentStats
	
	
	/**
	 * sampleIndicatorByApi
	 * 
	 * @return int - error code according to PU-ERR
	 */
	
	private int sampleIndicatorByApi ()
	{
		String xmlOut = getConvertedApi();
		// Util.sendAndRecieveXml writes the failure kind into slot 0, which
		// raiseCommSamplingFailure reads. The values it interprets are 1 for a timeout and 3 for
		// an unreadable XML document.
		int[] sendRecieveFlags = {0};
		
		if (m_logger.finerActive())
		{
			m_logger.finer("3520133:" + samplerName + ":Sending sample api xml:" + xmlOut);
		}
		
		// A port of 0 means no port is known yet. A lookup failure is only logged, and the send
		// below is still tried on port 0.
		if (0 == parentNode.nodeProductPort)
		{
			try
			{
				if (m_logger.finerActive())
				{
					m_logger.finer("3520134:" + samplerName + ":product port is 0. Get new port data ");
				}
				
				parentNode.nodeProductPort = Util.getProductPort(parentNode.nodeProduct);		
				
				if (m_logger.finerActive())
				{
					m_logger.finer("3520135:" + samplerName + ":new port recieved for product-" + parentNode.nodeProduct + " is-" + parentNode.nodeProductPort);
				}
			}
			catch (CommunicationException e)
			{
				m_logger.log(LogServices.WARNING, "3520136", new Object[]{samplerName, parentNode.nodeProduct},
						parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			}
		}
		
		Document xmlDoc = Util.sendAndRecieveXml(messageCode, parentNode.pulsePointServer, parentNode.nodeProductPort, 
				xmlOut, getLoadConfig().getTimeout(), parentNode.nodeProduct, sendRecieveFlags);
		// The port used is remembered so it can be told apart from a port that changes in the
		// lookup after a failure.
		int sentPort = parentNode.nodeProductPort;
		
		//Returned null, trying to get the port from focal product again, in case it have changed. ( One try )
		if (xmlDoc == null)
		{
			try
			{
				if (m_logger.finerActive())
				{
					m_logger.finer("3520137:" + samplerName + ":Received no xml as reply.Getting new port data after failed attempt");
				}
				
				parentNode.nodeProductPort = Util.getProductPort(parentNode.nodeProduct);
				
				if (m_logger.finerActive())
				{
					m_logger.finer("3520138:" + samplerName + ":new port recieved for product-(" + parentNode.nodeProduct + ") is-(" + parentNode.nodeProductPort + ")");
				}
			}
			catch (CommunicationException e)
			{
				m_logger.log(LogServices.CONFIG, "3520139", new Object[] {samplerName, parentNode.nodeProduct},
						parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			}
			
			// The request is resent only when a new lookup returns a different port, so there is
			// at most one retry. When the port is unchanged, the failure is recorded from the flag
			// set by the first attempt.
			if (sentPort == parentNode.nodeProductPort)
			{
				m_logger.log(LogServices.CONFIG, "3520141", new Object[] {samplerName, messageCode,
					parentNode.nodeProduct, Util.getProductName(parentNode.nodeProduct),
					Util.getProductName(parentNode.nodeProduct)}, 
					parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				
				raiseCommSamplingFailure (sendRecieveFlags[0]);
				
				return (Tags.COMM_PROBLEM_TO_PRODUCT_ERROR_CODE);
			} // if
			
			xmlDoc = Util.sendAndRecieveXml (messageCode, parentNode.pulsePointServer, parentNode.nodeProductPort,
				xmlOut, getLoadConfig ().getTimeout (), parentNode.nodeProduct, sendRecieveFlags);
			
			if (xmlDoc == null)
			{
				m_logger.log(LogServices.CONFIG, "3520140", new Object[] {samplerName, parentNode.nodeProduct, messageCode},
						parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				
				raiseCommSamplingFailure (sendRecieveFlags[0]);
				
				return (Tags.COMM_PROBLEM_TO_PRODUCT_ERROR_CODE);
			}
		}
		
		return processXMLIntoRT ( xmlDoc ) ;
	} // sampleIndicatorByApi
	
	
	/**
	 * Raise a sampling failure with the details according to the error flag returned from the communication.
	 * @param errorCode -
	 *                    1 - timeout error
	 *                    3 - xml document error
	 *                    other - communication error
	 */
	private void raiseCommSamplingFailure (int errorCode)
	{
		// Replaces the failure container with one describing the communication problem. execute
		// also passes 1 here when the reporter is inactive, so that case is recorded as a timeout.
		switch (errorCode)
		{
			case 1 :
				setSamplingFailure (SamplingFailure.
					createSamplingFailure (this, "TIMEOUT_ERROR", "Metric sampling has failed (interuppted) due" +
						" to a communication timeout to the sampled product , after sending request to " +
						"message-code:(" + messageCode + "), server:(" + parentNode.pulsePointServer + ")" +
						", timeout:(" + getLoadConfig ().getTimeout () + ")" + ", product:(" + parentNode.nodeProduct + ")" ));
				break;
			case 3 :
				setSamplingFailure (SamplingFailure.
					createSamplingFailure (this, "XML_DOCUMENT_ERROR", "Unable to build returned response " +
						"from sampled product after sending request to message-code:(" + messageCode + ")" +
						", server:(" + parentNode.pulsePointServer + ")" +
						", timeout:(" + getLoadConfig ().getTimeout () + ")" + ", product:(" + parentNode.nodeProduct + ")" + ".\n" +
						"Refer to the log file to see the incomming XML from the product"));
				break;
			default:
				setSamplingFailure (SamplingFailure.
					createSamplingFailure (this, "COMMUNICATION_ERROR", "No Input was " +
					"returned from the communication because of an unknown error, after sending request to " +
					"message-code:(" + messageCode + "), server:(" + parentNode.pulsePointServer + ")" +
					", timeout:(" + getLoadConfig ().getTimeout () + ")" + ", product:(" + parentNode.nodeProduct +")"  ));
				break;
			}
	}
	
	
	/**
	 * Shared by the API and focal-API data sources. It turns the reply into currResultTable, one
	 * String[] per row in document order, plus paramHash for combined processing.
	 */
	private int processXMLIntoRT(Document xmlDoc)
	{
		//To implement the XMOutputter to convert element from XML to a string.
		String xmlIn = null;
		xmlIn = (new XMLOutputter ()).outputString (xmlDoc);
		
		if (m_logger.finerActive ())
			m_logger.finer ("3520142:" + samplerName + ":Recieved xml reply from sample by api :" + xmlIn);
		
		try
		{
			Element xmlRootElement = xmlDoc.getRootElement ();
			Vector<String> stringVec = new Vector<String> ();
			Vector<String[]> linesVec = new Vector<String[]> ();
			int rowsetCounter = 0;
			
			if( true == checkForXmlErrors(xmlRootElement, xmlIn))
			{
				if (noDataFound)
				{
					return (0);
				}
				else
				{
					return (Tags.RESPONSE_ERROR_CODE);
				}
			}
			
			Element xmlRowsetsElement = xmlRootElement;
			List<?> xmlRowsetList = xmlRowsetsElement.getChildren ("rowset");
			
			// A reply with no rowset at all counts as success with no data.
			if (xmlRowsetList.size () == 0)
			{
				currResultTable = null;
				return (0);
			}
			
			Element xmlRowsetElement;
			
			if (processingType.equals ("COMBINED"))
			{
				// The id of the first rowset decides the layout. With "PU-TOTAL" the parameters
				// are in rowset 0 and the data in rowset 1. With "PU-ROWSET" the parameters are in
				// rowset 1 and the data in rowset 0. Any other id is handled like PU-TOTAL. A
				// reply with a single rowset makes the get below throw, which the catch reports as
				// an unknown error.
				xmlRowsetElement =(Element) xmlRowsetList.get(0);
				String pulseTag=xmlRowsetElement.getAttributeValue("id");
				
				if(EnhancedString.upper(pulseTag).startsWith("PU-TOTAL"))
				{	
					rowsetCounter=0;
				}
				else if(EnhancedString.upper(pulseTag).startsWith("PU-ROWSET"))
				{
					rowsetCounter=1;
				}
				else
				{
					rowsetCounter=0;
				}
				
				xmlRowsetElement = (Element)xmlRowsetList.get (rowsetCounter);
				
				if( true == checkForXmlErrors(xmlRowsetElement, xmlIn))
				{
					if (noDataFound)
					{
						return (0);
					}
					else
					{
						return (Tags.RESPONSE_ERROR_CODE);
					}
				}
				List<?> xmlRowList = xmlRowsetElement.getChildren ("row");
				//READ ALL THE PARAMS VALUES
				paramHash = new Hashtable<String, String> ();
				// Every row of the parameter rowset is read. A name that repeats in a later row
				// overwrites the earlier value. Dashes become underscores so the names can appear
				// inside formulas.
				for (int i = 0; i < xmlRowList.size (); i++)
				{
					Element xmlRowElement = (Element)xmlRowList.get (i);
					List<?> xmlItemsList = xmlRowElement.getChildren ();
					for (int j = 0; j < xmlItemsList.size (); j++)
					{
						Element xmlItemElement = (Element)xmlItemsList.get (j);
						String textValue = xmlItemElement.getText ();
						paramHash.put (xmlItemElement.getName ().replace ('-', '_'), textValue);
					} // for
				} // for
				
				// alternate between tag = PU-TOTAL and tag = PU-ROWSET
				if( rowsetCounter ==0)
				{
					rowsetCounter=1;
				}
				else
				{
					rowsetCounter=0;
				} // if
			} // if
			
			xmlRowsetElement = (Element)xmlRowsetList.get (rowsetCounter);
			
			if(xmlRowsetElement == null)
			{
				currResultTable = null;
				return (0);
			}			
			if( true == checkForXmlErrors(xmlRowsetElement, xmlIn))
			{
				if (noDataFound)
				{
					return (0);
				}
				else
				{
					return (Tags.RESPONSE_ERROR_CODE);
				}
			}
			
			List<?> xmlRowList = xmlRowsetElement.getChildren ("row");
			for (int i = 0; i < xmlRowList.size (); i++)
			{
				stringVec.removeAllElements ();
				Element xmlRowElement = (Element)xmlRowList.get (i);
				List<?> xmlItemsList = xmlRowElement.getChildren ();
				
				for (int j = 0; j < xmlItemsList.size (); j++)
				{
					Element xmlItemElement = (Element)xmlItemsList.get (j);
					String textValue = xmlItemElement.getText ();
					
					// if the tag value is an empty string change it to "0"
					// in case that the option "allow no data found" is on.
					if (textValue.equals (""))
					{
						// An empty cell fails the whole sample unless no-data is allowed, in which
						// case it is read as "0". Only the API and focal-API paths apply this; the
						// warehouse and stored-procedure paths keep empty strings.
						if( ! allowNoDataFound)
						{
							return (Tags.NO_DATA_FOUND_ERROR_CODE);
						}
						textValue = "0";
					}
					
					stringVec.addElement (textValue);
				}
				
				int elements = stringVec.size ();
				String[] line = new String[elements];
				for (int j = 0; j < elements; j++)
				{
					line[j] = stringVec.elementAt (j);
				}
				linesVec.addElement (line);
			} // for
			
			int elements = linesVec.size ();
			
			if (elements > 0)
			{
				currResultTable = new String[elements][];
				
				for (int i = 0; i < elements; i++)
				{
					currResultTable[i] = linesVec.elementAt (i);
				} // for
			}
			else
			{
				currResultTable = null;
			} // else
			
			return (0);
		}
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520143", new Object[]{samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			return (Tags.UNKNOWN_ERROR_CODE);
		} // catch
	}
	
	
	/**
	 * Checks recieved xml document for all errors that came from product.
	 * If error is recieved, then write the relevant log msgs and return the suited approporiat error code according to tag error return.
	 * 
	 * @return boolean - is error exists. True if errors of any kind exists, false if no errors returned by the xml
	 */
	public boolean checkForXmlErrors (Element parentElement, String xmlIn)
	{
		// Both flags are reset on every call. Callers read noDataFound right after a true result,
		// so it must describe this element only, not an earlier one.
		noDataFound = false;
		xmlErrorCode = 0;
		
		Element xmlErrorElement = null;
		//Check for error in xml
		xmlErrorElement = parentElement.getChild ("error");
		
		if (null == xmlErrorElement)
		{
			if (m_logger.finerActive ())
			{
				m_logger.finer ("3520144:" + samplerName + ":Info - not mandatory tag \"error\" was not found when reading xml coming from product. Received  xml:" + xmlIn);
			}
			
			xmlErrorCode = 0;
			return false;
		} // if
		
		try
		{
			Element xmlCodeElement = xmlErrorElement.getChild ("code");
			if(null == xmlCodeElement)
			{
				m_logger.log (LogServices.CONFIG, "3520145", new Object[] {samplerName, xmlIn},
					parentNode.nodeInstance, parentNode.nodeTechnologyId, null);

				noDataFound = false;
				xmlErrorCode = Tags.UNKNOWN_ERROR_CODE;
				setSamplingFailure (SamplingFailure.
					createSamplingFailure (this, "XML_RESPOND", "XML 'error' tag has return without a child 'code' " +
						"XML tag.\nIncoming XML:" + xmlIn + "\nSent XML to product:" + convertedApi));
				return true;
			}
			
			// A non-numeric code throws NumberFormatException. The catch below turns that into an
			// unknown error, and true is still returned.
			switch (Integer.parseInt(xmlCodeElement.getText()))
			{
				case (0):
					xmlErrorCode = 0;
					return false;
					
				// All three codes are treated alike. When allowNoDataFound is set, the caller
				// returns 0 with currResultTable still null, which the processing step turns into
				// GREEN with value 0 for a single point or an empty GREEN list.
				case (2010):
				case (1591):
				case (Tags.NO_DATA_FOUND_ERROR_CODE):
					if (true == allowNoDataFound)
					{
						//No data found error is handled as success - the samplerOfSample will continue to handle the items
						// process normally.
						noDataFound = true;
					}
					else
					{
						// Writes log msg that informs that status message from
						// queries product with the "no data found" tag was retrieved.
						if (m_logger.finerActive())
						{
							m_logger.log (LogServices.CONFIG, "3520146", new Object[] {samplerName, xmlIn},
								parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						}
						else
						{
							m_logger.log (LogServices.CONFIG, "3520254", new Object[] {samplerName},
								parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						}
						
						// if "allow no date found" flag is off the return error
						// code is set to 110 - no data found.
						noDataFound = false;
						setSamplingFailure (SamplingFailure.
							createSamplingFailure (this, "XML_RESPOND", "No Data Found error code has return from product " +
								"while it isn't allowed to return no data for that metric." +
								"\nIncoming XML:" + xmlIn + "\nSent XML to product:" + convertedApi));
					}
					
					xmlErrorCode = Tags.NO_DATA_FOUND_ERROR_CODE;
					return true;
					
				case (3100):
				case (6113):
					// Writes log msg that informs that entity is not collected or
					// replication is not installed return from product
					if(3100 == Integer.parseInt(xmlCodeElement.getText()) )
					{
						m_logger.log (LogServices.CONFIG, "3520246", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					}
					else
					{
						m_logger.log (LogServices.CONFIG, "3520247", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					}
					
					// Clearing this flag makes isActive false, so nextScheduleTime returns
					// Long.MAX_VALUE and the metric stops being scheduled. Only
					// setIsEntityCollected sets it back to true. notifySampleResult also skips
					// products control for this error code.
					setIsEntityCollected (false);
					xmlErrorCode = Tags.ENTITY_NOT_COLECTED_ERROR_CODE;
					Element xmlDescriptionElement = xmlErrorElement.getChild ("description");
					
					if (null == xmlDescriptionElement)
					{
						if (m_logger.finerActive())
						{
							m_logger.log (LogServices.CONFIG, "3520148", new Object[] {samplerName, xmlCodeElement.getText(), xmlIn},
								parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						}
						else
						{
							m_logger.log (LogServices.CONFIG, "3520255", new Object[] {samplerName, xmlCodeElement.getText()},
								parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						}
					}
					else if (m_logger.finerActive())
					{
						m_logger.log (LogServices.CONFIG, "3520149", new Object[] {samplerName, xmlDescriptionElement.getText(), xmlCodeElement.getText(), xmlIn},
							parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					}
					else
					{
						m_logger.log (LogServices.CONFIG, "3520256", new Object[] {samplerName, xmlDescriptionElement.getText(), xmlCodeElement.getText()},
							parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					}
					
					// reset noDataFound in order to build table 
					noDataFound = false;

					if(3100 == Integer.parseInt(xmlCodeElement.getText()) )
					{
						setSamplingFailure (SamplingFailure.
							createSamplingFailure (this, "XML_RESPOND", "Entity is not collected for this metric." +
								"\nIncoming XML:" + xmlIn + "\nSent XML to product:" + convertedApi));
					}
					else
					{
						setSamplingFailure (SamplingFailure.
							createSamplingFailure (this, "XML_RESPOND", "Replication not installed."
							+ "\nIncoming XML:" + xmlIn + "\nSent XML to product:" + convertedApi ));
					}
					return true;
					
				// Any other non-zero code is an error. Parameters lacking a name or value
				// attribute are left out of the logged text.
				default:
					// Unknown error - create a string from the parameters
					// defined in the xml
					String parametersString = new String ("Parameters:\n");
					Element xmlParametersElement = xmlErrorElement.getChild ("parameters");
					
					if(null == xmlParametersElement)
					{
						parametersString = parametersString + "\tNo parameters.\n";
					}
					else
					{
						List<?> parameters = xmlParametersElement.getChildren("parameter");
						Iterator<?> it = parameters.iterator();
						
						while(it.hasNext())
						{
							Element parameterElement = (Element)it.next();
							Attribute nameAttribute = parameterElement.getAttribute("name");
							Attribute valueAttribute = parameterElement.getAttribute("value");
							
							if(nameAttribute != null && valueAttribute != null)
							{
								parametersString = parametersString + "\t" +
								nameAttribute.getValue() + "=" +
								valueAttribute.getValue() + "\n";
							}
						}
					}
					
					xmlDescriptionElement = xmlErrorElement.getChild ("description");
					
					if(null == xmlDescriptionElement)
					{
						if(m_logger.finerActive())
						{
							m_logger.log (LogServices.CONFIG, "3520150", new Object[] {samplerName, xmlCodeElement.getText(), parametersString, xmlIn},
								parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						}
						else
						{
							m_logger.log (LogServices.CONFIG, "3520257", new Object[] {samplerName, xmlCodeElement.getText(), parametersString},
								parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						}
					}
					else if(m_logger.finerActive())
					{
						m_logger.log (LogServices.CONFIG, "3520151", new Object[] {samplerName, xmlDescriptionElement.getText(), xmlCodeElement.getText(), parametersString, xmlIn},
							parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					}
					else
					{
						m_logger.log (LogServices.CONFIG, "3520253", new Object[] {samplerName, xmlDescriptionElement.getText(), xmlCodeElement.getText(), parametersString},
							parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					}
					
					// reset noDataFound in order to build table 
					noDataFound = false;
					xmlErrorCode = Tags.UNKNOWN_ERROR_CODE;
					setSamplingFailure (SamplingFailure.
						createSamplingFailure (this, "XML_RESPOND", "Unknown error code-" + xmlCodeElement.getText() + " has returned from product."
						+ "\nIncoming XML:" + xmlIn + "\nSent XML to product:" + convertedApi));
					break;
				
			} // switch
			// Reached only from the default case, which breaks instead of returning.
			return true;
		} // try
		catch (Exception e)	// unexpected Exception has handled
		{
			m_logger.log (LogServices.CONFIG, "3520152", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			
			xmlErrorCode = Tags.UNKNOWN_ERROR_CODE;
			noDataFound = false;
			setSamplingFailure (SamplingFailure.
				createSamplingFailure (this, "XML_RESPOND", "Unknown error received while trying to check for errors."
				+ "\nError:" + e.getMessage() + "\nSent XML to product:" + convertedApi));
			return true;
		} // catch
	}
	
	
	/**
	 * Calculate the alert status for a value.
	 * 
	 * @param ValueToCheck -
	 *            The value which should be check
	 * @param Warning -
	 *            The warning threshold
	 * @param Critical -
	 *            The critical threshold
	 * @return Alert status for the indicator for example: Yellow
	 */
	private int alertStatus (double ValueToCheck, double Warning, double Critical)
	{
		int alertColor;
		// Both boundaries are inclusive. Normal, with warning 80 and critical 90: 80 is YELLOW, 90
		// is RED and 79.9 is GREEN. Reversed, with warning 20 and critical 10: 10 is RED, 20 is
		// YELLOW and 20.1 is GREEN. Critical is tested first, so if the thresholds are configured
		// in the wrong order the YELLOW band disappears.
		if (isReversedThreshold)
		{
			// Everything above Warning is GREEN
			// Between Warning and Critical is YELLOW
			// Below Critical is RED
			if (ValueToCheck <= Critical)
			{
				alertColor = Tags.RED;
			} // if
			else if (ValueToCheck <= Warning)
			{
				alertColor = Tags.YELLOW;
			} // else if
			else
			{
				alertColor = Tags.GREEN;
			} // else
		} // if
		else
		{
			// Everything below Warning is GREEN
			// between Warning and Critical is YELLOW
			// above Critical is RED
			if (ValueToCheck >= Critical)
			{
				alertColor = Tags.RED;
			} // if
			else if (ValueToCheck >= Warning)
			{
				alertColor = Tags.YELLOW;
			} // else if
			else
			{
				alertColor = Tags.GREEN;
			} // else
		} // else
		
		return (alertColor);
		
	} // alertStatus
	
	
	/**
	 * Checks if xml contains error tag, and write to log if an error occurred.
	 * 
	 * @param xmlRootElement -
	 *            the root element of the xml.
	 * @return Boolean - true if an error occurred, false if not.
	 */
	public boolean checkRecievedErrorInXml (Element xmlRootElement)
	{
		// Returns true for every error element, including one whose id attribute is missing or not
		// a number.
		try
		{
			Element xmlResponseElement = xmlRootElement.getChild ("error");
			
			if (null == xmlResponseElement)
			{
				return (false);
			}
			
			int errorId = xmlResponseElement.getAttribute ("id").getIntValue ();
			String errorStr = xmlResponseElement.getText ();
			
			switch (errorId)
			{
				case Tags.NODE_ISNT_IN_NODELIST:
					m_logger.log (LogServices.WARNING, "3520153", new Object[] {samplerName, new Integer (Tags.NODE_ISNT_IN_NODELIST), errorStr},
						parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					
					// Nothing in this class sets this flag back to true.
					isNodeInNodeList = false;
					break;
				case Tags.FOCAL_DB_CONN_ERROR_1:
				case Tags.FOCAL_DB_CONN_ERROR:
					m_logger.log (LogServices.WARNING, "3520154", new Object[] {samplerName, errorStr},
						parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					break;
				default:
					m_logger.log (LogServices.WARNING, "3520155", new Object[] {samplerName, new Integer (errorId), errorStr},
						parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					break;
			} // switch
			
			return (true);
		} // try
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520156", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			
			return (true);
		} // catch
		
	} // checkRecievedErrorInXml
	
	
	/**
	 * Process all the incoming data of the sample and assing the data into items vector.
	 * 
	 */
	
	private boolean processResults()
	{
		// The processing type decides how the raw table becomes a value or items. An unrecognised
		// type changes nothing and counts as success.
		if (processingType.equals("NONE") || processingType == null)
		{
			if(! getNoProcessItemsFromRT())
			{
				return false;
			}
		} // if
		else
		{
			if (processingType.equals("FORMULA"))
			{
				if( ! getFormulaProcessItemsFromRT (getFormula() ) )
				{
					return false;
				}
			} // else if
			else
			{
				if(processingType.equals("COMBINED"))
				{
					if( ! getCombinedProcessItemsFromRT ())
					{
						return false;
					}
				} // if
				else
				{
					if (processingType.equals("PARENT_SAMPLE"))
					{
						if(! getParentSampleProcessItemsFromRT ())
						{
							return false;
						}
					} // if
					else
					{
						if (processingType.equals("PARENT_SON_SAMPLE"))
						{
							if(! getParentSonSampleProcessItemsFromRT ())
							{
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	
	/**
	 * Collects results for parentSon metric type, from son indicators values.
	 * Before that it samples all the sons.
	 * 
	 * @return boolean - false if all the sons failed to be sampled
	 */
	private boolean getParentSonSampleProcessItemsFromRT()
	{
		// Every son alert is collected into sampleXml, which is why the buffer and the parent's
		// own value and alert are reset first.
		int i = 0;
		
		// Setting definised values for father indicator alerts if exists.
		value = Tags.METRIC_VALUE_NOT_IMPORTANT;
		alert = Tags.GRAY;
		
		itemListVec.removeAllElements ();
		sampleXml = "";
		
		// Checking the son indicator alerts, setting the max alert as the father indicator alert.
		// Only active son indicators are counted.
		
		boolean allSonsFailed = true;
		boolean isRedAlertFound = false;
		boolean isGreenAlertFound = false;
		boolean isYellowAlertFound = false;
		boolean isGrayAlertFound = false;
		boolean isPDTAlertFound = false;
		boolean isADTAlertFound = false;
		boolean isPCAlertFound = false;
		try
		{
			// Loop over the sons of the indicator
			for (i = 0; i < indicatorSons.length; i++)
			{
				if (! parentNode.indList.containsKey (indicatorSons[i]))
				{
					// The son indicator is not defined on the parent node.
					m_logger.log (LogServices.CONFIG, "3520157", new Object[] {samplerName, indicatorSons[i]}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				}
				else
				{ // The son indicator exists.
					//Retrieve the Indicator's object
					Indicator ind = parentNode.indList.get (indicatorSons[i]);
					
					// Each son's failure container is reset before it is sampled, so it holds only
					// this round's cause.
					ind.setSamplingFailure (SamplingFailure.createSamplingFailureWithNoData (ind));
					
					//Checking if disabled, and if it's a list type sample
					// ( disabled non list type not included in sample recieved from product )
					if (! ind.isEnabled ())
					{
						// A disabled list son is skipped entirely. A disabled single-point son is
						// still sampled, because its value comes back in the same reply, and its
						// alert is then forced to GREEN.
						if (ind.isList)
						{
							if (m_logger.finerActive ())
								m_logger.finer ("3520158:" + samplerName + ":Son indicator-(" + ind.indicatorId + ") name-(" + ind.indicatorName + ") of parent indicator-(" + indicatorId + ") will NOT be sampled since it is disabled (list type).");
							
							continue;
						}
						else
						{
							if (m_logger.finerActive ())
								m_logger.finer ("3520159:" + samplerName + ":Son indicator-(" + ind.indicatorId + ") name-(" + ind.indicatorName + ") of parent indicator-(" + indicatorId + ") will be sampled despite it is disabled (NON list type).");
						}
					}
					
					// Checking if entity is collected / replication is installed.
					if (false == ind.isEntityCollected)
					{
						// A son whose entity is not collected is skipped, and it does not count as
						// either a success or a failure.
						if (m_logger.finerActive ())
						{
							m_logger.finer ("3520160:" + samplerName + ":Entity is not collected/replication not installed. Son indicator-(" + ind.indicatorId + "). it will not be sampled");
						} // if
					} // if
					else
					{
						
						// Sampling the son indicator
						if (false == ind.sampleIndicator ())
						{
							m_logger.log (LogServices.CONFIG, "3520161", new Object[] {samplerName, ind.indicatorName, ind.indicatorId, ind.indicatorName, ind.indicatorId},
								parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						}
						else
						{
							// One successful son is enough for the parent to count as sampled. If
							// every son was skipped or failed, the method returns false and the
							// parent goes gray.
							allSonsFailed = false;
						}
						
						// If the indicator is disabled the alert will be set to Green after it will be sampled
						// The status will return to normal when it will be enabled and re-sampled again
						// Setting the alert to green
						if (! ind.isEnabled ())
						{
							if (m_logger.finerActive ())
								m_logger.finer ("3520162:" + samplerName + "The Alert of son indicator-(" + ind.indicatorId + ") name-(" + ind.indicatorName + ") of parent indicator-(" + indicatorId + ") will be set to Green (0) since the metric is disabled.\nThe real alert is " + ind.alert + ".\nIt was sampled despite it is disabled (NON list type).");
							
							ind.alert = Tags.GREEN;
						}
						
						// Each son is fully sampled here through its own sampleIndicator,
						// including its own products-control notification. That is why
						// notifySampleResult skips the parent-son parent.
						sampleXml += XmlMessage.buildSendSampleWithoutHeaderXml (ind);
						
						// Without gray reasons the highest numeric alert wins. Every gray code is
						// negative, so a son that sampled GREEN outranks any gray son.
						if( ! Util.supportGrayReson)
						{
							if (ind.alert > alert)
								alert = ind.alert;
						}
						else
						{
							/*
							EXCEPTION_GRAY_STATUS              ( -1 )
							PRODUCTS_CONTROL_GRAY_STATUS       ( -5 )
							AVAILABILITY_DOWNTIME_GRAY_STATUS  ( -4 )
							PLANNED_SCHEDULE_GRAY_STATUS       ( -3 )
							GREEN_ALERT_STATUS                   0  
							YELLOW_ALERT_STATUS                  1  
							RED_ALERT_STATUS                     2  
							*/
							// Representing indicator status priority: Red -> Yellow -> Green -> gray -> PC gray -> ADT gray -> PDT gray
							
							switch (ind.alert)
							{
								case Tags.RED :
									isRedAlertFound = true;
									break;
									
								case Tags.YELLOW :
									isYellowAlertFound = true;
									break;	
									
								case Tags.GRAY :
									isGrayAlertFound = true;
									break;
									
								case Tags.GREEN :
									isGreenAlertFound = true;
									break;
									
								case Tags.GRAY_PLANNED_DOWNTIME :
									isPDTAlertFound = true;
									break;
									
								case Tags.GRAY_ACTUAL_DOWNTIME :
									isADTAlertFound = true;
									break;
									
								case Tags.GRAY_PRODUCT_CONTROL :
									isPCAlertFound = true;
									break;

								default :
									m_logger.log (LogServices.CONFIG, "3520243", new Object[] {samplerName, ind.samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
							}
						}
					}
				}
			}
			
			// With gray reasons a fixed priority decides instead of the numeric order: RED,
			// YELLOW, GREEN, plain gray, products-control gray, actual-downtime gray, then
			// planned-downtime gray. If no son reported an alert, the parent stays GRAY and
			// records the all-sons-disabled failure.
			if(Util.supportGrayReson)
			{
				if (isRedAlertFound)
				{
					alert = Tags.RED;
				}
				else if (isYellowAlertFound)
				{
					alert = Tags.YELLOW;
				}
				else if (isGreenAlertFound)
				{
					alert = Tags.GREEN;
				}
				else if (isGrayAlertFound)
				{
					alert = Tags.GRAY;
				}
				else if (isPCAlertFound)
				{
					alert = Tags.GRAY_PRODUCT_CONTROL;
				}
				else if (isADTAlertFound)
				{
					alert = Tags.GRAY_ACTUAL_DOWNTIME;
				}
				else if (isPDTAlertFound)
				{
					alert = Tags.GRAY_PLANNED_DOWNTIME;
				}
				else
				{
					//No active son metric - set 'All sons disabled'
					setSamplingFailure (SamplingFailure.
						createSamplingFailure (this, "ALL_SONS_DISABLED_ERROR", "All the son metrics " +
							"of parent son sample are disabled. setting gray alert"));
					
					m_logger.log(LogServices.CONFIG, "3520244", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				}
			}
		}
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520163", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			return false;
		}
		
		if( true == allSonsFailed )
		{
			return false;
		}
		
		return true;
	}// getParentSonSampleProcessItemsFromRT
	
	
	/**
	 * Collects results for parent metric type, from son indicators values.
	 * Each son processes the result table of the parent.
	 * 
	 * @return boolean - true
	 */
	
	private boolean getParentSampleProcessItemsFromRT ()
	{
		int i = 0;
		boolean allSonDisabled = true;
		
		// Setting definised values for father indicator alerts if exists.
		value = Tags.METRIC_VALUE_NOT_IMPORTANT;
		alert = Tags.GRAY;
		
		itemListVec.removeAllElements ();
		
		sampleXml = "";
		
		try
		{
			// Loop over the sons of the indicator and process the results for them.
			
			for (i = 0; i < indicatorSons.length; i++)
			{
				if (! parentNode.indList.containsKey (indicatorSons[i]))
				{
					// The son indicator is not defined on the parent node.
					m_logger.log (LogServices.CONFIG, "3520164", new Object[] {samplerName, indicatorSons[i]}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				}
				else
				{ // The son indicator exists.
					//Retrieve the Indicator's object
					Indicator ind = parentNode.indList.get (indicatorSons[i]);
					
					ind.setSamplingFailure (SamplingFailure.createSamplingFailureWithNoData (ind));
					
					//Checking if disabled, and if it's a list type sample ( disabled non list type not included
					// in sample recieved from product )
					if (! ind.isEnabled ())
					{
						if (ind.isList)
						{
							if (m_logger.finerActive ())
								m_logger.finer ("3520165:" + samplerName + "Son indicator-(" + ind.indicatorId + ") name-(" + ind.indicatorName + ") of parent indicator-(" + indicatorId + ") will NOT be sampled since it is disabled (list type).");
							
							continue;
						}
						else
						{
							if (m_logger.finerActive ())
								m_logger.finer ("3520166:" + samplerName + "Son indicator-(" + ind.indicatorId + ") name-(" + ind.indicatorName + ") of parent indicator-(" + indicatorId + ") will be sampled despite it is disabled (NON list type).");
						}
					}
					
					allSonDisabled = false;
					
					// Processing the parent's results for the son indicator
					ind.prevResultTable = ind.currResultTable;
					// Every son shares the parent's result table and paramHash. The arrays are
					// assigned, not copied. The son's previous table is kept from its own last
					// turn, so its oldRT formulas compare against its own history.
					ind.currResultTable = currResultTable;
					ind.paramHash = paramHash;
					// The son's processing result is ignored. A son that fails processing still
					// contributes whatever alert it was left with, usually GRAY.
					ind.processResults ();
					
					if (! ind.isEnabled ())
					{
						// The metric still got the value but it is disabled, so the alert will be set to Green
						// though it is calculated according to its real value.
						if (m_logger.finerActive ())
							m_logger.finer ("3520167:" + samplerName + " The Alert of son indicator-(" + ind.indicatorId + ") name-(" + ind.indicatorName + ") of parent indicator-(" + indicatorId + ") will be set to Green (0) since the metric is disabled.\nThe real alert is " + ind.alert + ".\nIt was sampled despite it is disabled (NON list type).");
						
						ind.alert = Tags.GREEN;
					}
					
					sampleXml += XmlMessage.buildSendSampleWithoutHeaderXml (ind);
					
					// The comparison uses >=, so ties keep the same value. The parent alert starts
					// GRAY and rises to the highest son alert.
					if (ind.alert >= alert)
					{
						alert = ind.alert;
					} // if
				} // else - the son exists.
			} // for - Loop over the sons
		} // try
		catch (Exception e)
		{
			m_logger.log (LogServices.CONFIG, "3520168", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
		} // catch
		
		// Checking for "All sons disabled" occurr
		if (alert == Tags.GRAY && allSonDisabled)
		{
			setSamplingFailure (SamplingFailure.
				createSamplingFailure (this, "ALL_SONS_DISABLED_ERROR", "All the son metrics " +
					"of parent son sample are disabled. setting gray alert"));
		}
		// Always reports success. Failures of individual sons show only in their own alerts and in
		// the combined XML.
		return (true);
	} // getParentSampleProcessItemsFromRT
	
	
	/**
	 * It Calculate formula type ( not combined )
	 * oldRT[row][col] -> key and value from previous table
	 * newRT[row][col] -> last table
	 * 
	 * @param indFormula -
	 *            String that contains formula to evaluate
	 * @return boolean - true if succeed
	 */
	
	private boolean getFormulaProcessItemsFromRT (String indFormula)
	{
		try
		{
			// Setting definised values for the indicator alerts
			value = Tags.METRIC_VALUE_NOT_IMPORTANT;
			alert = Tags.GRAY;
			
			// No rows at all counts as a successful sample. A list becomes an empty GREEN list,
			// and a single point becomes GREEN with value 0. The reversed and normal branches set
			// the same values.
			if (currResultTable == null)
			{
				itemListVec.removeAllElements ();
				
				if (isList)
				{
					//List type indicators can be sampled by another method
					// that sets the Point is up list instead of returning
					// empty table
					alert = Tags.GREEN;            // The alert
					// will be
					// Green
					value = Tags.METRIC_VALUE_NOT_IMPORTANT;
					return (true);
				}
				else
				{
					if (isReversedThreshold)
					{
						alert = Tags.GREEN;
						value = 0;
						
						if (m_logger.finerActive ())
							m_logger.finer ("3520241:" + samplerName + " metric is with reversed threhsolds and the value is set to 0 by default.");
					}
					else
					{
						alert = Tags.GREEN;
						value = 0;
					}
					
					return true;
				}
			}
			
			if (true == isTypeList ())
			{
				// General formula for list indicators, fills in items vector
				itemListVec.removeAllElements ();
				ArrayList<String> itemNames = new ArrayList<String>();
				
				String originalFormula = indFormula;
				
				int rowCounter;
				// In list mode the formula is evaluated once per row. Every newRT reference reads
				// the current row whatever row index it names, and only its column index is used.
				// Example: "newRT[0][2]*100/newRT[0][3]" on a row of {"disk1","5","20","40"}
				// becomes "20*100/40", which evaluates to 50.
				for (rowCounter = 0; rowCounter < currResultTable.length; rowCounter++)
				{
					//Restoring the formula to its original value
					indFormula = originalFormula;
					
					String translatedFormula = ""; // Temporary formula string
					int result;
					Iterator<Integer> itemsIterator = itemColumnsArrayList.iterator();
					
					itemNames.clear();
					//Gets the values of all the columns that has item values.
					while(itemsIterator.hasNext())
					{
						int itemColumn = itemsIterator.next();
						String colValue = currResultTable[ rowCounter ][ itemColumn ] ;
						itemNames.add(colValue);
					}
					
					//Fill the formula with the real values
					for (result = indFormula.indexOf ("newRT"); -1 != result; result = indFormula.indexOf ("newRT"))
					{
						translatedFormula = translatedFormula + indFormula.substring (0, result);
						indFormula = indFormula.substring (result + "newRT".length ());
						
						//Skip the row brackets, the current row is used.
						result = indFormula.indexOf ("]");
						
						if (-1 == result)
						{
							m_logger.log (LogServices.WARNING, "3520169", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
							alert = Tags.GRAY;
							value = Tags.METRIC_VALUE_NOT_IMPORTANT;
							itemListVec.removeAllElements ();
							return (false);
						} // if
						
						// This skips the row bracket up to its first ']'. getBraketsNumber then
						// reads the next bracket as the column.
						indFormula = indFormula.substring (result + "]".length ());
						int column = getBraketsNumber(indFormula).intValue();
						
						result = indFormula.indexOf ("]");
						if (-1 == result)
						{
							m_logger.log (LogServices.WARNING, "3520170", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
							alert = Tags.GRAY;
							value = Tags.METRIC_VALUE_NOT_IMPORTANT;
							itemListVec.removeAllElements ();
							return (false);
						} // if
						
						indFormula = indFormula.substring (result + "]".length ());
						
						translatedFormula += currResultTable[ rowCounter ][ column ];
					}// for
					
					translatedFormula += indFormula;
					indFormula = translatedFormula;
					
					translatedFormula = "";
					
					result = indFormula.indexOf ("oldRT");
					
					if (-1 != result)
					{
						// On the first sample there is no previous table. A formula that uses
						// oldRT then reports GRAY with no items and still counts as success.
						if ((null == prevResultTable) && (-1 != result))
						{
							value = Tags.METRIC_VALUE_NOT_IMPORTANT;
							alert = Tags.GRAY;
							itemListVec.removeAllElements ();
							return (true);
						} // if
						
						for (; (-1 != result); result = indFormula.indexOf ("oldRT"))
						{
							
							translatedFormula = translatedFormula + indFormula.substring (0, result);
							indFormula = indFormula.substring (result + "oldRT".length ());
							
							//check if there is a row
							result = indFormula.indexOf ("]");
							if (-1 == result)
							{
								m_logger.log (LogServices.WARNING, "3520171", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
								alert = Tags.GRAY;
								value = Tags.METRIC_VALUE_NOT_IMPORTANT;
								itemListVec.removeAllElements ();
								return (false);
							} // if
							indFormula = indFormula.substring (result + "]".length ());
							
							int column = getBraketsNumber(indFormula).intValue();
							
							result = indFormula.indexOf ("]");
							if (-1 == result)
							{
								m_logger.log (LogServices.WARNING, "3520172", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
								alert = Tags.GRAY;
								value = Tags.METRIC_VALUE_NOT_IMPORTANT;
								itemListVec.removeAllElements ();
								return (false);
							} // if
							indFormula = indFormula.substring (result + "]".length ());
							
							if (null != prevResultTable)
							{
								if (prevResultTable[ 0 ].length >= column)
								{
									// In list mode oldRT always reads row 0 of the previous table,
									// whatever row the formula names and whatever the current row
									// is.
									translatedFormula += prevResultTable[ 0 ][ column ];
								} // if
								else
								{
									translatedFormula += Integer.toString (0);
								} // else
							} // if
						} // for
					} // if
					else
					{
						// Without oldRT the previous table is not needed. sampleIndicator refills
						// it from currResultTable before the next evaluation.
						prevResultTable = null;
					} // else
					
					translatedFormula += indFormula;
					indFormula = translatedFormula;
					
					double itemValue = KmMath.solve (indFormula);
					int itemAlert = alertStatus (itemValue, warning, critical);
					Item item = new Item(itemNames, itemValue, itemAlert);
					
					itemListVec.addElement (item);
					
					// The indicator alert becomes the highest item alert. This depends on GREEN,
					// YELLOW and RED being 0, 1 and 2, with the gray codes negative.
					if (itemAlert > alert)
					{
						alert = itemAlert;
					} // if
				} // for
				
				// The algorithm may rewrite the item and indicator alerts. Its result is ignored,
				// so the sample counts as successful either way.
				if (Util.alertByAlgorithm)
				{
					if (false == caculateAlertsByAlgorithm ())
						return (true);
				} // if
				
				return (true);
			} // if
			else
			{
				String translatedFormula = "";
				int result;
				
				for (result = indFormula.indexOf ("newRT"); -1 != result; result = indFormula.indexOf ("newRT"))
				{
					translatedFormula = translatedFormula + indFormula.substring (0, result);
					indFormula = indFormula.substring (result + "newRT".length ());
					
					// In single mode both brackets are used. Example: "newRT[0][1]-oldRT[0][1]"
					// with 150 in the current table and 100 in the previous one becomes "150-100",
					// which evaluates to 50 and is then checked against the thresholds.
					int row = getBraketsNumber(indFormula).intValue();
					result = indFormula.indexOf ("]");
					if (-1 == result)
					{
						m_logger.log (LogServices.WARNING, "3520173", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						alert = Tags.GRAY;
						value = Tags.METRIC_VALUE_NOT_IMPORTANT;
						itemListVec.removeAllElements ();
						return (false);
					} // if
					indFormula = indFormula.substring (result + "]".length ());
					
					int column = getBraketsNumber(indFormula).intValue();
					result = indFormula.indexOf ("]");
					
					if (-1 == result)
					{
						m_logger.log (LogServices.WARNING, "3520174", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						alert = Tags.GRAY;
						value = Tags.METRIC_VALUE_NOT_IMPORTANT;
						itemListVec.removeAllElements ();
						return (false);
					} // if
					
					indFormula = indFormula.substring (result + "]".length ());
					
					// A row or column outside the table throws, and the catch below turns the
					// whole metric GRAY and failed.
					translatedFormula += currResultTable[ row ][ column ];
				} // for
				
				translatedFormula += indFormula;
				indFormula = translatedFormula;
				
				translatedFormula = "";
				
				result = indFormula.indexOf ("oldRT");
				
				if (-1 != result)
				{
					if ((null == prevResultTable) && (-1 != result))
					{
						value = Tags.METRIC_VALUE_NOT_IMPORTANT;
						alert = Tags.GRAY;
						itemListVec.removeAllElements ();
						return (true);
					} // if
					
					for (; (-1 != result); result = indFormula.indexOf ("oldRT"))
					{
						
						translatedFormula = translatedFormula + indFormula.substring (0, result);
						indFormula = indFormula.substring (result + "oldRT".length ());
						
						int row = getBraketsNumber(indFormula).intValue();
						
						//check if there is a row
						result = indFormula.indexOf ("]");
						if (-1 == result)
						{
							m_logger.log (LogServices.WARNING, "3520175", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId,
								null);
							alert = Tags.GRAY;
							value = Tags.METRIC_VALUE_NOT_IMPORTANT;
							itemListVec.removeAllElements ();
							return (false);
						} // if
						indFormula = indFormula.substring (result + "]".length ());
						
						int column = getBraketsNumber(indFormula).intValue();
						
						result = indFormula.indexOf ("]");
						if (-1 == result)
						{
							m_logger.log (LogServices.WARNING, "3520176", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId,
								null);
							alert = Tags.GRAY;
							value = Tags.METRIC_VALUE_NOT_IMPORTANT;
							itemListVec.removeAllElements ();
							return (false);
						} // if
						indFormula = indFormula.substring (result + "]".length ());
						
						translatedFormula += prevResultTable[ row ][ column ];
					} // for
				} // if
				else
				{
					prevResultTable = null;
				} // else
				
				translatedFormula = translatedFormula + indFormula;
				value = KmMath.solve (translatedFormula);
				alert = alertStatus (value, warning, critical);
			} // else
		} // try
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520177", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			alert = Tags.GRAY;
			value = Tags.METRIC_VALUE_NOT_IMPORTANT;
			itemListVec.removeAllElements ();
			return (false);
		} // catch
		
		return (true);
	}// getFormulaProcessItemsFromRT
	
	
	/**
	 * caculateAlertsByAlgorithm.
	 * Sets a global item status for indicators of a combined list type, according
	 * to the share of each item (100 / number of items) compared to the thresholds.
	 * 
	 * @return boolean - false if an error occurred
	 */
	private boolean caculateAlertsByAlgorithm ()
	{
		try
		{
			// Only combined list metrics are adjusted. Any other processing type leaves the alerts
			// as calculated.
			if (! processingType.equalsIgnoreCase ("COMBINED") )
			{
				return true;
			}
			Item item;
			int maxBound = 0;
			int noRecords = itemListVec.size ();
			
			if (0 == noRecords)
				return (true);
			
			// This is integer division, so each item's share of 100 is rounded down. Four items
			// give 25 and three give 33. Zero items returned above, so there is no division by
			// zero.
			maxBound = 100 / noRecords;
			
			// Example with 4 items, warning 20 and critical 30: 25 is below critical but not below
			// warning, so YELLOW items are cleared to GREEN, and the indicator turns RED if any
			// item is still RED. With critical 20 instead, every item and the indicator become
			// GREEN. When the share is below warning, nothing is changed.
			if (maxBound >= critical)
			{
				for (Enumeration<Item> items = itemListVec.elements (); items.hasMoreElements ();)
				{
					item = items.nextElement ();
					item.alert = Tags.GREEN;
				} // for
				
				alert = Tags.GREEN;
			} // if
			else
			{
				if (maxBound >= warning)
				{
					alert = Tags.GREEN;
					
					for (Enumeration<Item> items = itemListVec.elements (); items.hasMoreElements ();)
					{
						item = items.nextElement ();
						
						if (item.alert == Tags.YELLOW)
						{
							item.alert = Tags.GREEN;
						} // if
						
						if (item.alert > 0)
						{
							alert = Tags.RED;
						} // if
					} // for
				} // if
			} // else -
		} // try
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520178", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			return (false);
		} // catch
		
		return (true);
	} // caculateAlertsByAlgorithm
	
	
	/**
	 * Parses the first "[n]" found in the string. A non-numeric index throws
	 * NumberFormatException, and a string with no '[' returns null, which makes the caller's
	 * intValue() throw. The formula catch handles both as a GRAY failure.
	 */
	private Integer getBraketsNumber(String srcStr)
	{
		int start = srcStr.indexOf ("[");
		
		if (-1 != start)
		{
			int end = srcStr.indexOf ("]");
			if (-1 == start)
			{
				m_logger.log (LogServices.WARNING, "3520179", new Object[] {samplerName, srcStr}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
			} // if
			srcStr = srcStr.substring (start + 1, end);
			return new Integer (srcStr);
		} // if
		
		m_logger.log (LogServices.WARNING, "3520180", new Object[] {samplerName, srcStr}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
		
		return null;
		
	} // getBraketsNumber
	
	
	/**
	 * It Calculate combined formula
	 * paramHash holds the values of the RT according to paramenters
	 * define in the xml.
	 * oldRT[row][col] -> key and value from previous table
	 * newRT[row][col] -> last table
	 * 
	 */
	
	private boolean getCombinedProcessItemsFromRT ()
	{
		String translatedFormula = getFormula ();
		Enumeration<String> paramList = null;
		
		// Substitution is plain text in Hashtable order, which is unspecified. A parameter name
		// that occurs inside another name, or inside the formula text, is replaced wherever it
		// appears.
		paramList = paramHash.keys ();
		while (paramList.hasMoreElements ())
		{
			String param = paramList.nextElement ();
			translatedFormula = replace (translatedFormula, param, paramHash.get (param));
		} // while
		
		// After substitution the result goes through the ordinary formula path, so any newRT and
		// oldRT references left in it are still resolved against the result tables.
		if( false == getFormulaProcessItemsFromRT (translatedFormula) )
		{
			return false;
		} // if
		return( true );
		
	}// getCombinedProcessItemsFromRT
	
	
	private String replace (String srcStr, String oldStr, String newStr)
	{
		String resultStr = "";
		int result = srcStr.indexOf (oldStr);
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result) + newStr;
			srcStr = srcStr.substring (result + oldStr.length ());
			result = srcStr.indexOf (oldStr);
		} // while
		
		resultStr = resultStr + srcStr;
		
		return (resultStr);
	}
	
	
	/**
	 * Parses the result table without processing into the value or the items vector
	 * 
	 * @return boolean - true if succeed
	 */
	private boolean getNoProcessItemsFromRT ()
	{
		try
		{
			value = Tags.METRIC_VALUE_NOT_IMPORTANT;
			alert = Tags.GRAY;
			if (currResultTable == null)
			{
				itemListVec.removeAllElements ();
				if (isList)
				{
					//List type indicators can be sampled by another method
					// that sets the Point is up list instead of returning
					// empty table
					alert = Tags.GREEN;            // The alert
					// will be
					// Green
					value = Tags.METRIC_VALUE_NOT_IMPORTANT;
					return (true);
				}
				else
				{
					if (isReversedThreshold)
					{
						alert = Tags.GREEN;
						value = 0;
						
						if (m_logger.finerActive ())
							m_logger.finer ("3520242:" + samplerName + " metric is with reversed threhsolds and the value is set to 0 by default.");
					}
					else
					{
						alert = Tags.GREEN;
						value = 0;
					}
					
					return (true);
				}
			}
			
			if (true == isTypeList ())
			{
				itemListVec.removeAllElements ();
				ArrayList<String> itemNames = new ArrayList<String>();
				
				Iterator<Integer> itemsIterator;
				for (int i = 0; i < currResultTable.length; i++)
				{
					itemsIterator = itemColumnsArrayList.iterator();
					itemNames.clear();
					
					//Gets the values of all the columns that has item values.
					while(itemsIterator.hasNext())
					{
						// The item-name columns are read before the row length is checked, so a
						// row that is too short can throw here first. It is still caught and turns
						// the metric GRAY.
						int itemColumn = itemsIterator.next();
						String colValue = currResultTable[ i ][ itemColumn ] ;
						itemNames.add(colValue);
					}
					
					if (currResultTable[ i ].length < 2)
					{
						m_logger.log (LogServices.WARNING, "3520181", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						alert = Tags.GRAY;
						value = Tags.METRIC_VALUE_NOT_IMPORTANT;
						itemListVec.removeAllElements ();
						return (false);
					} // if
					
					if (null == currResultTable[ i ][ 1 ])
					{
						m_logger.log (LogServices.WARNING, "3520182", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						alert = Tags.GRAY;
						value = Tags.METRIC_VALUE_NOT_IMPORTANT;
						itemListVec.removeAllElements ();
						return (false);
					} // if
					
					// Parsing accepts "NaN" and "Infinity". Those are rejected explicitly so that
					// they cannot reach the threshold comparison.
					double itemValue = Double.parseDouble (currResultTable[ i ][ 1 ]);
					if (Double.isNaN (itemValue) || Double.isInfinite (itemValue))
					{
						throw new NumberFormatException ("Parsed invalid metric Double special value (" + itemValue + ")");
					} // if

					int itemAlert = alertStatus (itemValue, warning, critical);
					
					if (itemAlert > alert)
					{
						alert = itemAlert;
					} // if
					
					Item item = new Item(itemNames, itemValue, itemAlert);
					itemListVec.addElement (item);
				} // for
			} // if
			else
			{
				// A single point uses row 0, column 0. Any other rows or columns are ignored.
				value = (Double.parseDouble (currResultTable[ 0 ][ 0 ]));
				
				if (Double.isNaN (value) || Double.isInfinite (value))
				{
					throw new NumberFormatException ("Parsed invalid metric Double special value (" + value + ")");
				} // if
				
				alert = alertStatus (value, warning, critical);
			} // else
		} // try
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520183", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			alert = Tags.GRAY;
			value = Tags.METRIC_VALUE_NOT_IMPORTANT;
			itemListVec.removeAllElements ();
			return (false);
		} // catch
		
		return (true);
	}// getNoProcessItemsFromRT
	
	
	/**
	 * Checks if the indicator is required to be sampled
	 * Assume: the indicator parent node or group node is LOGGED ON or CONNECTED.
	 * 
	 * @return Boolean that indicates if to sample or not
	 */
	private boolean isIndicatorToBeSampled ()
	{
		try
		{
			// Son indicators are normally sampled only through their parent, so reaching this
			// point is only logged and does not stop the sample.
			if (!isIndicatorTaskable())
			{
				//Son indicators don't enter the MTS, logged for consistency.
				m_logger.log (LogServices.WARNING, "3520184", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				
			}
			
			//Checking Entity collected/replication is installed
			if (isEntityCollected == true)
			{
				return (true);
			}
			else
			{
				m_logger.log (LogServices.INFO, "3520185", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				return (false);
			}
		}// try
		catch (Exception e)
		{
			// An unexpected error falls through, and the indicator is sampled anyway.
			m_logger.log (LogServices.WARNING, "3520186", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
		} // catch
		
		return (true);
	}// isIndicatorToBeSampled
	
	
	/**
	 * Update the indicator settings
	 * This method execute the parsing, and assigned values
	 * to indicator. All changes done to indicator settings
	 * are done inside this method
	 * 
	 * @param xmlRequestElement
	 *            the update indicator request element.
	 * @return int - 0 on success, 4 if the rescheduling failed
	 */
	public int updateIndicatorSettings (Element xmlRequestElement)
	{
		//Only one synchronized the initaition and the other will have to wait for him to finish
		boolean timeSettingsHaveChange = false;	// This flag indicates if the time settings of the indicator has been
												// changed or not. if change it is necessary to re-schedule it to the MTS
		int errorCode;
		
		// Holding this lock keeps execute's setup and nextScheduleTime from seeing settings that
		// are only half updated.
		synchronized (indicatorSettingsLock)
		{
			String tabName = null;
			String prmName = null;
			String tmpValue = "";
			
			List<?> xmlTabList = xmlRequestElement.getChildren ("tab");
			
			for (int j = 0; j < xmlTabList.size (); j++)
			{
				Element xmlTabElement = (Element)xmlTabList.get (j);
				tabName = EnhancedString.lower (xmlTabElement.getAttribute ("name").getValue ());
				
				if (tabName.equalsIgnoreCase ("sampling"))
				{
					Element xmlItemElement = xmlTabElement.getChild ("sample_rate");
					
					if (null != xmlItemElement)
					{
						tmpValue = "";
						tmpValue = xmlItemElement.getText ();
						
						if (!tmpValue.equalsIgnoreCase (""))
						{
							// Rates, periods and the timing base arrive in minutes and are stored
							// in milliseconds, so "15" becomes 900000. An empty value leaves the
							// current setting unchanged.
							sampleRate = Long.parseLong (tmpValue) * 60000L;
							timeSettingsHaveChange = true;
						}
					}
					
					xmlItemElement = xmlTabElement.getChild ("sample_period");
					
					if (null != xmlItemElement)
					{
						tmpValue = "";
						tmpValue = xmlItemElement.getText ();
						
						if (!tmpValue.equalsIgnoreCase (""))
						{
							samplePeriod = Long.parseLong (tmpValue) * 60000L;
							timeSettingsHaveChange = true;
						}
					}
					
					xmlItemElement = xmlTabElement.getChild ("timing_base");
					
					if (null != xmlItemElement)
					{
						tmpValue = "";
						tmpValue = xmlItemElement.getText ();
						
						if (!tmpValue.equalsIgnoreCase (""))
						{
							setBaseOffset (Long.parseLong (tmpValue) * 60000L);
							timeSettingsHaveChange = true;
						}
					}
					
					xmlItemElement = xmlTabElement.getChild ("time_slice_metric_type");
					
					if (null != xmlItemElement)
					{
						tmpValue = "";
						tmpValue = xmlItemElement.getText ();
						
						if (!tmpValue.equalsIgnoreCase (""))
						{
							
							if (tmpValue.equals ("time_slice"))
							{
								setTimeTypeDepency (Tags.TIME_SLICE);
							}
							else if (tmpValue.equals ("none_time_slice"))
							{
								setTimeTypeDepency (Tags.NONE_TIME_SLICE);
							}
							else if (tmpValue.equals ("none"))
							{
								setTimeTypeDepency (Tags.NONE);
							}
							else
							{
								// An unrecognised time dependency is stored as NONE.
								setTimeTypeDepency (Tags.NONE);
							}
							timeSettingsHaveChange = true;
							
						}
					}
					
					xmlItemElement = xmlTabElement.getChild ("sample_using");
					
					if (null != xmlItemElement)
					{
						tmpValue = "";
						tmpValue = xmlItemElement.getText ();
						
						if (!tmpValue.equalsIgnoreCase (""))
						{
							// Data source, program and list type are read from this tab only when
							// sample_using is "program".
							if (tmpValue.equalsIgnoreCase ("program"))
							{
								xmlItemElement = xmlTabElement.getChild ("data_source");
								
								if (null != xmlItemElement)
								{
									dataSource = xmlItemElement.getText ();
								}
								
								xmlItemElement = xmlTabElement.getChild ("program");
								
								if (null != xmlItemElement)
								{
									setApi (xmlItemElement.getText ());
								}
								
								xmlItemElement = xmlTabElement.getChild ("is_list");
								
								if (null != xmlItemElement)
								{
									setTypeList (xmlItemElement.getText ().equalsIgnoreCase ("Y"));
								}
							}
						}
					}
					
					xmlItemElement = xmlTabElement.getChild ("is_enabled");
					
					if (null != xmlItemElement)
					{
						tmpValue = "";
						tmpValue = xmlItemElement.getText ();
						
						if (!tmpValue.equalsIgnoreCase (""))
						{
							// Enabling or disabling changes isActive, so it also triggers a
							// reschedule.
							isEnabled = tmpValue.equalsIgnoreCase ("Y");
							timeSettingsHaveChange = true;
						}
					}
					
					xmlItemElement = xmlTabElement.getChild ("ignore_actual_downtime");
					
					if (null != xmlItemElement)
					{
						tmpValue = "";
						tmpValue = xmlItemElement.getText ();
						
						if (!tmpValue.equalsIgnoreCase (""))
						{
							// An element that is present but empty resets the setting to "don't
							// ignore". A missing element keeps the current value.
							ignoreActualDownTime = tmpValue;
						}
						else { // Default is don't ignore actual downtime.
							ignoreActualDownTime = DONT_IGNORE_ACTUAL_DOWNTIME;
						}
					}
					
					xmlItemElement = xmlTabElement.getChild ("ignore_planned_downtime");
					
					if (null != xmlItemElement)
					{
						tmpValue = "";
						tmpValue = xmlItemElement.getText ();
						
						if (!tmpValue.equalsIgnoreCase (""))
						{
							ignorePlannedDownTime = tmpValue;
						}
						else { // Default is don't ignore planned downtime.
							ignorePlannedDownTime = DONT_IGNORE_PLANNED_DOWNTIME;
						}
					}
					
					// Parent indicators copy both downtime settings to every son that exists,
					// because the sons are sampled under the parent's schedule.
					if(EnhancedString.upper(indicatorType).startsWith("PARENT"))
					{ //In case the indicator is a parent indicator the son indicators
						//get the same downtime settings.
						
						for (int i = 0; i < indicatorSons.length; i++)
						{
							if (! parentNode.indList.containsKey (indicatorSons[i]))
							{
								// The son indicator is not defined on the parent node.
								m_logger.log (LogServices.WARNING, "3520258", new Object[] {samplerName, indicatorSons[i]}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
							}
							else
							{
								Indicator UpdInd = parentNode.indList.get (indicatorSons[i]);
								UpdInd.ignoreActualDownTime = ignoreActualDownTime;
								UpdInd.ignorePlannedDownTime = ignorePlannedDownTime;
							}
						}
					}
				}
				
				if (tabName.equalsIgnoreCase ("activity"))
				{
					Element xmlItemElement = xmlTabElement.getChild ("is_enabled");
					
					if (null != xmlItemElement)
					{
						tmpValue = "";
						tmpValue = xmlItemElement.getText ();
						
						if (!tmpValue.equalsIgnoreCase (""))
						{
							isEnabled = tmpValue.equalsIgnoreCase ("Y");
							timeSettingsHaveChange = true;
						}
					}
				} // if
				else
				{
					if (tabName.equals ("thresholds"))
					{
						Element xmlItemElement = xmlTabElement.getChild ("include_list");
						
						if (null != xmlItemElement)
						{
							tmpValue = "";
							tmpValue = xmlItemElement.getText ();
							
							if (!tmpValue.equalsIgnoreCase (""))
							{
								includeList = GetMaskList (tmpValue);
							}
							else
							{
								includeList = new String[0];
							}
						}
						
						xmlItemElement = xmlTabElement.getChild ("exclude_list");
						
						if (null != xmlItemElement)
						{
							tmpValue = "";
							tmpValue = xmlItemElement.getText ();
							
							if (!tmpValue.equalsIgnoreCase (""))
							{
								excludeList = GetMaskList (tmpValue);
								// The original text is kept for
								// buildMultipleExcludeAsIsPredicates, which needs the per-column
								// grouping.
								origExcludeList = tmpValue;
							}
							else
							{
								excludeList = new String[0];
								origExcludeList = "";
							}
						}
						
						xmlItemElement = xmlTabElement.getChild ("min_value_to_sample");
						
						if (null != xmlItemElement)
						{
							tmpValue = "";
							tmpValue = xmlItemElement.getText ();
							
							if (!tmpValue.equalsIgnoreCase (""))
							{
								minValueToSample = Double.parseDouble (tmpValue);
							}
							else
							{
								minValueToSample = 0;
							}
						}
						
						// A parent gets per-son thresholds from parent_metric_table. Its own
						// warning and severe thresholds are not read.
						if (EnhancedString.upper (indicatorType).startsWith ("PARENT"))
						{
							xmlItemElement = xmlTabElement.getChild ("parent_metric_table");
							
							if (null != xmlItemElement)
							{
								List<?> xmlUpdateIndicatorsList = xmlItemElement.getChildren ("rows");
								// Only the first "rows" element is read. If the table has none,
								// this throws and is not caught here.
								Element rowList = (Element)xmlUpdateIndicatorsList.get (0);
								List<?> rows = rowList.getChildren ("row");
								String id = "";
								
								// get Son indicators
								
								Indicator UpdInd = null;
								
								for (int i = 0; i < rows.size (); i++)
								{
									Element xmlUpdateIndicatorElement = (Element)rows.get (i);
									
									try
									{
										// If a row has no INDICATOR_ID, the id from the previous
										// row is kept.
										id = xmlUpdateIndicatorElement.getChildTextTrim ("INDICATOR_ID");
									} // try
									catch (Exception e)
									{
										m_logger.log (LogServices.WARNING, "3520187", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
									} // catch
									
									// Update assigned values to son indicator
									
									UpdInd = parentNode.indList.get (id);
									
									if (null != UpdInd)
									{
										try
										{
											// A missing threshold makes parseDouble throw. The
											// catch below then skips the rest of that son's
											// update, including its lists.
											String CRITICAL_THRESHOLD = xmlUpdateIndicatorElement.getChildTextTrim ("CRITICAL_THRESHOLD");
											UpdInd.critical = Double.parseDouble (CRITICAL_THRESHOLD);
											
											String WARNING_THRESHOLD = xmlUpdateIndicatorElement.getChildTextTrim ("WARNING_THRESHOLD");
											UpdInd.warning = Double.parseDouble (WARNING_THRESHOLD);
											
											String IS_ENABLED = xmlUpdateIndicatorElement.getChildTextTrim ("IS_ENABLED");
											if (IS_ENABLED != null)
											{
												// The enabled flag arrives as "11" for enabled. Any
												// other value disables the son, and a missing value
												// leaves it as it was.
												if (IS_ENABLED.equals ("11"))
												{
													UpdInd.isEnabled = true;
												}
												else
												{
													UpdInd.isEnabled = false;
												}
											}
											
											//Update son indicator include list
											String[] tmpIncludeList = new String[0];
											Element includeElement = xmlUpdateIndicatorElement.getChild ("INCLUDE_LIST");
											
											if (null != includeElement)
											{
												tmpValue = "";
												tmpValue = includeElement.getText ();
												
												if (!tmpValue.equalsIgnoreCase (""))
												{
													tmpIncludeList = GetMaskList (tmpValue);
												}
												else
												{
													tmpIncludeList = new String[0];
												}
											}
											
											// A son's include and exclude lists are always
											// replaced. A missing element clears the list rather
											// than keeping it.
											UpdInd.includeList = tmpIncludeList;
											
											//Update son indicator exclude list - also sets the minimum value according to the parent indicator
											String[] tmpExcludeList = new String[0];
											Element excludeElement = xmlUpdateIndicatorElement.getChild ("EXCLUDE_LIST");
											
											if (null != excludeElement)
											{
												tmpValue = "";
												tmpValue = excludeElement.getText ();
												
												if (!tmpValue.equalsIgnoreCase (""))
												{
													tmpExcludeList = GetMaskList (tmpValue);
												}
												else
												{
													tmpExcludeList = new String[0];
												}
											}
											
											UpdInd.excludeList = tmpExcludeList;
											// The son takes the parent's minimum as it stands at
											// this point, which already includes any
											// min_value_to_sample read earlier in this tab.
											UpdInd.minValueToSample = minValueToSample; // Setting the minimum value to be same as the parent indicator.
										}
										catch (Exception e)
										{
											m_logger.log (LogServices.WARNING, "3520188", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
										}
									}
								}
							}
						}
						else
						{
							xmlItemElement = xmlTabElement.getChild ("warning_threshold");
							
							if (null != xmlItemElement)
							{
								tmpValue = "";
								tmpValue = xmlItemElement.getText ();
								
								if (!tmpValue.equalsIgnoreCase (""))
								{
									// An empty threshold keeps the current value. There is no
									// check of the order between warning and critical.
									warning = Double.parseDouble (tmpValue);
								}
							}
							
							xmlItemElement = xmlTabElement.getChild ("severe_threshold");
							
							if (null != xmlItemElement)
							{
								tmpValue = "";
								tmpValue = xmlItemElement.getText ();
								
								if (!tmpValue.equalsIgnoreCase (""))
								{
									critical = Double.parseDouble (tmpValue);
								}
							}
						}
					} // if
					else
					{
						if (tabName.equals ("metric"))
						{
							Element xmlItemElement = xmlTabElement.getChild ("indicator_name");
							
							if (null != xmlItemElement)
							{
								tmpValue = "";
								tmpValue = xmlItemElement.getText ();
								
								if (tmpValue.equalsIgnoreCase (""))
								{
									//Field got empty value, keeping the current name
									m_logger.log (LogServices.WARNING, "3520248", new Object[] {samplerName, indicatorName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
								}
								else
								{
									indicatorName = tmpValue;
								}
							}
							
							xmlItemElement = xmlTabElement.getChild ("data_source");
							
							if (null != xmlItemElement)
							{
								tmpValue = "";
								tmpValue = xmlItemElement.getText ();
								
								if (tmpValue.equalsIgnoreCase (""))
								{
									//Got empty value, keeping the current value
									m_logger.log (LogServices.WARNING, "3520249", new Object[] {samplerName, dataSource}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
								}
								else
								{
									dataSource = tmpValue;
								}
							}
							
							xmlItemElement = xmlTabElement.getChild ("program");
							
							if (null != xmlItemElement)
							{
								tmpValue = "";
								tmpValue = xmlItemElement.getText ();
								
								if (tmpValue.equalsIgnoreCase (""))
								{
									//Got empty value, keeping the current value
									m_logger.log (LogServices.WARNING, "3520250", new Object[] {samplerName, api}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
								}
								else
								{
									api = tmpValue;
								}
							}
							
							xmlItemElement = xmlTabElement.getChild ("is_list");
							
							if (null != xmlItemElement)
							{
								tmpValue = "";
								tmpValue = xmlItemElement.getText ();
								
								if (tmpValue.equalsIgnoreCase (""))
								{
									//Got empty value, keeping the current value
									m_logger.log (LogServices.WARNING, "3520251", new Object[] {samplerName, Boolean.valueOf(isList)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
								}
								else
								{
									isList = tmpValue.equalsIgnoreCase ("Y");
								}
							}
							
							xmlItemElement = xmlTabElement.getChild ("reversed_threshold");
							
							if (null != xmlItemElement)
							{
								tmpValue = "";
								tmpValue = xmlItemElement.getText ();
								
								if (tmpValue.equalsIgnoreCase (""))
								{
									//Got empty value, keeping the current value
									m_logger.log (LogServices.WARNING, "3520252", new Object[] {samplerName, Boolean.valueOf(isReversedThreshold)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
								}
								else
								{
									if (tmpValue.equalsIgnoreCase ("Y") || tmpValue.equalsIgnoreCase ("true"))
									{
										isReversedThreshold = true;
									}
									else
									{
										isReversedThreshold = false;
									}
								}
							}
						} // if
						else
						{
							if (tabName.equals ("actions"))
							{
								// ignore
							} // if - indicator actions
							else
							{ // unknown command
								if (m_logger.finerActive ())
									m_logger.finer ("3520189:" + samplerName + ":Recieved an unknown element tag in update indicator request:" + prmName);
							} // else
						} // else - not "metric" configuration
					} // else - not thresdholds settings
				} // else. not activity settings
			} // for( int j=0; j<xmlTabList.size(); j++)
			
			// Successfully parsed
			errorCode = 0;
		} // synchronized (indicatorSettingsLock)
		
		// If the time settings of the indicator has been changed then the MTS
		// time has be changed
		if (timeSettingsHaveChange)
		{
			if (m_logger.finerActive ())
				m_logger.finer ("3520190:" + samplerName + ":The time settings have been change. Rescheduling the indicator");
				
			try
			{
				// The reschedule happens after the lock has been released. Its failure is the only
				// error this method reports, and parse errors in the request throw out of it
				// instead.
				mtsManager.reschedule (indicatorKey);
				errorCode = 0;// Success
			} // try
			catch (IllegalMTSOperationException e)
			{
				m_logger.log (LogServices.WARNING, "3520191", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
				errorCode = Tags.UPDATE_IND_FAILED_ERROR_CODE;// Illigal MTS operation error in Update indicator
			} // catch
			
		} // if
		return (errorCode);
	} // updateIndicatorSettings
	
	
	/**
	 * GetMaskList parses string list into array, semicolon is delimiter
	 * 
	 * @param sList-
	 *            could be mask with semicolon delimiter
	 */
	public String[] GetMaskList (String sList)
	{
		// Empty tokens are dropped and each value is trimmed. " a ;; b " gives {"a","b"}, and null
		// or an empty string gives an empty array.
		if ((sList != null) && (!(sList.equals ("")) ))
		{
			StringTokenizer tok = new StringTokenizer (sList, ";");
			String list[] = new String[ tok.countTokens () ];
			int i = 0;
			while (tok.hasMoreTokens ())
			{
				list[ i++ ] = tok.nextToken ().trim ();
			}
			return (list);
		}
		return (new String[0]);
	} // GetMaskList
	
	
	public int getRedYellowItemsNumber ()
	{
		int counter = 0;
		
		for (Enumeration<Item> items = itemListVec.elements (); items.hasMoreElements ();)
		{
			Item item = items.nextElement ();
			// Counts YELLOW and RED items. Gray codes are negative and are not counted.
			if (item.alert > 0)
			{
				counter++;
			}
		}
		return (counter);
	}
	
	
	/**
	 * GetMaskList parses string list into array, delimiter is given
	 * 
	 * @param sList-
	 *            could be mask with delimiter
	 */
	public String[] GetMaskList (String sList, String delimiter)
	{
		if ((sList != null) && (!(sList.equals ("")) ))
		{
			StringTokenizer tok = new StringTokenizer (sList, delimiter);
			String list[] = new String[ tok.countTokens () ];
			int i = 0;
			while (tok.hasMoreTokens ())
			{
				list[ i++ ] = tok.nextToken ().trim ();
			}
			return (list);
		}
		return (new String[0]);
	} // GetMaskList
	
	
	/**
	 * Joins tokens that are enclosed between quotation marks into one argument
	 * (without the quotation marks).
	 * 
	 *@param tokens - String[] of all the elements in the string before the join.
	 *@return String[] of all the arguments after the join, or the original tokens on error.
	 */
	
	
	private String[] joinApostrophes(String[] tokens)
	{
		int originalSize = tokens.length;
		int index=0;
		String[] newTokens = new String[originalSize];
		String underConstruction = "";
		boolean joining = false;
		try
		{
			for (int i=0; i < originalSize; i++)
			{
				String current = tokens[i];
				int apostrophPos = current.indexOf("\"");
				int lastapostrophPos = current.lastIndexOf("\"");
				// Re-joins arguments that the whitespace split broke inside double quotes.
				// Example: {prog, "my, file", x} becomes {prog, my file, x}. A token that is
				// quoted at both ends loses its quotes.
				if (apostrophPos == 0)
				{
					if( lastapostrophPos == (current.length() -1) )
					{
						// there is only one word between the apostrophes
						newTokens[index++] = current.substring(1, (current.length() -1));
					}
					else
					{
						// the apostrophes begins but do not end in this word, so set the joining mode
						joining = true;
						// The rest of the word after the opening quote is buffered. Words are
						// joined with single spaces, so runs of whitespace inside the quotes
						// collapse to one space.
						underConstruction = underConstruction + current.substring(1,(current.length()))+ " ";
					}
				}
				else if (apostrophPos == (current.length() -1) )
				{
					// the apostrophes exactly here ends, so stop the joining mode and add the result as a new token
					joining = false;
					// Any token ending in a quote closes the join, even when no join is open. In
					// that case the word is added without its trailing quote.
					underConstruction = underConstruction + current.substring(0 ,(current.length()-1));
					newTokens[index++] = underConstruction;
					underConstruction = "";
				}
				else
				{
					// A quote in the middle of a word is ignored. If a quote is opened and never
					// closed, the buffered words are dropped from the result.
					if(joining)
					{
						// no apostrophes found but we are in the joining mode. so go on adding the word
						underConstruction = underConstruction + current.substring(0,(current.length()))+ " ";
					}
					else
					{
						// no apostrophes and no joining mode, so add the word as a new token
						newTokens[index++] = current;
					}
				}
			}
		} catch (RuntimeException e)
		{
			// if there is something wrong, give the original tokens back
			m_logger.log (LogServices.WARNING, "3520192", new Object[] { samplerName, tokens[0]}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
			if (m_logger.finerActive())
			{
				String outputTokens = samplerName + " Original Tokens:\n";
				for (int counter = 0; counter < tokens.length; counter++) {
					outputTokens += "\t" + tokens[counter] + ", ";
				}
				m_logger.finer("3520192:" + outputTokens);
			}
			// A token that is a lone quote makes substring throw. All the original tokens are then
			// returned unchanged.
			return tokens;
		}
		String[] retVal = new String[index];
		for (int c = 0; c < retVal.length; c++) 
		{
			retVal[c] = newTokens[c];
		}
		if (m_logger.finerActive())
		{
			String outputTokens = samplerName + " Reformated Tokens:\n";
			for (int counter = 0; counter < retVal.length; counter++)
			{
				outputTokens += "\t" + retVal[counter] + ", ";
			}
			m_logger.finer("3520192:" + outputTokens);
		}
		return retVal;
	} // joinApostrophes
	
	
	/**
	 * Executing the script file.
	 * 
	 * @param execFile -
	 *           A string of the file for execution.
	 * @return the output lines split by tabs in a vector or null if error return.
	 */
	private Vector<String[]> executeFile (String execFile)
	{
		m_logger.finer (samplerName + " " + "execute file: " + execFile);
		
		try
		{
			return (executeFileWrapped (execFile));
			
		} // try
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520196", new Object[] {samplerName, execFile}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			
			return (null);
		} // catch
	} // executeFile
	
	
	private Vector<String[]> executeFileWrapped (String execFile) throws Exception
	{
		// Splitting is on any whitespace, so paths with spaces need the double quotes that
		// joinApostrophes recognises.
		StringTokenizer tok = new StringTokenizer (execFile);
		String arprm[] = new String[ tok.countTokens () ];
		int i = 0;
		
		while (tok.hasMoreTokens ())
		{
			arprm[ i ] = tok.nextToken ();
			i++;
		}// while
		
		arprm = joinApostrophes( arprm );
		
		CommandDynamicBufferStdHandles command = new CommandDynamicBufferStdHandles (arprm);
		
		// Running command
		command.run ();
		// Waits for the command for the limit returned by getTimeout. That limit is read once and
		// then shared by every indicator.
		command.waitForCompletion (getTimeout());
		
		// Getting result
		String result = command.getAllResult ().trim ();
		m_logger.finer (samplerName + " output of the execution:\n" + result);
		
		// The whole output was trimmed above, so blank lines at the start and end are gone, but
		// blank lines inside the output become zero-length rows.
		LineNumberReader reader = new EnhancedString (result).getLineNumberReader ();

		Vector<String[]> outputLines = new Vector<String[]>();
		while (true)
		{
			String line = reader.readLine ();
			if (line == null) break;
			// Fields are separated by tabs, and StringTokenizer drops empty fields. "a\t\tb"
			// becomes {a, b}, so an empty column shifts every later column left by one.
			tok = new StringTokenizer (line, "\t");
			String breakedLine [] = new String [ tok.countTokens() ];
			int tokenIndex = 0;
			while (tok.hasMoreTokens ())
			{
				String item = tok.nextToken();
				breakedLine[tokenIndex] = item;
				tokenIndex++;
			}// while
			outputLines.addElement (breakedLine);
		}// while
		return (outputLines);
	} // executeFileWrapped
	
	/**
	 * Reads the command-timeout registry value for the timeout of running a program
	 * from a program script type, using the backup file if needed.
	 * 
	 * @throws PssInternalException 
	 */

	private long getTimeout() throws PssInternalException
	{
		// Cached in a static field, so later registry changes are not picked up until the process
		// restarts. The folders for the backup file are created before the first read.
		if(m_commandTimeout == null)
		{
			String backupPath = "products/pulse/pulsepoint/backup/timeout.txt";
			EnhancedFile file = new EnhancedFile(backupPath);
			file.createFoldersForFile();
			m_commandTimeout = QuickRegistry.getValueLong(TIMEOUT_REGISTRY, backupPath);
		}
		return m_commandTimeout;
	}

	
	private int sampleMSSQLIndicatorStoredProcedureByScript ()
	{
		try
		{
			String instance = " " + parentNode.nodeInstance + " ";
			// Backslashes in the instance name become '$', so "SRV\INST" is passed as "SRV$INST".
			// The surrounding spaces separate it from the neighbouring arguments.
			instance = instance.replace ('\\', '$');
			
			// The converted api is wrapped in double quotes so that joinApostrophes keeps it as
			// one argument.
			String xmlOut = Tags.MSSQL_STORED_PROCEDURE_EXE + " " + "products\\sql-server" + instance + "execdirect" + " \""+ getConvertedApi() + "\"";
			
			if (m_logger.finerActive())
				m_logger.finer("3520197:" + samplerName + ":Sample os srcipt type by running file:" + xmlOut);
			
			// Executing the file.
			Vector<String[]> outputLines = executeFile (xmlOut);
			
			if (null == outputLines)
			{
				m_logger.log (LogServices.WARNING, "3520198", new Object[] {samplerName, xmlOut}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				
				return (Tags.EXECUTION_ERROR_CODE);
			}
			int linesNo = outputLines.size();
			currResultTable = new String[linesNo][];
			
			for (int i=0 ; i<linesNo ; i++)
			{
				currResultTable[i] = outputLines.elementAt(i);
			}			
			
			// Output whose first cell starts with "Error" is logged in full and treated as an
			// execution failure. Empty output has no row 0, so it throws and is reported as an
			// unknown error.
			if( ! currResultTable[0][0].startsWith("Error"))
			{
				return (0);
			}
			else
			{
				StringBuffer str = new StringBuffer();
				for (int i=0 ; i<currResultTable.length ; i++)
				{
					for (int k = 0; k < currResultTable[i].length; k++)
					{
						str.append(currResultTable[i][k]);
						str.append("\t");
					}
					str.append("\n");
				}
					
				m_logger.log (LogServices.WARNING, "3520199", new Object[] {samplerName, xmlOut, str},
					parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				
				return (Tags.EXECUTION_ERROR_CODE);
			}
		}
		catch (Exception e)
		{
			m_logger.log (LogServices.WARNING, "3520200", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			
			return (Tags.UNKNOWN_ERROR_CODE);
		}
	}

	
	static void setProductsControlManager (ProductsControlServices pcm)
	{
		productsControlManager = pcm;
	}
	
	static void setMTSManager (MTSServices mts)
	{
		mtsManager = mts;
	}
	
	static void setReporterManager (ReporterServices reporter)
	{
		reporterManager = reporter;
	}

	
	public int addMeToScheduler ()
	{
		// Son indicators never enter the scheduler, and skipping them counts as success.
		if(!isIndicatorTaskable())
		{
			return 0;
		}
		
		int attempts = 0;
		
		while (attempts < Util.addToMTSAttempts)
		{
			attempts++;
			
			try
			{
				mtsManager.addTask (indicatorKey, this, parentNode.nodeProduct);// Setting the task according indicator key.
				return (0);
			}
			catch( IllegalGroupOperationException e)
			{
				// A group error is not retried.
				m_logger.log (LogServices.WARNING, "3520201", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
				
				return (Tags.ADD_MTS_TASK_ERROR_CODE);
			}
			catch (IllegalMTSOperationException e)
			{
				if (m_logger.finerActive())
				{
					m_logger.finer("3520202:Error adding the indicator the MTS scheduler. attempt no-(" + attempts + ") from max attempts-(" + Util.addToMTSAttempts + "):", e);
				}
				
				// Scheduler errors are retried up to Util.addToMTSAttempts times with a pause
				// between tries. If that setting is 0 or less, nothing is tried and the final
				// failure is logged.
				if (attempts >= Util.addToMTSAttempts)
				{
					m_logger.log (LogServices.SEVERE, "3520203",
						new Object[] {samplerName, new Integer(attempts), new Integer(Util.addToMTSAttempts)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
					
					return (Tags.ADD_MTS_TASK_ERROR_CODE);
				}
				
				try
				{
					Thread.sleep (Util.addToMTSTimeoutInterval);
				} // try
				catch (Exception ex)
				{
					m_logger.log (LogServices.SEVERE, "3520204",
						new Object[] {samplerName, new Integer(attempts), new Integer(Util.addToMTSAttempts)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, ex);
					
					return (Tags.ADD_MTS_TASK_ERROR_CODE);
				} // catch
				
			} // catch
		}// while
		
		m_logger.log (LogServices.SEVERE, "3520205", new Object[] {samplerName},
			parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
		
		return (Tags.ADD_MTS_TASK_ERROR_CODE);
	} // addMeToScheduler
	
	
	public void buildIndicatorKey ()
	{
		// The key combines the node id and the indicator id. It must be built before the indicator
		// is scheduled, resampled or removed.
		indicatorKey = new IndicatorKey (parentNode.nodeId, indicatorId);
	} // buildIndicatorKey
	
	
	/**
	 * Used as the prefix of every log line for this metric. It must be called after the name, the
	 * id and parentNode are set.
	 */
	public void setSamplerName ()
	{
		samplerName = "Metric: " + indicatorName + " (" + indicatorId + ")" +
			"\n - Instance:      " + parentNode.nodeInstance +
			"\n - Technology:    " + Util.getTechnologyIdName(parentNode.nodeTechnologyId) + " (" + parentNode.nodeTechnologyId + ")" +
			"\n - Product:       " + Util.getProductName(parentNode.nodeProduct) + " (" + parentNode.nodeProduct + ")" +
			"\n - Installation:  " + Util.getInstallationTypeName(parentNode.nodeType) + " (" + parentNode.nodeType + ")" + 
			"\n - Node ID:       " + parentNode.nodeId + "\n"	;
	} // setSamplerName
	
	
	private void setRunningReason()
	{
		// In test mode no task context exists, so sampleReason keeps its previous value, which
		// starts as null.
		if(SamplerManager.runMode == SamplerManager.JUNIT_MODE)
		{
			return;
		}
		
		TaskContext context = getContext();
		
		if (context.getScheduleReason().equals("RESAMPLE"))
		{
			// Startup resample requests are checked before demand requests, and each flag is
			// cleared once it is consumed. A resample with neither flag set counts as a plain
			// resample.
			if (true == isResampleOnStartupRequested)
			{
				setSampleReason("RAS");
				isResampleOnStartupRequested = false;
			}
			else if (true == isResampleByDemandCalled)
			{
				setSampleReason("RBD");
				isResampleByDemandCalled = false;
			}
			else
			{
				setSampleReason("RSP");
			}
		}
		else
		{
			// Must run before execute sets actualSampleTime. -1 means the metric has never run, so
			// a first non-resample run is recorded as a startup sample.
			if (actualSampleTime == -1) // This test has to be BEFORE setting actualSampleTime.
			{
				setSampleReason("STR");
			}
			else
			{
				setSampleReason("SCH");	
			}
		}
	}
	
	
	private boolean isTaskTerminated()
	{
		TaskContext context = getContext();
		return context.getTerminateFlag() ;
	}

	
	/**
	 * Handles the execution of the sampling of the metric.
	 * 
	 * The execution is performed using a lock in order to make sure that updating the indicator settings will be performed
	 * only after the sampling finishes.
	 */
	public void execute ()
	{
		try
		{
			// The flag is volatile so other threads see it right away. The finally block clears it
			// on every return path, including the early ones.
			isInExecuteProcessFlag = true;
			
			//Setting initial sampling failure for this sampling.
			//The container will be used to store the root cause of a sampling failure if exists.
			setSamplingFailure (SamplingFailure.createSamplingFailureWithNoData(this));
			
			// The lock covers only the reason, time, range, api and delay setup. The sampling
			// below runs outside it, so updateIndicatorSettings can change thresholds or lists
			// while a sample is in progress.
			synchronized(indicatorSettingsLock)
			{
				setRunningReason();
				setActualSampleTime (Util.getI3CommonTime());		// Setting the actual time of the sample at the execution of it
				setSamplingRange ();								// Setting sample range for the ALERTS_TIME_SLICE and NONE_TIME_SLICE time
				prepareApis (); 									// Preparing the apis (of the indicator)
				
				// Updating samplingDelay object.
				if(getSampleReason().equals("STR") || getSampleReason().equals("SCH"))
				{
					// Scheduled and startup runs measure their delay against the time and rate
					// that nextScheduleTime last stored. Resamples were not scheduled by that
					// calculation and get an empty delay.
					samplingDelay = new SamplingDelay(this, calculatedNextScheduleTime, actualSampleTime,
							samplingRateUsedForNextScheduleTime);
				}
				else
				{
					samplingDelay = new SamplingDelay(this);
				}					
			}
			
			if (isTaskTerminated())
			{
				m_logger.finer("3520206:" + samplerName + ":Task is Terminated. Task has finished the execute");
				return;
			}
			
			if(! reporterManager.isActive())
			{
				// At finer level this returns before the inactivity is logged or recorded as a
				// failure.
				if (m_logger.finerActive())
				{
					m_logger.finer("3520207:" + samplerName + ":Reporter is not active (disabled or full). Task has finished the execute");
					return;
				}
				
				// After the first report of an inactive reporter, later runs stay silent until a
				// resample arrives or a report succeeds.
				if (isReporterNotActiveWasReported && ! getSampleReason ().equals ("RSP"))
				{
					return;
				}
				
				m_logger.log (LogServices.CONFIG, "3520208", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				isReporterNotActiveWasReported = true;
				
				// The failure is recorded so the unsent sample still shows a cause, even though
				// nothing is sampled or sent.
				raiseCommSamplingFailure (1);
				
				return;
			}
			
			// Sampling the indicator and sending the sample to the Listener.
			checkAndSampleIndicator ();
		}
		finally
		{
			isInExecuteProcessFlag = false;
		}
	} // execute

	
	/**
	 * Samples the indicator according to its data source.
	 * 
	 * @return boolean - true if the sampling succeeded
	 */
	private boolean sampleIndicatorByDataSource()
	{
		// The data source is matched case-insensitively, except for "SELF", which must match
		// exactly.
		boolean sampleResult = true;
		
		int errorCode = 0;	// Holds the error code recieved by the specific sampling function.
		// Sampling the indicator according to the data source.
		
		if (dataSource.equalsIgnoreCase ("API"))
		{
			errorCode = sampleIndicatorByApi ();
			
			if (errorCode != 0)
			{
				m_logger.log (LogServices.CONFIG, "3520209", new Object[] {samplerName, getErrorCode(errorCode)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				sampleResult = false;
			}
		} // if
		else
		{
			if (dataSource.equalsIgnoreCase ("STORED_PROCEDURE"))
			{
				errorCode = sampleIndicatorByStoredProcedure ();
				
				if (errorCode != 0)
				{
					m_logger.log (LogServices.CONFIG, "3520210", new Object[] {samplerName, getErrorCode(errorCode)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					sampleResult = false;
				}
			} // else if
			else
			{
				if (dataSource.equalsIgnoreCase ("PW"))
				{
					errorCode = sampleIndicatorByPerformanceWarehouse ();
					
					if (errorCode != 0)
					{
						m_logger.log (LogServices.CONFIG, "3520211", new Object[] {samplerName, getErrorCode(errorCode)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
						sampleResult = false;
					}
				} // else if
				else if( dataSource.equalsIgnoreCase ("FOCAL_API"))
					 {
						errorCode = sampleIndicatorByProductFocalApi();
						if (0 != errorCode)
						{
							m_logger.log (LogServices.CONFIG, "3520212", new Object[] {samplerName, getErrorCode(errorCode)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
							sampleResult = false;
						}
					 }
				else if (dataSource.equalsIgnoreCase ("OS_SCRIPT"))
					 {
						// Checking if allowed to execute scripts.
						if (false == Util.allowRunProgram)
						{
							if (m_logger.finerActive())
							{
								m_logger.finer("3520213:" + samplerName + ":User is not allowd to run programs as os_scripts");
							}
							// When running programs is not allowed, the sample simply fails and
							// the metric goes gray. No warning is logged.
							sampleResult = false;
						} // if
						else
						{
							errorCode = sampleIndicatorByScript ();
							
							if (errorCode != 0)
							{
								m_logger.log (LogServices.CONFIG, "3520214", new Object[] {samplerName, getErrorCode(errorCode)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
								sampleResult = false;
							}
						} // else
					 } // else if
					 else if (dataSource.equalsIgnoreCase ("NONE") || dataSource.equals ("SELF"))
						  {
								// These sources do not query anything. A list gets one "Point is
								// up" item with value 0, and a single point gets the value 0, both
								// of which are GREEN under default thresholds.
								if (isList) // List type can be sampled by another method that sets Point is up
								{
									currResultTable = new String[ 1 ][ 2 ];
									
									currResultTable[ 0 ][ 0 ] = "Point is up";
									currResultTable[ 0 ][ 1 ] = "0";
								}
								else
								{
									currResultTable = new String[ 1 ][ 1 ];
									
									currResultTable[ 0 ][ 0 ] = "0";
								}
						  } // else if
						  else
						  {
							// An unknown data source is treated as a failed sample.
							m_logger.log (LogServices.CONFIG, "3520215",
								new Object[] {samplerName, dataSource}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
							
							sampleResult = false;
						  } // else
			} // else
		} // else
		
		return sampleResult;
	}

	
	/**
	 * Prepares all the APIs that are needed for the sampling.
	 */
	private void prepareApis()
	{
		if (indicatorType.equals ("PARENT_SAMPLE"))
		{
			// The sons of a parent sample process the parent's result table, so they need the
			// timing copied over but not their own api.
			prepareSonsApis (false);
			convertedApi = convertDynamicIndParameters (getApi ());
		}
		else if (indicatorType.equals ("PARENT_SON_SAMPLE"))
		{
			// The sons of a parent-son sample each query separately, so their apis are converted,
			// and the parent's convertedApi is left as it was.
			prepareSonsApis (true);
		}
		else
		{
			convertedApi = convertDynamicIndParameters (getApi ());
		}
    }
	
	
	/**
	 * Prepares the sons apis and values that are needed for the sampling.
	 * @param convertSonDynamicParam - Converts the dynamic parameters of the son metric.
	 * Should be false for a parent sample metric and true for a parent son sample metric.  
	 */
	private void prepareSonsApis(boolean convertSonDynamicParam)
	{
		// Converting son dynamic parameters.
		for( int i = 0; i < indicatorSons.length; i++)
		{
			if(parentNode.indList.containsKey(indicatorSons[i] ))
			{
				// The son indicator exists.
				Indicator ind = parentNode.indList.get( indicatorSons[i] );
				
				// The timing must be copied before the son's api is converted, because the
				// conversion reads these fields. The sample rate is not copied.
				ind.samplePeriod = samplePeriod;
				ind.actualSampleTime = actualSampleTime;
				ind.sampleRangeStartTime = sampleRangeStartTime;
				ind.sampleRangeEndTime = sampleRangeEndTime;
				ind.sampleReason = sampleReason;
				
				if(convertSonDynamicParam == true)
				{
					ind.prepareApis();
				}				
			}
			else
			{
				// The son indicator doesn't exist.
				m_logger.log (LogServices.WARNING, "3520216", new Object[] {samplerName, indicatorSons[i]}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
			}
		}
    }

	
	/**
	 * Calculates the next schedule time of the metric.
	 * @returns long - The next schedule time.
	 */
	public long nextScheduleTime()
	{
		synchronized(indicatorSettingsLock)
		{
			// An inactive metric gets Long.MAX_VALUE, which is never reached, so it is effectively
			// unscheduled.
			long nextScheduleTimeValue = Long.MAX_VALUE; // default for INFINITE
			
			if( isActive())
			{
				if( actualSampleTime == -1)
				{	
					// Only the first run can be immediate. Later runs, and first runs without
					// sample-on-startup, wait for the next boundary.
					if (sampleOnStartup)
					{
						nextScheduleTimeValue = Util.getI3CommonTime();
					}
					else
					{
						nextScheduleTimeValue = scheduleTime(Util.getI3CommonTime());
					}
					
				}
				else
				{
					nextScheduleTimeValue = scheduleTime(actualSampleTime);
				}
			}
			
			if (m_logger.finerActive())
			{
				String lastActualSampleTimeStr = "NONE";
				String nextScheduleTimeValueStr = "INFINITE_TIME";
				
				if (actualSampleTime != -1)
				{
					lastActualSampleTimeStr = new Date(actualSampleTime).toString();
				}
				
				if (nextScheduleTimeValue != Long.MAX_VALUE)
				{
					nextScheduleTimeValueStr = new Date(nextScheduleTimeValue).toString();
				}
				
				m_logger.finer ("3520217:Indicator " + samplerName + "The last actual sample time was " + lastActualSampleTimeStr + " (" + actualSampleTime + ")\n" + " next scheduled time is " + nextScheduleTimeValueStr + " (" + nextScheduleTimeValue + ")");
					
			}
			
			// execute uses these values in SamplingDelay to compare the planned time with the
			// actual one.
			calculatedNextScheduleTime = nextScheduleTimeValue;
			samplingRateUsedForNextScheduleTime = sampleRate;
			
			return nextScheduleTimeValue;
		} // synchronized (indicatorSettingsLock)
	} // nextScheduleTime

	
	/**
	 * @param time
	 *            - the time from which the next schedule time is calculated.
	 * @return long - The next schedule time in milliseconds from the "start time of the system". 
	 */
	long scheduleTime (long time)
	{
		// Worked through with start 0, baseOffset 60000, sampleRate 900000, availabilityDelta 0
		// and time 1000000: the elapsed time is 1000000 - 60000 = 940000, the iteration is 940000
		// / 900000 + 1 = 2, and the result is 0 + 60000 + 1800000 = 1860000. The delta and the
		// offset are subtracted in iterationNumber and added back here, so both shift every
		// boundary by the same amount.
		long startTimeValue = Util.getStartTime();
		
		// The iteration number divides the time of the system into parts by sample rates.
		// Those parts are unique and continues.
		
		long iterationSerialNumber = iterationNumber (time, startTimeValue, sampleRate); 
		
		// 1. startTimeValue - the time that the system has been started.
		// 2. "baseOffset + sampleRate * iterationSerialNumber" will give us the offset of the machine from the system.
		// 3. "+ availabilityDelta" will define the real scheduled time of that iteration according to the records of the availability metric.	
		return ( startTimeValue + baseOffset + ( sampleRate * iterationSerialNumber) + availabilityDelta);
	}


	/*
	 * This function verifies if the metric is disabled or not according to the parameters sample rate, 
	 * it's collection status and the boolean field isEnabled.
	 * Returns true if all the above conditions are satisfied.
	 * Otherwise, returns false.
	 */
	private boolean isActive()
	{		
		// A rate of 0, an entity that is not collected, or a disabled metric each stop scheduling
		// and resampling.
		if(sampleRate == 0 || isEntityCollected == false || isEnabled == false)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
	/**
	 * Counts the whole periods elapsed since the shifted start, plus one, so scheduleTime always
	 * lands on the first boundary strictly after the given time. Example with start 0, no offset
	 * or delta and a 900000 ms period: a time of 1000000 gives 1000000 / 900000 = 1, plus one is
	 * 2. A time exactly on 900000 also gives 2, so a sample taken on a boundary is next due a
	 * whole period later. Long division truncates toward zero, so a time less than one period
	 * before the shifted start still yields 1. A safePeriod of 0 throws ArithmeticException.
	 * nextScheduleTime only calls through here after isActive has ruled out a zero sampleRate, and
	 * setSamplingRange substitutes a non-zero period first.
	 */
	long iterationNumber (	long time, long startTimeValue, long safePeriod)
	{
		// Calculate the time that has passed from the start time till now.
		// Note that the availability delta and the base offset is subtracted from this time
		// so the start time will be always assumed to inclusive the base offset and the availability delta.
		long timePassedFromStartTimeTillNow = time - availabilityDelta -  baseOffset - startTimeValue; // Time passed from the start of the system until now, substracting the avialability delta and the base offset.				
		
		// The number of whole periods that passed, plus one.
		return ( (timePassedFromStartTimeTillNow / safePeriod) + 1 );
	}


	/**
	 * Sets the sample range for the indicator. <br>
	 * The sampleRangeStartTime and the sampleRangeEndTime is
	 * set according to the TimeDepency type of the metric:
	 * TIME_SLICE (1), NONE_TIME_SLICE (2), NONE (3).
	 * In TIME_SLICE the range ends at the last whole sampling period boundary,
	 * otherwise it ends at the actual sample time.
	 */
	void setSamplingRange ()
	{
		
		switch (timeTypeDepency)
		{
			case Tags.TIME_SLICE:		// TIME_SLICE_TIME_DEPENCY
			{
				long startTimeValue = Util.getStartTime ();
				long iterationSamplingNumber;				// I.N sent to sql query for getting rows sampled
				long safePeriod = sampleRate;
				
				// A sample rate of 0 makes isActive false, so a sample that reaches this point
				// with rate 0 was requested directly rather than scheduled.
				if (safePeriod == 0)// resample occurred
				{
					safePeriod = samplePeriod;// In this case we will assume that the sample
												// rate equals to the sample
												// time.
					
					if (safePeriod == 0)// No sample period either, using the default
					{
						safePeriod = DEFAULT_SAMPLE_RATE;
						m_logger.log (LogServices.WARNING, "3520218", new Object[] {samplerName, Long.valueOf(DEFAULT_SAMPLE_RATE)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
					} // if
					else if (m_logger.finerActive())
					{
						m_logger.finer("3520219:" + samplerName + ": The sample rate is zero.\n" + "   Probably resample action took place.\n" + "   Its sample rate will be equals to sample period value (" + samplePeriod + ")\n" + "   for calculating the sampling range.");
					} // else
				} // if
				
				// I.N of the last whole period before the actual sample time.
				iterationSamplingNumber = iterationNumber(actualSampleTime, startTimeValue, safePeriod) - 1;					
			
				// From the I.N of the sample, we getting the end time of the sample.				
				sampleRangeEndTime = (startTimeValue + baseOffset + ( safePeriod * iterationSamplingNumber));	
				
				// The end time set just above is the last boundary at or before actualSampleTime,
				// because one is taken off the iteration number. Example with start 0, baseOffset
				// 0 and a 900000 ms period: an actual time of 1000000 gives iteration 2 - 1 = 1,
				// so the end is 900000, and a samplePeriod of 1800000 puts the start at -900000.
				// The availabilityDelta is subtracted inside iterationNumber but not added back
				// here.
				sampleRangeStartTime = (sampleRangeEndTime - samplePeriod);
				pdtSampleRangeStartTime = sampleRangeStartTime;
                
				break;
			} // case TIME_SLICE
			case Tags.NONE_TIME_SLICE:				// NONE_TIME_SLICE
			{
				sampleRangeEndTime = (actualSampleTime);
				sampleRangeStartTime = (sampleRangeEndTime - samplePeriod);
				pdtSampleRangeStartTime = sampleRangeStartTime;
                break;
			} // case NONE_TIME_SLICE
			case Tags.NONE:				// NONE - the PDT range starts only at the actual sample time
			{
				sampleRangeEndTime = (actualSampleTime);
				sampleRangeStartTime = (sampleRangeEndTime - samplePeriod);
				// With no time dependency the planned-downtime window shrinks to the single
				// instant of the sample, while the query range still spans samplePeriod.
				pdtSampleRangeStartTime = (actualSampleTime);
				break;
			} // case NONE
			// Any other dependency value is logged and leaves all three range fields as the
			// previous sample left them.
			default:
				m_logger.log (LogServices.SEVERE, "3520220", new Object[] {samplerName, new Integer(timeTypeDepency)}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
		} // switch
	} // setSamplingRange
	
	
	/**
	 * Checks if the indicator is taskable
	 * This check is done because some indicators ( son indicators ) only serve
	 * for calculations and aren't taskable at all, they are explicitly sampled only
	 * through their father indicator call
	 * 
	 * @return boolean - taskable
	 */
	public boolean isIndicatorTaskable ()
	{
		if (indicatorType.equals ("SON"))
		{
			if (m_logger.finerActive ())
				m_logger.finer ("3520221:" + samplerName + ":Indicator isn't taskable since it is a son indicator");
			
			return (false);
		} // if
		
		return (true);
	} // isIndicatorTaskable
	
	
	/**
	 * Requests a resample of the metric as on startup, if the metric is sampled
	 * on startup, taskable and active.
	 * 
	 * @return int - 0 on success, 6 if the resample request failed
	 */	
	public int resampleAsStartup()
	{
		int errorCode = 0;

		// Resampling as on startup applies only to metrics that normally sample on startup and are
		// currently schedulable.
		if( sampleOnStartup == true && isIndicatorTaskable() && isActive())
		{
			// indicatorKey must already be built, or this throws.
			synchronized( indicatorKey )
			{
				isResampleOnStartupRequested = true;
			}

			if( m_logger.finerActive())
			{
				m_logger.finer("3520222:" + samplerName + ":Going to be resampled as startup");
			}

			try
			{
				mtsManager.resample( indicatorKey );										
			}
			catch (Exception e)
			{
				m_logger.log(LogServices.WARNING, "3520223", new Object[]{samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
				errorCode = Tags.RESAMPLE_AS_STARTUP_FAILED_ERROR_CODE;
			}
		}
		
		return( errorCode );
	}
	
	
	/**
	 * Activates the termonate method of the MTSScheduler in order to remove the metric from the 
	 * sampler manager's data structure and from the thread pool in order to be executed
	 */
	public boolean removeMeFromScheduler()
	{
		boolean returnCode = true;
		
		try
		{
			mtsManager.terminate( indicatorKey );
		}
		catch (IllegalMTSOperationException e)
		{
			m_logger.log(LogServices.WARNING, "3520224", new Object[]{samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			returnCode = false;
		}
		return( returnCode );
	}
	
	
	/**
	 * The function checks if the indicator is the father indicator or not, 
	 * i.e if it references other metrics in order to calcualte its value.
	 */
	
	public boolean isParentInd() 
	{
		boolean returnCode = true;
		
		if(  EnhancedString.upper (indicatorType).startsWith ("PARENT") )
		{
			returnCode = true;
		}
		else
		{
			returnCode = false;
		}
		return( returnCode );
	}
	
	private String replaceNextConditionXmlLists(String srcStr)
	{
		String resultStr = "";
		int result = srcStr.indexOf ("@NEXT_CONDITION_XML_INCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);

			for (int i = 0; i < includeList.length; i++)
			{
				resultStr = resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>LIKE</operator><second-arg arg-type=\"value\">"
									+ "<data>" + includeList[i] + "</data></second-arg>";
				// Predicates are chained through next-condition: OR between include values and AND
				// between exclude values. The last predicate has none. With values a and b,
				// predicate a carries OR and predicate b just closes.
				if (i + 1 < includeList.length)
				{
					resultStr = resultStr + "<next-condition>OR</next-condition></predicate>";
				}
				else
				{
					resultStr = resultStr + "</predicate>";
				}
			}// for

			srcStr = srcStr.substring (result + "@NEXT_CONDITION_XML_INCLUDE_LIST".length());
			
			result = srcStr.indexOf ("@NEXT_CONDITION_XML_INCLUDE_LIST");
		}// while

		resultStr = resultStr + srcStr;
		srcStr = resultStr;
		result = srcStr.indexOf ("@NEXT_CONDITION_XML_EXCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			
				for (int i = 0; i < excludeList.length; i++)
				{
					resultStr= resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>NOTLIKE</operator><second-arg arg-type=\"value\">"
						+ "<data>" + excludeList[i] + "</data></second-arg>";
						
					if (i + 1 < excludeList.length)
					{
						resultStr = resultStr + "<next-condition>AND</next-condition></predicate>";
					}
					else
					{
						resultStr = resultStr + "</predicate>";
					}
				}// for
			srcStr= srcStr.substring (result + "@NEXT_CONDITION_XML_EXCLUDE_LIST".length());
			
			result= srcStr.indexOf ("@NEXT_CONDITION_XML_EXCLUDE_LIST");
		}// while

		resultStr = resultStr + srcStr;
		srcStr = resultStr;
		
		return (srcStr); 
	}

	
	private String replaceNextConditionXmlListsDollar(String srcStr)
	{
		String resultStr = "";
		int result = srcStr.indexOf ("$NEXT_CONDITION_XML_INCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			
			for (int i = 0; i < includeList.length; i++)
			{
				resultStr = resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>LIKE</operator><second-arg arg-type=\"value\">"
									+ "<data>" + includeList[i] + "</data></second-arg>";
				if (i+1 < includeList.length)
				{
					resultStr = resultStr + "<next-condition>OR</next-condition></predicate>";
				}
				else
				{
					resultStr = resultStr + "</predicate>";
				}
			} // for

			// Removing old tags that have been replaced
			srcStr = srcStr.substring (result + "$NEXT_CONDITION_XML_INCLUDE_LIST".length ());
			result = srcStr.indexOf ("$NEXT_CONDITION_XML_INCLUDE_LIST");
		}// while
		
		resultStr += srcStr;
		srcStr = resultStr;
		result = srcStr.indexOf ("$NEXT_CONDITION_XML_EXCLUDE_LIST");
		resultStr = "";
		
		while (-1 != result)
		{
			resultStr = resultStr + srcStr.substring (0, result);
			
				for (int i = 0; i < excludeList.length; i++)
				{
					resultStr= resultStr + "<predicate><first-arg arg-type=\"column\">" + "<column name=\"" + includeExcludeColumn + "\"/></first-arg>" + "<operator>NOTLIKE</operator><second-arg arg-type=\"value\">"
						+ "<data>" + excludeList[i] + "</data></second-arg>";
					if (i + 1 < excludeList.length)
					{
						resultStr = resultStr + "<next-condition>AND</next-condition></predicate>";
					}
					else
					{
						resultStr = resultStr + "</predicate>";
					}
				}// for
			// Removing older values that have been replace
			srcStr= srcStr.substring (result + "$NEXT_CONDITION_XML_EXCLUDE_LIST".length ());
			result = srcStr.indexOf ("$NEXT_CONDITION_XML_EXCLUDE_LIST");
		}// while
		
		resultStr += srcStr;
		srcStr = resultStr;
		
		return (srcStr); 
	}
	
	
	private String builtFilterXmlIncludePredicates ()
	{
		String filter;
		
		// No values give an empty filter and one value gives op="single". Several values give
		// op="or" for includes, while excludes use op="and".
		switch (includeList.length)
		{
		case 0:
			filter = "";
			break;
		case 1:
			filter = "<predicates op=\"single\"><predicate key=\"" + includeExcludeColumn + "\" op=\"lk\"><value>" + includeList[ 0 ] + "</value></predicate></predicates>";
			break;
		default:
			filter = "<predicates op=\"or\">";
			for (int i = 0; i < includeList.length; i++)
			{
				filter = filter + "<predicate key=\"" + includeExcludeColumn + "\" op=\"lk\"><value>" + includeList[ i ] + "</value></predicate>";
			}//for
			filter = filter + "</predicates>";
			break;
		}//switch
		
	    return filter;
	}
	
	
	private String builtFilterXmlExcludePredicates ()
	{
		String filter;
		
		switch (excludeList.length)
		{
		case 0:
			filter = "";
			break;
		case 1:
			filter = "<predicates op=\"single\"><predicate key=\"" + includeExcludeColumn + "\" op=\"nlk\"><value>" + excludeList[ 0 ] + "</value></predicate></predicates>";
			break;
		default:
			filter = "<predicates op=\"and\">";
			for (int i = 0; i < excludeList.length; i++)
			{
				filter = filter + "<predicate key=\"" + includeExcludeColumn + "\" op=\"nlk\"><value>" + excludeList[ i ] + "</value></predicate>";
			}//for
			filter = filter + "</predicates>";
			break;
		}//switch
		
	    return filter;
	}
	
	public String[] GetStringTokens (String sList, String delimiter, int numberOfExpectedStrings)
	{
		// Initialize community to be listed with no result
		String[] result = new String[ numberOfExpectedStrings ];
		int numExpectedDelimiters = numberOfExpectedStrings - 1;
		int beg = 0;
		int end;
		
		if (sList == null)
		{
			sList = "";
		} // if
		
		int counter = countDelimiter (sList, delimiter);
		if ((counter != numExpectedDelimiters) && (sList.length () != 0))
		{
			m_logger.log (LogServices.INFO, "3580069", new Object[] {"The list is not valid: " + sList});
		} // if
		// A wrong delimiter count makes every slot an empty string, and a partial split is never
		// returned. Example expecting 3 strings with delimiter "|": "x|y|z" gives {"x","y","z"},
		// while "x|y" gives {"","",""}. A null or empty list with one expected string gives {""}.
		if (((counter == 0) && (numExpectedDelimiters != 0)) || (counter != numExpectedDelimiters))
		{
			for (int i = 0; i < numberOfExpectedStrings; i++)
			    result[ i ] = "";
		} // if
		else
		{
			for (int i = 0; i < numExpectedDelimiters; i++)
			{
				end = sList.indexOf (delimiter, beg);
				result[ i ] = sList.substring (beg, end);
				beg = end += delimiter.length ();
			} // for
			// The final slot takes everything after the last delimiter, which may be empty.
			result[ numExpectedDelimiters ] = sList.substring (beg, sList.length ());
		} // else
		
		return (result);
	}
	
	private int countDelimiter (String sList, String delimiter)
	{
		if (sList == null)
		{
			return -1;
		}// if
		
		// Starts at -1 because the loop also counts the final unsuccessful search. "a|b|c" with
		// "|" gives 2, and an empty string gives 0. Matches do not overlap, because each search
		// resumes after the previous one. A null list gives -1.
		int counter = -1;
		int index = 0;
		int tempIndex = 0;
		
		while (index != -1)
		{
			index = sList.indexOf (delimiter, tempIndex);
			tempIndex = index + delimiter.length ();
			counter++;
		}// while
		
		return (counter);
	}// countDelimiter
	
	
	private String buildMultipleExcludeAsIsPredicates ()
	{
		StringBuffer result = new StringBuffer();
		
		// The original text is used rather than excludeList, because the list was split on ';' and
		// lost its per-column grouping.
		if(origExcludeList.length() == 0)
		{
			return "";
		}
		
		// count number of delimiters that in the include exclude column
		int numDelimiters = countDelimiter (includeExcludeColumn, excludeDelimiter);
		// Columns and exclude lists are matched by position, and the number of delimiters in the
		// column string fixes how many pairs there are. If the exclude text has a different number
		// of segments, GetStringTokens returns only empty strings, so every list comes out empty.
		String[] excludeLists = GetStringTokens (origExcludeList, excludeDelimiter, numDelimiters + 1);
		String[] columns = GetStringTokens (includeExcludeColumn, excludeDelimiter, numDelimiters + 1);
		
		result.append("<exclude>");
		
		for (int i = 0; i <= numDelimiters; i++)
		{
			String columnName = columns[i]; 
			
			//If the column isn't set, then a dummy column is set.
			if( columnName == null || columnName.equals( "" ) )
			{	
				// An empty column segment would produce an element with no name, so a fixed
				// element name is used in its place.
				columnName = "error";
			}
			
			result.append( "<" + columnName + ">" );			
			result.append( "<list>" + excludeLists[i] + "</list>" );			
			result.append( "</" + columnName + ">" );			
		}

		result.append("</exclude>");
		
		return result.toString();
	}


	private String builtFilterXmlIncludeExcludePredicates() 
	{
		String filter;
		
		if ( (includeList.length == 0) && (excludeList.length == 0))
		{
			filter = "";
		}
		else if ((includeList.length != 0) && (excludeList.length == 0))
		{
			filter = builtFilterXmlIncludePredicates ();
		}
		else if ((includeList.length == 0) && (excludeList.length != 0))
		{
			filter = builtFilterXmlExcludePredicates ();
		}
		else
		{
			String include = builtFilterXmlIncludePredicates ();
			String exclude = builtFilterXmlExcludePredicates ();
			// When both lists are present, the include and exclude groups are wrapped together in
			// an outer "and".
			filter = "<predicates op=\"and\">" + include + exclude + "</predicates>";
		}
		
		return filter;
	}


	public void resampleByDemand() throws RBDException
	{
		if (isActive())
		{
			IndicatorKey key = new IndicatorKey(parentNode.nodeId, indicatorId);
			
			// The flag is set before the request so the resulting run reports itself as a demand
			// resample. It is cleared again if the request fails.
			isResampleByDemandCalled = true;
			try
			{
				mtsManager.resample(key);
			}
			catch(IllegalMTSOperationException e)
			{
				isResampleByDemandCalled = false;
				
				m_logger.log(LogServices.WARNING, "3520225", new Object[] {key, indicatorId},
						parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
				
				String msg = "Resample by demand request failed. MTS error:"
						+ e.getMessage() + ". Check that the requested indicator "
						+ indicatorId + " is not a son indicator. Check the InformPoint log file for errors";
				
				throw new RBDException("704", msg);
			}
		}
		else
		{
			if (m_logger.finerActive())
			{
				m_logger.finer ("3520226:Resample by demand request will not be activated for node ("
					+ parentNode.nodeId + ") indicator (" + indicatorId
					+ ") metric since it is not active. Check the entity is not collected or the sampling rate is 0");
			}
		}
	}

	
	/**
	 * Returns the value of isEnabled.
	 * @return isEnabled
	 */
	public boolean isEnabled ()
	{
		return isEnabled;
	}


	/**
	 * Sets the value of isEnabled.
	 * 
	 * @param enabled
	 *            The isEnabled to set.
	 */
	public void setIsEnabled (boolean enabled)
	{
		isEnabled = enabled;
	}
	
	
	/**
	 * Checks if the sampling of the metric should be avoided because of planned downtime,
	 * actual downtime or product unavailability.
	 *  
	 * @return 0 if the metric should be sampled, otherwise the gray status to set
	 */
	private int checkAvoidSampling ()
	{		
		// A plain resample skips the planned downtime, actual downtime and products-control checks
		// entirely, so it is always sent to the product.
		if( sampleReason.equals ("RSP"))
		{
			if(m_logger.finerActive())
			{
				m_logger.finer("3520227:" + samplerName + ": Sample reason is \"resample\", the metric will " +
						"not be avoided from being sampled");
			}
			return DO_SAMPLE;
		}
		
		// Without an instance id neither downtime service can be queried, so the metric is sampled
		// as if no downtime existed.
		if( parentNode.nodeInstanceId == null )
		{
			m_logger.log (LogServices.WARNING, "3520228", new Object[] {samplerName, parentNode.nodeId}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
			return DO_SAMPLE;
		}
		
		// Checking for planned downtime.
		if(ignorePlannedDownTime.equals(DONT_IGNORE_PLANNED_DOWNTIME) && parentNode.nodeInstanceId != null)
		{
			try
			{
				// For time-dependency NONE, pdtSampleRangeStartTime equals sampleRangeEndTime, so
				// only downtime covering the sample instant counts.
				boolean isPlannedDowntime = pdtManager.isPlannedDowntime(parentNode.nodeInstanceId, pdtSampleRangeStartTime, sampleRangeEndTime);
					
				if(isPlannedDowntime)
				{
					if (m_logger.finerActive())
					{
						m_logger.finer("3520259:" + samplerName + ": The indicator will not be sampled." +
							"According to the PDT the instance is planned to be down and the metric doesn't ignore the planned downtime");
					}
					
					return Tags.GRAY_PLANNED_DOWNTIME;			
				}
			}
			catch (IllegalInstanceOperationException ie)
			{
				m_logger.log (LogServices.WARNING, "3520229", new Object[] {samplerName, parentNode.nodeInstance, parentNode.nodeInstance }, parentNode.nodeInstance, parentNode.nodeTechnologyId, ie);
			}
		}
		
		// Checking for actual downtime.
		if( ! ignoreActualDownTime.equals(IGNORE_ACTUAL_DOWNTIME) 
				&& parentNode.nodeInstanceId != null )
		{
			try
			{
				int instanceStatus = adtManager.getInstanceStatus(parentNode.nodeInstanceId);
				
				if( instanceStatus == ADTServices.INSTANCE_DOWN)
				{
					if (m_logger.finerActive())
					{
						m_logger.finer("3520230:" + samplerName + ": The indicator will not be sampled." +
							"According to the ADT the instance is down and the metric doesn't ignore the actual downtime");
					}
					
					return Tags.GRAY_ACTUAL_DOWNTIME;
				}
				else if(instanceStatus == ADTServices.COLLECTOR_DOWN && ignoreActualDownTime.equalsIgnoreCase(DONT_IGNORE_ACTUAL_DOWNTIME))
				{
					if (m_logger.finerActive())
					{
						m_logger.finer("3520231:" + samplerName + ": The indicator will not be sampled." +
							"According to the ADT the instance is not down but the collector is down and the metric doesn't ignore the actual downtime");
					}
					
					return Tags.GRAY_ACTUAL_DOWNTIME;
				}
			}
			catch (IllegalInstanceOperationException e)
			{
				m_logger.log (LogServices.WARNING, "3520232", new Object[] {samplerName}, parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			}
		}

		//Checking the products control.
		boolean isProductAvailable;
		// The checks run in a fixed order, planned downtime, then actual downtime, then products
		// control. The first that applies decides which gray status is returned.
		try
		{
			isProductAvailable = productsControlManager.isAvailable( parentNode.nodeProduct );
		} 
		catch (IllegalProductOperationException e)
		{
			m_logger.log(LogServices.WARNING, "3520233", new Object[]{samplerName, Util.getProductName(parentNode.nodeProduct)}, 
					parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
			// A products-control lookup failure counts as the product being unavailable, so the
			// metric goes gray rather than being sampled.
			isProductAvailable = false;
		}			
		
		if( ! isProductAvailable )
		{
			if(m_logger.finerActive())
			{
				m_logger.finer("3520234:" + samplerName + ": The indicator will not be sampled. The product " +
						"isn't available according to the products control");
			}
			
			return Tags.GRAY_PRODUCT_CONTROL;
		}
		return DO_SAMPLE;		
	}

	
	/**
	 * Informs the product control services and the adt services on the final result of the sample. 
	 */
	private void notifySampleResult(boolean sampleResult, int checkAvoidSampleResult ) 
	{
		// A failure because the entity is not collected is not reported to products control.
		if(checkAvoidSampleResult == DO_SAMPLE)
		{	
			// The products control is not notified by a parent son sample metric, its sons
			// were already sampled and notified it.
			// A failure because the entity is not collected is not notified either.
			if( ! indicatorType.equals( "PARENT_SON_SAMPLE" ) && ( sampleResult || xmlErrorCode != Tags.ENTITY_NOT_COLECTED_ERROR_CODE ))
			{
				try
				{
					productsControlManager.sampleResult( parentNode.nodeProduct, sampleResult );
				}
				catch (Exception e)
				{
					m_logger.log(LogServices.WARNING, "3520235", new Object[]{samplerName, parentNode.nodeProduct, new Boolean(sampleResult)},
									parentNode.nodeInstance, parentNode.nodeTechnologyId, e);
				}
			}	
			
			// The availability state gets the sampled alert on success and -1 on failure.
			if( isAvailabilityMetric )
			{
				// Setting the new status to the instance at the adt.
				try
				{
					if( sampleResult == false)
					{
						adtManager.setInstanceStatus( parentNode.nodeInstanceId, -1);
					}
					else
					{
						adtManager.setInstanceStatus( parentNode.nodeInstanceId, alert);
					}
				}
				catch (IllegalInstanceOperationException e)
				{
					m_logger.log(LogServices.WARNING, "3520236", new Object[]{samplerName}, parentNode.nodeInstance, 
								parentNode.nodeTechnologyId, e);
				}
			}
		}
		else	// Availability metric that wasn't sampled
		{			
			if( isAvailabilityMetric )
			{
				// Setting the new status to the instance at the adt.
				try
				{
					// A sample avoided because of downtime or products control also marks an
					// availability metric's instance as -1.
					adtManager.setInstanceStatus( parentNode.nodeInstanceId, -1);
				}
				catch (IllegalInstanceOperationException e)
				{
					m_logger.log(LogServices.WARNING, "3520237", new Object[]{samplerName}, parentNode.nodeInstance, 
							parentNode.nodeTechnologyId, e);
				}
			}
		}
	}

	/**
	 * This method handle ignored and fail sampled metrics, setting the alert to gray or current
	 * avoid sampling status if one of the relevant configurations is on and there is a relevant available planned downtime 
	 * @param checkAvoidSampleResult
	 */
	private void handleAvoidedOrFailedSampling(int checkAvoidSampleResult) 
	{
		if(checkAvoidSampleResult == DO_SAMPLE) 
		{
			// Failed sample.
			handleFailedSample() ;
		}
		else
		{
			// Avoided sampling because of downtime or product unavailability.
			handleAvoidedSample(checkAvoidSampleResult);
		}
		
		// monitorAlert keeps the alert before it is changed below.
		monitorAlert = alert;
		// Without gray reasons, all the specific gray codes below -1 collapse to plain GRAY, while
		// monitorAlert keeps the specific code.
		if( ! Util.supportGrayReson )
		{
			// Gray reasons are not supported, so the alert value will be set to -1 if it wasn't sampled.
			if (alert < -1)
				alert = Tags.GRAY;
		}
	}

	
	/**
	 * Handles the set of the following: alert, value, itemListVec, and the xml of the sample in case
	 * that for some reason the metric wasn't sampled by the prodauct. 
	 */
	private void handleFailedSample ()
	{
		// Clearing the table and the items keeps a failed sample from reporting old rows.
		alert = Tags.GRAY;
		value = Tags.METRIC_VALUE_NOT_IMPORTANT;
		itemListVec.removeAllElements ();
		currResultTable = null;
		setSonsValueAlertAndXml(  alert, value );
	}

	
	/**
	 * Handles the set of the following: alert, value, itemListVec, and the xml of the sample in case
	 * that the metric wasn't sampled because of planned or actual downtime has been occurred and the metric sampling was
	 * avoided. 
	 */
	private void handleAvoidedSample (int newAlert)
	{
		alert = newAlert;
		value = Tags.METRIC_VALUE_NOT_IMPORTANT;
		itemListVec.removeAllElements ();
		currResultTable = null;
		setSonsValueAlertAndXml(  alert, value );
	}

	
	/**
	 * Sets the value and alert of each son metric.
	 * 
	 * @param newAlert
	 *            New alert to set.
	 * @param newValue
	 *            New value to set.
	 */
	private void setSonsValueAlertAndXml( int newAlert, double newValue ) 
	{
		// Returning on all the sons of the indicator and setting their new alert and value respectively.
		if (isParentInd())
		{
			// Each existing son gets the parent's gray alert and empty value, and its gray XML is
			// added to the parent's message.
			for (int i = 0; i < indicatorSons.length; i++)
			{
				if (! parentNode.indList.containsKey (indicatorSons[i]))
				{
					m_logger.log (LogServices.WARNING, "3520238", new Object[] {samplerName, indicatorSons[i]}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
				}
				else
				{
					// The son indicator exists.
					Indicator ind = parentNode.indList.get (indicatorSons[i]);
					ind.value = newValue;
					ind.alert = newAlert;
					// As for the parent, monitorAlert keeps the specific gray reason before it is
					// collapsed.
					ind.monitorAlert = ind.alert;
					
					if (!Util.supportGrayReson  && ind.alert < -1 )
					{
						ind.alert = Tags.GRAY;
					} // if
					
					if (ind.itemListVec != null)
					{
						ind.itemListVec.removeAllElements ();
					} // if
					
					sampleXml += XmlMessage.getGraySonSampleXml (ind);
				}
			}
		}
    }
	
	
	/**
	 * Uses the same reply handling as the API path, but without the port retry.
	 */
	private int sampleIndicatorByProductFocalApi()
	{
		String xmlOut = getConvertedApi();
		
		if (m_logger.finerActive())
		{
			m_logger.finer("3520239:" + samplerName + ":Sending sample to focal api xml:" + xmlOut + "\n product-(" + parentNode.nodeProduct + ")");
		}
		
		Document xmlDoc = Util.sendAndReceiveByProductFocal (parentNode.nodeProduct, messageCode, xmlOut,
																					getLoadConfig().getTimeout ());
		
		if (xmlDoc == null)
		{
			m_logger.log (LogServices.CONFIG, "3520240", new Object[] {samplerName, parentNode.nodeProduct, messageCode, xmlOut}, parentNode.nodeInstance, parentNode.nodeTechnologyId, null);
			
			return (Tags.COMM_PROBLEM_TO_PRODUCT_ERROR_CODE);					
		}
		
		return processXMLIntoRT ( xmlDoc ) ;
	} // sampleIndicatorByProductFocalApi
	
}
