package com.sydalia.alerts.settings.cli.actions;

import com.sydalia.alerts.settings.cli.parameters.AbstractCliParameter;
import com.sydalia.alerts.settings.cli.parameters.EnvironmentsParameter;
import com.sydalia.alerts.settings.cli.parameters.InstanceParameter;
import com.sydalia.alerts.settings.cli.parameters.MetricGroupsParameter;
import com.sydalia.alerts.settings.cli.parameters.TechnologiesParameter;
import com.sydalia.alerts.settings.operators.OperatorBasic;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.dispatch.RequestDispatcher;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.InstallationCodeFocal;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The Class AbstractCliAction defines an interface of all alert settings
 * changes actions.
 */
public abstract class AbstractCliAction {

	/** The metric group. */
	private MetricGroupsParameter m_metricGroups;

	/** The environments. */
	private EnvironmentsParameter m_envrionments;

	/** The technologies. */
	private TechnologiesParameter m_technologies;

	/** The instance. */
	private InstanceParameter m_targetInstance;

	/** The m_instances and metrics. */
	private Map<String, InstanceMetricsActivationContainer> m_affectedInstancesAndMetrics;

	/**
	 * Holds a map of all metrics in every instance that matches the criteria.
	 * This also includes metrics that the user did not select in
	 * m_affectedInstancesAndMetrics.
	 */
	private Map<String, InstanceMetricsActivationContainer> m_instancesAndMetricsIncludingAllMetrics;

	/** holds user parameters. */
	private Parameters m_parameters;

	/** The user id. */
	private int m_userId;

	/**
	 * Instantiates a new abstract action.
	 * 
	 * @param userId
	 *            the user id. Only the instances that the user has permissions
	 *            to will be used
	 * @param parameters
	 *            all CLI parameters
	 */
	public AbstractCliAction(String userId, Parameters parameters) {
		m_parameters = parameters;
		// The user id must be numeric. A parse failure is thrown here, outside the error wrapping
		// done in perform.
		m_userId = Integer.parseInt(userId);
	}

	/**
	 * Gets the user id. Only the instances that the user has permissions to
	 * will be used.
	 * 
	 * @return the user id
	 */
	protected int getUserId() {
		return m_userId;
	}

	/**
	 * Initializes and validates the parameters and then calls the perform
	 * action using the information that was gathered in
	 * initAndValidateGeneralParameters.
	 * 
	 * @throws PssInternalException
	 *             if initialization, validation or the action fails
	 */
	public void perform() throws PssInternalException {
		CliLogger.infoToScreen("Initializing and validating arguments of alert settings request");
		try {
			// Order matters: this fills the instance maps that subclasses and
			// verifyAllAlertFocalsAreUp read, so it must run first.
			initAndValidateGeneralParameters();
			AdditionalInitAndValidateParameters();
			verifyAllAlertFocalsAreUp();
			CliLogger.infoToScreen("performing " + getActionDescription());
			performAction();
		} catch (PssInternalException e) {
			String errorMessage = e.getMessage();
			// An existing error number is kept. Only when none was set is 11915 applied, with the
			// original message kept as internalError.
			if (PssInternalException.setErrorNumberIfNotSet(e, 11915)) {
				e.setParameter("internalError", errorMessage);
			}
			throw e;
		} catch (Exception ex) {
			// Any other exception is wrapped and reported as 11915.
			PssInternalException e = new PssInternalException(
					"Failed to perform alerts settings changes using CLI. "
							+ "Refer to infra.cli log file for more details.",
					ex);
			// Here internalError holds the generic wrapper message, not the message of the cause.
			e.setParameter("internalError", e.getMessage());
			e.setErrorNumber(11915);
			throw e;
		}
	}

