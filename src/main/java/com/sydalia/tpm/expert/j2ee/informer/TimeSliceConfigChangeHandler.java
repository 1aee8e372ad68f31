package com.sydalia.tpm.expert.j2ee.informer;

import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.tpm.expert.j2ee.collectorComm.CollectorUtils;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

// This handler processes notifications from informer about changes in 
// time slice size in JEFeather data
//
// If time slice size changed, this handler is responsible for:
// - reflect time slice size in registry
// - send a notification message to collector so it will take the changes
//   into account
public class TimeSliceConfigChangeHandler extends AbstractInformerEventHandler {

	// private constants declaration
	private final static String PW_DB_POOL = "pw";

	protected final static String PDQ_FILE_NAME = "tp_je_predefined_queries.xml";

	private final static String PDQ_ALL_CLUST_INST_QUERY_NAME = "GetAllServerClusterInstanceDetails";

	// private XML column names constants
	private final static String ENV_ID_COL = "ENV_ID";
	private final static String SERVER_ID_COL = "SRV_ID";
	private final static String SERVER_NAME_COL = "SRV_NAME";
	private final static String INSTANCE_ID_COL = "INST_ID";
	private final static String INSTANCE_NAME_COL = "INST_NAME";
	private final static String CLUSTER_ID_COL = "CLS_ID";
	private final static String CLUSTER_NAME_COL = "CLS_NAME";

	// collector notification constants
	private final static String COLLECTOR_NOTIFICATION_REQUEST_ID = "refresh-config";

	/**
	 * Combined with the cluster name and the path below, the registry key for cluster "c1" becomes
	 * "registry/clusters/j2ee/c1/collector/agent-config/agginterval/".
	 */
	public final static String J2EE_CLUSTERS_REG_PATH = "registry/clusters/j2ee/";
	public final static String COLLECTOR_XML_AGG_INTERVAL_REG_PATH = "/collector/agent-config/agginterval/";

	// request/event constants
	public final static String WORK_MODE_TAG = "mode";
	public final static String FREE_PARAMS_TAG = "free-parameters";
	public final static String INSTANCE_ID_TAG = "instance-id";
	public final static String UPDATED_ENV_LIST = "updated-env-list";
	/**
	 * This is the string form of the default env id, so it compares directly with the map keys
	 * built from Integer.toString.
	 */
	public final static String DEFAULT_ENV_ID = "" + SliceSizeDataManager.DEFAULT_ENVID;

	private static final String ASYNC_NOTIFICATIONS_CONF_FLAG = "use-async-collectors-notifications";

	private static boolean asyncCollectorNotificationsEnabled = false;

	static {
		try {
			// This is read once, when the class loads, so changing the flag takes effect only
			// after a reload. Any failure to read it leaves notifications synchronous.
			asyncCollectorNotificationsEnabled = FPConf.getConf().getBoolean(ASYNC_NOTIFICATIONS_CONF_FLAG, false);
			FpLogger.getLogger().fine("-1",
					"Initialized async J2EE collectors notification flag to be: " + asyncCollectorNotificationsEnabled, null);
		} catch (Throwable t) {
			FpLogger.getLogger().warning("7020069", t);
			asyncCollectorNotificationsEnabled = false;
		}
	}

	// public constructors declaration
	public TimeSliceConfigChangeHandler() throws PssInternalException {
	}

	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		Document requestDoc = data.getXml();
		Element requestRoot = requestDoc.getRootElement();

		String requestType = requestRoot.getChildText(WORK_MODE_TAG);
		String instanceId = getInstanceIdFromRequest(requestRoot);

		FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: parameters requestType: " + requestType + ", instance Id: "
				+ instanceId, null);

		// Order matters here. All three instance events require an instance id, so a request
		// without one always falls through to the environment branch, whatever its mode.
		if (isInstanceUninstallEvent(requestType, instanceId)) {
			// Informer triggers this request also if an instance is uninstalled
			// from the system. In case it doesn't affect time slice sizes, we
			// won't do anything
			// TODO: verify if that's ok for SSO
			FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: got instance uninstall event. Do nothing.", null);
		} else if (isInstanceInstallationEvent(requestType, instanceId) || isInstanceMoveEvent(requestType, instanceId)) {
			// Informer triggers this request also if an instance is being
			// installed or moved.
			// In this case, we update registry time slice settings of the
			// instance's cluster and notify its collector
			FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: got instance installation or instance move event", null);
			handleTimeSliceChangeForSingleInstanceEvent(instanceId);
			FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: finished instance move event processing", null);
		} else {
			// this section handles usual time slice size configuration changes
			FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: got environment time slice change event", null);
			// This never returns null. A request without free-parameters or without the env list
			// yields an empty list, and an empty list is treated as all environments downstream.
			List<String> envIdsList = getEnvIdsListFromRequest(requestRoot);

			if (envIdsList != null) {
				FpLogger.getLogger().fine("-1",
						"ServerClassFunction getEnvIdsListFromRequest returned envIdsList of size = " + envIdsList.size(), null);
			} else {
				FpLogger.getLogger().fine("-1", "ServerClassFunction getEnvIdsListFromRequest returned null envIdsList", null);
			}
			handleEnvironmentTimeSliceSizeUpdate(envIdsList);
			FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: finished environment time slice change event processing",
					null);
		}
		// This is reached only when no handler above threw. Any exception propagates out of this
		// method and no success is written for the request.
		writeSuccess(data); // must be called!
	}

	/**
	 * Passing null selects every environment and every cluster instance for both the registry
	 * update and the notifications.
	 */
	public void syncAllTheTimeSliceSettings() throws PssInternalException {
		// we should pass here null as we get to sync all the time slice setting
		handleEnvironmentTimeSliceSizeUpdate(null);
	}

	// private methods implementation

	// a null or empty envIdsList means all the environments
	private void handleEnvironmentTimeSliceSizeUpdate(List<String> envIdsList) throws PssInternalException {
		// query XMLDB to get all the cluster and instance details for specified
		// envIdsList (if null, it will return all of them)
		List<ClusterInstanceInfo> allServerClusterInstancesList = queryAllServerClusterInstancesForEnv(envIdsList);

		if (allServerClusterInstancesList != null) {
			FpLogger.getLogger().fine("-1",
					"queryAllServerClusterInstancesForEnv returned list of size = " + allServerClusterInstancesList.size(), null);
		} else {
			FpLogger.getLogger().fine("-1", "queryAllServerClusterInstancesForEnv returned null list", null);
		}

		// prepare the new environment specific time slice sizes settings
		Map<String, String> environmentsTimeSliceSizesMap = getTimeSlicesSizesForAllTheEnvironments(envIdsList);

		if (environmentsTimeSliceSizesMap != null) {
			FpLogger.getLogger().fine("-1",
					"getTimeSlicesSizesForAllTheEnvironments returned map of size = " + environmentsTimeSliceSizesMap.size(), null);
		} else {
			FpLogger.getLogger().fine("-1", "getTimeSlicesSizesForAllTheEnvironments returned null map", null);
		}

		// using the new time slice settings, lets update the cluster specific
		// registry values
		updateRegistry(allServerClusterInstancesList, environmentsTimeSliceSizesMap);

		FpLogger.getLogger().fine("-1", "Finished registry update", null);

		// send the notification to all the collectors that need to be notified
		// on time slice change. This will make collector to rebuild all its
		// cache data and important configuration files using new time slice
		// values
		notifyCollectors(allServerClusterInstancesList);

		FpLogger.getLogger().fine("-1", "Finished sending collectors notifications.", null);
	}

	private Map<String, String> getTimeSlicesSizesForAllTheEnvironments(List<String> envIdsList) throws PssInternalException {
		// this set of settings is time slice sizes per EnvId in milliseconds
		// it will include each of the time slice size map that is defined for
		// at least one cluster or server. This will also include 'default' time
		// slice value and all environment specific time slices
		Map<String, String> envsTimeSliceSizesMap = new HashMap<String, String>();

		Map<Integer, Integer> envsSliceSizesMap = null;
		try {
			envsSliceSizesMap = SliceSizeDataManager.getInstance().getSliceSizeListWithRefresh();
		} catch (PssInternalException pse) {
			String errorCode = "7020062";
			FpLogger.getLogger().severe(errorCode, pse);
			// The manager's exception is replaced by one with this handler's error code, keeping
			// only its message.
			throw new PssInternalException(new Integer(errorCode).intValue(), pse.getMessage());
		}

		// A null map from the slice size manager is an error, not "no environments". An empty map
		// instead leads to no registry updates.
		if (envsSliceSizesMap == null) {
			String errorCode = "7020061";
			throw new PssInternalException(new Integer(errorCode).intValue());
		}

		// The keys are integer env ids and the values are slice sizes. Both are stored as strings
		// so they can be matched against XML values and written to the registry.
		for (Iterator envIdIter = envsSliceSizesMap.keySet().iterator(); envIdIter.hasNext();) {
			Integer envIdObj = (Integer) envIdIter.next();
			Integer sliceSizeObj = envsSliceSizesMap.get(envIdObj);
			String envId = envIdObj.toString();

			// put the envId in the map only if it should be deployed to
			// registry according to the list of envIdsList
			if (envIdsList == null || envIdsList.isEmpty() || envIdsList.contains(envId) || DEFAULT_ENV_ID.equals(envId) == true) {
				// The default environment is always kept, even when a list of environments is
				// given, so that getClustersSliceSizesMap can fall back to it for clusters whose
				// own environment has no entry here.
				envsTimeSliceSizesMap.put(envId, sliceSizeObj.toString());
			}
		}

		return envsTimeSliceSizesMap;
	}

	// this method is specified to the case when there are big number of
	// instances, including huge number of instances per cluster.
	private void updateRegistry(List<ClusterInstanceInfo> serverClusterInstancesList, Map<String, String> timeSliceSizesMap)
			throws PssInternalException {
		// we assume that different clusters from different environemnts form
		// different size of list, but in general each cluster time slice size
		// is updated by cluster only, so goal is to avoid excessive registry
		// updates

		// prepare list of sliceSizes per cluster. Limiting time slice size
		// update to a single time per cluster.

		// TODO: prepare a global definition of all the clusters for specific
		// environment, so we can avoid getting into setValue if we have the
		// same values and this will save us also iterations of cluster specific
		// setValue requests
		Map<String, String> clustersTimeSlicesSizesMap = getClustersSliceSizesMap(serverClusterInstancesList, timeSliceSizesMap);

		// update the registry per cluster
		for (String clusterName : clustersTimeSlicesSizesMap.keySet()) {
			// Only non-null sizes are put into this map, so the null check below never skips a
			// cluster built here.
			String timeSliceSize = clustersTimeSlicesSizesMap.get(clusterName);

			if (timeSliceSize != null) {
				updateTimeSliceInRegistryForCluster(clusterName, timeSliceSize);
			}
		}

	}

	// special case is used when we get an update of only one instance
	private void updateRegistry(ClusterInstanceInfo serverClusterInstanceInfo, Map<String, String> timeSliceSizesMap)
			throws PssInternalException {
		// Single-instance updates are wrapped in a one-element list so they follow the same
		// per-cluster path as bulk updates.
		List<ClusterInstanceInfo> istInfosList = new ArrayList<ClusterInstanceInfo>(1);
		istInfosList.add(serverClusterInstanceInfo);

		updateRegistry(istInfosList, timeSliceSizesMap);
	}

	// build a map of cluster name to its time slice size, taken from the
	// cluster's environment or, if missing, from the default environment
	private Map<String, String> getClustersSliceSizesMap(List<ClusterInstanceInfo> clInstDetailsList, Map<String, String> timeSliceSizesMap) {
		// theoretically, it's possible that the same cluster is applying on
		// different environment, so this map will be taken to treat this case
		Map<String, String> clustersTimeSlicesSizesMap = new HashMap<String, String>();

		for (ClusterInstanceInfo clInstInfo : clInstDetailsList) {
			String clusterName = clInstInfo.getClusterName();

			// if we already have this cluster in our sliceSize map, no need to
			// continue on this one, it's not special cluster for different env
			if (clustersTimeSlicesSizesMap.containsKey(clusterName) == false) {
				String clusterEnvId = clInstInfo.getEnvId();
				String timeSliceSize = timeSliceSizesMap.get(clusterEnvId);

				if (timeSliceSize == null) {
					// A cluster whose environment has no slice size of its own takes the default
					// environment's value. If neither exists, the cluster is left out and its
					// registry value is not touched.
					timeSliceSize = timeSliceSizesMap.get(DEFAULT_ENV_ID);
				}

				if (timeSliceSize != null) {
					clustersTimeSlicesSizesMap.put(clusterName, timeSliceSize);
				}
			}
		}

		return clustersTimeSlicesSizesMap;
	}

	private void updateTimeSliceInRegistryForCluster(String clusterName, String timeSliceSize) throws PssInternalException {
		// since registry values are stored in millis, not seconds, time slice
		// sizes per cluster should be exactly match returned timeSliceSize
		// value

		String clusterAggIntervalRegistryPath = J2EE_CLUSTERS_REG_PATH + clusterName + COLLECTOR_XML_AGG_INTERVAL_REG_PATH;
		String regTimeSliceSize = QuickRegistry.getValue(clusterAggIntervalRegistryPath);

		// update value only if needed
		// TODO: check what makes less chatter in registry: to update always,
		// whether we should update or not, or whether the value is right - and
		// in this case do nothing
		if (timeSliceSize.equals(regTimeSliceSize) == false) {
			QuickRegistry.setValue(clusterAggIntervalRegistryPath, timeSliceSize);
		}
	}

	// this method iterates over all the instances that are available for
	// collector.
	// TODO: consider - if we shouldn't save it instead to speed up the
	// operations
	protected void notifyCollectors(List<ClusterInstanceInfo> serverClusterInstancesList) throws PssInternalException {
		notifyCollectors(serverClusterInstancesList, "potential time slice size change");
	}

	protected void notifyCollectors(List<ClusterInstanceInfo> serverClusterInstancesList, String msg) {
		// In async mode this returns before any collector is contacted. The same list object is
		// handed to the worker thread, so callers should not change it afterwards.
		if (asyncCollectorNotificationsEnabled) {
			FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: Sending asynchronous notifications.", null);
			sendCollectorsNotificationsAsynchronously(serverClusterInstancesList, msg);
			FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: Finished sending asynchronous notifications.", null);
		} else {
			FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: Sending synchronous notifications.", null);
			sendCollectorsNotifications(serverClusterInstancesList, msg);
			FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: Finished sending synchronous notifications.", null);
		}
	}

	// Synchronously sends notifications to all related collectors.
	// Blocks until all collectors are notified.
	static void sendCollectorsNotifications(List<ClusterInstanceInfo> serverClusterInstancesList, String msg) {
		// This runs on the caller's thread and is static so the notifier thread can use it as
		// well. Collectors are contacted one after another.
		List<String> collectorServersList = getCollectorServersList(serverClusterInstancesList);

		// Collectors are keyed by server name, so each server gets exactly one request, however
		// many of its instances are in the list.
		if (collectorServersList.isEmpty() == false) {
			for (String collectorServerName : collectorServersList) {
				// common request doc for all the collector's instances
				Element collectorRequestDoc = buildCollectorRequestDoc(collectorServerName, serverClusterInstancesList);

				// send the request to collector
				FpLogger.getLogger().fine("-1", "Sending " + msg + " notification to collector " + collectorServerName, null);
				CollectorUtils.sendRequestToCollectorWithContent(collectorServerName, collectorRequestDoc);
				FpLogger.getLogger().fine("-1", "Sent " + msg + " notification to collector " + collectorServerName, null);
			}

			FpLogger.getLogger().fine("-1", "Sent all the " + msg + " notifications.", null);
		} else {
			FpLogger.getLogger().fine("-1", "Got empty collectors list, no notifications will be sent", null);
		}
	}

	// sends notifications for all collectors, using dedicated thread-worker.
	protected void sendCollectorsNotificationsAsynchronously(List<ClusterInstanceInfo> serverClusterInstancesList, String msg) {
		InformerCollectorsNotifierThread informerCollectorsNotifierThread = new InformerCollectorsNotifierThread(
				serverClusterInstancesList, msg);

		Thread t = new Thread(informerCollectorsNotifierThread);
		// The thread is started and not joined. Errors inside it cannot reach this handler's
		// caller or the success reply.
		t.start();

		FpLogger.getLogger().fine("-1", "Opened a new thread for collectors notifications.", null);
	}

	// simple case - notify only one collector. The cost of this calls is to
	// iterate over list of one element, and this is not important. It's done
	// for sake of make complex case behave in same way as simple case.
	protected void notifyCollector(ClusterInstanceInfo serverClusterInstanceInfo) throws PssInternalException {
		// This is the same one-element wrapping for notifications. Only the server of this
		// instance is notified, and only for this instance's cluster.
		List<ClusterInstanceInfo> fakeInstInfosList = new ArrayList<ClusterInstanceInfo>(1);
		fakeInstInfosList.add(serverClusterInstanceInfo);

		notifyCollectors(fakeInstInfosList);
	}

	// This function will extract all the existing cluster instances for
	// specified envIdsList. If envIdsList is null or empty, it will return all
	// the cluster instances found in XMLDB.
	protected List<ClusterInstanceInfo> queryAllServerClusterInstancesForEnv(List<String> envIdsList) throws PssInternalException {
		List<ClusterInstanceInfo> clInstInfosList = new ArrayList<ClusterInstanceInfo>();

		Document doc = null;
		try {
			// run the predefined query using queries builder
			QueriesBuilder queriesBuilder = new QueriesBuilder(PW_DB_POOL, true);
			queriesBuilder.addPreDefinedRequest(PDQ_ALL_CLUST_INST_QUERY_NAME, PDQ_ALL_CLUST_INST_QUERY_NAME, PDQ_FILE_NAME, null, null,
					null);
			doc = queriesBuilder.runRequestInFocal();

			// The focal response carries an error code element. Any nonzero value counts as
			// failure.
			if (isErrorResponse(doc.getRootElement())) {
				throw new PssInternalException("Unable to run predefined query " + PDQ_ALL_CLUST_INST_QUERY_NAME);
			}

			Element rowsets = doc.getRootElement();

			Element rowset = rowsets.getChild("rowset");
			@SuppressWarnings("unchecked")
			List<Element> rows = XmlUtility.getChildren(rowset, "row");

			for (Element row : rows) {
				String envId = row.getChildText(ENV_ID_COL);

				// Rows are filtered here rather than in the query. A null or empty envIdsList
				// keeps every row.
				if (envIdsList == null || envIdsList.isEmpty() || envIdsList.contains(envId)) {
					String serverId = row.getChildText(SERVER_ID_COL);
					String serverName = row.getChildText(SERVER_NAME_COL);
					String instanceId = row.getChildText(INSTANCE_ID_COL);
					String instanceName = row.getChildText(INSTANCE_NAME_COL);
					String clusterId = row.getChildText(CLUSTER_ID_COL);
					String clusterName = row.getChildText(CLUSTER_NAME_COL);

					ClusterInstanceInfo clInstInfo = new ClusterInstanceInfo(serverId, serverName, clusterId, clusterName, instanceId,
							instanceName, envId);
					clInstInfosList.add(clInstInfo);
				}
			}

			return clInstInfosList;
		} catch (Exception e) {
			String errorCode = "7020058";
			FpLogger.getLogger().severe(errorCode, e);
			throw new PssInternalException(Integer.valueOf(errorCode).intValue(), e.getMessage());
		}
	}

	// private static methods implementation

	private static List<String> getCollectorServersList(List<ClusterInstanceInfo> serverClusterInstancesList) {
		List<String> collectorsList = new ArrayList<String>();

		// Considering that collector is another process installed on the
		// server, we assume that collector name is equivalent to server name
		if (serverClusterInstancesList != null) {
			for (ClusterInstanceInfo clInstInfo : serverClusterInstancesList) {
				String collectorServerName = clInstInfo.getServerName();

				// List lookup keeps the first-seen order of servers. The cost grows with the
				// square of the list size.
				if (collectorsList.contains(collectorServerName) == false) {
					collectorsList.add(collectorServerName);
				}
			}
		}

		return collectorsList;
	}

	private static Element buildCollectorRequestDoc(String collectorServerName, List<ClusterInstanceInfo> serverClusterInstancesList) {
		// TODO: perform performance testing of the approach of building
		// separate request document per collector, comparing to building common
		// one for all the cluster. Most likely different clusters will be
		// deployed to different collectors, so separate ones should handle
		// better, even if it means to iterate over all the serverClusterInstance
		// list per one collector
		Map<String, List<String>> clustersInstancesMap = buildClustersInstancesMapForServer(collectorServerName, serverClusterInstancesList);

		// now we have a map of clusters and their instances. We can build an
		// actual XML request document
		Element collectorRequestDoc = buildCollectorRequestDoc(clustersInstancesMap);

		return collectorRequestDoc;
	}

	private static Map<String, List<String>> buildClustersInstancesMapForServer(String collectorServerName,
			List<ClusterInstanceInfo> serverClusterInstancesList) {
		Map<String, List<String>> clustersInstancesMap = new HashMap<String, List<String>>();

		for (ClusterInstanceInfo clInstInfo : serverClusterInstancesList) {
			String serverName = clInstInfo.getServerName();

			// Instances on other servers are skipped. A cluster spread over several servers is
			// therefore split across several collector requests.
			if (collectorServerName.equals(serverName)) {
				String clusterName = clInstInfo.getClusterName();
				String instanceName = clInstInfo.getInstanceName();

				List<String> clusterInstancesList = clustersInstancesMap.get(clusterName);

				if (clusterInstancesList == null) {
					clusterInstancesList = new ArrayList<String>();
					clustersInstancesMap.put(clusterName, clusterInstancesList);
				}

				clusterInstancesList.add(instanceName);
			}
		}

		return clustersInstancesMap;
	}

	private static Element buildCollectorRequestDoc(Map<String, List<String>> clustersInstancesMap) {
		// The result looks like a request element with id "refresh-config", containing cluster
		// elements named after each cluster, each containing instance elements named after each
		// instance. The cluster order follows HashMap iteration and is not defined.
		Element root = new Element("request");
		root.setAttribute("id", COLLECTOR_NOTIFICATION_REQUEST_ID);

		for (String clusterName : clustersInstancesMap.keySet()) {
			List<String> instancesList = clustersInstancesMap.get(clusterName);

			// Clusters with no instances produce no element. A request with no cluster children is
			// still returned and sent.
			if (instancesList == null || instancesList.isEmpty()) {
				continue;
			}

			Element clusterElement = new Element("cluster");
			clusterElement.setAttribute("name", clusterName);

			for (String instanceName : instancesList) {
				Element instanceElement = new Element("instance");
				instanceElement.setAttribute("name", instanceName);

				clusterElement.addContent(instanceElement);
			}

			root.addContent(clusterElement);
		}

		return root;
	}

	private boolean isErrorResponse(Element response) {
		Element errorBlock = response.getChild("error");
		String error = errorBlock.getChildText("code");
		return (new Integer(error)).intValue() != 0;
	}

	@SuppressWarnings("unchecked")
	private List<String> getEnvIdsListFromRequest(Element requestRoot) {
		List<String> envIdsList = new ArrayList<String>();

		Element freeParamsElement = requestRoot.getChild(FREE_PARAMS_TAG);

		if (freeParamsElement != null) {
			String envListParameter = freeParamsElement.getChildText(UPDATED_ENV_LIST);

			if (envListParameter != null) {
				// TODO: if we get null token or null env Id string?
				for (String envIdStr : envListParameter.split(",")) {
					envIdsList.add(envIdStr);
				}
			}
		}

		return envIdsList;
	}

	private boolean isInstanceMoveEvent(String requestType, String instanceId) {
		// CLUSTER and ENVIRONMENT_SETTINGS modes with an instance id are handled as a move of that
		// single instance.
		if (instanceId != null && ("CLUSTER".equals(requestType) || "ENVIRONMENT_SETTINGS".equals(requestType))) {
			return true;
		}

		return false;
	}

	protected boolean isInstanceInstallationEvent(String requestType, String instanceId) {
		// Both INSTALL and REINSTALL are handled the same way as a move.
		if (instanceId != null && ("INSTALL".equals(requestType) || "REINSTALL".equals(requestType))) {
			return true;
		}

		return false;
	}

	protected boolean isInstanceUninstallEvent(String requestType, String instanceId) {
		// Uninstall is checked first in serverClassFunction. It changes neither the registry nor
		// the collectors.
		if (instanceId != null && "UNINSTALL".equals(requestType)) {
			return true;
		}

		return false;
	}

	protected String getInstanceIdFromRequest(Element requestRoot) throws PssInternalException {
		String instanceId = null;

		try {
			Element freeParamsElement = requestRoot.getChild(FREE_PARAMS_TAG);
			// A request without free-parameters fails here and is reported as an error, not as a
			// missing instance id.
			instanceId = freeParamsElement.getChildText(INSTANCE_ID_TAG);
		} catch (Throwable t) {
			String errMsg = "7020063";
			FpLogger.getLogger().severe(errMsg, t);

			throw new PssInternalException(errMsg, t);
		}

		return instanceId;
	}

	// this method query the XML db and find ClusterInstanceInfo element for
	// a specified instance Id. If instance exists, it updates regisrty and
	// notify collectors.
	// TODO: maybe we should 'wait' 5-10 minutes and verify that instance still
	// exists (especially in REINSTALL case)
	private void handleTimeSliceChangeForSingleInstanceEvent(String instanceId) throws PssInternalException {
		ClusterInstanceInfo instanceInfo = queryServerClusterDetailsForInstance(instanceId);

		// An instance id that is missing from the query result is an error. It prevents
		// writeSuccess in serverClassFunction.
		if (instanceInfo == null) {
			String errMsg = "7020064";
			FpLogger.getLogger().log(Level.SEVERE, errMsg);

			throw new PssInternalException(errMsg);
		}

		// prepare the time slice sizes settings of all the environments
		Map<String, String> environmentsTimeSliceSizesMap = getTimeSlicesSizesForAllTheEnvironments(null);

		// using the new time slice settings, lets update the registry value
		// of the instance's cluster
		updateRegistry(instanceInfo, environmentsTimeSliceSizesMap);

		// send the notification to all the collectors that need to be notified
		// on time slice change. This will make collector to rebuild all its
		// cache data and important configuration file using new time slice
		// values
		notifyCollector(instanceInfo);
	}

	protected ClusterInstanceInfo queryServerClusterDetailsForInstance(String instanceId) throws PssInternalException {
		ClusterInstanceInfo instInfo = null;

		// fetch the whole PDQ result containing all the instances
		List<ClusterInstanceInfo> instInfosList = queryAllServerClusterInstancesForEnv(null);

		// then 'grep' it for specified instance
		for (ClusterInstanceInfo instInfo2 : instInfosList) {
			// instanceId is non-null on this path because every single-instance event check
			// requires it. The first matching row wins.
			if (instanceId.equals(instInfo2.getInstanceId())) {
				instInfo = instInfo2;

				break;
			}
		}

		return instInfo;
	}

	protected ClusterInstanceInfo queryServerClusterDetailsForCluster(String clusterId) throws PssInternalException {
		ClusterInstanceInfo clusterInfo = null;

		// fetch the whole PDQ result containing all the instances
		List<ClusterInstanceInfo> clustersInfosList = queryAllServerClusterInstancesForEnv(null);

		// then 'grep' it for specified cluster
		for (ClusterInstanceInfo clusterInfo2 : clustersInfosList) {
			// This returns the first row of the cluster. Its server and instance fields describe
			// just that one instance.
			if (clusterId.equals(clusterInfo2.getClusterId())) {
				clusterInfo = clusterInfo2;

				break;
			}
		}

		return clusterInfo;
	}

}
