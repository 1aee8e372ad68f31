/*
 * Processes one monitored web instance's server, client (page) and network records and forwards
 * them to SmartLink managers. addRecord puts each record into a bounded input queue, locking on
 * that queue. doBasicProcessing swaps each input queue for an empty pooled list and feeds the
 * records on. Completed server records go to serverProcessingQueue, which processServerQueue
 * correlates with the client and network helpers for the TAC manager. With STC, records are
 * grouped per uuid in TransactionContainers and time-sliced lists that processSmartlinkQueue
 * drains to the STC manager. Call setCurrentI3Time first, and doBasicProcessing before
 * processSmartlinkQueue, since it sets currSTSTimeSlice.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.api.sharedutil.utilities.IPUtil;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.ConfigurationManager.location.LocationManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPParameter;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.ifweb.Collector.CollectorRecords.AbstractURLRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.AvailabilityCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.ComparatorByStartProcessingTime;
import com.sydalia.ifweb.Collector.CollectorRecords.ComparatorSTSServerWrapperByStartTime;
import com.sydalia.ifweb.Collector.CollectorRecords.NetworkCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.ServerCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.StsServerCollectorRecordWrapper;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.OutputManager.WebRemoteOutputManager;
import com.sydalia.ifweb.Collector.PageRecordsProcessor.PageEventsMatcher;
import com.sydalia.ifweb.Collector.SmartLinkManager.AbstractSmartLinkManager;
import com.sydalia.ifweb.Collector.SmartLinkManager.SmartLinkManagerFactory;
import com.sydalia.ifweb.Collector.SmartLinkManager.TacSmartLinkManager;
import com.sydalia.ifweb.Collector.availability.Availability;
import com.sydalia.ifweb.Collector.availability.WebAvailability;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.URLParts;
import com.sydalia.ifweb.Shared.SortedList;
import com.sydalia.shared.util.time.I3Time;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements ProcessorCountersInterface by reporting queue, list and map sizes. Only instanceID,
 * serverProcessingQueue, the two correlation helpers and currentI3Time are non-transient, so these
 * carry over through serialization. All other fields must be rebuilt by init.
 */
public class WebInstanceDataProcessor implements Serializable, ProcessorCountersInterface {
	private static final long	serialVersionUID	= 3821459609909037730L;
	/**
	 * Key used by init to look up this processor's WebInstanceInfo in the configuration manager;
	 * it is the only identity kept besides the serialized queues.
	 */
	protected long				instanceID;

	// collector context used when the actual context cannot be determined
	private transient static int	COLLECTOR_CONTEXT_UNKNOWN					= -1;
	/**
	 * True when STC or TAC is enabled after setSmartLinkEnabled; init clears it together with both
	 * flags if initSmartlink throws.
	 */
	private transient boolean		smartLinkEnabled;
	private transient boolean		smartLinkSTCEnabled;
	/**
	 * Value of smartLinkSTCEnabled from the previous configuration pass, so setSmartLinkEnabled
	 * logs only changes. Starting at false makes the first pass log an enabled STC.
	 */
	private transient boolean		prevSmartLinkSTCEnabled						= false;
	private transient boolean		smartLinkTACEnabled;
	private transient boolean		prevSmartLinkTACEnabled						= false;
	/**
	 * Set by setCollectorContext, or to COLLECTOR_CONTEXT_UNKNOWN on failure; the three
	 * setXxxEnabled methods compare it against the FP and agents contexts.
	 */
	private transient int			collectorContext;
	private transient boolean		clientServerCorrEnabled;
	private transient boolean		basicServerProcessingEnabled;
	private transient boolean		basicClientProcessingEnabled;
	// how many summary slices will we wait for complete client records
	private transient long			numTSWaitForCompleteClientRec;
	// aging periods of server and client records
	private transient long			serverRecordAgingPeriod;
	/**
	 * Age in ms after which a client record is treated as old; also one of the inputs to the TAC
	 * correlation delay in initSmartlink.
	 */
	private transient long			clientRecordAgingPeriod;
	// aging periods of active server and client records in the sts queues
	private transient long			serverActiveRecordAgingPeriod;
	/**
	 * Used by removeOldClientRecordFromSTSQueueIfNeeded: an active client record whose start time
	 * plus this period is before currentI3Time is dropped with its container.
	 */
	private transient long			clientActiveRecordAgingPeriod;

	// maximum period between the active client start time and the completed client text time
	// for which the active start time is still used
	private transient long			maxTextPeriodBeforeFix;
	/**
	 * Grace in ms added to the main component end time before a completed client text time counts
	 * as late in isTextTimeSmallerThanMainCompEndTime.
	 */
	private transient long			graceBetweenTextTimeAndMainCompEndTime;
	// smartlink summary queue period
	private transient long			stcSummaryTimeSlicePeriod;
	/**
	 * Subtracted from currentI3Time before computing the current slice, so the move to a new slice
	 * happens this many ms after the slice boundary, giving late records time to arrive.
	 */
	private transient long			stcSummaryDelayPeriod;

	/**
	 * Does the per-record server work before and after correlation and sets SLA fields before a
	 * record is handed to a SmartLink manager.
	 */
	private transient ServerDataProcessor															serverDataProcessor;
	/**
	 * Client counterpart of serverDataProcessor; also owns the PageEventsMatcher whose waiting
	 * events make doBasicProcessing run the client step even with an empty input queue.
	 */
	private transient ClientDataProcessor															clientDataProcessor;
	/**
	 * Receives STC records through addRecordToSmartlinkManager and writes its files in
	 * processSmartlinkQueue; kept across refreshes and reconfigured with refreshConf.
	 */
	protected transient AbstractSmartLinkManager													stcSmartLinkManager;
	/**
	 * Receives completed records after client/server and network correlation in processServerQueue
	 * and releaseOldClientRecords; null unless TAC is enabled.
	 */
	protected transient TacSmartLinkManager														tacSmartLinkManager;

	// last received network record: time in I3 of the last received network record
	private transient long																			lastReceivedNetworkRecord;

	// smartlink queues and structures
	private transient SortedList<StsServerCollectorRecordWrapper>			serverSTSSortedList;
	/**
	 * One TransactionContainer per uuid, or per alternate identifier for server records without a
	 * uuid. It ties the active and completed server records of a transaction to its client record,
	 * and is bounded by stsTransactionMapMaxSize.
	 */
	private transient HashMap<String, TransactionContainer>						stsTransactionsMap;
	/**
	 * Client records waiting in the STC path, ordered by start processing time; each one's
	 * container must be in stsTransactionsMap or the record is dropped on the next pass.
	 */
	private transient SortedList<ClientCollectorRecord>								clientSTSSortedList;
	/**
	 * Server records whose start or end time falls after the passed slice; they are held here and
	 * moved into the STC queue once the slice changes.
	 */
	private transient List<ServerCollectorRecord>									serverSTSNextSlice;
	/**
	 * Client counterpart of serverSTSNextSlice, released into the client STC queue by
	 * processSmartlinkQueue on a slice change.
	 */
	private transient List<ClientCollectorRecord>									clientSTSNextSlice;
	// smartlink queues and structures max size
	private transient long																			serverSTSListMaxSize;
	/**
	 * Limit on clientSTSSortedList, checked in addClientRecordToSmartlinkQueue after the record
	 * has already been set on its container.
	 */
	private transient long																			clientSTSListMaxSize;
	/**
	 * Limit on stsTransactionsMap, checked in getTransactionContainer before a new container is
	 * created.
	 */
	private transient long																			stsTransactionMapMaxSize;
	/**
	 * Limit on serverSTSNextSlice; records that find it full are logged and dropped.
	 */
	private transient long																			serverSTSNextSliceListMaxSize;
	/**
	 * Limit on clientSTSNextSlice; records that find it full are logged and dropped.
	 */
	private transient long																			clientSTSNextSliceListMaxSize;

	// arriving records queues: will be filled by addRecord method,
	//								will be emptied by doBasicProcessing
	private transient LinkedList<ServerCollectorRecord>												serverInputQueue;
	/**
	 * Filled by addClientRecord under a lock on this list; doBasicProcessing replaces the
	 * reference with a fresh pooled list under the same lock.
	 */
	private transient LinkedList<ClientCollectorRecord>											clientInputQueue;
	/**
	 * Filled by addNetworkRecord only while server/network correlation is enabled; swapped and
	 * drained into networkCorrelationHelper by doBasicProcessing.
	 */
	private transient LinkedList<NetworkCollectorRecord>										networkInputQueue;
	// processing queues and structures
	private LinkedList<ServerCollectorRecord>															serverProcessingQueue;
	// queues max size
	private transient long																						serverInputQueueMaxSize;

	/**
	 * Upper bound on clientInputQueue; addClientRecord refuses records once the size reaches it.
	 */
	private transient long																						clientInputQueueMaxSize;
	/**
	 * Upper bound on networkInputQueue; addNetworkRecord refuses records once the size reaches it.
	 */
	private transient long																						networkInputQueueMaxSize;
	/**
	 * Upper bound on serverProcessingQueue; doBasicProcessing and
	 * addAllServerRecordsToSmartLinkAndTAC add only as many completed server records as fit.
	 */
	private transient long																						processingQueueMaxSize;
	/**
	 * Holds network records for matching with completed server records; not transient, so its
	 * records survive serialization, and initDataObjects reseeds counters.networkRecords from its
	 * count.
	 */
	private NetworkCorrelationHelper																	networkCorrelationHelper;
	/**
	 * Holds client records for matching with server records by UUID; not transient, and its record
	 * count reseeds counters.clientRecords after deserialization.
	 */
	private ClientCorrelationHelper															clientCorrelationHelper;

	// queueing placeholders (buffer)
	private transient RecordListPool<ServerCollectorRecord>									serverListPool;
	/**
	 * Reuses the lists that doBasicProcessing swaps in and out of clientInputQueue; each drained
	 * list is given back with returnUsedList.
	 */
	private transient RecordListPool<ClientCollectorRecord>									clientListPool;
	/**
	 * Network counterpart of clientListPool.
	 */
	private transient RecordListPool<NetworkCollectorRecord>								networkListPool;
	// statistic counters
	transient InstanceDataProcessorCounters															counters;
	// time when processing started
	private transient long																						startProcessingTime		= 0;

	/**
	 * Configuration manager fetched in init; supplies the location manager used by setLocation and
	 * is passed to the data processors.
	 */
	protected transient WebConfigurationManager																	webConfManager				= null;
	/**
	 * Configuration of this instance, looked up by instanceID in init; most registry reads go
	 * through its getRegistry.
	 */
	protected transient WebInstanceInfo																						instanceInfo				= null;

	/**
	 * Name of the local server; setSmartLinkEnabled compares it with the instance's server name to
	 * decide whether STC stays on.
	 */
	private transient String																							localServerName;
	/**
	 * Makes init a no-op on repeat calls; refreshConf clears it to force a full reread.
	 */
	private transient boolean																						bAlreadyInit;
	/**
	 * General log of this processor; created once by setLogger and kept across refreshes.
	 */
	private transient AppLogger																					logger;
	// logger used to debug the sts
	private transient AppLogger																					stsLogger;
	/**
	 * Log for server/network correlation; processServerQueue dumps the helper content to it at
	 * finest level.
	 */
	private transient AppLogger																					networkCorrelationLogger;
	/**
	 * Log for client/server correlation debugging; processServerQueue writes unmatched UUID server
	 * records and the client helper content to it.
	 */
	private transient AppLogger																					clientCorrelationLogger;
	/**
	 * Counters output file for the general statistics, built from the counters directory and the
	 * formatted instance name.
	 */
	private transient String																							countersLogFileName;
	/**
	 * Counters output file for the STS statistics, named like countersLogFileName with a different
	 * prefix.
	 */
	private transient String																							countersLogFileNameSTS;
	/**
	 * Wall-clock time of the previous dumpStatistics run, passed to the counters so they can
	 * compute per-interval values.
	 */
	private transient long																							lastRunTime					= 0;
	/**
	 * IVP threshold: number of server records after which having no client record at all is
	 * reported.
	 */
	private transient long																							serverAmountLimitForNoClient;
	/**
	 * IVP threshold: number of server records after which having no network record is reported.
	 */
	private transient long																							serverAmountLimitForNoNetwork;
	/**
	 * IVP threshold: number of network records after which having no server record is reported.
	 */
	private transient long																							networkAmountLimitForNoServer;
	/**
	 * IVP threshold: number of client records after which having no server record is reported.
	 */
	private transient long																							clientAmountLimitForNoServer;
	/**
	 * Read from the IVP registry branch, defaulting to true; when false runIVP adds nothing.
	 */
	private transient boolean																						ivpEnabled;
	/**
	 * Set in init only in non-remote mode; addRecord rejects every record when it is false outside
	 * remote mode, and runIVP reports it.
	 */
	private transient boolean																						isLicensed;

	/**
	 * Start of the slice whose records are being settled; processSmartlinkQueue moves it to
	 * currSTSTimeSlice once all passed-slice work is done.
	 */
	private transient long																							passedSTSTimeSlice;
	/**
	 * Start of the slice containing currentI3Time minus the delay period; differing from
	 * passedSTSTimeSlice signals that a slice has passed.
	 */
	private transient long																							currSTSTimeSlice;

	/**
	 * Time used for all aging, slice and correlation checks in a cycle; set from outside by
	 * setCurrentI3Time rather than read from the clock.
	 */
	private long																										currentI3Time			= 0;

	/**
	 * Raised by addRecord when an availability record arrives; handleAvailability sends one
	 * availability record for non-IIS servers and clears it.
	 */
	private transient boolean																						availabilityInd				= false;
	/**
	 * Created only in remote mode for IIS servers; handleAvailability asks it whether a check is
	 * due and whether the instance is up.
	 */
	private transient Availability																			availabilityManager;
	/**
	 * Created in init in remote mode and handed to the STC manager as its output.
	 */
	private transient WebRemoteOutputManager																remoteOutputManager;
	/**
	 * Output for AvailabilityCollectorRecords, created together with availabilityManager.
	 */
	private transient WebRemoteOutputManager																availabilityOutputManager;
	
	// registry path
	protected static final String																				REG_SUMMARY_PATH	= "web-collector\\summary\\";

	/**
	 * onStartUp must run before init because init only creates the SmartLink managers when they
	 * are null. init throws if the instance cannot be configured.
	 */
	public WebInstanceDataProcessor(long instanceID) throws Exception {
		onStartUp();
		this.instanceID = instanceID;

		init();
	}

	/**
	 * Clears both SmartLink manager references; these are transient and are created again by
	 * initSmartlink.
	 */
	private void onStartUp() {

		stcSmartLinkManager = null;
		tacSmartLinkManager = null;

	}