	/**
	 * Make sure that all the alert focal points for all the relevant proxies
	 * are up.
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private void verifyAllAlertFocalsAreUp() throws PssInternalException {
		// The controller must be initialized before RequestDispatcher.canRun is called.
		startController();
		Set<String> instanceIds = new HashSet<String>();
		boolean canRun = true;
		// Ids go into a set because several instance-metric containers share one instance.
		for (InstanceMetricsActivationContainer instanceMetric : m_affectedInstancesAndMetrics.values()) {
			instanceIds.add(instanceMetric.getInstanceId());
		}
		// Grouping by proxy means each proxy's focal is checked once.
		Map<String, Set<String>> proxiesMap = OperatorBasic.getProxyInstanceIds(instanceIds);
		Iterator<String> proxiesIter = proxiesMap.keySet().iterator();
		String proxyId = "";
		// The loop stops at the first proxy whose focal cannot run, leaving proxyId naming it.
		// With no proxies, canRun stays true.
		while (proxiesIter.hasNext() && canRun) {
			proxyId = proxiesIter.next();
			canRun = RequestDispatcher.canRun(RegisteredProductAlertsFocal.PRODUCT_CODE.getCode(),
					InstallationCodeFocal.FOCAL.getCode(), Integer.valueOf(proxyId));
		}
		if (!canRun) {
			InfraException e = new InfraException(null,
					"Cannot perform alerts CLI actions if the relevant Alerts Focals are not up. "
							+ "Please make sure Alerts focal on node %node% is up.");
			e.setErrorNumber(11916);
			// proxyId is the failing proxy because the loop exits right after canRun turns false.
			DbProxy dbProxy = DbProxy.loadById(Integer.valueOf(proxyId), true);
			e.setParameter("node", dbProxy.getFullName());
			throw e;
		}
	}

	/**
	 * Initializes the controller from its registry configuration. This is a
	 * requirement for the calling of RequestDispatcher.
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private void startController() throws PssInternalException {
		// indicate on screen that something is happening
		CliLogger.infoToScreen("verifying that all alerts focal points are up");
		try {
			Conf controllerConfiguration = ConfFactory.createI3RegistryConf("/registry/products/infrastructure/controller/settings");
			Controller.getInstance().init(controllerConfiguration);

		} catch (Exception ex) {
			// The original cause is not attached; only error 11900 is reported.
			InfraException e = new InfraException(null, "verify failed");
			e.setErrorNumber(11900);
			throw e;
		}
	}

	/**
	 * Gets the technologies cli parameter.
	 * 
	 * @return the technologies parameter
	 */
	public TechnologiesParameter getTechnologiesParameter() {
		return m_technologies;
	}

	/**
	 * Gets the action description.
	 * 
	 * @return the action description
	 */
	protected abstract String getActionDescription();

