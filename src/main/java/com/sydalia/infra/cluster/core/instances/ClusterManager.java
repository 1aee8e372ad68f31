package com.sydalia.infra.cluster.core.instances;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/** This class is responsible for handling cluster's insstnaces.
 */
public class ClusterManager {

	public final static String CLUSTER_ID = "cluster-id";
	public final static String CLUSTER_NAME = "cluster-name";
	
	private DbCluster m_dbCluster;

 
	/** c'tor
	 * 
	 * @param clusterId - the id of the cluster to handle.
	 * @throws PssInternalException
	 */
	public ClusterManager(int clusterId) throws PssInternalException {
		// The cluster is loaded by id before use, so an unknown id fails here, not in a later
		// call.
		this(DbCluster.loadById(clusterId, true));
	}
 
	/** c'tor
	 * 
	 * @param dbCluster - the DB object of the cluster to handle.
	 * @throws PssInternalException
	 */
	public ClusterManager(DbCluster dbCluster) throws PssInternalException {
		this.m_dbCluster = dbCluster;
	}


	/**
	 * @param instances - list of id for DbInstance objects.
	 * @return list of DbInstance object by their ids.
	 * @throws PssInternalException
	 */
	private static DbInstances getDbInstances(List<Integer> instances) throws PssInternalException {
 
		// An empty id list yields an empty result, and add() then fails at getFirst().
		DbInstances dbInstances = new DbInstances();
		for (Integer id: instances) {
			DbInstance dbInstance = DbInstance.loadById(id, true);
			dbInstances.add(dbInstance);
 
		 }
 
		return dbInstances;
	}
 
 
	/** Add new cluster build by given instances.
	 * 
	 * @param name - the cluster name.
	 * @param instances - list of DbInstance objects to add to the new cluster.
	 * @throws PssInternalException 
	 */
	public static void add(String name, List<Integer> instances) throws PssInternalException {
 
		DbInstances dbInstances = ClusterManager.getDbInstances(instances);
 
		// get the first instance (for extracting TechnologyCode, host and cluster information). 

		DbInstance first = dbInstances.getFirst();
 
		// add the cluster.

		DbCluster dbCluster = ClusterManager.addCluster(
				name, 
				first.getCluster(),
				first.getProxy());
 
		// attch the given instances to the new cluster.

		ClusterManager cluster = new ClusterManager(dbCluster); 
		// Numbers run from 1 in the order of the given list, so the first id becomes cluster data
		// "1", the second "2", and so on.
		cluster.attachInstances(dbInstances);
 
		// Refresh runs only after every instance is attached and any emptied old cluster is
		// deleted, so the tree never shows a half-built cluster.
		CacheUpdate cacheUpdate = new CacheUpdate();
		cacheUpdate.refreshTree();
	}
 
	/** attache the given instances to the instance's cluster.
	 *
	 * @param dbInstances - list of DbInstance objects.
	 * @throws PssInternalException
	 */
	private void attachInstances(DbInstances dbInstances) throws PssInternalException {
		// Numbering restarts at 1 on every call, so cluster data always follows the order of the
		// list passed in, not any earlier order.
		int idInCluster = 1;
 
		for (DbInstance dbInstance : dbInstances) {
			this.attachInstance(dbInstance, idInCluster);
 
			idInCluster++;
		}
	}
 
 
	/** Attach the given instance to this cluster.

	 * - re-set the cluster id.
 
	 * - remove the previous cluster if it has no more instances.
 
	 *
	 * @param dbInstance - the DB object of the instance to attach.
	 * @param idInCluster - the instance's order number in the cluster. 
	 * @throws PssInternalException 
	 */
	private void attachInstance(DbInstance dbInstance, int idInCluster) throws PssInternalException {

		DbCluster dbCluster = dbInstance.getCluster();
 
		// if the is in another cluster.

		if (!dbCluster.equals(this.m_dbCluster)) {

			// attach the instance to the given cluster.

			dbInstance.setCluster(this.m_dbCluster);
			// The move is saved before the old cluster is checked, or the old cluster would still
			// count this instance and never be deleted.
			dbInstance.update();
 
			// delete the old cluster if it has no more instances.

			if (dbCluster.getInstances(true).size() == 0) {
				// Only the old cluster is deleted when emptied; the target cluster is kept even if
				// this was its last new member.
				dbCluster.delete();
			}
		}
 
		// set the instance's order number in the cluster.

		dbInstance.setClusterData(Integer.toString(idInCluster));
 
		// This second update also runs when the instance was already a member, so reordering alone
		// still saves the new number.
		dbInstance.update();
	}
 
 
	/**
	 * @param name - the new name.
	 * @throws PssInternalException
	 */
	public static void validateClusterName(String name) throws PssInternalException {
		EntryInstanceNameValidate.validateClusterName(name);
	}
 