	/**
	 * Restores the non-transient queues and helpers, then clears the manager references. The
	 * transient fields stay unset until init runs.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		onStartUp();
	}

	/**
	 * Initialize data objects. Objects that are missing are created, existing ones
	 * get their configuration refreshed.
	 * @throws Exception initialisation exception
	 */
	private void initDataObjects() throws Exception {
		// A queue restored by deserialization is kept; otherwise a new one is created. The pools
		// created in init must exist before the input queues below are taken from them.
		if (serverProcessingQueue == null) {
			serverProcessingQueue = new LinkedList<ServerCollectorRecord>();
		}
		if (serverInputQueue == null) {
			serverInputQueue = serverListPool.getEmptyList();
		}
		if (networkInputQueue == null) {
			networkInputQueue = networkListPool.getEmptyList();
		}
		// Init networkCorrelationHelper if it is null or refresh configuration.
		if (networkCorrelationHelper == null) {
			// An existing helper keeps its queued records and only gets the new configuration and
			// logger, so a refresh does not lose records waiting for correlation.
			networkCorrelationHelper = new NetworkCorrelationHelper(instanceInfo, networkCorrelationLogger);
		} else {
			// Refresh configuration.
			networkCorrelationHelper.init(instanceInfo, networkCorrelationLogger);
		}
		// A new processor receives the collector context; on refresh only the configuration
		// managers are passed again.
		if (serverDataProcessor == null) {
			serverDataProcessor = new ServerDataProcessor(webConfManager, instanceInfo, this.collectorContext,logger);
		} else {
			// Refresh configuration.
			serverDataProcessor.init(webConfManager, instanceInfo);
		}
		if (clientInputQueue == null) {
			clientInputQueue = clientListPool.getEmptyList();
		}
		// Init clientCorrelationHelper if it is null or refresh configuration.
		if (clientCorrelationHelper == null) {
			clientCorrelationHelper = new ClientCorrelationHelper(instanceInfo, logger);
		} else {
			// Refresh configuration.
			clientCorrelationHelper.init(instanceInfo, logger);
		}
		if (clientDataProcessor == null) {
			clientDataProcessor = new ClientDataProcessor(webConfManager, instanceInfo, this.collectorContext,logger);
		} else {
			// Refresh configuration.
			clientDataProcessor.init(webConfManager, instanceInfo);
		}

		// Init the counters. If you change this code, make sure
		// that there will not be a memory leak if the instance is re-configured
		if (counters == null) {
			// A new counters object starts at zero while the serialized queues and helpers may
			// still hold records. The record counters are therefore raised by the number already
			// held, for example 12 records in serverProcessingQueue add 12 to serverRecords.
			counters = new InstanceDataProcessorCounters(countersLogFileName, countersLogFileNameSTS);
			// since counters are transient, I need to handle serialization.
			// make sure the recovered counters of are consistent and up to date with the existing records.
			// this is done by filling the initial value of each counter according to the number of records
			// currently in the queues which are serialized
			int currentRecordsInServerProcessingQ = serverProcessingQueue.size();
			if (currentRecordsInServerProcessingQ != 0) {
				counters.serverRecords.add(currentRecordsInServerProcessingQ);
			}
			int currentRecordsInClientProcessingQ = clientCorrelationHelper.getTotalRecordsCount();
			if (currentRecordsInClientProcessingQ != 0) {
				counters.clientRecords.add(currentRecordsInClientProcessingQ);
			}
			int currentRecordsInNetworkProcessingQ = networkCorrelationHelper.getTotalRecordsCount();
			if (currentRecordsInNetworkProcessingQ != 0) {
				counters.networkRecords.add(currentRecordsInNetworkProcessingQ);
			}
		}
	}

	/**
	 * Order matters here: the logger must exist before licensing and collector context are
	 * handled, the pools before initDataObjects, and remoteOutputManager before initSmartlink uses
	 * it. Returns true on success and on a repeat call; failures before the end leave bAlreadyInit
	 * unset.
	 */
	public boolean init() throws Exception {

		if (bAlreadyInit) {
			return true;
		}
		// Both the web configuration and this instance's info are looked up anew each time init
		// runs, so refreshConf picks up changed settings.
		webConfManager = WebConfigurationManager.getConfManager();
		instanceInfo = (WebInstanceInfo) BasicConfigurationManager.getConfManagerInstance().instances().getByID(instanceID);

		localServerName = BasicConfigurationManager.getLocalServerName();

		setLogger();

		// Licensing is only checked outside remote mode; in remote mode isLicensed keeps its
		// default and addRecord skips the license check there as well.
		if (!BasicConfigurationManager.isRemoteMode()) {

			isLicensed = instanceInfo.isServerSideLicensed();
			if (!isLicensed) {
				logger.severe("6550006", "Instance is not licensed", instanceInfo.getInstanceName());
			} else {
				logger.fine("instance '" + instanceInfo.getInstanceName() + "' is licensed");
			}
		}
		// Must run after setLogger since its catch branch logs, and before the setXxxEnabled calls
		// that read collectorContext.
		setCollectorContext();

		// The file name combines the counters directory, a fixed prefix and the instance's
		// formatted name, so each instance writes its own counters file.
		this.countersLogFileName = Constants.getCountersDir() + "psww_dataproc_" + instanceInfo.getFormattedInstanceName() + ".count";
		this.countersLogFileNameSTS = Constants.getCountersDir() + "psww_sts_" + instanceInfo.getFormattedInstanceName() + ".count";

		serverListPool = new RecordListPool<ServerCollectorRecord>(5);
		clientListPool = new RecordListPool<ClientCollectorRecord>(5);
		networkListPool = new RecordListPool<NetworkCollectorRecord>(5);

		bAlreadyInit = false;

		// Turns "web-collector\\summary\\" into "web-collector\\processing\\", the base of all
		// queue size keys read below, for example
		// "web-collector\\processing\\server-side\\input-queue-max-size".
		String processingPath = REG_SUMMARY_PATH.replace("summary", "processing");

		serverInputQueueMaxSize = instanceInfo.getRegistry().getNumber(
				processingPath + "server-side" + "\\" + "input-queue-max-size", Constants.DEFAULT_SERVER_INPUT_Q_MAX_SIZE);
		clientInputQueueMaxSize = instanceInfo.getRegistry().getNumber(
				processingPath + "client-side" + "\\" + "input-queue-max-size", Constants.DEFAULT_CLIENT_INPUT_Q_MAX_SIZE);
		networkInputQueueMaxSize = instanceInfo.getRegistry().getNumber(
				processingPath + "network" + "\\" + "input-queue-max-size", Constants.DEFAULT_NETWORK_INPUT_Q_MAX_SIZE);

		processingQueueMaxSize = instanceInfo.getRegistry().getNumber(
				processingPath + "server-side" + "\\" + "processing-queue-max-size", Constants.DEFAULT_PROCESSING_Q_MAX_SIZE);

		serverSTSListMaxSize = instanceInfo.getRegistry().getNumber(
				processingPath + "server-side" + "\\" + "sts-list-max-size", Constants.DEFAULT_SERVER_STS_LIST_MAX_SIZE);
		clientSTSListMaxSize = instanceInfo.getRegistry().getNumber(
				processingPath + "client-side" + "\\" + "sts-list-max-size", Constants.DEFAULT_CLIENT_STS_LIST_MAX_SIZE);

		serverSTSNextSliceListMaxSize = instanceInfo.getRegistry().getNumber(
				processingPath + "server-side" + "\\" + "sts-next-slice-list-max-size", Constants.DEFAULT_SERVER_STS_NEXT_SLICE_LIST_MAX_SIZE);
		clientSTSNextSliceListMaxSize = instanceInfo.getRegistry().getNumber(
				processingPath + "client-side" + "\\" + "sts-next-slice-list-max-size", Constants.DEFAULT_CLIENT_STS_NEXT_SLICE_LIST_MAX_SIZE);

		stsTransactionMapMaxSize = instanceInfo.getRegistry().getNumber(
				processingPath + "client-side" + "\\" + "sts-transaction-map-max-size", Constants.DEFAULT_STS_TRANSACTION_MAP_MAX_SIZE);

		//----------IVP stuff----------------
		String ivpProcPath = "web-collector\\ivp\\processing\\";
		// All IVP keys share the "web-collector\\ivp\\processing\\" prefix; the check is on unless
		// the registry turns it off.
		ivpEnabled = instanceInfo.getRegistry().getBool(ivpProcPath + "enabled", true);

		serverAmountLimitForNoClient = instanceInfo.getRegistry().getNumber(ivpProcPath + "server-amount-limit-for-no-client", Constants.DEFAULT_SERVER_AMOUNT_NO_CLIENT);
		serverAmountLimitForNoNetwork = instanceInfo.getRegistry().getNumber(ivpProcPath + "server-amount-limit-for-no-network", Constants.DEFAULT_SERVER_LIMIT_NO_NETWORK);
		networkAmountLimitForNoServer = instanceInfo.getRegistry().getNumber(ivpProcPath + "network-amount-limit-for-no-server", Constants.DEFAULT_NETWORK_LIMIT_NO_SERVER);
		clientAmountLimitForNoServer = instanceInfo.getRegistry().getNumber(ivpProcPath + "client-amount-limit-for-no-server", Constants.DEFAULT_CLIENT_LIMIT_NO_SERVER);
		//----------IVP stuff----------------

		this.maxTextPeriodBeforeFix = instanceInfo.getRegistry().getNumber(
				"web-collector\\processing\\client-side\\max-text-period-before-fix", Constants.DEFAULT_MAX_TEXT_PERIOD_BEFORE_FIX);

		this.graceBetweenTextTimeAndMainCompEndTime = instanceInfo.getRegistry().getNumber(
				"web-collector\\processing\\client-side\\grace-between-textTime-and-main-comp-endTime", Constants.DEFAULT_GRACE_BETWEEN_TEXTTIME_AND_MAIN_COMP_ENDTIME);

		// defaults values:
		basicServerProcessingEnabled = true;
		basicClientProcessingEnabled = true;
		clientServerCorrEnabled = true;
		// Starting the last-network time at now makes recievedNetworkRecordsRecently true right
		// after init, so server records wait for network matches during the first slices.
		lastReceivedNetworkRecord = I3Time.getTime();

		setServerBasicProcessingEnabled();
		setClientBasicProcessingEnabled();
		setClientServerCorrEnabled();
		// Read whether smart link is enabled for this instance.
		setSmartLinkEnabled();
		setAgingPeriods();
		setNumTSWaitForCompleteClient();
		// Creates missing queues and helpers and refreshes existing ones; must follow the flag and
		// aging setup because the data processors are created with the collector context.
		initDataObjects();

		if (BasicConfigurationManager.isRemoteMode()) {
			remoteOutputManager = new WebRemoteOutputManager(instanceInfo, "data-smartlink-web", "smartlink", AbstractURLRecord.getHeaders());
		}

		// A failure in initSmartlink disables STC and TAC instead of failing init, so the plain
		// processing still runs.
		if (smartLinkEnabled) {
			try {
				initSmartlink(clientServerCorrEnabled, clientRecordAgingPeriod, serverRecordAgingPeriod);
			} catch (Exception e) {
				smartLinkEnabled = false;
				smartLinkSTCEnabled = false;
				smartLinkTACEnabled = false;
				if (logger != null) {
					logger.warning("6530034", "Unable to initialize SmartLink module", null, e);
				}
			}
		} else {
			// With SmartLink off the managers are dropped, so a later refresh that turns it back
			// on creates them anew.
			this.stcSmartLinkManager = null;
			this.tacSmartLinkManager = null;
		}
		initAvailability();
		bAlreadyInit = true;
		return true;
	}

	/**
	 * Availability is only tracked in remote mode and only for IIS servers; other server types
	 * rely on availability records passed to addRecord.
	 */
	private void initAvailability() throws Exception {
		if(BasicConfigurationManager.isRemoteMode() && instanceInfo.getServerType()==Constants.SERVER_TYPE_IIS){
			availabilityOutputManager = new WebRemoteOutputManager(instanceInfo, "data-smartlink-web", "availability", AvailabilityCollectorRecord.getHeaders());
			availabilityManager = new WebAvailability(60000, logger);
		}
	}

	/**
	 * Server and client periods share key names and differ only by the side folder. Defaults are
	 * 90000 ms for completed records and 5 * 60 * 1000 = 300000 ms for active records in the STS
	 * lists.
	 */
	private void setAgingPeriods() {
		String serverAgingPeriodConfName = "aging-period";
		long serverAgingPeriodDefault = 90000;
		String clientAgingPeriodConfName = "aging-period";
		long clientAgingPeriodDefault = 90000;
		String serverActiveRecordAgingPeriodConfName = "active-record-aging-period";
		long serverActiveRecordAgingPeriodDefault = 5 * 60 * 1000;
		String clientActiveRecordAgingPeriodConfName = "active-record-aging-period";
		long clientActiveRecordAgingPeriodDefault = 5 * 60 * 1000;

		String processingPath = REG_SUMMARY_PATH.replace("summary", "processing");

		this.serverRecordAgingPeriod = instanceInfo.getRegistry().getNumber(
				processingPath + "server-side" + "\\" + serverAgingPeriodConfName, serverAgingPeriodDefault);
		this.clientRecordAgingPeriod = instanceInfo.getRegistry().getNumber(
				processingPath + "client-side" + "\\" + clientAgingPeriodConfName, clientAgingPeriodDefault);
		this.serverActiveRecordAgingPeriod = instanceInfo.getRegistry().getNumber(
				processingPath + "server-side" + "\\" + serverActiveRecordAgingPeriodConfName,
				serverActiveRecordAgingPeriodDefault);
		this.clientActiveRecordAgingPeriod = instanceInfo.getRegistry().getNumber(
				processingPath + "client-side" + "\\" + clientActiveRecordAgingPeriodConfName,
				clientActiveRecordAgingPeriodDefault);
		logger.fine("aging periods for instance '" + instanceInfo.getInstanceName() + "' (" + instanceInfo.getInstanceID() + "): " + "server=" + this.serverRecordAgingPeriod + ", "
				+ "client=" + this.clientRecordAgingPeriod + ", " + "active server=" + this.serverActiveRecordAgingPeriod + ", " + "active client="
				+ this.clientActiveRecordAgingPeriod);
	}