	/**
	 * Allows implementers to add additional parameters.
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	protected abstract void AdditionalInitAndValidateParameters() throws PssInternalException;

	/**
	 * This method is called before each action is performed. It checks the
	 * parameters that have been defined and saves them in the action object if
	 * all the required parameters have been defined and they are valid. If the
	 * parameters are not valid it throws an exception.
	 * 
	 * <p/>
	 * According to the parameters that have been supplied it figures out what
	 * are the destination instances for the requested alert changes and saves
	 * them. If the instances are not defined or something is wrong with the
	 * parameters it throws an exception.
	 * 
	 * @throws PssInternalException
	 *             an exception is thrown if there is a problem with the
	 *             initializations or the arguments and so the operation cannot
	 *             continue
	 */
	private void initAndValidateGeneralParameters() throws PssInternalException {
		// Initialize the common parameters for all actions
		m_metricGroups = new MetricGroupsParameter(m_parameters.getParameterValue("metric-set", true));
		// metric-set is mandatory; the remaining filters are optional.
		validate(m_metricGroups);

		m_envrionments = new EnvironmentsParameter(
				m_parameters.getParameterValue("filter-instances-by-environment", false));
		validate(m_envrionments);
		m_technologies = new TechnologiesParameter(
				m_parameters.getParameterValue("filter-instances-by-technology", false));
		validate(m_technologies);

		// The proxy alias is the one derived from the target server by AlertsCliDriver.
		m_targetInstance = new InstanceParameter(m_parameters.getParameterValue("target-instance-name", false),
				m_parameters.getParameterValue("target-instance-server-name", false),
				m_parameters.getParameterValue("target-instance-technology-code", false),
				m_parameters.getParameterValue("target-instance-proxy-alias", true));
		validate(m_targetInstance);

		// The query runs before the check that some filter was defined, so it also runs when none
		// was.
		m_instancesAndMetricsIncludingAllMetrics = getInstancesIncludingAllMetrics(m_technologies, m_envrionments,
				m_targetInstance, m_metricGroups);
		m_affectedInstancesAndMetrics = getAffectedInstancesAndMetrics(m_metricGroups);

		// At least one of target instance, environments or technologies must be given.
		if ((!m_targetInstance.hasBeenDefined()) && (!m_envrionments.hasBeenDefined())
				&& (!m_technologies.hasBeenDefined())) {
			InfraException e = new InfraException(null,
					"You must define either a target instance or environments and technologies for this operation.\n"
							+ "Verify you entered the parameters names correctly");
			e.setErrorNumber(11918);
			throw e;
		}

		// This is empty when no row matched, every instance was removed for lack of permission, or
		// no selected metric group matched.
		if (m_affectedInstancesAndMetrics.size() == 0) {
			InfraException e = new InfraException(null,
					"No instances with metrics were found that match your criteria. This can happen due to one of the following reasons:~"
							+ "1. The Environments chosen do not contain the technologies chosen.~"
							+ "2. The target instances have been installed in the past 15 minutes.~"
							+ "3. The Inform Point that is sampling these instances was never started after the instances were installed.~"
							+ "4. Custom metrics have been selected but the target instances were not configured to work with custom metrics.~"
							+ "   Edit the target instances in Admin Point and use the advanced option to fix it.");
			e.setErrorNumber(11910);
			throw e;
		}

	}

	/**
	 * Validate.
	 * 
	 * @param parameter
	 *            the parameter
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private void validate(AbstractCliParameter parameter) throws PssInternalException {
		// Undefined parameters are optional, so they are marked as not validated instead of
		// failing.
		if (parameter.hasBeenDefined()) {
			parameter.validate();
		} else {
			parameter.setHasBeenValidated(false);
		}

	}

	/**
	 * Translates the Map m_instancesAndMetricsIncludingAllMetrics to include
	 * only metrics that the user actually selected.
	 * 
	 * @param metricGroups
	 *            metrics that the user selected
	 * @return Map of metrics and instances that the user selected according to
	 *         the filter criteria for technology and instances
	 */
	private Map<String, InstanceMetricsActivationContainer> getAffectedInstancesAndMetrics(
			MetricGroupsParameter metricGroups) {
		Map<String, InstanceMetricsActivationContainer> rc = new HashMap<String, InstanceMetricsActivationContainer>();
		for (InstanceMetricsActivationContainer container : m_instancesAndMetricsIncludingAllMetrics.values()) {
			// Only metrics in the selected groups are kept, under the same keys as in the full
			// map.
			if (container.isMetricInSet()) {
				rc.put(container.getKey(), container);
			}
		}
		return rc;
	}