	/** Create a new cluster for the given name and cluster.
	 * the given cluster and the new cluster will have the same physical database.
	 * 
	 * @param name - the cluster name.
	 * @param dbCluster - the DB object for describing the cluster.
	 * @param dbProxy - the DB proxy object for describing the cluster.
	 * @return the DB object of the new cluster.
	 * @throws PssInternalException
	 */
	private static DbCluster addCluster(String name, DbCluster dbCluster, DbProxy dbProxy) throws PssInternalException {
 
		ClusterManager.validateClusterName(name);
 
		// treat only clusters from type: instance - it should not be previously loaded. 

 
		DbCluster check = DbCluster.loadByProxyTechnologyAndName(
			dbProxy,
			RegisteredProductOracle.TECHNOLOGY_ORACLE,
			name,
			false
			);
 
		// if we found a cluster with the given name - we want to throw the proper exception.

		if (check != null) {
			// The name is checked only among Oracle clusters of the same proxy, so the same name
			// under another proxy is allowed.
			InfraException e = new InfraException(17908, "already exists");
			e.setParameter(CLUSTER_NAME, name);
			throw e;
		}
 
		DbCluster dbCluster2 = new DbCluster();
		dbCluster2.setName(name);
		dbCluster2.setProxy(dbProxy);
 
		// following parameters should be the same as the parameters of the given cluster.

		dbCluster2.setPhysicalId(dbCluster.getPhysicalId());
		// Physical id and name are copied so the new RAC cluster points at the same physical
		// database as the first instance's cluster.
		dbCluster2.setPhysicalName(dbCluster.getPhysicalName());
		dbCluster2.setTechnologyCode(RegisteredProductOracle.TECHNOLOGY_ORACLE);
		// New clusters from add() are always RAC, whatever the type of the source cluster.
		dbCluster2.setType(ClusterType.RAC.toString());
 
		dbCluster2.add();
 
		return dbCluster2;
	}
 
 
 
	/** Generate XML describing the cluster and its database.
	 * 
	 * @param language - the required language.
	 * @return the generated XML.
	 * @throws PssInternalException
	 */
	public Element toXml(UiLanguage language) throws PssInternalException {
 
		Element root = new Element("root");
 
		// add cluster info. 

 
		root.addContent(
				new Element(CLUSTER_NAME)
				.setText(this.m_dbCluster.getName())
				);
 
		// add databases info. 

 
		Databases databases = new Databases(this.m_dbCluster);
		root.addContent(databases.toXml(language));
 

		return root;
	}
 
	/**
	 * @return the relevant DB proxy.
	 * @throws PssInternalException 
	 */
	public DbProxy getProxy() throws PssInternalException {
		// with no instances in the cluster - fall back to the first proxy.


		DbInstances instances = this.getInstances();
		// With no instances there is no proxy to read, so the first proxy stands in.
		if (instances.size() == 0) {
			return DbProxy.loadFirst();
		} else {
			DbInstance instance = instances.getFirst();
			return instance.getProxy();
		}

	}
 
	/** Update the instances in the selected cluster.

	 * new instances should be added;
	 * removed instances should be removed into separated clusters.
	 * 
	 * @param instances - list of id for DbInstance objects.
	 * @throws PssInternalException
	 */
	public void update(LinkedList<Integer> instances) throws PssInternalException {
		// set the input list of instances into DbInstance list.

		DbInstances updated = ClusterManager.getDbInstances(instances);
 
		// get the original list of instances of the current cluster.

		DbInstances actual = this.getInstances();
 
		// get the diff - the removed instances.

		DbInstances removed = new DbInstances();
		removed.addAll(actual);
		// Removal relies on DbInstance equality; instances in both lists stay and are only
		// renumbered below.
		removed.removeAll(updated);
 
		// disconnect the removed instances from the current cluster.

		this.disconnectInstances(removed);
 
		// call attachInstances() to update the the instances - in case the cluster 

		// data parameter as the order of the instances has been changed.

		this.attachInstances(updated);
	}
 
	public void updateInstancesInfo() throws PssInternalException {

		// Renumbers the current members 1..n in their loaded order, closing gaps left by removals.
		this.attachInstances(this.getInstances());
	}
 