	/**
	 * Configures the STC manager and, when enabled, the TAC manager, then sets the STS slice and
	 * creates any missing STS structures. It uses clientCorrelationHelper, so initDataObjects must
	 * have run first.
	 */
	private void initSmartlink(boolean clientServerCorrEnabled2, long clientRecordAgingPeriod2, long serverRecordAgingPeriod2) throws Exception {
		String summaryDelayPeriodPath = REG_SUMMARY_PATH + "delay-period";
		String summaryStsDelayPeriodPath = REG_SUMMARY_PATH + "sts\\delay-period";
		String summaryPeriodePath = REG_SUMMARY_PATH + "slice-period";

		Registry reg = instanceInfo.getRegistry();

		// Both delay arguments of the STC manager get this value, read from the
		// "sts\\delay-period" key with a 2000 ms default.
		this.stcSummaryDelayPeriod = reg.getNumber(summaryStsDelayPeriodPath, 2000);
		// The slice length is the instance's getCss value times 1000, for example 60 gives 60000
		// ms slices.
		this.stcSummaryTimeSlicePeriod = instanceInfo.getCss() * 1000;

		long filterDataFlushTimeOut = 0;
		// An existing manager is reconfigured in place, so its buffered records are not lost on
		// refresh.
		if (this.stcSmartLinkManager == null) {
			this.stcSmartLinkManager = SmartLinkManagerFactory.getSmartLinkManager(instanceInfo, stcSummaryTimeSlicePeriod, stcSummaryDelayPeriod, stcSummaryDelayPeriod,
					filterDataFlushTimeOut, remoteOutputManager, 0);
		} else {
			this.stcSmartLinkManager.refreshConf(instanceInfo.isSmartLinkSMTEnabled(), stcSummaryTimeSlicePeriod, stcSummaryDelayPeriod, stcSummaryDelayPeriod, filterDataFlushTimeOut);
		}
		if (this.smartLinkTACEnabled) {
			// TAC branch period from "slice-period", defaulting to 15 * 60 * 1000 = 900000 ms.
			long tacSummaryBranchPeriod = reg.getNumber(summaryPeriodePath, 15 * 60 * 1000);
			// correlation delay should take into account client, server and client/server correlation aging
			long tacMaxCorrelationDelay = Math.max(clientRecordAgingPeriod2, serverRecordAgingPeriod2);
			// client server corr period (in aging format)
			tacMaxCorrelationDelay = Math.max(clientCorrelationHelper.getAgingPeriod(), tacMaxCorrelationDelay);
			tacMaxCorrelationDelay += 2 * 1000;

			// Largest delay TAC allows before a summary is written, from "delay-period",
			// defaulting to 60000 ms.
			long tacMaxSummaryDelay = reg.getNumber(summaryDelayPeriodPath, 60 * 1000);

			if (this.tacSmartLinkManager == null) {
				tacSmartLinkManager = (TacSmartLinkManager) SmartLinkManagerFactory.getSmartLinkManager(instanceInfo, tacSummaryBranchPeriod, tacMaxSummaryDelay, tacMaxCorrelationDelay,
						filterDataFlushTimeOut, null, 1);
			} else {
				tacSmartLinkManager.refreshConf(instanceInfo.isSmartLinkTACEnabled(), tacSummaryBranchPeriod, tacMaxSummaryDelay, tacMaxCorrelationDelay, filterDataFlushTimeOut);
			}
		}

		// Resets the passed slice to the slice of now; records waiting in the STS lists are then
		// judged against the new slice boundary.
		passedSTSTimeSlice = E2EUtils.getSliceStartTime(I3Time.getTime(), this.stcSummaryTimeSlicePeriod);
		ComparatorSTSServerWrapperByStartTime comparatorSTSServerWrapperByStartTime = new ComparatorSTSServerWrapperByStartTime();
		ComparatorByStartProcessingTime<ClientCollectorRecord>	comparatorByStartProcessingTime	= new ComparatorByStartProcessingTime<ClientCollectorRecord>();
		// Lists and the map are created only when missing, so records already queued survive a
		// refresh.
		if (this.serverSTSSortedList == null) {
			this.serverSTSSortedList = new SortedList<StsServerCollectorRecordWrapper>(comparatorSTSServerWrapperByStartTime);
		}
		if (this.stsTransactionsMap == null) {
			this.stsTransactionsMap = new HashMap<String, TransactionContainer>();
		}
		if (this.clientSTSSortedList == null) {
			this.clientSTSSortedList = new SortedList<ClientCollectorRecord>(comparatorByStartProcessingTime);
		}
		if (this.serverSTSNextSlice == null) {
			this.serverSTSNextSlice = new ArrayList<ServerCollectorRecord>();
		}
		if (this.clientSTSNextSlice == null) {
			this.clientSTSNextSlice = new ArrayList<ClientCollectorRecord>();
		}
	}

	/**
	 * Clearing the flag forces init to reread the registry and reconfigure every helper, processor
	 * and manager.
	 */
	public void refreshConf() throws Exception {
		bAlreadyInit = false;
		init();
	}

	/**
	 * STC needs the instance to run on this server unless the "force-client-side" registry flag is
	 * set; TAC has no such limit.
	 */
	private void setSmartLinkEnabled() throws Exception {
		this.smartLinkSTCEnabled = instanceInfo.isSmartLinkSMTEnabled();
		this.smartLinkTACEnabled = instanceInfo.isSmartLinkTACEnabled();

		boolean forceSTC = instanceInfo.getRegistry().getBool("web-collector\\smartlink\\stc\\force-client-side", false);
		// STC is disabled when the instance belongs to another server, unless forced
		if (!forceSTC && smartLinkSTCEnabled && !instanceInfo.getServerName().equals(localServerName)) {
			smartLinkSTCEnabled = false;
			logger.warning("6550012", "SmartLink client side is disabled for instance", instanceInfo.getInstanceName());
		}
		// Either kind of SmartLink enables the shared setup in init, including initSmartlink.
		smartLinkEnabled = smartLinkSTCEnabled || smartLinkTACEnabled;

		if (logger != null) {

			if (this.smartLinkSTCEnabled != this.prevSmartLinkSTCEnabled) {
				logger.config("SmartLink STC is now " + (smartLinkSTCEnabled ? "enabled" : "disabled"));
			}
			if (this.smartLinkTACEnabled != this.prevSmartLinkTACEnabled) {
				logger.config("SmartLink TAC is now " + (smartLinkTACEnabled ? "enabled" : "disabled"));
			}
		}
		// Remembered so the next refresh only logs when a flag really changes.
		this.prevSmartLinkSTCEnabled = this.smartLinkSTCEnabled;
		this.prevSmartLinkTACEnabled = this.smartLinkTACEnabled;
	}

	/**
	 * Each logger is created once and reused on later init calls; they are keyed by category plus
	 * the instance's server and instance name.
	 */
	public void setLogger() {
		if (this.logger == null) {
			this.logger = new AppLogger("dataprocessor", instanceInfo.getServerName(), instanceInfo.getInstanceName());
		}
		if (this.stsLogger == null) {
			this.stsLogger = new AppLogger("sts", instanceInfo.getServerName(), instanceInfo.getInstanceName());
		}
		if (this.networkCorrelationLogger == null) {
			this.networkCorrelationLogger = new AppLogger("networkcorr", instanceInfo.getServerName(), instanceInfo.getInstanceName());
		}
		if (this.clientCorrelationLogger == null) {
			this.clientCorrelationLogger = new AppLogger("clientcorr", instanceInfo.getServerName(), instanceInfo.getInstanceName());
		}
	}

	/**
	 * Returns a short string with details about a server record that could not be
	 * correlated with network records. This string is used for debugging the
	 * server/network correlation mechanism.
	 * @param serverRec the server record that could not be correlated
	 * @return s string containing the details of the server record
	 */
	private String getServerRecordForSNCorrDebug(ServerCollectorRecord serverRec) {
		StringBuilder sb = new StringBuilder("URL: ");
		sb.append(E2EUtils.timeStr("start-processing-time", serverRec.getStartProcessingTime()));
		sb.append(" ");
		sb.append(serverRec.toShortString());
		sb.append(" bytes=");
		// The debug line shows the total traffic, bytes sent plus bytes received, which is what
		// the network side is matched against.
		sb.append(serverRec.getBytesSent() + serverRec.getBytesReceived());
		return sb.toString();
	}

	/**
	 * Returns a short string that contains the details of all network records
	 * This string is used for debugging the server/network correlation mechanism
	 * @return a string containing the details of the network records
	 */
	private String getNetworkRecordsForSNCorrDebug() {
		// The helper content is wrapped in line breaks so the dump stands apart from the
		// per-record lines in the log.
		return Constants.NEW_LINE_STR + networkCorrelationHelper.getContent() + Constants.NEW_LINE_STR;
	}

	/**
	 * Returns a string with details about a server record that could not be
	 * correlated with client records. This string is used for debugging the
	 * client/server correlation mechanism.
	 * @param serverRec the server record that could not be correlated
	 * @return s string containing the details of the server record
	 */
	private String getServerRecordForCSCorrDebug(ServerCollectorRecord serverRec) {
		StringBuilder sb = new StringBuilder("URL: ");
		sb.append(E2EUtils.timeStr("start-processing-time", serverRec.getStartProcessingTime()));
		sb.append(" ");
		sb.append(serverRec.toShortString());
		return sb.toString();
	}

	/**
	 * Returns a short string that contains the details of all client records
	 * This string is used for debugging the client/server correlation mechanism
	 * @return a string containing the details of the client records
	 */
	private String getClientRecordsForCSCorrDebug() {
		return clientCorrelationHelper.getContent() + Constants.NEW_LINE_STR;
	}

	/**
	 * Iterates the server processing queue and does
	 * <li>Network-Server correlation
	 * <li>Client-Server correlation
	 * <li>Removal from queue of "ready" records 
	 */
	public void processServerQueue() {

		// This queue feeds only TAC, so with TAC disabled nothing is correlated or removed here
		// and the queue is left as it is.
		if (!this.smartLinkTACEnabled) {
			return;
		}
		boolean clientCorrelationOK = false;
		// The iterator is used so a finished record can be removed in place while the rest stay
		// for the next pass.
		Iterator<ServerCollectorRecord> serverIterator = this.serverProcessingQueue.iterator();
		if (networkCorrelationLogger.isDebugLevelFinest()) {
			networkCorrelationLogger.finest("------------------ " + E2EUtils.getFormattedDateTime(currentI3Time) + " ------------------");
			networkCorrelationLogger.finest("StartProcessingTime, Start Time, total bytes, client IP");
		}
		if (clientCorrelationLogger.isDebugLevelFinest()) {
			clientCorrelationLogger.finest("------------------ " + E2EUtils.getFormattedDateTime(currentI3Time) + " ------------------");
		}

		// Each record needs both correlations to pass, or its age to reach
		// serverRecordAgingPeriod, before it leaves the queue.
		while (serverIterator.hasNext()) {
			ServerCollectorRecord serverRec = serverIterator.next();

			// this will update records
			clientCorrelationOK = doClientServerCorrelation(serverRec);
			// Without STC no other path correlates completed server records with network records.
			boolean networkCorrelationOK = this.smartLinkSTCEnabled ? isNetworkCorrelationOK(serverRec) : doNetworkServerCorrelation(serverRec);

			if (clientCorrelationLogger.isDebugLevelFinest() && !clientCorrelationOK && serverRec.hasUUID()) {
				clientCorrelationLogger.finest(getServerRecordForCSCorrDebug(serverRec));
			}
			try {
				// Old records are released even when unmatched, so a missing client or network
				// record delays a server record by at most the aging period.
				if ((networkCorrelationOK && clientCorrelationOK) || (isServerRecordOld(serverRec, currentI3Time))) {

					// An old record is counted as old even if both correlations succeeded in this
					// pass.
					if (isServerRecordOld(serverRec, currentI3Time)) {
						counters.oldServerRecords.inc();
					} else {
						counters.okServerRecords.inc();
					}
					// After-correlation processing must come before finalizeServerProcessing
					// because the latter hands the record to TAC.
					serverDataProcessor.processAfterCorrelation(serverRec);
					finalizeServerProcessing(serverRec);

					// remove record from processing queue
					serverIterator.remove();

				}

			} catch (Exception ex) {
				// A failure, such as a record with no start processing time, is logged and the
				// record is left in the queue for the next pass.
				logger.severe(ex);
			}
		}
		if (networkCorrelationLogger.isDebugLevelFinest()) {
			// Dump network records to log.
			networkCorrelationLogger.finest(getNetworkRecordsForSNCorrDebug());
		}
		if (clientCorrelationLogger.isDebugLevelFinest()) {
			// Dump client records to log.
			clientCorrelationLogger.finest(getClientRecordsForCSCorrDebug());
		}
	}

	/**
	 * Check if a record is too old and should be sent or dropped
	 * @param rec the record to test if old
	 * @return true if the record is too old
	 * @throws Exception if the start processing time of th e record is 0
	 */
	public boolean isServerRecordOld(ServerCollectorRecord rec, long currentTime) throws Exception {
		// Age is measured from the start processing time that addRecord stamps. Example: aging
		// 90000, stamp 1000, current 91000 gives 90000 >= 90000, so the record is old.
		long recTime = rec.getStartProcessingTime();
		if (recTime == 0) {
			throw new Exception("startProcessing time of record was not set");
		}
		return (((currentTime - recTime) >= this.serverRecordAgingPeriod));
	}

	/**
	 * Do the correlation of a server record with a client record
	 * @param serverRec The server record to correlate
	 * @return true if the server record needs no correlation or was matched, false otherwise
	 */
	public boolean doClientServerCorrelation(ServerCollectorRecord serverRec) {
		// Returns true right away when there is nothing to wait for: correlation off, no UUID, or
		// already matched. Only a real match raises the correlated counter.
		boolean correlationOK = false;

		// If correlation is disabled return true 
		if (!clientServerCorrEnabled) {
			return true;
		}

		// If the server side record has no UUID we won't try to correlate it
		// and it should continue its processing 
		if (serverRec.getUUID() == null) {
			return true;
		}

		// If the record was already correlated no need to do it again 
		if (serverRec.getCsCorrelationState() == Constants.RecordCorrelationState.ACTIVATED_MATCHED) {
			return true;
		}

		// The helper updates the server record itself on a match, which is why later passes see
		// ACTIVATED_MATCHED and skip the lookup.
		if (clientCorrelationHelper.matchRecord(serverRec)) {
			counters.correlatedServerRecords.inc();
			correlationOK = true;
		} else {
			correlationOK = false;
		}
		return correlationOK;
	}

	/**
	 * Lets the TAC manager decide from currentI3Time whether a summary is due.
	 */
	public void outputTacRecords() throws Exception {
		if (this.smartLinkTACEnabled) {
			this.tacSmartLinkManager.writeFilesIfNeeded(this.currentI3Time);
		}
	}