	/**
	 * Runs the query GetInstancesAndMetricsByTechnologiesAndEnvironments and
	 * loads its results into a map of instances and metrics, keeping only the
	 * instances the user is permitted to administrate.
	 * <p/>
	 * 
	 * @param technologiesParameter
	 *            technologies parameter
	 * @param environmentsParameter
	 *            environments parameter
	 * @param instanceParameter
	 *            the instance parameter
	 * @param metricGroups
	 *            the metric groups
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private Map<String, InstanceMetricsActivationContainer> getInstancesIncludingAllMetrics(
			TechnologiesParameter technologiesParameter, EnvironmentsParameter environmentsParameter,
			InstanceParameter instanceParameter, MetricGroupsParameter metricGroups) throws PssInternalException {
		Map<String, InstanceMetricsActivationContainer> rc = new HashMap<String, InstanceMetricsActivationContainer>();
		Hashtable<String, String> parameters = new Hashtable<String, String>();

		// Set the arguments
		String technologies = technologiesParameter.getValueForQuery();
		String indAllTechnologies = technologiesParameter.getAllIndication();
		String environments = environmentsParameter.getValueForQuery();
		String indAllEnvironments = environmentsParameter.getAllIndication();
		// "1" only when technologies are given without environments or a target instance.
		String indOnlyTechnologiesDefined = getOnlyTechnologiesDefined(technologiesParameter, environmentsParameter,
				instanceParameter);
		// A missing instance id is sent to the query as "0".
		String instanceId = getDbIntegerArgument(instanceParameter.getInstanceId());

		parameters.put("TECHNOLOGIES", technologies);
		parameters.put("TECHNOLOGIES_ALL_IND", indAllTechnologies);
		parameters.put("ENVIRONMENTS", environments);
		parameters.put("ENVIRONMENTS_ALL_IND", indAllEnvironments);
		parameters.put("ONLY_TECHNOLOGIES_DEFINED", indOnlyTechnologiesDefined);
		parameters.put("INSTANCE_ID", instanceId);

		// Run the query
		I3DbQuery instancesQuery = new I3DbQuery("GetInstancesAndMetricsByTechnologiesAndEnvironments",
				"in_alerts_settings.xml", parameters);
		rc = convertQueryToMap(instancesQuery, metricGroups);

		// Restrict the execution of the operation by the permissions of the
		// user.
		removeUnauthorisedInstances(rc);
		return rc;
	}

	/**
	 * Removes all the instances for which the user does not have permissions to
	 * administrate/execute.
	 * 
	 * @param instancesAndMetricsParam
	 *            map with instances and metrics for which the operation will be
	 *            done
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private void removeUnauthorisedInstances(Map<String, InstanceMetricsActivationContainer> instancesAndMetricsParam)
			throws PssInternalException {
		User user = User.loadById(getUserId());
		Set<String> removedInstanceIds = new HashSet<String>();
		Collection<InstanceMetricsActivationContainer> instancesAndMetrics = instancesAndMetricsParam.values();
		Iterator<InstanceMetricsActivationContainer> iterator = instancesAndMetrics.iterator();

		// remove instances that the user does not have permissions to perform
		// the operation on
		while (iterator.hasNext()) {
			InstanceMetricsActivationContainer instanceMetricsActivationContainer = iterator
					.next();
			String instanceId = instanceMetricsActivationContainer.getInstanceId();

			boolean hasPermissions;
			// If the instance id is -99 then the permission is checked on the
			// technology of the metric
			if (instanceId.equals("-99")) {
				hasPermissions = user.hasPermission(UserPermissionsManager.ADMINISTRATE_EXECUTE,
						ResourceTypeTechnology.getInstance().getResourceById(
								ProxyDistributor.getMetricTechnology(instanceMetricsActivationContainer.getMetricId())));
			} else {
				hasPermissions = user.hasPermission(UserPermissionsManager.ADMINISTRATE_EXECUTE,
						ResourceTypeInstance.getInstance().getResourceById(instanceId));
			}
			if (!hasPermissions) {
				// Removing through the values() iterator also removes the entry from the map
				// passed in.
				iterator.remove();
				if (!instanceId.equals("-99")) {
					removedInstanceIds.add(instanceMetricsActivationContainer.getInstanceId());
				}
			}
		}

		// write information about unauthorized instances to log and STDOUT
		String removedInstancesStr = getInstancesNamesAsString(removedInstanceIds);
		// An empty string means no instance was removed.
		if (!removedInstancesStr.equals("")) {
			CliLogger.infoToScreen(
					"The following instances will not be affected since you do not have permissions to administrate it:\n"
							+ removedInstancesStr);
			Utils.getLogger().log(Level.CONFIG, "1002964", new Object[] { removedInstancesStr });
		}

	}

	/**
	 * Gets the instances names as string.
	 * 
	 * @param removedInstanceIds
	 *            the removed instance ids
	 * @return the instances names as string
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private String getInstancesNamesAsString(Set<String> removedInstanceIds) throws PssInternalException {
		StringBuffer removedInstancesStr = new StringBuffer();
		Iterator<String> iterator = removedInstanceIds.iterator();
		while (iterator.hasNext()) {
			// Every id must be numeric, and each one costs an instance lookup.
			int id = Integer.parseInt(iterator.next());
			String instanceName = DbInstance.loadById(id, true).getName();
			removedInstancesStr.append(instanceName);
			removedInstancesStr.append(", ");
		}
		// remove extra ", "
		int length = removedInstancesStr.length();
		// For example, "a, b, " has length 6, and deleting 4 to 6 leaves "a, b". An empty buffer
		// is left as it is.
		if (length > 2) {
			removedInstancesStr.delete(length - 2, length);
		}
		return removedInstancesStr.toString();
	}

	/**
	 * Gets the only technologies defined.
	 * 
	 * @param technologiesParameter
	 *            the technologies parameter
	 * @param environmentsParameter
	 *            the environments parameter
	 * @param instanceParameter
	 *            the instance parameter
	 * @return the only technologies defined
	 */
	private String getOnlyTechnologiesDefined(TechnologiesParameter technologiesParameter,
			EnvironmentsParameter environmentsParameter, InstanceParameter instanceParameter) {
		String rc;
		if ((technologiesParameter.hasBeenDefined()) && (!environmentsParameter.hasBeenDefined())
				&& (!instanceParameter.hasBeenDefined())) {
			rc = "1";
		} else {
			rc = "0";
		}
		return rc;
	}

