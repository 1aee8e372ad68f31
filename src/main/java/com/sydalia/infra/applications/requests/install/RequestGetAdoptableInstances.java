/*
 * Streams the instances, or clusters, that could be adopted into an application tier. It starts
 * from all tree instances outside the tier's environment and narrows them with a fixed chain of
 * in-place filters: same technology code and proxy as the tier, cluster membership,
 * web-on-PeopleSoft application, environment slice size, PeopleSoft/smartlink correlation, SAP
 * database dependencies and, for the other technology, a matching name. For clusters, the
 * adoptable set is computed including cluster members, and the tree's clusters are then filtered
 * against it.
 */
package com.sydalia.infra.applications.requests.install;

import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.sitemap.core.ApplicationsSliceSizeCache;
import com.sydalia.infra.tree.core.EnvironmentLink;
import com.sydalia.infra.tree.core.I3Clusters;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.I3Instances;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.smartlink.correlation.Correlation;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.Element;

/**
 * return list of instances that can adopted to tier. the list is calculated by exclusion filters for not-match based on server logic.
 *
 */
public class RequestGetAdoptableInstances implements InterfaceRequestStreaming {
	public static final String REQUEST_CODE = "get-adoptable-instances";

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null; // use writeStreamingResult
	}

	@Override
	public void writeStreamingResult(Element request, PrintStream out) throws Throwable {
		boolean isCluster = RequestHelper.isCluster(request);

		DbAppTier apptier = RequestHelper.getApptier(request);

		TreeNodeRoot tree = RequestHelper.getTreeNodeRoot(request);
		if (isCluster) {
			I3Clusters clusters = getAdoptableClusters(tree, apptier);
			clusters.print(request, out);

		} else {
			I3Instances instances = getAdoptableInstances(tree, apptier, false);
			instances.print(request, out);
		}
	}

	/**
	 * Computes adoptable instances including cluster members, then keeps the tree's clusters that
	 * filterByInstances matches against that set. Passing true also skips filterByCluster, which
	 * would otherwise drop instances that carry a cluster name.
	 */
	public static I3Clusters getAdoptableClusters(TreeNodeRoot tree, DbAppTier apptier)
			throws PssInternalException {
		I3Instances instances = getAdoptableInstances(tree, apptier, true);

		I3Clusters clusters = new I3Clusters();
		clusters.addAll(tree.getClusters());
		clusters.filterByInstances(instances);

		return clusters;
	}

	/**
	 * getClustersInstances both asks the tree for cluster member instances and switches off the
	 * cluster-membership filter.
	 */
	public static I3Instances getAdoptableInstances(TreeNodeRoot tree, DbAppTier apptier, boolean getClustersInstances)
			throws PssInternalException {

		I3Instances instances = getNonMyEnvironmentInstances(tree, apptier, getClustersInstances);
		// filter by same technology as this apptier
		instances.filterByField("TECHNOLOGY_CODE", apptier.getTechnologyCode());

		// filter by same proxy
		instances.filterByField("PROXY_ID", apptier.getProxy().getId());

		filterByCluster(apptier, instances, getClustersInstances);

		filterByApplicationType(apptier, instances);

		filterByEnvironmentsSlices(apptier, instances);

		filterByDoublePeopleSoft(apptier, instances);

		filterBySapInterpoint(apptier, instances);

		filterByOtherApptier(apptier, instances);

		return instances;
	}

	/**
	 * Applies only to a non-cluster request whose tier technology auto-installs clusters; then any
	 * instance with a non-empty CLUSTER_NAME additional parameter is dropped.
	 */
	private static void filterByCluster(DbAppTier apptier, I3Instances instances, boolean isCluster)
			throws PssInternalException {
		if (isCluster) {
			return;
		}

		if (!apptier.getTechnologyCode().isClusterAutoInstall()) {
			return;
		}

		// filter out instances that belongs to a cluster
		for (Iterator<I3Instance> iterator = instances.iterator(); iterator.hasNext();) {
			I3Instance instance = iterator.next();
			String clusterName = instance.getAddtionalParameters(true).getParameterValue("CLUSTER_NAME", false);
			if (!new EnhancedString(clusterName).isEmptyOrNull()) {
				iterator.remove();
			}
		}

	}

	/**
	 * Applies only when the tier's technology is the insight TECHNOLOGY_OTHER. An instance then
	 * survives only if its instance name equals the tier name exactly, since String.equals is
	 * case-sensitive.
	 */
	private static void filterByOtherApptier(DbAppTier apptier, I3Instances instances) throws PssInternalException {
		if (!RegisteredProductInsight.TECHNOLOGY_OTHER.equals(apptier.getTechnologyCode())) {
			return;
		}

		// use only instance with same name

		for (Iterator<I3Instance> iterator = instances.iterator(); iterator.hasNext();) {
			I3Instance instance = iterator.next();
			if (!instance.getInstanceName().equals(apptier.getName())) {
				iterator.remove();
			}
		}

	}

	/**
	 * Applies only to database tiers in an environment whose application type is SAP ABAP ERP. It
	 * keeps instances that are the major side of a dependency whose minor technology is SAP
	 * interpoint; tree instances are matched by id to the proxy's db instances before the
	 * membership test.
	 */
	private static void filterBySapInterpoint(DbAppTier apptier, I3Instances instances) throws PssInternalException {
		if (!apptier.getTechnologyCode().isDatabase()) {
			return;
		}

		DbEnvironment myEnvironment = apptier.getEnvironment();
		if (!myEnvironment.getApplicationType().getType().equals("SAP ABAP ERP")) {
			return;
		}

		DbInstanceDependencies depenencies = DbInstanceDependencies.loadAll().filterByMinorTechnology(
				RegisteredProductInfrastructure.TECHNOLOGY_SAP_INTERPOINT);
		DbInstances allMajorInstances = depenencies.getMajorInstances();

		// all instances of the proxy, used to look up the db instance of each tree instance
		DbInstances dbInstances = DbInstances.loadByProxy(myEnvironment.getProxy(), true);

		// remove instances which are not major instances
		for (Iterator<I3Instance> iterator = instances.iterator(); iterator.hasNext();) {
			I3Instance i3Instance = iterator.next();
			// get a dbInstance
			if (!allMajorInstances.contains(dbInstances.getByInstanceId(i3Instance.getId()))) {
				iterator.remove();
			}
		}
	}

	/**
	 * Filters one copy of all tree instances by ENVIRONMENTS_IDS for the tier's environment and
	 * subtracts it from a second copy. Example: tree instances A, B and C with only B in the
	 * environment give A and C.
	 */
	private static I3Instances getNonMyEnvironmentInstances(TreeNodeRoot tree, DbAppTier apptier, boolean getClustersInstances)
			throws PssInternalException {
		Collection<I3Instance> allInstances = tree.getInstances(true, getClustersInstances);

		// instance of the environment
		I3Instances instances = new I3Instances();
		instances.addAll(allInstances);
		instances.filterByField("ENVIRONMENTS_IDS", apptier.getEnvironment().getId());

		// my non-environment instances
		I3Instances start = new I3Instances();
		start.addAll(allInstances);
		start.removeAll(instances);

		return start;
	}

	/**
	 * Keeps an instance only when the environment of its first environment link has, in the cache
	 * for the tier's proxy, the same slice size as the tier's environment. Example: tier slice 5
	 * and instance environment slice 10 means the instance is removed.
	 */
	private static void filterByEnvironmentsSlices(DbAppTier apptier, I3Instances instances) throws PssInternalException {
		ApplicationsSliceSizeCache cache = ApplicationsSliceSizeCache.getInstance();
		int slice = cache.getEnvironmentSliceSize(apptier.getEnvironment());
		int proxyId = apptier.getProxy().getId();

		for (Iterator<I3Instance> iterator = instances.iterator(); iterator.hasNext();) {
			I3Instance instance = iterator.next();
			int envId = instance.getEnvironmentLinks().getFirst().getEnvironmentId();
			int otherSliceSize = cache.getEnvironmentSliceSize(proxyId, envId);
			if (otherSliceSize != slice) {
				iterator.remove();
			}
		}
	}

	/**
	 * Only a web tier in a PeopleSoft environment is narrowed, to instances whose
	 * INSTANCE_APPLICATION is the PST code; every other tier passes through unchanged.
	 */
	private static void filterByApplicationType(DbAppTier apptier, I3Instances instances) throws PssInternalException {
		if (!RegisteredProductWeb.TECHNOLOGY_WEB.equals(apptier.getTechnologyCode())) {
			return;
		}

		// only web on peoplesoft environment
		if (!apptier.getEnvironment().getApplicationType().getType().equals("PeopleSoft")) {
			return;
		}

		instances.filterByField("INSTANCE_APPLICATION", ApplicationCode.PST);
	}

	/**
	 * Runs for PeopleSoft environments and for smartlink-correlated environments; all others
	 * return early. Instances linked to a PeopleSoft-correlated environment are removed, and in a
	 * PeopleSoft environment smartlink-linked ones are removed too. Example: in a smartlink
	 * environment, an instance linked to a PPS environment goes, while one linked only to SMT
	 * environments stays.
	 */
	private static void filterByDoublePeopleSoft(DbAppTier apptier, I3Instances instances) throws PssInternalException {
		boolean isPeoplesoft = false;

		DbEnvironment myEnvironment = apptier.getEnvironment();
		if (myEnvironment.getApplicationType().getType().equals("PeopleSoft")) {
			isPeoplesoft = true;
		} else { // not peoplesoft
			if (!Correlation.SMT.equals(myEnvironment.getCorrelationCode())) {
				// this is not smartlink correlation, therefore no double peoplesoft will occur.
				return;
			}
		}

		// The proxy's environments are loaded once and reused to resolve the correlation code of
		// every link.
		DbEnvironments dbEnvironments = DbEnvironments.loadByProxy(myEnvironment.getProxy());

		for (Iterator<I3Instance> iterator = instances.iterator(); iterator.hasNext();) {
			I3Instance instance = iterator.next();
			// if peoplesoft instance then remove
			if (isPeopleSoftInstance(dbEnvironments, instance)) {
				iterator.remove();
				continue;
			}
			// on a peoplesoft environment also remove smartlink instances
			if (isPeoplesoft) {
				if (isSmartlinkInstance(dbEnvironments, instance)) {
					iterator.remove();
				}
			}
		}
	}

	private static boolean isPeopleSoftInstance(DbEnvironments environments, I3Instance instance)
			throws PssInternalException {
		return isCorrelationInstance(Correlation.PPS, environments, instance);
	}

	private static boolean isSmartlinkInstance(DbEnvironments environments, I3Instance instance)
			throws PssInternalException {
		return isCorrelationInstance(Correlation.SMT, environments, instance);
	}

	/**
	 * Returns true as soon as any of the instance's environment links points to an environment
	 * with the given correlation code, looked up in the proxy's environment list. An instance with
	 * no links returns false.
	 */
	private static boolean isCorrelationInstance(Correlation correlation, DbEnvironments environments,
			I3Instance instance) throws PssInternalException {
		for (EnvironmentLink link : instance.getEnvironmentLinks()) {
			DbEnvironment dbEnvironment = environments.getById(link.getEnvironmentId());

			if (correlation.equals(dbEnvironment.getCorrelationCode())) {
				return true;
			}
		}

		return false;
	}

}