	/**
	 * Uses currentI3Time minus the delay period, so for example with a 2000 ms delay the slice
	 * changes 2000 ms after the boundary; the finest log line marks that change.
	 */
	private void setSTSCurrentTimeSlice() {
		currSTSTimeSlice = E2EUtils.getSliceStartTime(currentI3Time - this.stcSummaryDelayPeriod, this.stcSummaryTimeSlicePeriod);
		if (currSTSTimeSlice != passedSTSTimeSlice && stsLogger.isDebugLevelFinest()) {
			stsLogger.finest("\n\n----------- new slice " + E2EUtils.timeStr("now", currentI3Time) + " " + E2EUtils.timeStr("slice ended", passedSTSTimeSlice) + " " + E2EUtils.timeStr("slice begins", currSTSTimeSlice)
					+ "-------");
		}
	}

	/**
	 * Every STS log line is prefixed with the current I3 time so entries can be tied to a
	 * processing cycle.
	 */
	private void logSTS(String msg) {
		stsLogger.finest(E2EUtils.timeStr("I3Time", currentI3Time) + msg);
	}

	/**
	 * Example: aging 300000 and start 10000 remove the record once currentI3Time passes 310000.
	 * Its container goes with it, so late records for that uuid find no container.
	 */
	private void removeOldClientRecordFromSTSQueueIfNeeded(ClientCollectorRecord record, Iterator<ClientCollectorRecord> clientSTSSortedListIterator, String uuid) {

		// if record is too old remove it and its container
		if (record.getStartTime() + this.clientActiveRecordAgingPeriod < currentI3Time) {
			clientSTSSortedListIterator.remove();
			stsTransactionsMap.remove(uuid);
			counters.containersRemoved.inc();
		}
	}

