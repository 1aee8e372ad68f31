package com.sydalia.infra.cluster.core.instances;

import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;
import java.util.LinkedList;

import org.jdom.Element;

/** This class represents all the instances of the specified database.
 * We want to show only instance which:
 * 1. added to the given database.
 * 2. And added to the specified cluster or are standalones.
 *
 */
public class Instances extends LinkedList<Instance> {
 
	public Instances(DbProxy dbProxy, String databaseId, String databaseName, ClusterManager cluster) throws PssInternalException {
 
		// get all the instances of the given proxy.

 
		DbInstances dbInstances = DbInstances.loadByTechnology(
				dbProxy,
				RegisteredProductOracle.TECHNOLOGY_ORACLE,
				true);
 
		for (DbInstance dbInstance : dbInstances) {

			if (this.needToShow(databaseId, databaseName, cluster, dbInstance)) {
				// Each Instance keeps the same cluster so it can report whether it is selected.
				this.add(new Instance(dbInstance, cluster));
			}
		}
	}
 
 
	private boolean needToShow (
			String databaseId, 
			String databaseName, 
			ClusterManager cluster, 
			DbInstance dbInstance) 
	throws PssInternalException
	{

		DbCluster dbCluster = dbInstance.getCluster();
 
		// Both physical name and id must match to place the instance on the requested database.
		if (!dbCluster.getPhysicalName().equals(databaseName)) {
			return false;
		}
 
		if (!dbCluster.getPhysicalId().equals(databaseId)) {
			return false;
		}
 
		// if the is standalone - no cluster handling needed. 

		// for real cluster - we need to check that the instance realy belongs to the given 

		// cluster.

 
		if (ClusterType.STANDALONE.equals(dbCluster.getType())) {
			// Standalone instances are always shown, so they can be picked for the cluster.
			return true;
		}

		// With no cluster given, only standalone instances are shown.
		if (cluster == null) {
			// the same as there is no cluster at all.

			return false;
		} 
 
		// Instances of other non-standalone clusters are hidden, so one instance cannot be offered
		// to two clusters.
		if (cluster.getInstances().contains(dbInstance)) {
			// the instance already belongs to the given cluster.

			return true;
		} 
 
 
		return false;
	}
 
 
	/** Sends to the client all relevant instances for the given cluster
	 * and the specified database.
	 * 
	 * @param request - request parameters. probably include paging / sorting.
	 * @param output - output stream - the client.
	 * @throws PssInternalException
	 */
	public void print(Element request, PrintStream output) throws PssInternalException {
		ObjectWithParametersList<Instance> list = new ObjectWithParametersList<Instance>(this);
		// Paging, sorting and filtering of the request are left to the list handler; the null
		// arguments pass no extra options.
		list.handleListOrFilterRequest(request, output, null, null, null, null);
	 }
 
}