	/** For each instance in the given list, move this instance from its cluster
	 * to new cluster.
 
	 * - the new cluster will have the same properties as the instance.
 
	 * - the new cluster gets a name not used by any existing cluster.
 
	 *
	 * @param instances - list of DbInstance objects to disconnect from the current cluster.
	 * @throws PssInternalException
	 */
	private void disconnectInstances(DbInstances instances) throws PssInternalException {
 
		for (DbInstance dbInstance : instances) {
			this.disconnectInstance(dbInstance);
		}
	}
 
 
	/**
	 * Gives the instance a new STANDALONE cluster on the same physical database and proxy as its
	 * old one; the old cluster itself is not deleted here.
	 */
	private void disconnectInstance(DbInstance dbInstance) throws PssInternalException {
 
		DbCluster oldCluster = dbInstance.getCluster();
 
		DbCluster newCluster = new DbCluster();
 
		newCluster.setProxy(oldCluster.getProxy());
		// The name is taken before the new cluster is added, so it cannot collide with itself.
		newCluster.setName(this.getClusterName(dbInstance));

		newCluster.setPhysicalId(oldCluster.getPhysicalId());
		newCluster.setPhysicalName(oldCluster.getPhysicalName());
		newCluster.setTechnologyCode(oldCluster.getTechnologyCode());
		newCluster.setType(ClusterType.STANDALONE.toString());
		newCluster.add();
 
		dbInstance.setCluster(newCluster);
		dbInstance.update();
	}
 
 
	private String getClusterName(DbInstance dbInstance) throws PssInternalException {
 
		String res = dbInstance.getNiceString();
 
		// check if a cluster with this name already exists.

 
		DbProxy dbProxy = dbInstance.getProxy();
 
		String name;
		int i = 0;
		// Tries the plain name, then name_1, name_2, and so on; e.g. with "X" and "X_1" taken it
		// returns "X_2". The "_0" suffix is never tried.
		for (name = res; 
		DbCluster.loadByProxyTechnologyAndName(
				dbProxy,
				RegisteredProductOracle.TECHNOLOGY_ORACLE,
				name,
				false)
		 != null;
		name = res + "_" + i) {

			i++;
		}
 
		return name;
	}
 
 
	/**
	 * @return the instances of the handled cluster.
	 * @throws PssInternalException 
	 */
	public DbInstances getInstances() throws PssInternalException {

		return this.m_dbCluster.getInstances(true);
	}
 
	/** Delete the handlers cluster.
	 * Removed instances should be put into separated clusters.
	 * 
	 * @throws PssInternalException
	 */
	public void delete() throws PssInternalException {

		// Instances move out first, so none is left pointing at the deleted cluster.
		this.disconnectInstances(this.getInstances());
 
		this.m_dbCluster.delete();
 
		CacheUpdate cacheUpdate = new CacheUpdate();
		cacheUpdate.refreshTree();
	}
 
	public ActionItems uninstall(boolean doUninstallHistoricalData, int userId, GuiApi guiApi) throws PssInternalException {
 
		// Uninstall with historical data covers only monitored instances; otherwise unmonitored
		// ones are included too.
		boolean includeUnmonitored = !doUninstallHistoricalData;
 
		ActionItems res = new ActionItems();
 
		// get the instances of the selected cluster with the proper (monitored or not) state.

 
		DbInstances instances = this.m_dbCluster.getInstances(includeUnmonitored);
 
		// call uninstall for all the given instances.

 
		// build GUI response with relevant progress.

		int instanceProgress = 1000;
		// Each instance gets 1000 progress units plus one extra unit; e.g. 3 instances give a
		// total of 3001.
		int total = instanceProgress * instances.size() + 1;
		GuiApiProgress.updateProgress(guiApi, 0, total, "all instances");
 
		for (DbInstance instance : instances) {
			GuiApiProgressSubComponent sub = new GuiApiProgressSubComponent(guiApi, instanceProgress, "instance uninstall");
 
 
			this.uninstall(instance, doUninstallHistoricalData, res, userId, sub);
		}
 
		return res;
	}
 
	private void uninstall(
			DbInstance instance, 
			boolean doUninstallHistoricalData, 
			ActionItems res,
			int userId,
			GuiApi guiApi) throws PssInternalException {
 
 
		SetupProcess processLoad = SetupProcessTier.produce(
				instance, 
				userId,
				FactorySetupMode.UNINSTALL 
				);
 
		Parameters parameters = processLoad.getParameters();
 
		// Setting the parameter on the loaded process's parameters makes the run process use this
		// value.
		parameters.setParameter("show-historical-data", doUninstallHistoricalData);
 
		SetupProcess processRun = SetupProcess.produceAndRun(parameters, guiApi, userId, false);
		res.add(processRun.getActionItems());
	}


}
