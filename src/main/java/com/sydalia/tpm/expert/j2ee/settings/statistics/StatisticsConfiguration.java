/*
 * Serves statistics-settings requests for a J2EE cluster by reading and rewriting a measurements
 * tree kept in QuickRegistry under a per-cluster path. processRequest parses the navigation
 * predicates into a parameter map and dispatches on the method name. Read requests parse the tree
 * into per-group measurement lists or a flat property set and render them as rowset/row XML.
 * Update requests patch collector parameters and enabled flags in one tree, write it back, and
 * then notify collectors. Refresh requests pull measurements.xml and metrics-collector.xml from a
 * collector and overwrite the registry copies.
 */
package com.sydalia.tpm.expert.j2ee.settings.statistics;

import com.sydalia.api.sharedutil.utilities.XMLUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.tpm.expert.j2ee.InstanceUtils.InstanceDetails;
import com.sydalia.tpm.expert.j2ee.InstanceUtils.InstanceRepresentative;
import com.sydalia.tpm.expert.j2ee.collectorComm.CollectorUtils;
import com.sydalia.tpm.expert.j2ee.settings.SettingsDataManager;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class StatisticsConfiguration {

	public class clusterDetails {
		String clusterName;
		String clusterId;		
	}
	private static final String GROUP_NAME_DELIMETER = ":";
	private static final String PROPERTY_CHECKBOX_TYPE = "checkbox";
	private static final String PROPERTY_PASSWORD_TYPE = "password";
	private static final String PROPERTY_INPUT_TYPE = "input";
	private static final String PROPERTY_VALUE_ATTR = "property_value";
	private static final String PROPERTY_NAME_ATTR = "property_name";
	private static final String METRICS_ID_ATTR = "metrics_id";
	private static final String REGISTRY_SUFFIX = "/measurements/";
	private static final String REGISTRY_PREFIX = "/registry/clusters/j2ee/";
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	// Measurement.xml tags names
	private static final String ENABLED_TAG = "enabled";
	private static final String DESCRIPTION_TAG = "description";
	private static final String METRIC_NAME_TAG = "metric-name";
	private static final String NAME_TAG = "name";
	private static final String MEASUREMENT_TAG = "measurement";
	private static final String GROUP_TAG = "group";
	private static final String VALUE_TAG = "value";
	private static final String COLLECTOR_TAG = "collector";
	private static final String PARAMETER_TAG = "parameter";
	
	// UI responce tags names
	private static final String METRICS_ID = "METRICS_ID";
	private static final String METRICS_NAME = "METRICS_NAME";
	private static final String IS_REFRESHED = "IS_REFRESHED";
	private static final String METRICS_GROUP_NAME = "METRICS_GROUP_NAME";
	private static final String METRICS_DESC = "METRICS_DESCRIPTION";
	
	// UI request tags names
	private static final String SELECTED_METRICS_PARAM = "SELECTED_METRICS";
	private static final String JVM_PROPERTIES_PARAM = "JVM_PROPERTIES";
	

	private static final String GET_JVM_PROPERTIES = "get-jvm-properties";
	private static final String GET_AVAILABLE_METRICS = "get-available-metrics";
	private static final String GET_SELECTED_METRICS = "get-selected-metrics";
	private static final String UPDATE_STATISTIC_CONFIG = "update-statistic-config";
	private static final String REFRESH_STATISTICS = "refresh_statistics";

	private static final String PROPERTY_NAME = "PROPERTY_NAME";
	private static final String PROPERTY_VALUE = "PROPERTY_VALUE";
	private static final String PROPERTY_TYPE = "PROPERTY_TYPE";
	private static final String CLUSTER_NAME = "CLUSTER_NAME";
	private static final String JVM_NAME = "JVM_NAME";
	private static final String JVM_ID = "JVM_ID";
	private static final String CLUSTER_ID = "CLUSTER_ID";
	private static final String SERVER_NAME = "SERVER_NAME";
	private static final String IS_CLUSTER = "IS_CLUSTER";
	private static final String IS_MAJOR_INSTANCE = "IS_MAJOR_INSTANCE";

	/**
	 * Sent to the UI instead of a stored non-empty password, and recognised on update as "keep the
	 * stored password", so the real value never goes out in a response.
	 */
	public static final String PW = "PASSWORD_PLACEHOLDER";

	/**
	 * Eager singleton; the class holds no per-request fields, so each call builds its own maps and
	 * the only shared state is the registry.
	 */
	static private StatisticsConfiguration instance = new StatisticsConfiguration();

	private StatisticsConfiguration() {
		super();
	}

	static public StatisticsConfiguration getInstance() {
		return instance;
	}

	/**
	 * Expects request/referral/method text and request/parameters/context/navigation predicates; a
	 * missing element on that path throws NullPointerException rather than producing an error tag.
	 * An unrecognised method returns null.
	 */
	public Element processRequest(Element request) throws PssInternalException {
		String requestId = request.getAttributeValue("id");
		Element referralElement = request.getChild("referral");
		String method = referralElement.getChild("method").getText();
		Element paramsElement = request.getChild("parameters");
		Map<String, String> parameters = parseRequestParameters(paramsElement);
		// Both maps are filled by parseMetricsTree, and each read method returns only one of them:
		// available means currently disabled, selected means currently enabled.
		Map<String, List<Measurement>> enabledMetrics = new HashMap<String, List<Measurement>>();
		Map<String, List<Measurement>> disabledMetrics = new HashMap<String, List<Measurement>>();
		String clusterName = parameters.get(CLUSTER_NAME);
		if (GET_JVM_PROPERTIES.equals(method)) {
			return buildPropertiesResponse(requestId, getJVMProperties(clusterName));
		} else if (GET_AVAILABLE_METRICS.equals(method)) {
			parseMetricsTree(clusterName, enabledMetrics, disabledMetrics);
			return buildMetricsResponse(requestId, disabledMetrics);
		} else if (GET_SELECTED_METRICS.equals(method)) {
			parseMetricsTree(clusterName, enabledMetrics, disabledMetrics);
			return buildMetricsResponse(requestId, enabledMetrics);
		} else if (UPDATE_STATISTIC_CONFIG.equals(method)) {
			// The registry is written before collectors are notified, so instances are told only
			// after the new configuration is stored.
			updateStatisticsConfig(clusterName, parameters.get(JVM_PROPERTIES_PARAM), parameters
					.get(SELECTED_METRICS_PARAM));
			List<InstanceDetails> instancesDetailsList = InstanceRepresentative.getInstanceList(parameters
					.get(IS_CLUSTER), parameters.get(IS_MAJOR_INSTANCE), parameters.get(JVM_ID), parameters
					.get(JVM_NAME), parameters.get(CLUSTER_ID), parameters.get(CLUSTER_NAME), parameters
					.get(SERVER_NAME));

			SettingsDataManager.notifyCollector(instancesDetailsList);
			return buildEmptyResponse(requestId);
		} else if (REFRESH_STATISTICS.equals(method)) {
			// Only the refresh branch converts a PssInternalException into error tag 36145;
			// failures in the other branches propagate to the caller.
			try {
				// get required instance details
				InstanceDetails instancesDetails = new InstanceDetails(parameters.get(JVM_ID),
						parameters.get(JVM_NAME), "JE", parameters.get(SERVER_NAME),
						parameters.get(CLUSTER_ID), parameters.get(CLUSTER_NAME), null);
				return buildRefreshResponse(requestId, instancesDetails);
			} catch (PssInternalException e) {
				FpLogger.getLogger().severe("7020043", "Refreshed request for measurements.xml from collector failed",
						null, e);
				return RequestParser.getErrorTag(36145, "Refreshed request for measurements.xml from collector failed.");
			}
		} else {
			return null;
		}
	}

	/**
	 * Splits every measurement of every group by its enabled flag and puts a group's list in a map
	 * only when that list is non-empty. For example, a group "JDBC" with one enabled and no
	 * disabled measurements appears only in enabledMetrics. Two groups with the same name leave
	 * only the later one's lists.
	 */
	private void parseMetricsTree(String clusterName, Map<String, List<Measurement>> enabledMetrics,
			Map<String, List<Measurement>> disabledMetrics) throws PssInternalException {
		Element metricsConfigTree = QuickRegistry.getTree(clusterRegistryPath(clusterName) + REGISTRY_SUFFIX).getChild(
				"measurements");
		List<Element> groupElements = metricsConfigTree.getChildren(GROUP_TAG);
		for (Element groupElement : groupElements) {
			String groupName = groupElement.getChildText(NAME_TAG);
			List<Measurement> enabledMeasurements = new LinkedList<Measurement>();
			List<Measurement> disabledMeasurements = new LinkedList<Measurement>();
			List<Element> measurementElements = groupElement.getChildren(MEASUREMENT_TAG);
			for (Element measurementElement : measurementElements) {
				Measurement measurement = new Measurement();
				measurement.name = measurementElement.getChildText(METRIC_NAME_TAG);
				measurement.description = measurementElement.getChildText(DESCRIPTION_TAG);
				// A missing description becomes empty, which buildMetricsResponse treats as "no
				// description line".
				if (measurement.description == null) {
					measurement.description = "";
				}
				// The text is compared case-insensitively, so "TRUE" counts as enabled, while a
				// missing enabled element or any other text counts as disabled.
				measurement.enabled = TRUE.equalsIgnoreCase(measurementElement.getChildText(ENABLED_TAG)) ? true : false;
				if (measurement.enabled) {
					enabledMeasurements.add(measurement);
				} else {
					disabledMeasurements.add(measurement);
				}
			}
			if (enabledMeasurements.size() > 0) {
				enabledMetrics.put(groupName, enabledMeasurements);
			}
			if (disabledMeasurements.size() > 0) {
				disabledMetrics.put(groupName, disabledMeasurements);
			}
		}
	}

	/**
	 * Sets every measurement's enabled text from membership in selectedMetrics, so any measurement
	 * not listed is switched off, and an empty selection disables all of them.
	 */
	private void updateMetricsTree(Element metricsConfigTree, List<String> selectedMetrics)
			throws PssInternalException {
		List<Element> groupElements = metricsConfigTree.getChildren(GROUP_TAG);
		for (Element groupElement : groupElements) {
			String groupName = groupElement.getChildText(NAME_TAG);
			List<Element> measurementElements = groupElement.getChildren(MEASUREMENT_TAG);
			for (Element measurementElement : measurementElements) {
				String name = measurementElement.getChildText(METRIC_NAME_TAG);
				Element enabledElement = measurementElement.getChild(ENABLED_TAG);
				// IDs use the same "group:metric" form that buildMetricsResponse emits as
				// METRICS_ID, e.g. group "JDBC" and metric "pool" must be selected as "JDBC:pool".
				if (selectedMetrics.contains(groupName + GROUP_NAME_DELIMETER + name)) {
					enabledElement.setText(TRUE);
				} else {
					enabledElement.setText(FALSE);
				}
			}
		}
	}

	/**
	 * Splits the name on both slash kinds and rejects any ".." segment, so "a/../b" or "a\..\b"
	 * throws while "prod" yields "/registry/clusters/j2ee/prod", to which callers append a suffix.
	 */
	private static String clusterRegistryPath(String clusterName) throws PssInternalException {
		if (clusterName != null) {
			for (String segment : clusterName.split("[/\\\\]")) {
				if (segment.equals("..")) {
					throw new PssInternalException("Invalid cluster name: " + clusterName);
				}
			}
		}
		return REGISTRY_PREFIX + clusterName;
	}

	/**
	 * Flattens the parameters of all collector elements into one Properties; a name repeated
	 * across collectors keeps the last value read.
	 */
	private Properties getJVMProperties(String clusterName) throws PssInternalException {
		Element metricsConfigTree = QuickRegistry.getTree(clusterRegistryPath(clusterName) + REGISTRY_SUFFIX).getChild(
				"measurements");
		Properties properties = new Properties();
		List<Element> collectorElements = metricsConfigTree.getChildren(COLLECTOR_TAG);
		for (Element collectorElement : collectorElements) {
			List<Element> parameterElements = collectorElement.getChildren(PARAMETER_TAG);
			for (Element parameterElement : parameterElements) {
				String name = parameterElement.getChildText(NAME_TAG);
				String value = parameterElement.getChildText(VALUE_TAG);
				properties.setProperty(name, (value));
			}
		}

		// Normalises the password entry against the passwordRequired flag: it is added as empty
		// when required and absent, and removed when explicitly not required. Any other flag value
		// leaves it untouched.
		if (TRUE.equals(properties.getProperty("passwordRequired"))
				&& !properties.containsKey("password")) {
			properties.setProperty("password", "");
		} else if (FALSE.equals(properties.getProperty("passwordRequired"))
				&& properties.containsKey("password")) {
			properties.remove("password");
		}
		return properties;
	}

	/**
	 * Patches the tree in place, and the caller saves it. Both flags are reset per collector, so
	 * the password check below is judged separately for each collector element.
	 */
	private void updateJVMProperties(Element metricsConfigTree, Properties updatedProperties)
			throws PssInternalException {
		List<Element> collectorElements = metricsConfigTree.getChildren(COLLECTOR_TAG);
		boolean isContainParameters = false;
		boolean isPasswordElemExistAtFile = false;
		for (Element collectorElement : collectorElements) {
			isContainParameters = false;
			isPasswordElemExistAtFile = false;
			List<Element> parameterElements = collectorElement.getChildren(PARAMETER_TAG);
			for (Element parameterElement : parameterElements) {
				String name = parameterElement.getChildText(NAME_TAG);
				Element valueElement = parameterElement.getChild(VALUE_TAG);
				if (name.equals("password")) {// the file contains password element
					isPasswordElemExistAtFile = true;
				}
				// Only parameters already present in the file are updated, and a password sent back
				// as the placeholder keeps its stored value. Names in the request
				// that have no parameter element are ignored, except the password case below.
				if (updatedProperties.containsKey(name)
						&& !(name.equals("password") && PW.equals(updatedProperties.getProperty(name)))) {
					valueElement.setText(updatedProperties.getProperty(name));
				}
				isContainParameters = true;
			}
			// case when password property received, without setting at collector file:
			if (TRUE.equals(updatedProperties.getProperty("passwordRequired"))
					&& !isPasswordElemExistAtFile && isContainParameters) {
				Element paremeterElm = new Element(PARAMETER_TAG);
				Element nameElm = new Element(NAME_TAG).setText("password");
				Element valuElm = new Element(VALUE_TAG).setText("");
				paremeterElm.addContent(nameElm);
				paremeterElm.addContent(valuElm);
				collectorElement.addContent(paremeterElm);
			}
		}
	}

	/**
	 * The tree is saved only after both the property patch and the metric selection succeed, so a
	 * parse or update failure leaves the stored registry tree unchanged; every exception is
	 * wrapped in PssInternalException.
	 */
	private void updateStatisticsConfig(String clusterName, String jvmPropertiesXml, String selectedMetricsXml)
			throws PssInternalException {
		try {
			String clusterPath = clusterRegistryPath(clusterName);
			Element metricsConfigTree = QuickRegistry.getTree(clusterPath + REGISTRY_SUFFIX)
					.getChild("measurements");
			Properties jvmProperties = parseJvmProperties(jvmPropertiesXml);
			updateJVMProperties(metricsConfigTree, jvmProperties);
			List<String> selectedMetrics = parseSelectedMetrics(selectedMetricsXml);
			updateMetricsTree(metricsConfigTree, selectedMetrics);

			QuickRegistry.setTree(clusterPath + REGISTRY_SUFFIX, metricsConfigTree);

		} catch (Exception e) {
			throw new PssInternalException(e);
		}
	}

	/**
	 * Each child of the root must carry property_name and property_value attributes. Properties
	 * rejects null keys and values, so a child missing either one throws, and
	 * updateStatisticsConfig wraps that exception.
	 */
	private Properties parseJvmProperties(String jvmPropertiesXml) throws Exception {
		Properties properties = new Properties();
		Element jvmPropertiesElement = XMLUtil.buildXmlElementFromString(jvmPropertiesXml);
		List<Element> propertyElements = jvmPropertiesElement.getChildren();
		for (Element propertyElement : propertyElements) {
			String name = propertyElement.getAttributeValue(PROPERTY_NAME_ATTR);
			String value = propertyElement.getAttributeValue(PROPERTY_VALUE_ATTR);
			properties.setProperty(name, value);
		}
		return properties;
	}

	/**
	 * Collects the metrics_id attribute of each child in document order; these strings are then
	 * matched against "group:metric" IDs in updateMetricsTree.
	 */
	private List<String> parseSelectedMetrics(String selectedMetricsXml) throws Exception {
		List<String> result = new LinkedList<String>();
		Element selectedMetricsElement = XMLUtil.buildXmlElementFromString(selectedMetricsXml);
		List<Element> metricsElements = selectedMetricsElement.getChildren();
		for (Element metricsElement : metricsElements) {
			String metricsId = metricsElement.getAttributeValue(METRICS_ID_ATTR);
			result.add(metricsId);
		}
		return result;
	}

	/**
	 * Each predicate's key attribute maps to the text of its value child. In a Hashtable a
	 * repeated key keeps the last value, and a predicate without a key attribute throws on put.
	 */
	private Map<String, String> parseRequestParameters(Element paramsElement) {
		Map<String, String> resultParamsMap = new Hashtable<String, String>();

		Element contextElement = paramsElement.getChild("context");
		Element navigationElement = contextElement.getChild("navigation");

		List<Element> parameterPredicatesList = navigationElement.getChildren("predicate");
		Iterator<Element> parameterPredicatesIterator = parameterPredicatesList.iterator();

		while (parameterPredicatesIterator.hasNext()) {
			Element parameterPredicateElement = parameterPredicatesIterator.next();
			String paramName = parameterPredicateElement.getAttributeValue("key");
			Element valueElement = parameterPredicateElement.getChild("value");
			String paramValue = valueElement.getText();
			// Empty text means the value holds child elements rather than text. The whole value
			// element, including its own tags, is serialised, so the parameter becomes
			// "<value>...</value>" and parseSelectedMetrics sees each inner element as a child of
			// that root.
			if (paramValue.equals(""))
			// selected metric parameter value contains xml markup and it
			// encoded by default -> we should decode it
			{
				XMLOutputter xmlOutputter = XMLUtil.getNewXmlOutputter();
				paramValue = xmlOutputter.outputString(valueElement);
			}
			resultParamsMap.put(paramName, paramValue);
		}
		return resultParamsMap;
	}

	/**
	 * Emits one row per property with name, display value and a UI control type chosen from the
	 * name and value.
	 */
	private Element buildPropertiesResponse(String requestId, Properties properties) {
		Element responseRowset = new Element("rowset");
		responseRowset.setAttribute("id", requestId);

		int rowsCounter = 0;
		for (Enumeration<?> propertyNames = properties.propertyNames(); propertyNames.hasMoreElements();) {
			Element row = new Element("row");
			row.setAttribute("rownum", "" + rowsCounter);

			Element nameElement = new Element(PROPERTY_NAME);
			String propertyName = (String) propertyNames.nextElement();
			nameElement.setText(propertyName);

			Element valueElement = new Element(PROPERTY_VALUE);
			String propertyValue = properties.getProperty(propertyName);
			// Only a non-empty password is masked; an empty one is sent as empty so the UI can
			// show that none is set.
			if (propertyName.equalsIgnoreCase("password") && propertyValue != null && propertyValue.length() > 0) {
				valueElement.setText(PW);
			} else {
				valueElement.setText(propertyValue);
			}

			Element typeElement = new Element(PROPERTY_TYPE);
			String propertyType = PROPERTY_INPUT_TYPE;
			if (propertyName.equalsIgnoreCase("password")) {
				propertyType = PROPERTY_PASSWORD_TYPE;
			} else if (FALSE.equalsIgnoreCase(propertyValue) || TRUE.equalsIgnoreCase(propertyValue)) {
				propertyType = PROPERTY_CHECKBOX_TYPE;
			}
			typeElement.setText(propertyType);

			row.addContent(nameElement);
			row.addContent(valueElement);
			row.addContent(typeElement);
			// Reference comparison works because propertyType is only ever assigned one of the
			// constants. Checkbox rows are inserted at the front, so they appear first in reverse
			// order, and rownum keeps enumeration order. For example, if the enumeration yields
			// host then enabled=true, the rowset lists enabled (rownum 1) before host (rownum 0).
			if (propertyType == PROPERTY_CHECKBOX_TYPE) {
				responseRowset.addContent(0, row);
			} else {
				responseRowset.addContent(row);
			}
			rowsCounter++;
		}
		return responseRowset;
	}

	/**
	 * Returned after a successful update; it carries only the request id.
	 */
	private Element buildEmptyResponse(String requestId) {
		Element responseRowset = new Element("rowset");
		responseRowset.setAttribute("id", requestId);
		return responseRowset;
	}

	/**
	 * Row order follows HashMap key order, which is unspecified, and rownum counts continuously
	 * across groups rather than restarting per group.
	 */
	private Element buildMetricsResponse(String requestId, Map<String, List<Measurement>> metrics) {
		Element responseRowset = new Element("rowset");
		responseRowset.setAttribute("id", requestId);

		int rowsCounter = 0;
		for (String groupName : metrics.keySet()) {
			for (Measurement measurement : metrics.get(groupName)) {
				Element row = new Element("row");
				row.setAttribute("rownum", "" + rowsCounter);

				Element groupNameElement = new Element(METRICS_GROUP_NAME);
				groupNameElement.setText(groupName);

				Element metricsNameElement = new Element(METRICS_NAME);
				metricsNameElement.setText(measurement.name);

				Element metricsIdElement = new Element(METRICS_ID);
				// This ID is what the UI sends back in SELECTED_METRICS, so its format must stay
				// in step with updateMetricsTree.
				metricsIdElement.setText(groupName + GROUP_NAME_DELIMETER + measurement.name);

				Element metricsDescElement = new Element(METRICS_DESC);
				// With a description the tooltip-style text ends with a "Description:" line;
				// otherwise it stops after the group line with a trailing newline.
				if (measurement.description != null && measurement.description.length() > 0) {
					metricsDescElement.setText("Metric: " + measurement.name + "\n" + "Group:" + groupName + "\n"
							+ "Description:" + measurement.description);
				} else {
					metricsDescElement.setText("Metric: " + measurement.name + "\n" + "Group:" + groupName + "\n");
				}

				row.addContent(groupNameElement);
				row.addContent(metricsNameElement);
				row.addContent(metricsIdElement);
				row.addContent(metricsDescElement);

				responseRowset.addContent(row);

				rowsCounter++;
			}
		}
		return responseRowset;
	}

	/**
	 * First asks the collector for its measurements and stops on a reported error. It then copies
	 * measurements.xml and metrics-collector.xml from the collector into the registry and answers
	 * with a single IS_REFRESHED row. Any exception along the way is logged and rethrown as
	 * PssInternalException.
	 */
	private Element buildRefreshResponse(String requestId, InstanceDetails instanceDetails)
			throws PssInternalException {
		Element responseRowset = null;
		try {
			Document response = retriveMetricsFromCollector(instanceDetails);
			String description = "Reqest for refreshed measurements.xml from collector failed";
			Element error = response.getRootElement().getChild("error");
			// The collector's answer counts as failed only when an error element is present, its
			// code is not "0" and its description is non-empty; an error element with code "0"
			// lets the refresh continue.
			if (error != null && !error.getChildText("code").equals("0") && !error.getChildText("description").equals(""))  {
				description = error.getChildText("description");
			
				String result = FALSE;
	
				FpLogger.getLogger().severe("-1", description, null);
				throw new PssInternalException("Reqest for refreshed measurements.xml from collector failed");
			}
					
			String result = TRUE;
			
			///////////////////////
			// Get registry root
			///////////////////////

			String registryPath = clusterRegistryPath(instanceDetails.getClusterName());
			
			////////////////////////
			// Update measurements
			////////////////////////

			Element measurementsRootElm = CollectorUtils.getCollectorFile(instanceDetails.getHostName(), instanceDetails.getInstanceName(), "measurements.xml");

			// Replaces the stored measurements tree wholesale with the collector's copy, so any
			// registry edits not yet pushed to the collector are overwritten.
			QuickRegistry.setTree(registryPath + REGISTRY_SUFFIX, measurementsRootElm);	
			
			////////////////////////////
			// Update metrics-collector
			////////////////////////////
			
			String metricsCollFilePath = registryPath + "/metrics-collector/";
			// The metrics-collector file is fetched before the directory check, so a fetch failure
			// aborts before anything under metrics-collector is created or written.
			Element metricsRootElm = CollectorUtils.getCollectorFile(instanceDetails.getHostName(), instanceDetails.getInstanceName(), "metrics-collector.xml");

			// create metrics collector directory if not exist
			if (!new File(registryPath + "/metrics-collector.xml").exists()) 
			{
				QuickRegistry.createDir(metricsCollFilePath);
			}
			
			// update metrics-collector.xml 
			QuickRegistry.setTree(metricsCollFilePath, metricsRootElm);

			// A successful refresh always reports "true", because every failure path throws before
			// reaching this point.
			responseRowset = new Element("rowset");
			responseRowset.setAttribute("id", requestId);

			int rowsCounter = 0;
			Element row = new Element("row");
			row.setAttribute("rownum", "" + rowsCounter);

			Element refreshResult = new Element(IS_REFRESHED);
			refreshResult.setText(result);

			row.addContent(refreshResult);
			responseRowset.addContent(row);

			return responseRowset;
			
		} catch (Exception e) {
			FpLogger.getLogger().severe("7020043",
					"Refreshed reqest for measurements.xml from collector failed", null, e);
			throw new PssInternalException("Reqest for refreshed measurements.xml from collector failed", e);
		}
	}

	// retrive measurements.xml from the collector
	private static Document retriveMetricsFromCollector(InstanceDetails instancesDetails) {

		try {
			String[] paramsNames = {"jvmName"};
			String[] paramsValues = {instancesDetails.getInstanceName()};
			return CollectorUtils.sendRequestToCollectorWithParams("get-all-measurments", instancesDetails.getHostName(), paramsNames, paramsValues);
		} catch (Exception e) {
			FpLogger.getLogger().severe("7020044", "Failed to notify collector about measurements.xml updates", null, e);
			return null;
		}
	}

	/**
	 * Per-request holder built by parseMetricsTree and read by buildMetricsResponse; enabled
	 * decides which of the two maps receives it.
	 */
	class Measurement {
		String name;
		String description;
		boolean enabled;
	}

}