	/**
	 * Returns the string representation of the given integer number for the DB
	 * query. A null number is passed as 0.
	 * 
	 * @param integerNumber
	 *            the INSTANCE_ID
	 * @return the string
	 */
	private String getDbIntegerArgument(String integerNumber) {
		String rc = integerNumber;
		if (integerNumber == null) {
			rc = 0 + "";
		}
		return rc;
	}

	/**
	 * Converts the query to map with a unique instance and metric in every row.
	 * 
	 * @param instancesQuery
	 *            the instances query
	 * @param metricGroups
	 *            the metric groups
	 * @return the hash map
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private Map<String, InstanceMetricsActivationContainer> convertQueryToMap(I3DbQuery instancesQuery,
			MetricGroupsParameter metricGroups) throws PssInternalException {
		Map<String, InstanceMetricsActivationContainer> rc = new HashMap<String, InstanceMetricsActivationContainer>();
		Set<String> instancesWithNoNodes = new HashSet<String>();

		StringBuffer matchingInstancesAndMetricsStr = new StringBuffer();
		while (instancesQuery.skipToNextRow()) {
			String instanceId = instancesQuery.getCurrentRowColumnValue("INSTANCE_ID");
			String metricId = instancesQuery.getCurrentRowColumnValue("INDICATOR_ID");
			String isEnabled = instancesQuery.getCurrentRowColumnValue("IS_ENABLED");
			String metricGroup = instancesQuery.getCurrentRowColumnValue("METRIC_GROUP");
			String possibleInstance = instancesQuery.getCurrentRowColumnValue("POSSIBLE_INSTANCE_ID");
			// check whether the instance has nodes
			if ((possibleInstance == null) && (instanceId != null)) {
				instancesWithNoNodes.add(instanceId);
			} else {
				InstanceMetricsActivationContainer instanceMetric = new InstanceMetricsActivationContainer(instanceId,
						metricId, isEnabled.charAt(0), metricGroups.isMetricGroupInRequest(metricGroup));
				// Rows with the same key overwrite each other, and the last row wins.
				rc.put(instanceMetric.getKey(), instanceMetric);
				matchingInstancesAndMetricsStr.append(instanceMetric + "\n");
			}
		}
		Utils.getLogger().finer("Instances that matched the criteria" + "(with all metrics):\n"
				+ matchingInstancesAndMetricsStr);

		// write the instances that will not be affected due to no corresponding
		// nodes to log and STDOUT
		String instancesWithNoNodesStr = getInstancesNamesAsString(instancesWithNoNodes);
		if (!instancesWithNoNodesStr.equals("")) {
			// No separator follows the colon, so the names follow it directly.
			CliLogger.infoToScreen("The following instances will not be affected:" + instancesWithNoNodesStr);
			Utils.getLogger().log(Level.CONFIG, "1002965", new Object[] { instancesWithNoNodesStr });
		}

		return rc;
	}

	/**
	 * Gets the parameters.
	 * 
	 * @return the parameters
	 */
	protected Parameters getParameters() {
		return m_parameters;
	}

