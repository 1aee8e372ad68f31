/*
 * Ties a tier setup process to the cluster record of its instance. loadSelfParameters copies the
 * cluster name and a real-cluster flag into the process parameters. dbAddCluster reads those same
 * "cluster-name" and "is-cluster" values back to create or update the cluster record, and
 * removeNonUserParameters drops the name again. isLastInstance decides whether dbRemoveCluster
 * deletes anything, and it also supplies the "is-last-instance" line handed to uninstall scripts.
 */
package com.sydalia.infra.cluster.core.install;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbClusterServer;
import com.sydalia.infra.db.DbClusterServers;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessTierWithCluster
{
	private SetupProcessTier m_process;
	
	public SetupProcessTierWithCluster(SetupProcess p_process) {
		// The cast throws ClassCastException when the process is not a SetupProcessTier, so only
		// tier processes can be wrapped.
		m_process = (SetupProcessTier)p_process;
	}
	
	public void loadSelfParameters() throws PssInternalException
	{
		DbCluster dbCluster = m_process.getDbInstance().getCluster();
		Parameters parameters = m_process.getParameters();
		
		parameters.setParameter("cluster-name", dbCluster.getName());
		boolean isCluster = false;
		// Calling equals on the constant means a null type leaves the flag false; any type other
		// than REAL counts as not a cluster.
		if (ClusterType.REAL.equals(dbCluster.getType()))
			isCluster = true;
		parameters.setParameter("is-cluster", isCluster);
	}
	
	public DbCluster dbAddCluster() throws PssInternalException 
	{
		DbProxy dbProxy = m_process.getProxy();
		
		String clusterName = m_process.getParameters().getParameterValue("cluster-name", true);
		
		TechnologyCode technologyCode = m_process.getInstanceTechnology();
		
		return addCluster(dbProxy, clusterName, technologyCode, getClusterType());
	}
	
	public static DbCluster addCluster(DbProxy p_dbProxy, String p_clusterName, TechnologyCode p_technologyCode, ClusterType p_clusterType) throws PssInternalException {
		// An existing record for this proxy, technology and name is reused and rewritten; a new
		// one is created only when the lookup returns null.
		DbCluster dbCluster = DbCluster.loadByProxyTechnologyAndName(p_dbProxy, p_technologyCode, p_clusterName, false);
		if (dbCluster == null)
			dbCluster = new DbCluster();
		
		dbCluster.setTechnologyCode(p_technologyCode);
		dbCluster.setProxy(p_dbProxy);
		dbCluster.setName(p_clusterName);
		dbCluster.setType(p_clusterType.getCode());
		// Physical id and name are cleared on every call, even when an existing record is reused.
		dbCluster.setPhysicalId("");
		dbCluster.setPhysicalName("");
		dbCluster.addOrUpdate();
		return dbCluster;
	}
	
	private ClusterType getClusterType() throws PssInternalException 
	{
		boolean isCluster = m_process.getParameters().getParameterValueAsBoolean("is-cluster", true);
		// True maps to REAL and false to STANDALONE, so a cluster of any other type read by
		// loadSelfParameters comes back as STANDALONE.
		if (isCluster)
			return ClusterType.REAL;
		else
			return ClusterType.STANDALONE;
	}
	
	public boolean isLastInstance() throws PssInternalException 
	{
		DbInstance dbInstance = m_process.getDbInstance();
		DbCluster dbCluster = dbInstance.getCluster();
		// An instance with no cluster is never the last one, so dbRemoveCluster does nothing for
		// it.
		if (dbCluster == null)
			return false;
		// Zero or one listed instance gives true; two instances give false and leave the cluster
		// in place.
		if (dbCluster.getInstances(true).size() > 1)
			return false;
		return true;
	}


	public void dbRemoveCluster() throws PssInternalException
	{
		if (!isLastInstance())
			return;
		
		// The recovered ids pool goes first. The instance is then detached and saved before the
		// cluster servers and the cluster are deleted, so it no longer points at the cluster when
		// that is removed.
		DbInstance dbInstance = m_process.getDbInstance();
		DbCluster dbCluster = dbInstance.getCluster();
		new ClusterRecoveredIdsPool(dbCluster, m_process.getProxy()).delete();
		dbInstance.setCluster(null);
		dbInstance.update();
		for (DbClusterServer dbClusterServer : DbClusterServers.loadByCluster(dbCluster))
			dbClusterServer.delete();
		dbCluster.delete();
	}
	
	
	public void removeNonUserParameters()
	{
		// Only the name is removed; "is-cluster" stays in the parameters.
		m_process.getParameters().removeParameter("cluster-name");
	}


	public void addUninstallScriptInput(ScriptInput p_input) throws PssInternalException
	{
		p_input.addLine("is-last-instance", isLastInstance());

		// An absent value counts as false; TemplateUninstall sets it to true for its automatic
		// uninstall.
		boolean autoUninstall = m_process.getParameters().getParameterValueAsBooleanWithDefault("cluster-auto-uninstall", false);		
		p_input.addLine("cluster-auto-uninstall", autoUninstall);
	}


	public static boolean isFirstClusterInstance(Parameters p_parameters, TechnologyCode p_technologyCode) throws PssInternalException
	{
		String clusterName = p_parameters.getParameterValue("cluster-name", true);
		DbProxy dbProxy = DbProxy.loadById(p_parameters.getParameterValueAsInteger("detected-proxy-id", true), true);
		DbCluster dbCluster = DbCluster.loadByProxyTechnologyAndName(dbProxy, p_technologyCode, clusterName, false);
		// True when no matching cluster exists or it lists no instances; false as soon as one
		// instance is listed.
		if (dbCluster == null)
			return true;
		if (dbCluster.getInstances(false).size() == 0)
			return true;
		return false;
	}
}
