package com.sydalia.infra.cluster.core.instances;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.shared.util.exception.PssInternalException;

/** This class reperesent a response object for instance selection.
 */
public class Instance implements InterfaceObjectWithParameters {
 
	public final static String INSTANCE_ID = "instance-id";
 
	private DbInstance m_instance;
	private ClusterManager m_cluster;
 
	public Instance(DbInstance instance, ClusterManager cluster) {
		this.m_instance = instance;
		this.m_cluster = cluster;
	}
	
	@Override
	public Parameters getParameters(Object configuration) throws PssInternalException {
 
		Parameters res = new Parameters();
 
		res.setParameter(INSTANCE_ID, this.m_instance.getId());
		res.setParameter("name", this.m_instance.getName());
		res.setParameter("server", this.m_instance.getServer().getName());
		// The selection state is recomputed on every call by loading the cluster's instances.
		res.setParameter("is-selected", this.isSelected());
 
		return res;
	}
 
	private boolean isSelected() throws PssInternalException {
 
		// if the instance added to the cluster at all.

 
		if (this.m_cluster == null) {
			return false;
		}
 
		// if the instance in the list of the instance of the given cluster.

 

		DbInstances clusterInstances = this.m_cluster.getInstances();
		// Membership relies on DbInstance equality against a fresh load of the cluster's
		// instances.
		if (!clusterInstances.contains(this.m_instance)) {
			return false;
		}
 
		return true;
	}
 
 
}