	/**
	 * Perform action. All CLI parameters have been verified to define a
	 * meaningful request by method initAndValidateGeneralParameters.
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	protected abstract void performAction() throws PssInternalException;

	/**
	 * Gets the instances and metrics that the user selected.
	 * 
	 * @return the instances and metrics
	 */
	protected Map<String, InstanceMetricsActivationContainer> getAffectedInstancesAndMetrics() {
		return m_affectedInstancesAndMetrics;
	}

	/**
	 * Gets the target instance. It is initialized in the method
	 * initAndValidateGeneralParameters.
	 * 
	 * @return the target instance
	 */
	protected InstanceParameter getTargetInstance() {
		return m_targetInstance;
	}

	/**
	 * Gets the metrics that the user selected as part of the CLI parameters.
	 * All CLI parameters have been verified to define a meaningful request by
	 * method initAndValidateGeneralParameters.
	 * 
	 * @return the metrics
	 */
	public MetricGroupsParameter getMetricGroups() {
		return m_metricGroups;
	}

	/**
	 * Gets the environments.
	 * 
	 * @return the environments
	 */
	public EnvironmentsParameter getEnvrionments() {
		return m_envrionments;
	}

	/**
	 * Holds a map of all metrics in every instance that matches the criteria.
	 * This also includes metrics that the user did not select in
	 * m_affectedInstancesAndMetrics.
	 * 
	 * @return the instances and metrics including all metrics
	 */
	public Map<String, InstanceMetricsActivationContainer> getInstancesAndMetricsIncludingAllMetrics() {
		return m_instancesAndMetricsIncludingAllMetrics;
	}

	/**
	 * Builds a map keyed by the instance metric key, holding for each key the
	 * metric's technology, the metric and the set of its instances.
	 * 
	 * @param instancesAndMetrics
	 *            all the instances and metrics of these instances that the user selected
	 *            for the copy settings operation
	 * @return the map
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	protected Map<String, TechnologyMetricInstancesContainer> buildTechnologyMetricInstances(
			Map<String, InstanceMetricsActivationContainer> instancesAndMetrics) throws PssInternalException {
		// A Hashtable rejects null keys and values, so every container key must be non-null.
		Map<String, TechnologyMetricInstancesContainer> rc = new Hashtable<String, TechnologyMetricInstancesContainer>();
		for (InstanceMetricsActivationContainer instanceMetricContainer : instancesAndMetrics.values()) {
			String metricId = instanceMetricContainer.getMetricId();
			// Lookup is by the container key, not by metric id, so instances are merged only when
			// their containers share a key.
			TechnologyMetricInstancesContainer techMetricInstances = rc.get(instanceMetricContainer.getKey());
			if (techMetricInstances == null) {
				techMetricInstances = new TechnologyMetricInstancesContainer(
						ProxyDistributor.getMetricTechnology(metricId), metricId, null);
				rc.put(instanceMetricContainer.getKey(), techMetricInstances);
			}
			Set<String> instances = techMetricInstances.getInstances();
			if (instances == null) {
				instances = new HashSet<String>();
				techMetricInstances.setInstances(instances);
			}
			instances.add(instanceMetricContainer.getInstanceId());
		}
		return rc;
	}
}