	/**
	 * Returns true only when the record was sent as a fake completed record and removed. Example:
	 * wait 1 slice of 60000 ms and fake end 100000 mean the fake is sent at currentI3Time 160000
	 * or later.
	 */
	private boolean sendActiveOrFakeCompletedClientRecordIfNeeded(ClientCollectorRecord record, TransactionContainer stsTransactionContainer, long stsEndTime,
			Iterator<ClientCollectorRecord> clientSTSSortedListIterator, String uuid) {
		long fakeEndTime = getFakeEndTimeAccordingToServerRecords(record, stsTransactionContainer, stsEndTime);
		if (stsLogger.isDebugLevelFinest()) {
			logSTS(E2EUtils.timeStr("rec-fake-end-time set ", fakeEndTime));
		}

		if (!stsTransactionContainer.hasActiveServerRecord() && currentI3Time - (numTSWaitForCompleteClientRec * stcSummaryTimeSlicePeriod) >= fakeEndTime) {
			counters.agedClientRecordsSentToSmartlink.inc();

			// no active server record and the completed client record did not arrive in time:
			// send a fake completed record ending at the last server end time
			addFakeClientRecordToSmartlinkManager(record, stsTransactionContainer, clientSTSSortedListIterator, uuid, fakeEndTime, true);
			return true;

		} else if (stsTransactionContainer.hasActiveServerRecord()) {
			// there is an active server record, so the client record is sent as active
			counters.active.clientRecordsSentToSmartLink.inc();

			// The active record keeps its start time and only gets an end for this summary; it
			// stays queued and is sent again after the next slice.
			record.setFakeEndTime(fakeEndTime);
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("CLIENT sending active record " + record.toShortString());
				if (currentI3Time - record.getStartTime() > (stcSummaryTimeSlicePeriod * 3)) {
					logSTS("CLIENT sending active record for over 2 timeslices. record: [" + record.toString() + "]\n" + " container: [" + stsTransactionContainer.toString() + "]");
				}
			}
			addClientRecordToSmartlinkManager(record);
		}
		return false;
	}

	/**
	 * The container's method and POST data are copied onto the client record before its end and
	 * text times are set to the fake end. The record then goes to STC and is removed from the list
	 * and map.
	 */
	private void addFakeClientRecordToSmartlinkManager(ClientCollectorRecord record, TransactionContainer stsTransactionContainer, Iterator<ClientCollectorRecord> clientSTSSortedListIterator,
			String uuid, long fakeEndTime, boolean isAged) {
		updatePostDataInClientRecord(stsTransactionContainer);

		record.setEndTime(fakeEndTime);
		record.setStcRecordAged(isAged);

		// Without a real client side the duration is left for the STC manager to calculate.
		record.setShouldCalculateDurationBySMT(hasClientSide() && !hasRealClientSide());
		record.setTextTime(fakeEndTime);

		if (stsLogger.isDebugLevelFinest()) {
			logSTS("CLIENT sending fake completed record " + record.toShortString());
		}
		addClientRecordToSmartlinkManager(record);

		// Remove the record from the sts queue and map.
		clientSTSSortedListIterator.remove();
		stsTransactionsMap.remove(uuid);
		counters.containersRemoved.inc();
	}

	/**
	 * Handles server records before client records, because server network correlation can raise
	 * the container's last server end time that completed client records are extended to.
	 */
	public void processSmartlinkQueue() throws Exception {
		// nothing to do when STC is disabled
		if (!smartLinkSTCEnabled) {
			return;
		}
		long taskStartTime = System.currentTimeMillis();

		// End of the passed slice; active records sent in this pass get a fake end of this value
		// minus 1, inside the slice.
		long stsEndTime = passedSTSTimeSlice + stcSummaryTimeSlicePeriod;

		// Depends on doBasicProcessing having updated currSTSTimeSlice in this cycle.
		boolean isTimeSlicePassed = (currSTSTimeSlice != passedSTSTimeSlice);

		if (isTimeSlicePassed && stsLogger.isDebugLevelFinest() && stsTransactionsMap != null && stsTransactionsMap.size() > 0) {
			logSTS("dumping stsTransactionsMap (" + stsTransactionsMap.size() + ")");
			Iterator<TransactionContainer> iter = stsTransactionsMap.values().iterator();
			while (iter.hasNext()) {
				stsLogger.finest(iter.next().toString());
			}
		}

		processServerRecordsInSmartlinkQueue(stsEndTime, isTimeSlicePassed);
		processClientRecordsInSmartlinkQueue(stsEndTime, isTimeSlicePassed);
		// Files are written after both lists were processed, so records sent in this pass can be
		// part of the output.
		stcSmartLinkManager.writeFilesIfNeeded(currentI3Time);

		// take care of records that belongs to next time slice.
		// once the time slice has passed they are added to the queues.
		if (isTimeSlicePassed) {

			if (serverSTSNextSlice.size() > 0) {
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("SERVER releasing '" + serverSTSNextSlice.size() + "' records from serverSTSNextSlice");
				}
				for (ServerCollectorRecord rec : serverSTSNextSlice) {
					addServerRecordToSmartLinkQueue(rec);
				}
				serverSTSNextSlice.clear();
			}
			if (clientSTSNextSlice.size() > 0) {
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("CLIENT releasing '" + clientSTSNextSlice.size() + "' records from clientSTSNextSlice");
				}
				for (ClientCollectorRecord rec : clientSTSNextSlice) {
					addClientRecordToSmartlinkQueue(rec);
				}
				clientSTSNextSlice.clear();
			}
			// Moving the passed slice last keeps it on the old value for all work in this pass.
			passedSTSTimeSlice = currSTSTimeSlice;
		}

		long taskEndTime = System.currentTimeMillis();
		counters.addTaskTime(taskEndTime - taskStartTime);
	}

	/**
	 * A completed record is sent once network correlation succeeds or its container is gone. After
	 * a slice change a still-unmatched completed record is sent anyway, and an active record is
	 * re-sent with a fake end.
	 */
	private void processServerRecordsInSmartlinkQueue(long stsEndTime, boolean isTimeSlicePassed) {

		// checks if active record can be sent or not
		Iterator<StsServerCollectorRecordWrapper> itrSrv = serverSTSSortedList.iterator();
		while (itrSrv.hasNext()) {
			ServerCollectorRecord record = itrSrv.next().getServerRecord();
			String uuid;
			// Must pick the key the same way addServerRecordToSmartLinkQueue did, or the container
			// lookup misses.
			if(record.hasUUID() ){
				uuid = record.getUUID();
			}else{
				// records without an uuid are identified by their alternate identifier
				uuid = record.getAlternateIdentifier();
			}
			TransactionContainer stsTransactionContainer = stsTransactionsMap.get(uuid);
			// A missing container means the transaction was closed already, for example after its
			// client record was sent; the record is still processed below.
			if (stsTransactionContainer == null) {
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("SERVER did not find container for " + record.toShortString() + " (this is normal)");
				}
				if (record.isActive()) {
					counters.active.serverRecordsForRemovedContainers.inc();
				} else {
					counters.completed.serverRecordsForRemovedContainers.inc();
				}
			}
			// the first part is network correlation of completed records.
			if (!record.isActive()) {

				// Without a container there is no client end time to check the corrected time
				// against, so the record is sent without network correlation.
				if (stsTransactionContainer == null) {
					if (stsLogger.isDebugLevelFinest()) {
						logSTS("SERVER not doing network correlation when container is not found: " + record.toShortString());
					}
					counters.serverRecordSkippedNetworkCorrelationAfetrClientCompleted.inc();
					sendCompleteServerActivityToSmartlink(record, stsTransactionContainer, uuid, itrSrv);
					continue;
				} else {
					// On failure the record stays queued until network data arrives or the slice
					// passes.
					if (doNetworkServerCorrelation(record, stsTransactionContainer)) {
						sendCompleteServerActivityToSmartlink(record, stsTransactionContainer, uuid, itrSrv);
						continue;
					}
				}
			}
			// the second part runs once a time slice has passed
			if (isTimeSlicePassed) {
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("SERVER record NOT completed \n" + record.toShortString());
				}

				// a completed record that was not network correlated so far is sent as is
				if (!record.isActive()) {
					// The record waited one slice for a network match; it is now sent uncorrelated
					// rather than held longer.
					counters.numOfNoNetworkCorrelationServerRecords.inc();
					if (stsLogger.isDebugLevelFinest()) {
						logSTS("SERVER record waited for network corr");
					}
					sendCompleteServerActivityToSmartlink(record, stsTransactionContainer, uuid, itrSrv);
				} else {
					// active server record: sent with a fake end time at the end of the slice

					long recStartTime = record.getStartTime();
					// Example: passed slice starting at 120000 with 60000 ms slices gives
					// stsEndTime 180000 and a fake end of 179999.
					record.setFakeEndTime(stsEndTime - 1);
					if (stsLogger.isDebugLevelFinest() && record.getFakeEndTime() != 0) {
						logSTS("fake end time set to " + E2EUtils.timeStr("", record.getFakeEndTime()));
					}
					counters.active.serverRecordsSentToSmartLink.inc();
					if (stsLogger.isDebugLevelFinest()) {
						logSTS("SERVER sending active record \n" + record.toShortString());
					}
					// The active record is sent each time a slice passes until its completed
					// record replaces it or it ages out.
					addServerRecordToSmartlinkManager(record);

					// the record was active for too long and is removed due to aging
					if (recStartTime + this.serverActiveRecordAgingPeriod < currentI3Time) {
						if (stsLogger.isDebugLevelFinest()) {
							logSTS("removing SERVER record " + record.toShortString() + E2EUtils.timeStr(" start-time", recStartTime));
						}
						// Removed only after the send, so the last summary still counts this
						// active record.
						itrSrv.remove();
						counters.agedServerRecords.inc();

						if (stsTransactionContainer != null) {
							stsTransactionContainer.removeServerRecord(record);
						}
					}
				}
			}
		}
	}

	/**
	 * Dispatches each client record by its container state: missing container drops it, completed
	 * is sent, active goes to handleActiveClientRecord.
	 */
	private void processClientRecordsInSmartlinkQueue(long stsEndTime, boolean isTimeSlicePassed) {
		// checks if active record should be ignored sent or waited
		Iterator<ClientCollectorRecord> clientSTSSortedListIterator = clientSTSSortedList.iterator();
		while (clientSTSSortedListIterator.hasNext()) {
			ClientCollectorRecord record = clientSTSSortedListIterator.next();
			String uuid = record.getUUID();
			TransactionContainer stsTransactionContainer = stsTransactionsMap.get(uuid);
			if (stsTransactionContainer == null) {
				// The container was removed elsewhere, so the client record has nothing left to
				// wait for and is dropped from the list.
				clientSTSSortedListIterator.remove();
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("CLIENT warning: did not find container for " + record.toShortString());
				}
				if (record.isActive()) {
					counters.active.clientRecordsForRemovedContainers.inc();
				} else {
					counters.completed.clientRecordsForRemovedContainers.inc();
				}
			} else if (!record.isActive()) {
				// Completed client records are sent in every pass, not only on a slice change.
				sendCompleteClientRecordToSmartlink(stsTransactionContainer, clientSTSSortedListIterator, record, uuid);

			} else {
				// the record is active 
				handleActiveClientRecord(stsEndTime, isTimeSlicePassed, stsTransactionContainer, clientSTSSortedListIterator, record, uuid);
			}
		}
	}

	/**
	 * Handle active client record according to its current transaction container condition.
	 * 
	 * @param stsEndTime end time of the passed sts time slice
	 */
	private void handleActiveClientRecord(long stsEndTime, boolean isTimeSlicePassed, TransactionContainer stsTransactionContainer, Iterator<ClientCollectorRecord> clientSTSSortedListIter, ClientCollectorRecord record,
			String uuid) {

		// The container lost its client record, for example after an active record followed an
		// active one, so the list entry is dropped.
		if (!stsTransactionContainer.hasClientRecord()) {
			counters.activeClientRecordsNotFoundInContainer.inc();
			clientSTSSortedListIter.remove();
		} else if (stsTransactionContainer.isRedirectTransaction()) {
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("CLIENT removing active redirect record " + record.toShortString());
			}
			// Redirect transactions are not sent; the record and its container are removed.
			clientSTSSortedListIter.remove();
			stsTransactionsMap.remove(uuid);
			counters.containersRemoved.inc();
		} else if (stsTransactionContainer.isErrorTransaction()) {
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("CLIENT sending error record " + record.toShortString());
			}
			// Error transactions do not wait for a completed client record; the client record is
			// closed at the main component end time and sent at once.
			record.setIsErrorTransaction(true);

			// the error record ends at the main component end time
			long fakeEndTime = stsTransactionContainer.getMainComponentEndTime();

			addFakeClientRecordToSmartlinkManager(record, stsTransactionContainer, clientSTSSortedListIter, uuid, fakeEndTime, false);
		} else if (isTimeSlicePassed) {
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("CLIENT record NOT completed \n" + record.toShortString());
			}

			// With no completed server record and no active one there is no end time to base a
			// fake on.
			if(stsTransactionContainer.getLastServerEndTime()<=0 && 
					!stsTransactionContainer.hasActiveServerRecord()
					){
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("there are no server records. don't send client record");
				}
				// there are no server records for the current client activity. remove the client record once it is old.
				removeOldClientRecordFromSTSQueueIfNeeded(record, clientSTSSortedListIter, uuid);
				// Counted on each slice change while the record waits, not once per record.
				counters.clientRecordsWithNoServerActivity.inc();
			} else {
				// The return value is not needed here because the callee removes the record itself
				// when it sends a fake completed one.
				sendActiveOrFakeCompletedClientRecordIfNeeded(record, stsTransactionContainer, stsEndTime, clientSTSSortedListIter, uuid);
			}
		}
	}

	/**
	 * Sends a completed client record, first extending its end to the last server end time when
	 * that is later. The container is removed only when no server record is still active.
	 */
	private void sendCompleteClientRecordToSmartlink(TransactionContainer stsTransactionContainer, Iterator<ClientCollectorRecord> clientSTSSortedListIterator, ClientCollectorRecord record, String uuid) {
		if (stsLogger.isDebugLevelFinest()) {
			logSTS("CLIENT record completed \n" + record.toShortString());

			if (record.getFakeStartTime() != 0) {
				logSTS("fake start time set to " + E2EUtils.timeStr("", record.getFakeStartTime()));
			}
			if (stsTransactionContainer != null && stsTransactionContainer.getFirstClientStartTime() != -1) {
				long startTimeDifference = stsTransactionContainer.getFirstClientStartTime() - record.getStartTime();
				if (startTimeDifference != 0) {
					logSTS("CLIENT difference between real active start-time and completed start-time is: " + startTimeDifference);
				}
			}
			logSTS("CLIENT sending completed record " + record.toShortString());
		}
		// Example: client end 5000 and last server end 5600, raised by network correlation, make
		// the client record end at 5600.
		long lastServerEndTime = stsTransactionContainer.getLastServerEndTime();
		if (lastServerEndTime > record.getEndTime()) {
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("CLIENT extened client end-time from '" + record.getEndTime() + "' to '" + lastServerEndTime + "' (lastServerEndTime) due to network correlation");
			}
			counters.clientFixedTimeAccordingToNetworkTime.inc();
			record.setEndTime(lastServerEndTime);
		}

		// The end time must be fixed before this call because the manager receives the record as
		// it is.
		addClientRecordToSmartlinkManager(record);

		clientSTSSortedListIterator.remove();
		counters.completed.clientRecordsSentToSmartLink.inc();

		// as long as there is an active server record the container is kept
		if (!stsTransactionContainer.hasActiveServerRecord()) {
			// The transaction is finished, so later client records for this uuid find no container
			// and are ignored as already sent.
			stsTransactionsMap.remove(uuid);
			counters.containersRemoved.inc();
		} else {
			// The container stays for its active server records but drops the client record, so
			// they no longer wait on it.
			stsTransactionContainer.removeClientRecord();
		}
	}

	/**
	 * The last parameter is the server list iterator, not the list itself; the record is removed
	 * through it.
	 */
	private void sendCompleteServerActivityToSmartlink(ServerCollectorRecord record, TransactionContainer stsTransactionContainer, String uuid, Iterator<StsServerCollectorRecordWrapper> serverSTSSortedList) {
		counters.completed.serverRecordsSentToSmartLink.inc();
		if (stsLogger.isDebugLevelFinest()) {
			logSTS("SERVER sending completed record \n" + record.toShortString());
		}

		addServerRecordToSmartlinkManager(record);

		// Counts only records whose network match happened before sending.
		if (record.getNetworkCorrelationState() == Constants.RecordCorrelationState.ACTIVATED_MATCHED) {
			counters.serverRecordsWithNetworkCorrelation.inc();
		}

		serverSTSSortedList.remove();

		// the container is removed once it has no active server record and no client record
		if (stsTransactionContainer != null && !stsTransactionContainer.hasActiveServerRecord() && !stsTransactionContainer.hasClientRecord()) {
			// Both conditions must hold, otherwise a client record or active server record would
			// lose its container.
			stsTransactionsMap.remove(uuid);
			counters.containersRemoved.inc();
		}
	}

	/**
	 * Get fake end time according to server records.
	 * 
	 * @param stsEndTime end time of the passed sts time slice
	 */
	private long getFakeEndTimeAccordingToServerRecords(ClientCollectorRecord record, TransactionContainer stsTransactionContainer, long stsEndTime) {
		// While a server record is active the transaction counts as running to the end of the
		// slice, just inside it; otherwise it ends at the last completed server end time.
		if (stsTransactionContainer.hasActiveServerRecord()) {
			return stsEndTime - 1;
		} else {
			return stsTransactionContainer.getLastServerEndTime();
		}
	}

	/**
	 * @return true if the network record was receive in the previous ot the current slice.
	 */
	private boolean recievedNetworkRecordsRecently() {
		// Example: 60000 ms slices, 2000 ms delay, now 200000 give a threshold of 138000, so
		// network data received after 138000 counts as recent.
		return (lastReceivedNetworkRecord > (currentI3Time - (this.stcSummaryTimeSlicePeriod + this.stcSummaryDelayPeriod)));
	}

	/**
	 * Do network correlation for a completed server record and update the transaction container
	 * @param record completed server record
	 * @param stsTransactionContainer container
	 * @return true if network correlation is not needed or was matched
	 */
	public boolean doNetworkServerCorrelation(ServerCollectorRecord record, TransactionContainer stsTransactionContainer) {
		// Wraps the single-record correlation with STS checks: a corrected end time later than the
		// client end time is reverted, otherwise it can raise the container's last server end
		// time.
		long serverPeriodBeforeNetworkCorr;
		long serverEndTimeBeforeNetworkCorr;
		long serverEndTimeAfterNetworkCorr;

		// Saved before matching so the correction can be undone if it conflicts with the client
		// end time.
		serverPeriodBeforeNetworkCorr = record.getServerPeriod();
		serverEndTimeBeforeNetworkCorr = record.getEndTime();
		// A miss means the record waits; the debug line is written when either the network or the
		// STS log is at finest level.
		if (!doNetworkServerCorrelation(record)) {
			if (networkCorrelationLogger.isDebugLevelFinest() || stsLogger.isDebugLevelFinest()) {
				networkCorrelationLogger.finest(getServerRecordForSNCorrDebug(record));
			}
			return false;
		}

		// if we got here we have the record already updated with the corrected time. set counters and return true
		serverEndTimeAfterNetworkCorr = record.getEndTime();
		// The match is counted but there is nothing to propagate to the container.
		if (serverEndTimeBeforeNetworkCorr == serverEndTimeAfterNetworkCorr) {
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("SERVER found network match but time stayed the same " + record.toShortString());
			}
			counters.foundNetworkMatchButTimeNotChanged.inc();
			return true;
		}

		if (stsLogger.isDebugLevelFinest()) {
			logSTS("SERVER endTime changed after network correlation from '" + serverEndTimeBeforeNetworkCorr + "' to '" + serverEndTimeAfterNetworkCorr + "'");
		}

		// -1 means the container has no client end time yet, so no revert is possible.
		long clientEndTime = stsTransactionContainer.getClientEndTime();
		if (clientEndTime != -1 && serverEndTimeAfterNetworkCorr > clientEndTime) {
			// the client activity ended before the corrected server end time
			counters.serverWithNetworkGreaterThanClient.inc();
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("reverting SERVER end-time back to '" + serverEndTimeBeforeNetworkCorr + "' since transaction " + "client end-time (" + clientEndTime + ") is earlier than '"
						+ serverEndTimeAfterNetworkCorr + "'.");
			}

			// revert the network correlation
			record.setServerPeriod(serverPeriodBeforeNetworkCorr);
			// The server period is restored and the network period cleared; the method still
			// returns true so the record is sent without waiting again.
			record.setNetworkPeriod(0);
			return true;
		}

		// keep the latest server end time in the container for the client record.
		long transactionLastServerEndTime = stsTransactionContainer.getLastServerEndTime();
		// The container keeps the largest corrected server end time, which completed and fake
		// client records use as their end.
		if (serverEndTimeAfterNetworkCorr > transactionLastServerEndTime) {
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("SERVER updating lastServerEndTime from '" + transactionLastServerEndTime + "' to '" + serverEndTimeAfterNetworkCorr + "' due to network correlation");
			}
			stsTransactionContainer.setLastServerEndTime(serverEndTimeAfterNetworkCorr);
		}
		counters.correlatedNetworkRecords.inc();
		return true;
	}

	/**
	 * Do the correlation of a server record with a network record
	 * @param serverRec The server record to correlate
	 */
	public boolean doNetworkServerCorrelation(ServerCollectorRecord serverRec) {
		// Checks run in order: correlation disabled or already matched passes, an empty helper
		// means wait, and no network data in the last slice plus delay passes. Only then is a
		// match attempted.
		boolean correlationOK = false;

		if (!this.instanceInfo.isServerNetworkCorrelationEnabled()) {
			return true;
		}

		// If the record was already correlated no need to do it again 
		if (serverRec.getNetworkCorrelationState() == Constants.RecordCorrelationState.ACTIVATED_MATCHED) {
			return true;
		}

		// If no network records return false (not correlated yet)
		if (networkCorrelationHelper.isEmpty()) {
			// Nothing to match against yet; the record waits and isServerRecordOld releases it on
			// the TAC path.
			return false;
		}

		// If no record was received recently we dont want to wait - return true.
		if (!recievedNetworkRecordsRecently()) {
			// Network data has stopped arriving, so waiting for a match would only delay the
			// record.
			return true;
		}

		// Try to match the server record to a network record
		if (networkCorrelationHelper.matchRecord(serverRec)) {
			correlationOK = true;
		} else {
			correlationOK = false;
		}
		return correlationOK;
	}

	/**
	 * Unlike doNetworkServerCorrelation this only reads the state the STS path already set and
	 * never matches.
	 */
	private boolean isNetworkCorrelationOK(ServerCollectorRecord rec) {
		if (!this.instanceInfo.isServerNetworkCorrelationEnabled()) {
			return true;
		}
		return (rec.getNetworkCorrelationState() == Constants.RecordCorrelationState.ACTIVATED_MATCHED);
	}

	/**
	 * Rejects all records of an unlicensed instance outside remote mode, and active server or page
	 * records when STC is off. Everything else is stamped and routed by type; other types,
	 * including availability, return true without being queued.
	 */
	public boolean addRecord(AbstractCollectorRecord record) {

		if (!BasicConfigurationManager.isRemoteMode() && !this.isLicensed) {
			this.logger.info("6550006", "Instance is not licensed", instanceInfo.getInstanceName());
			return false;
		}
		if (this.logger.isDebugLevelFinest()) {
			this.logger.finest(record.toShortString());
		}

		// active server and client records are only accepted when STC is enabled
		if (!this.smartLinkSTCEnabled && (record.getRecordType() == Constants.RECORD_TYPE_SERVER || record.getRecordType() == Constants.RECORD_TYPE_PAGE)
				&& ((AbstractURLRecord) record).isActive()) {
			this.logger.severe("6530044", "Received active record when STC is not enabled.");
			return false;

		}
		// This stamp is what isServerRecordOld ages against; without it the TAC path throws for
		// the record.
		record.setStartProcessingTime();
		if (record.getRecordType() == Constants.RECORD_TYPE_SERVER) {
			return this.addServerRecord((ServerCollectorRecord) record);
		} else if (record.getRecordType() == Constants.RECORD_TYPE_PAGE) {
			return this.addClientRecord((ClientCollectorRecord) record);
		} else if (record.getRecordType() == Constants.RECORD_TYPE_NETWORK) {
			return this.addNetworkRecord((NetworkCollectorRecord) record);
		}
		// Availability records only raise the flag; handleAvailability sends one availability
		// record per processing cycle.
		if (record.getRecordType() == Constants.RECORD_TYPE_AVAILABILITY) {
			availabilityInd = true;
		}
		return true;
	}

	/**
	 * Returns the existing container, or null when not found and creation is not asked for.
	 * Creation is refused once the map holds more than the limit, so with a limit of 1000 a new
	 * container is still added at size 1000.
	 */
	private TransactionContainer getTransactionContainer(AbstractURLRecord record, String uuid, boolean createIfNotFound) {
		TransactionContainer stsTransactionContainer = stsTransactionsMap.get(uuid);
		if (stsTransactionContainer != null) {
			return stsTransactionContainer;
		} else if(!createIfNotFound) {
			return null;
		}
		if (stsTransactionsMap.size() > this.stsTransactionMapMaxSize) {
			counters.containersNotAddedDueToSizeLimit.inc();
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("Did not add a container to transactions map, it is full. record: " +record.toShortString());
			}
			this.logger.warning("6551061", "Cannot add %s to %s since it reached its size limit (%s).", "a container", "transactions map", this.stsTransactionMapMaxSize);
		} else {
			stsTransactionContainer = new TransactionContainer(uuid, stsLogger);
			stsTransactionsMap.put(uuid, stsTransactionContainer);
			counters.containersAdded.inc();
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("Container created for record: " + record.toShortString());
			}

		}
		return stsTransactionContainer;
	}

	/**
	 * Returns false only when the record cannot be placed into a container; the other early
	 * returns give true for records that are ignored on purpose.
	 */
	private boolean addClientRecordToSmartlinkQueue(ClientCollectorRecord record) {
		if (!this.smartLinkSTCEnabled) {
			return true;
		}

		// management URLs are not sent to smartlink
		if(record.isManagementURL()){
			return true;
		}

		if (!record.hasUUID()) {
			return true;
		}
		String uuid = record.getUUID();
		// Only an active client record opens a transaction; a completed record without a container
		// is taken as belonging to a transaction already sent.
		TransactionContainer stsTransactionContainer = getTransactionContainer(record, uuid, record.isActive());
		if (stsTransactionContainer == null) {

			if(!record.isActive()){
				counters.completed.clientRecordsWithNoContainer.inc();
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("CLIENT got client record that doesn't have a matching container for uuid: " + uuid+ ". Assuming completed already sent, ignoring record: " +record.toShortString());
				}
			}
			return false;
		}
		// The location is set here, before the record's values are copied onto the active record
		// below.
		setLocation(record);
		ClientCollectorRecord activeClientRecord = stsTransactionContainer.getClientRecord();

		// An active client record waiting in the container gets the completed values merged in
		// instead of a second list entry.
		if (activeClientRecord != null && activeClientRecord.isActive()) {
			if (record.isActive()) {
				// Two active records in a row leave the transaction unclear, so the container
				// drops its client record; handleActiveClientRecord then removes the list entry.
				stsTransactionContainer.resetClientRecord();
				this.logSTS("received active client record when previous completed not received yet. ignoring both records. new record: " + record.toShortString());
				counters.clientActiveAfterActive.inc();
				return true;
			}
			// The completed client record is discarded and the active one stays until the server
			// side finishes.
			if (stsTransactionContainer.hasActiveServerRecord()) {
				this.logSTS("received completed client record when the server is still active. ignoring client record " + record.toShortString());
				counters.clientCompletedForActiveTransaction.inc();
				return false;
			}
			counters.completed.clientRecordsAddedToQ.inc();
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("setting CLIENT record " + record.toShortString());
			}
			// A first byte is assumed when the start time is set and differs from the text time.
			boolean hasFirstByte = false;

			if (record.getStartTime() != 0 && record.getStartTime() != record.getTextTime()) {
				hasFirstByte = true;
			}

			long origStartTime = activeClientRecord.getStartTime();
			long completedStartTime = record.getStartTime();
			long updatedRecordStarTime = completedStartTime;

			// without a first byte the active start time is kept, unless the active record is too old
			if (origStartTime < completedStartTime && !hasFirstByte) {

				// Example: active start 1000, text time 20000 and limit 15000 give 19000 >= 15000.
				// If the text is also past the main component end plus grace, the record is
				// skipped and stays active.
				if (record.getTextTime() - origStartTime >= this.maxTextPeriodBeforeFix
						&& !isTextTimeSmallerThanMainCompEndTime(record.getTextTime(),stsTransactionContainer.getMainComponentEndTime())) {
					counters.activeClientRecordsTooOldForFB.inc();
					if (stsLogger.isDebugLevelFinest()) {
						logSTS("CLIENT skipping record since no FB and active record is too old " + record.getFirstBytePeriod() + "(active start time: " + origStartTime + " Complete Record text time: " + record.getTextTime()
								+ ")");
					}
					return true;
				}

				// Without a first byte the earlier active start time is taken as the real start.
				updatedRecordStarTime = origStartTime;
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("CLIENT record start time remains " + origStartTime + ".");
				}
				counters.clientFBSetByServerRecord.inc();

			} else if (origStartTime > completedStartTime) {
				// The completed record starts earlier than the active one, so its start is kept
				// and the start time moves back.
				counters.clientFBSetByUnload.inc();
				if (stsLogger.isDebugLevelFinest()) {
					long activeRecSlice = E2EUtils.getSliceStartTime(origStartTime, stcSummaryTimeSlicePeriod);
					long completedRecSlice = E2EUtils.getSliceStartTime(completedStartTime, stcSummaryTimeSlicePeriod);

					logSTS("CLIENT did correction of start-time to " + completedStartTime + " (reduced " + (origStartTime - completedStartTime) + " MS)"
							+ ((completedRecSlice == activeRecSlice) ? "" : " (timeslice crossed)"));
				}
			}

			// Copies all values and then overwrites the start time, since the copy would otherwise
			// replace the start time chosen above.
			activeClientRecord.setAllvalues(record);
			activeClientRecord.setStartTime(updatedRecordStarTime);
			// Stored so a server end time corrected later by network correlation can be checked
			// against it.
			stsTransactionContainer.setClientEndTime(record.getEndTime());

			// The merged record may carry the page's method while the container holds the
			// server's, so the server data wins.
			updatePostDataInClientRecord(stsTransactionContainer);
			setUdtnAsTitleOnClientRecord(stsTransactionContainer.getUserDefinedTransactionName(), activeClientRecord);
		} else {
			// A completed record is already set, so any further record for the same transaction is
			// ignored.
			if (activeClientRecord != null) {
				if (record.isActive()) {
					this.logSTS("CLIENT received active record after completed record. ignoring active record: " + record.toShortString());
					counters.clientActiveAfterCompleted.inc();
				}else
				{
					this.logSTS("CLIENT received completed record after completed record. ignoring new record: " + record.toShortString());
					counters.clientCompletedAfterCompleted.inc();
				}
				return true;
			}
			// Set on the container before the size check, so when the list is full the container
			// holds a record that is not in the list.
			stsTransactionContainer.setClientRecord(record);
			// A full list logs a warning and the record is not queued, but the method still
			// returns true.
			if (clientSTSListMaxSize > clientSTSSortedList.size()) {
				if (stsLogger.isDebugLevelFinest()) {
					this.logSTS("adding CLIENT record " + record.toShortString());
				}
				if (record.isActive()) {
					counters.active.clientRecordsAddedToQ.inc();
				} else {
					counters.completed.clientRecordsAddedToQ.inc();
				}
				clientSTSSortedList.add(record);
			} else {
				if (stsLogger.isDebugLevelFinest()) {
					this.logSTS("did not add CLIENT record to client sts list, as it is full. record: " + record.toShortString());
				}
				this.logger.warning("6551061", "Cannot add %s to %s since it reached its size limit (%s).", "CLIENT record", "client STS list", this.clientSTSListMaxSize);
			}
		}

		return true;
	}

	/**
	 * Sets the title of the client record according to the user defined transaction name, if there is one.
	 * 
	 * @param userDefinedTransactionName the user defined transaction name, may be null
	 * @param clientRecord the clientRecord
	 */
	private void setUdtnAsTitleOnClientRecord(String userDefinedTransactionName, ClientCollectorRecord clientRecord) {
		// Without a user defined transaction name the client title stays as it is.
		if (userDefinedTransactionName == null) {
			return;
		}

		// The new title is built from the transaction name, the current title and the instance's
		// display mode.
		String newTitle = AbstractURLDataProcessor.getNewTransactionName(userDefinedTransactionName, clientRecord.getTitle(), instanceInfo.getUserDefinedTransactionNameDisplayMode(),
				logger);
		clientRecord.setTitle(newTitle);
	}

	/**
	 * Updates the http method and the POST parameters of the client record from the container's server data
	 * @param stsTransactionContainer transaction container with server recs
	 */
	private void updatePostDataInClientRecord(TransactionContainer stsTransactionContainer) {
		// Copies the server-side HTTP method onto the client record, and for POST also the
		// parameter part and its splitter, since the page record lacks the request body. The
		// client record may be active or completed.
		ClientCollectorRecord activeClientRecord = stsTransactionContainer.getClientRecord();
		URLParts serverURLParts = stsTransactionContainer.getServerURLParts();

		// No method on the container means no server record supplied one yet, so nothing is
		// changed.
		if (stsTransactionContainer.getHttpMethod() != null) {

			activeClientRecord.getUrlParts().setHttpMethod(stsTransactionContainer.getHttpMethod());
			if (stsLogger.isDebugLevelFinest()) {
				logSTS("CLIENT record setting method to '" + stsTransactionContainer.getHttpMethod() + "'");
			}

			if ("POST".equalsIgnoreCase(stsTransactionContainer.getHttpMethod())) {

				if (serverURLParts != null && activeClientRecord.getUrlParts() != null) {
					activeClientRecord.getUrlParts().setParameterPart(serverURLParts.getParameterPart());
					activeClientRecord.getUrlParts().setDelimiterSplitter(serverURLParts.getDelimiterSplitter());

					// Set user-defined-transaction-name as title
					setUdtnAsTitleOnClientRecord(stsTransactionContainer.getUserDefinedTransactionName(), activeClientRecord);
				} else {
					// Builds a message naming which of the two parts is missing; both can be null
					// at once.
					String txt = "";
					if (serverURLParts == null) {
						txt = "serverURLParts is null";
					}
					if (activeClientRecord.getUrlParts() == null) {
						if (txt.length() != 0) {
							txt += "and ";
						}

						txt += "activeClientRecord.getUrlParts() is null";
					}
					stsLogger.config("couldn't set CLIENT record POST params since " + txt);
				}
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("CLIENT record post params set to '" + (serverURLParts != null ? serverURLParts.getParameterPart() : null) + "'");
				}
			}
		}
	}

	/**
	 * Returns true, meaning the text time is not too late, when there is no main component end
	 * time or the text time is before that end plus the grace. Example: end 5000, grace 1000, text
	 * 5500 gives true.
	 */
	private boolean isTextTimeSmallerThanMainCompEndTime(long clientTextTime, long mainCompEndTime) {
		if (mainCompEndTime < 0 ){
			// no main component end time
			return true;
		}
		
		if (clientTextTime < (mainCompEndTime + this.graceBetweenTextTimeAndMainCompEndTime)) {

			logSTS("CLIENT text time (" + clientTextTime + ") is smaller the main component end time (" + mainCompEndTime + ") grace time of "
					+ this.graceBetweenTextTimeAndMainCompEndTime);

			return true;

		} else {

			logSTS("CLIENT text time (" + clientTextTime + ") is not smaller the main component end time (" + mainCompEndTime + ") grace time of "
					+ this.graceBetweenTextTimeAndMainCompEndTime);

			return false;
		}
	}

	/**
	 * Adds a server record to the sts queue.
	 */
	private boolean addServerRecordToSmartLinkQueue(ServerCollectorRecord record) {
		// Returns false only when an active record gets no container because the map is full. A
		// completed record without a container is still queued on its own.
		if (!smartLinkSTCEnabled) {
			return true;
		}

		// filter 
		if(record.isManagementURL()){
			return true;
		}

		String uuid;
		if(record.hasUUID() ){
			uuid = record.getUUID();
		}else{
			// records without an uuid are identified by their alternate identifier
			uuid = record.getAlternateIdentifier(); 
		}
		// Unlike client records, any server record may open a container, completed ones included.
		TransactionContainer stsTransactionContainer = getTransactionContainer(record,uuid,true);
		if (stsTransactionContainer == null && record.isActive()){
			return false;
		}

		if (record.isActive()) {
			// When the list is full the active record is neither queued nor added to its
			// container.
			if (this.serverSTSListMaxSize > serverSTSSortedList.size()) {
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("adding SERVER record (1): " + record.toShortString());
				}

				// The same wrapper goes to the container and the sorted list, so replacing its
				// record later updates both.
				StsServerCollectorRecordWrapper recWrapper = new StsServerCollectorRecordWrapper(record);
				stsTransactionContainer.addActiveServerRecord(recWrapper);
				counters.active.serverRecordsAddedToQ.inc();
				if (record.isMainComponent()) {
					counters.active.serverMainComponents.inc();
				}

				serverSTSSortedList.add(recWrapper);

			} else {
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("did not add SERVER record to server STS list, it is full. record: " + record.toShortString());
				}
				this.logger.warning("6551061", "Cannot add %s to %s since it reached its size limit (%s).", "SERVER record", "server STS list", this.serverSTSListMaxSize);

			}
		} else {
			StsServerCollectorRecordWrapper activeRecordWrapper = null;
			// Looks for the active record this completed one finishes, within the same container.
			activeRecordWrapper = ((stsTransactionContainer == null) ? null : stsTransactionContainer.getMatchingActiveServerRecord(record));

			// Page type counters below count only main components, since those stand for whole
			// pages.
			counters.completed.serverRecordsAddedToQ.inc();
			if (record.isMainComponent()) {
				counters.completed.serverMainComponents.inc();
				if (record.isCached()) {
					counters.cachedPages.inc();
				}
				if (record.isRedirect()) {
					counters.redirectedPages.inc();
				}
				if (record.isError()) {
					counters.errorPages.inc();
				}
				if ("POST".equalsIgnoreCase(record.getHttpMethod())) {
					counters.postPages.inc();
				}
			}

			// the completed record replaces the matching active record
			if (activeRecordWrapper != null) {
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("setting SERVER record " + record.toShortString());
				}
				// The completed record takes the active record's place in the wrapper, keeping its
				// list position and container entry.
				activeRecordWrapper.setServerRecord(record);

			} else {

				// No active counterpart was seen, so the completed record is queued as a new
				// entry.
				if (this.serverSTSListMaxSize > serverSTSSortedList.size()) {
					if (stsLogger.isDebugLevelFinest()) {
						logSTS("adding SERVER record (2) " + record.toShortString());
					}
					serverSTSSortedList.add(new StsServerCollectorRecordWrapper(record));
					counters.serverRecordsWithNoActive.inc();
				} else {
					this.logger.warning("6551061", "Cannot add %s to %s since it reached its size limit (%s).", "SERVER record", "server STS list", this.serverSTSListMaxSize);
				}
			}
		}
		return true;
	}

	/**
	 * Returns false when the input queue is full, so the caller learns the record was dropped.
	 */
	private boolean addServerRecord(ServerCollectorRecord record) {
		// Synchronizes on the current queue object; doBasicProcessing swaps the reference under
		// the same lock.
		synchronized (serverInputQueue) {
			if (serverInputQueue.size() < this.serverInputQueueMaxSize) {
				serverInputQueue.add(record);
				counters.serverRecords.inc();
				// The management URL flag is set on intake so later stages can skip these records.
				record.setManagementURLInd();
				return true;
			} else {
				this.logger.warning("6551011", "Cannot add server record to input queue since it reached its size limit", this.serverInputQueueMaxSize);
				return false;
			}
		}
	}

	/**
	 * A manager failure is logged per record and does not stop the caller's loop.
	 */
	private void addRecordToSmartlinkManager(AbstractSmartLinkManager smartLinkManager, AbstractURLRecord record) {
		try {
			smartLinkManager.addRecord(record);
		} catch (Exception e) {
			this.logger.severe("6530037", "Unable to add smartlink record", e);
		}
	}

	/**
	 * SLA fields must be set before the record reaches the manager.
	 */
	private void addServerRecordToSmartlinkManager(ServerCollectorRecord record) {
		this.serverDataProcessor.setSLAFields(record);
		this.addRecordToSmartlinkManager(this.stcSmartLinkManager, record);
	}

	/**
	 * Client counterpart of addServerRecordToSmartlinkManager.
	 */
	private void addClientRecordToSmartlinkManager(ClientCollectorRecord record) {
		this.clientDataProcessor.setSLAFields(record);
		this.addRecordToSmartlinkManager(this.stcSmartLinkManager, record);
	}

	/**
	 * Counts every accepted record, and also those without a UUID, which cannot take part in
	 * client/server correlation.
	 */
	private boolean addClientRecord(ClientCollectorRecord record) {
		synchronized (clientInputQueue) {
			if (clientInputQueue.size() < this.clientInputQueueMaxSize) {
				counters.clientRecords.inc();
				record.setManagementURLInd();
				clientInputQueue.add(record);
				if (!record.hasUUID()) {
					counters.noUUIDClientRecords.inc();
				}
				return true;
			} else {
				this.logger.warning("6551012", "Cannot add client record to input queue since it reached its size limit", this.clientInputQueueMaxSize);
				return false;
			}
		}
	}

	/**
	 * The TAC path's last step for a client record: set SLA fields and pass it to TAC when
	 * enabled.
	 */
	private void finalizeClientProcessing(ClientCollectorRecord record) {
		if (record == null) {
			this.logger.severe("6551009", "Received null client record");
			return;
		}

		// Set SLA Fields
		this.clientDataProcessor.setSLAFields(record);

		if (this.smartLinkTACEnabled) {
			// Add the record to smartlink
			this.addRecordToSmartlinkManager(this.tacSmartLinkManager, record);
		}
	}

	/**
	 * Sets the location ID from the record's client IP through the configured location manager. A
	 * parse error sets 0; without a location manager the record is left unchanged.
	 */
	private void setLocation(AbstractURLRecord rec) {
		LocationManager locationManager = webConfManager.getLocations();
		if (locationManager != null) {
			int location = 0;
			try {
				location = locationManager.getIntLocationId(IPUtil.getIpInString(rec.getClientIP()));
			} catch (ParseException ex) {
				this.logger.severe("6551007", "Error parsing IP");
				this.logger.fine(ex);
			}

			rec.setLocationID(location);
		}
	}

	/**
	 * The TAC path's last step for a server record; SAP J2EE instances get their iView set from
	 * the URL before TAC sees the record.
	 */
	private void finalizeServerProcessing(ServerCollectorRecord record) {
		if (record == null) {
			this.logger.severe("6551008", "Received null server record");
			return;
		}

		//SAPJ2EE
		if (this.instanceInfo.isSapJ2ee()) {
			record.setSapIViewInUrl(this.logger);
		}
		if (this.smartLinkTACEnabled) {
			// Add the record to smartlink
			this.addRecordToSmartlinkManager(this.tacSmartLinkManager, record);
		}
	}

	/**
	 * Finalizes each record of the list; empty or null lists do nothing.
	 */
	private void finalizeClientProcessing(Collection<? extends ClientCollectorRecord> recordList) {
		if (recordList == null || recordList.size() == 0) {
			return;
		}

		Iterator<? extends ClientCollectorRecord> recIter = recordList.iterator();

		while (recIter.hasNext()) {
			finalizeClientProcessing(recIter.next());
		}
	}

	/**
	 * With server/network correlation off, network records are accepted but discarded, since
	 * nothing would ever match them.
	 */
	private boolean addNetworkRecord(NetworkCollectorRecord record) {
		if (instanceInfo.isServerNetworkCorrelationEnabled()) {
			synchronized (this.networkInputQueue) {
				if (networkInputQueue.size() < networkInputQueueMaxSize) {
					networkInputQueue.add(record);
					counters.networkRecords.inc();
					// The receive time feeds recievedNetworkRecordsRecently, letting server
					// records wait for network data only while it keeps arriving.
					lastReceivedNetworkRecord = I3Time.getTime();
					return true;
				}
				logger.warning("6551013", "Cannot add server record to input queue since it reached its size limit", this.networkInputQueueMaxSize);
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Releases (removes) all network records that are too old
	 */
	public void releaseOldNetworkRecords() {
		// Network records that aged out in the helper are dropped and only counted.
		if (networkCorrelationHelper.isEmpty()) {
			return;
		}
		List<NetworkCollectorRecord> recList;
		recList = networkCorrelationHelper.removeOldRecords(currentI3Time);
		counters.oldNetworkRecords.add(recList.size());
	}

	/**
	 * Client records that aged out without a server match still go through after-correlation
	 * processing and TAC.
	 */
	public void releaseOldClientRecords() throws Exception {
		ClientCollectorRecord clientRec = null;

		if (clientCorrelationHelper.isEmpty()) {
			return;
		}
		List<ClientCollectorRecord> recList;
		recList = clientCorrelationHelper.removeOldRecords(currentI3Time);
		counters.oldClientRecords.add(recList.size());

		Iterator<ClientCollectorRecord> clientIterator = recList.iterator();

		while (clientIterator.hasNext()) {
			clientRec = clientIterator.next();
			// Each aged record is processed and finalized like a correlated one, then removed from
			// the returned list.
			clientDataProcessor.processAfterCorrelation(clientRec);
			finalizeClientProcessing(clientRec);
			clientIterator.remove();
		}
	}



	/**
	 * Outside remote mode nothing is sent. Non-IIS servers report once per cycle in which an
	 * availability record arrived; IIS servers are probed by availabilityManager when a check is
	 * due.
	 */
	private void handleAvailability() throws Exception{

		if(!BasicConfigurationManager.isRemoteMode())return;
		if(instanceInfo.getServerType() != Constants.SERVER_TYPE_IIS){
			if(availabilityInd){
				sendAvailability();
				availabilityInd = false;
			}
			return;
		}

		if (instanceInfo.getServerType() == Constants.SERVER_TYPE_IIS && availabilityManager.needToCheck()) {
			if (availabilityManager.isAvailable(instanceInfo)) {
				sendAvailability();
			}
		}
	}

	/**
	 * Drains the three input queues in turn: server records go to STC or the TAC processing queue,
	 * client records to the client helper and STC, network records to the network helper. Each
	 * step's failure is logged without stopping the others.
	 */
	public void doBasicProcessing() {
		// only the sts current time slice is set here, the sts queues are processed separately
		if(this.smartLinkSTCEnabled) {
			// Updates the current slice first so this cycle's records are sorted against the right
			// slice boundary.
			setSTSCurrentTimeSlice();
		}

		try {
			LinkedList<ServerCollectorRecord> tempServerQueue;
			LinkedList<ClientCollectorRecord> tempClientQueue;
			LinkedList<NetworkCollectorRecord> tempNetworkQueue;
			int overridenRecords;

			handleAvailability();

			//1. Add data from server queue to the processing queue
			if (!serverInputQueue.isEmpty()) {
				// Swapping the list under the lock keeps the lock short; producers continue into a
				// fresh pooled list while the old one is processed without locking.
				synchronized (serverInputQueue) {
					// Get the queue so we don't make the waiting thread wait
					tempServerQueue = serverInputQueue;
					// Create new queue for threads
					serverInputQueue = serverListPool.getEmptyList();
				}
				try {
					if (this.basicServerProcessingEnabled) {
						serverDataProcessor.processBeforeCorrelation(tempServerQueue, counters);
					}
				} catch (Exception ex) {
					this.logger.severe("6551015", "Failed in basic processing of server records", ex);
				}

				// With STC the STS routine also fills the TAC processing queue, so the branch
				// below runs only for TAC without STC.
				if (smartLinkSTCEnabled) {
					addAllServerRecordsToSmartLinkAndTAC(tempServerQueue);
				} else if (this.smartLinkTACEnabled) {
					// Example: limit 1000 with 990 queued gives room for 10; a batch of 25 has its
					// first 10 added and 15 dropped with a warning.
					int maxRecordsToAdd = (int) (this.processingQueueMaxSize - serverProcessingQueue.size());
					// See if the processing queue has room for the new records
					if (maxRecordsToAdd >= tempServerQueue.size()) {
						// there is room for the records to be added
						serverProcessingQueue.addAll(tempServerQueue);
					} else if (maxRecordsToAdd > 0) {
						// there is not enough room for all the records but there is
						// some room, we will add the some of them to the queue.
						serverProcessingQueue.addAll(tempServerQueue.subList(0, maxRecordsToAdd));
						this.logger.finest("added only " + maxRecordsToAdd + " records to processing queue, as it reached its limit (" + this.processingQueueMaxSize + ")");
						this.logger.warning("6551061", "Cannot add %s to %s since it reached its size limit (%s).", (tempServerQueue.size() - maxRecordsToAdd) + " SERVER records",
								"processing queue", this.processingQueueMaxSize);
					} else {
						// no room left in the server processing queue we can not add mor records
						this.logger.finest("did not add records to processing queue, as it reached its limit (" + this.processingQueueMaxSize + ")");
						this.logger.warning("6551061", "Cannot add %s to %s since it reached its size limit (%s).", tempServerQueue.size() + " SERVER records", "processing queue",
								this.processingQueueMaxSize);
					}
				}
				// The drained list goes back to the pool for a later swap.
				serverListPool.returnUsedList(tempServerQueue);
			}

			// Page events waiting for a match are checked even when no new client record arrived.
			int clientAwaitingEventMatch = this.clientDataProcessor.getPageEventsMatcher().getWaitingEventsCount();
			//2. Add data from client queue to clientCorrelationHelper for correlation
			if (!clientInputQueue.isEmpty() || clientAwaitingEventMatch != 0) {
				synchronized (clientInputQueue) {
					// Get the queue so we don't make the waiting thread wait
					tempClientQueue = clientInputQueue;
					// Create new queue for threads
					clientInputQueue = clientListPool.getEmptyList();
				}
				try {
					if (basicClientProcessingEnabled) {
						// Events are matched against pages before the processing step, so matched
						// records reach it complete.
						this.clientDataProcessor.doEventsMatching(tempClientQueue, currentI3Time);
						clientDataProcessor.processBeforeCorrelation(tempClientQueue, counters);
					}
				} catch (Exception ex) {
					this.logger.severe("6551016", "Failed in basic processing of client records", ex);
				}
				if (clientServerCorrEnabled) {
					// Records with a UUID already held replace the older record; the count of
					// replaced ones is logged.
					overridenRecords = clientCorrelationHelper.addRecords(tempClientQueue);
					if (overridenRecords != 0) {
						this.logger.fine("overriden " + overridenRecords + " page records with same UUID");
					}

				} else {
					// without client/server correlation the client records are finalized right away
					counters.oldClientRecords.add(tempClientQueue.size());
					// Counted as old records so the counters agree with the correlation path,
					// where aged records are counted there as well.
					finalizeClientProcessing(tempClientQueue);
				}

				// STC receives the same records after correlation intake.
				if (smartLinkSTCEnabled) {
					addAllClientRecordsToSmartLink(tempClientQueue);
				}
				clientListPool.returnUsedList(tempClientQueue);

			}

			//3. Add data from network queue to network correlation helper
			if (!networkInputQueue.isEmpty()) {
				synchronized (networkInputQueue) {
					// Get the queue so we don't make the waiting thread wait
					tempNetworkQueue = networkInputQueue;
					// Create new queue for threads
					networkInputQueue = networkListPool.getEmptyList();
				}
				// The helper now owns the records; they wait there for a match or until
				// releaseOldNetworkRecords ages them out.
				networkCorrelationHelper.addRecords(tempNetworkQueue);

				networkListPool.returnUsedList(tempNetworkQueue);

			}

		} catch (Exception ex) {
			// Local copy used only in the log line; 0 when no instance info was loaded.
			long instanceID = 0;
			if (this.instanceInfo != null) {
				instanceID = this.instanceInfo.getInstanceID();
			}
			this.logger.severe("6551017", "Failed in basic processing of instance", instanceID, ex);
		}
	}

	/**
	 * availabilityOutputManager is created only in remote mode for IIS, while handleAvailability
	 * also calls this for other server types.
	 */
	private void sendAvailability()  throws Exception{
		if(logger.isDebugLevelFinest()){
			logger.finest("instance '" + instanceInfo.getInstanceName()+ "' sent availability");
		}
		availabilityOutputManager.addRecord( new AvailabilityCollectorRecord(instanceInfo.getInstanceID()));
	}

	/**
	 * Skips management URLs, records with invalid coloring and records without a UUID, counting
	 * the last two. The rest go to the STC queue or to the next-slice list by their times.
	 */
	private void addAllClientRecordsToSmartLink(List<ClientCollectorRecord> tempClientQueue) {
		// Example: passed slice at 120000 with 60000 ms slices gives 180000; a record from 170000
		// to 185000 ends after it and is held for the next slice.
		long prevSTSTimeSliceEndTime = (passedSTSTimeSlice + stcSummaryTimeSlicePeriod);

		Iterator<ClientCollectorRecord> recIter = tempClientQueue.iterator();
		ClientCollectorRecord rec = null;

		while (recIter.hasNext()) {
			rec = recIter.next();

			if(rec.isManagementURL()){
				continue;
			}
			// if not valid ignore
			if (!rec.isValidCurrentActivityColoring()) {
				// Invalid coloring means the record cannot be tied to its transaction, so it is
				// counted and skipped.
				if (!rec.isActive()) {
					counters.completed.clientInvalidColoring.inc();
				} else {
					counters.active.clientInvalidColoring.inc();
				}
				if (this.logger.isDebugLevelFine()) {
					this.logger.fine("invalid current coloring for client record: " +rec.toString());
				}
				continue;
			}
			// Client records need a UUID to find their container; there is no alternate identifier
			// for them.
			if (!rec.hasUUID()) {
				if (!rec.isActive()) {
					counters.completed.clientNoUUID.inc();
				} else {
					counters.active.clientNoUUID.inc();
				}
				continue;
			}
			// Both start and end must be before the passed slice's end; a record crossing the
			// boundary waits for the next slice.
			if (rec.getStartTime() < prevSTSTimeSliceEndTime && rec.getEndTime() < prevSTSTimeSliceEndTime) { 
				// the time of the record belong to the sts current or passed time time-slice
				addClientRecordToSmartlinkQueue(rec);
			} else {
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("CLIENT record belongs to the next timeslice: " + rec.toShortString());
				}
				// A full next-slice list logs a warning and drops the record.
				if (this.clientSTSNextSliceListMaxSize > clientSTSNextSlice.size()) {
					clientSTSNextSlice.add(rec);

					if (rec.isActive()) {
						counters.active.clientRecordsForNextTS.inc();
					} else {
						counters.completed.clientRecordsForNextTS.inc();
					}
				} else {
					if (stsLogger.isDebugLevelFinest()) {
						this.logSTS("did not add CLIENT record to client sts next slice list, as it is full. record: " + rec.toShortString());
					}
					this.logger.warning("6551061", "Cannot add %s to %s since it reached its size limit (%s).", "CLIENT record", "client STS next slice list",
							this.clientSTSNextSliceListMaxSize);
				}
			}
			// Counts all records that reached this point, whether queued now or held for the next
			// slice.
			if (rec.isActive()) {
				counters.active.clientRecordsReceived.inc();
			} else {
				counters.completed.clientRecordsReceived.inc();
			}
		}
	}

	/**
	 * Completed records go to the TAC processing queue first, before coloring checks, so TAC also
	 * gets records STC skips. Then every record is keyed, checked and queued by slice.
	 */
	private void addAllServerRecordsToSmartLinkAndTAC(List<ServerCollectorRecord> tempServerQueue) {
		long prevSTSTimeSliceEndTime = (passedSTSTimeSlice + stcSummaryTimeSlicePeriod);

		Iterator<ServerCollectorRecord> recIter = tempServerQueue.iterator();
		ServerCollectorRecord rec = null;

		while (recIter.hasNext()) {
			rec = recIter.next();
			if(rec.isManagementURL()){
				continue;
			}

			// Only completed records feed TAC; active ones exist only for STC.
			if (!rec.isActive()) {
				if (this.smartLinkTACEnabled) {
					// Add record to processing queue
					if (this.processingQueueMaxSize > serverProcessingQueue.size()) {
						serverProcessingQueue.add(rec);
					} else {
						this.logger.finest("did not add record to processing queue, as it reached its limit (" + this.processingQueueMaxSize + ")");
						this.logger.warning("6551061", "Cannot add %s to %s since it reached its size limit (%s).", "SERVER record", "processing queue",
								this.processingQueueMaxSize);
					}
				}

				counters.completed.serverRecordsReceived.inc();
			} else {
				counters.active.serverRecordsReceived.inc();
			}

			// The alternate identifier joins the original URL with parameters, the start time and
			// the client IP, giving uuid-less records a key for their container.
			if (!rec.hasUUID()) {
				if (!rec.isActive()) {
					counters.completed.serverNoUUID.inc();
				} else {
					counters.active.serverNoUUID.inc();
				}
				// records without an uuid are identified by url, start time and client ip
				rec.setAlternateIdentifier(rec.getOrigURLAndParams() +rec.getStartTime() +rec.getClientIP());
			}

			// Incoming coloring matters only when the instance has a client side, since only then
			// must the server record link to a page.
			if (!rec.isValidCurrentActivityColoring() || (!rec.isValidIncomingColoring() && hasClientSide())) {
				if (!rec.isActive()) {
					counters.completed.serverInvalidColoring.inc();
				} else {
					counters.active.serverInvalidColoring.inc();
				}
				if (this.logger.isDebugLevelFine()) {
					this.logger.fine("invalid coloring for server record: " +rec.toString());
				}
				continue;
			}

			// Same slice test as for client records: only records that both started and ended
			// before the passed slice's end are queued now.
			if (rec.getStartTime() < prevSTSTimeSliceEndTime && rec.getEndTime() < prevSTSTimeSliceEndTime) { 
				// the time of the record belong to the sts current time-slice
				addServerRecordToSmartLinkQueue(rec);

			} else {
				if (stsLogger.isDebugLevelFinest()) {
					logSTS("SERVER record belongs to the next timeslice: " + rec.toShortString());
				}
				if (this.serverSTSNextSliceListMaxSize > serverSTSNextSlice.size()) {
					serverSTSNextSlice.add(rec);
					if (rec.isActive()) {
						counters.active.serverRecordsForNextTS.inc();
					} else {
						counters.completed.serverRecordsForNextTS.inc();
					}
				} else {
					if (stsLogger.isDebugLevelFinest()) {
						logSTS("did not add SERVER record to server sts next slice list, as it is full. record: " + rec.toShortString());
					}
					this.logger.warning("6551061", "Cannot add %s to %s since it reached its size limit (%s).", "SERVER record", "server STS next slice list",
							this.serverSTSNextSliceListMaxSize);
				}
			}
		}
	}

	/**
	 * Starts enabled. It is turned off when the instance disables it, or in FP context when the
	 * instance is not on the FP machine. Unknown and agents contexts keep it on.
	 */
	protected void setClientServerCorrEnabled() {
		this.clientServerCorrEnabled = true;

		if (!this.instanceInfo.isClientServerCorrelationEnabled()) {
			this.clientServerCorrEnabled = false;
			return;
		}

		// An unknown context keeps the default instead of disabling anything.
		if (this.collectorContext == WebInstanceDataProcessor.COLLECTOR_CONTEXT_UNKNOWN) {
			return; // Will be enabled by default
		}

		if (this.collectorContext == Constants.COLLECTOR_CONTEXT_AGENTS) {
			return;
		}

		// In FP context a failed machine check counts as on the machine, so the flag stays
		// enabled.
		if (this.collectorContext == Constants.COLLECTOR_CONTEXT_FP) {

			// enabled only if the instance is on this machine
			if (this.isInstanceOnFPMachine()) {
				return;
			} else {
				this.clientServerCorrEnabled = false;
			}
		}
	}

	// returns true if exception occurs
	public boolean isInstanceOnFPMachine() {
		// Lets the FP context checks treat a failed lookup as the instance being local.
		try {
			return instanceInfo.isOnFPMachine();
		} catch (Exception ex) {
			this.logger.severe(ex);
		}
		return true;
	}

	/**
	 * Sets how many slices an active client record waits for its completed record before a fake
	 * one is sent.
	 */
	protected void setNumTSWaitForCompleteClient() {
		// without a real client side there is no complete client record to wait for

		if (!this.instanceInfo.hasRealClientSide()) {
			this.numTSWaitForCompleteClientRec = 0;
		} else {
			// The registry value defaults to 1, so with a real client side one extra slice is
			// waited.
			String numTSWaitForCompleteClientRecPath = "web-collector\\smartlink\\stc\\num-ts-wait-for-complete-client";
			this.numTSWaitForCompleteClientRec = instanceInfo.getRegistry().getNumber(numTSWaitForCompleteClientRecPath, 1);
		}
	}

	/**
	 * Like the client flag: disabled only in FP context when the instance is not on the FP
	 * machine.
	 */
	protected void setServerBasicProcessingEnabled() {

		this.basicServerProcessingEnabled = true;
		if (this.collectorContext == WebInstanceDataProcessor.COLLECTOR_CONTEXT_UNKNOWN) {
			// Will be enabled by default
			return;
		}

		if (this.collectorContext == Constants.COLLECTOR_CONTEXT_FP) {

			// enabled only if the instance is on this machine
			if (this.isInstanceOnFPMachine()) {
				return;
			} else {
				this.basicServerProcessingEnabled = false;
			}
		}
	}

	/**
	 * Same rule as setServerBasicProcessingEnabled, applied to client records.
	 */
	protected void setClientBasicProcessingEnabled() {

		this.basicClientProcessingEnabled = true;
		if (this.collectorContext == WebInstanceDataProcessor.COLLECTOR_CONTEXT_UNKNOWN) {
			// Will be enabled by default
			return;
		}

		if (this.collectorContext == Constants.COLLECTOR_CONTEXT_FP) {

			// enabled only if the instance is on this machine
			if (this.isInstanceOnFPMachine()) {
				return;
			} else {
				this.basicClientProcessingEnabled = false;
			}
		}
	}

	// looks on the config and set the context.
	public void setCollectorContext() {
		// Reads the context from the configuration manager; on any failure it falls back to
		// unknown, which keeps all features enabled.
		try {
			BasicConfigurationManager recConfManager = BasicConfigurationManager.getConfManagerInstance();
			collectorContext = recConfManager.getCollectorContext();
		} catch (Exception ex) {
			logger.severe(ex);
			collectorContext = WebInstanceDataProcessor.COLLECTOR_CONTEXT_UNKNOWN;
		}
	}

	/**
	 * Writes the STS counters each run, the general counters only with TAC, and then the
	 * statistics of each helper that exists.
	 */
	public void dumpStatistics() throws Exception {
		long now = System.currentTimeMillis();

		// dump time
		if (startProcessingTime == 0) {
			// The first call fixes the start time, so rates are measured from the first dump.
			startProcessingTime = now;
		}

		try {
			counters.dumpSTSStatistics(this, now, startProcessingTime, lastRunTime);
			if (smartLinkTACEnabled) {
				counters.dumpStatistics(this, now, startProcessingTime, lastRunTime);
			}

			if (clientDataProcessor != null) {
				PageEventsMatcher pem = clientDataProcessor.getPageEventsMatcher();
				if (pem != null) {
					pem.dumpStatistics();
				}
			}
			if (serverDataProcessor != null) {
				serverDataProcessor.dumpStatistics();
			}
			if (clientDataProcessor != null) {
				clientDataProcessor.dumpStatistics();
			}
			if (this.stcSmartLinkManager != null) {
				this.stcSmartLinkManager.dumpStatistics();
			}
			if (this.tacSmartLinkManager != null) {
				this.tacSmartLinkManager.dumpStatistics();
			}
		} catch (IOException ex) {
			logger.severe(ex);
		} finally {
			// Updated even after an I/O failure so the next run measures from this one.
			lastRunTime = now;
		}
	}

	//----------IVP stuff----------------
	public void runIVP(ArrayList<IVPResult> ivpResults, boolean printInstInfo) {
		// Checks the licence first, then whether one data source stayed silent while another
		// passed its threshold, for client/server and then server/network.
		if (!ivpEnabled) {
			return;
		}

		if (!this.isLicensed) {
			String description = "The instance is not licensed";
			IVPResult result = new IVPResult("3417", description);
			result.addParameter(new IVPParameter("tech", ""));
			ivpResults.add(result);
			return;
		}

		// The %…% placeholders match the parameter names added in createIVPResult.
		String description = "The collector did not recieve information from %badDataSource% yet, " + "although %goodDataSource% information was already processed %additional%";

		boolean isError = false;
		String badDataSrcParam = null;
		String goodDataSrcParam = null;

		// Example: limit 100 with 0 client records and 150 server records reports the client side
		// as missing.
		if (instanceInfo.hasClientSide() && instanceInfo.hasServerSide()) {
			if (counters.clientRecords.value() == 0 && counters.serverRecords.value() >= serverAmountLimitForNoClient) {
				isError = true;
				badDataSrcParam = "client side";
				goodDataSrcParam = "server side";
			} else {
				if (counters.serverRecords.value() == 0 && counters.clientRecords.value() >= clientAmountLimitForNoServer) {
					isError = true;
					badDataSrcParam = "server side";
					goodDataSrcParam = "client side";
				}
			}
			if (isError) {
				ivpResults.add(createIVPResult(description, badDataSrcParam, goodDataSrcParam, printInstInfo));
			}
		}

		// The network check is independent; resetting the flag keeps the first check's result from
		// being reported twice.
		isError = false;
		if (instanceInfo.isServerNetworkCorrelationEnabled() && instanceInfo.hasServerSide()) {
			if (counters.networkRecords.value() == 0 && counters.serverRecords.value() >= serverAmountLimitForNoNetwork) {
				isError = true;
				badDataSrcParam = "network";
				goodDataSrcParam = "server side";
			} else {
				if (counters.serverRecords.value() == 0 && counters.networkRecords.value() >= networkAmountLimitForNoServer) {
					isError = true;
					badDataSrcParam = "server side";
					goodDataSrcParam = "network";
				}
			}
			if (isError) {
				ivpResults.add(createIVPResult(description, badDataSrcParam, goodDataSrcParam, printInstInfo));
			}
		}
	}

	/**
	 * The additional parameter is always added, with the instance name only when printInstInfo is
	 * set, so the %additional% placeholder is filled either way.
	 */
	public IVPResult createIVPResult(String description, String badDataSource, String goodDataSource, boolean printInstInfo) {
		IVPResult result = new IVPResult("3537", description);
		result.addParameter(new IVPParameter("badDataSource", badDataSource));
		result.addParameter(new IVPParameter("goodDataSource", goodDataSource));

		if (printInstInfo) {
			result.addParameter(new IVPParameter("additional", "(instance: " + instanceInfo.getInstanceName() + ")"));
		} else {
			result.addParameter(new IVPParameter("additional", ""));
		}
		return result;
	}

	//----------IVP stuff----------------
	public void setCurrentI3Time(long currentI3Time) {
		// Must be called before each cycle; aging, slices and correlation all read this value
		// instead of the clock.
		this.currentI3Time = currentI3Time;
	}

	//*******WATCHER COUNTER PART******************************
	private long safeGetSize(Collection<?> c) {
		if (c != null) {
			return c.size();
		}
		return 0;
	}

	/**
	 * Null-safe size for the STS sorted lists, which exist only after initSmartlink.
	 */
	private long safeGetSize(SortedList<?> l) {
		if (l != null) {
			return l.size();
		}
		return 0;
	}

	/**
	 * Null-safe size for the transaction map, which exists only after initSmartlink.
	 */
	private long safeGetSize(HashMap<?, ?> m) {
		if (m != null) {
			return m.size();
		}
		return 0;
	}

	/**
	 * Read without the queue lock, so the value is a snapshot that producers may change right
	 * after.
	 */
	@Override
	public long getServerInputQueueSize() {

		return safeGetSize(this.serverInputQueue);
	}

	@Override
	public long getServerProcessingQueueSize() {
		return safeGetSize(this.serverProcessingQueue);
	}

	/**
	 * Delegates to the server data processor's counter.
	 */
	@Override
	public long getServerFailedVerify() {
		return this.serverDataProcessor.getFailedVerifyCounterValue();
	}

	@Override
	public long getClientInputQueueSize() {
		return safeGetSize(this.clientInputQueue);
	}

	/**
	 * Counts client records held in the correlation helper; 0 before the helper exists.
	 */
	@Override
	public long getClientProcessingQueueSize() {
		if (clientCorrelationHelper != null) {
			return clientCorrelationHelper.getTotalRecordsCount();
		}
		return 0;
	}

	@Override
	public long getClientFailedVerify() {
		if (clientDataProcessor != null) {
			return clientDataProcessor.getFailedVerifyCounterValue();
		}
		return 0;
	}

	/**
	 * Events held by the page events matcher until their page record arrives.
	 */
	@Override
	public long getClientWaitingEvents() {
		if (clientDataProcessor != null) {
			return clientDataProcessor.getPageEventsMatcher().getWaitingEventsCount();
		}
		return 0;
	}

	@Override
	public long getClientUnneededOnUnloadEvents() {
		if (clientDataProcessor != null) {
			return clientDataProcessor.getPageEventsMatcher().getUnneededOnUnloadEventsCount();
		}
		return 0;
	}

	@Override
	public long getNetworkInputQueueSize() {
		return safeGetSize(this.networkInputQueue);
	}

	@Override
	public long getNetworkProcessingQueueSize() {
		if (networkCorrelationHelper != null) {
			return networkCorrelationHelper.getTotalRecordsCount();
		}
		return 0;
	}

	@Override
	public long getSTSServerProcessingQueueSize() {
		return safeGetSize(this.serverSTSSortedList);
	}

	@Override
	public long getSTSClientProcessingQueueSize() {
		return safeGetSize(this.clientSTSSortedList);
	}

	@Override
	public long getSTSActiveTransactionsSize() {
		return safeGetSize(this.stsTransactionsMap);
	}

	/**
	 * False while instanceInfo is not loaded, so callers during setup see no client side.
	 */
	@Override
	public boolean hasClientSide() {
		return instanceInfo != null && instanceInfo.hasClientSide();
	}

	@Override
	public boolean hasRealClientSide() {
		return instanceInfo != null && instanceInfo.hasRealClientSide();
	}

	@Override
	public boolean hasNetwork() {
		return instanceInfo != null && instanceInfo.hasNetwork();
	}

}
