/*
 * Uninstalls a cluster's template instance, the one named after the cluster plus "_TEMPLATE", on a
 * background thread. uninstall starts the thread only if the template exists. The thread holds the
 * cluster's lock and then the template server's lock while it runs an uninstall setup process as
 * the "admin" user with automatic settings. Failures inside the thread are logged, not thrown.
 */
package com.sydalia.infra.cluster.core.install;

import com.sydalia.infra.cluster.core.install.entries.EntryInstanceNameForClusterInstance;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.ui.UiMessage;

public class TemplateUninstall implements Runnable {
	private DbCluster m_cluster;

	public TemplateUninstall(DbCluster p_cluster)
	{
		m_cluster = p_cluster;
	}
	
	public void uninstall() throws PssInternalException
	{
		if (!isTemplateInstalled())
			return;
		
		// The thread runs detached, so uninstall returns before any work is done and the caller
		// never sees its failures.
		new Thread(this).start();
	}
	
	@Override
	public void run() 
	{
		try {
			doWork();
		} catch (Exception e) {
			// Every exception, runtime ones included, ends the thread with this warning instead of
			// propagating.
			SetupLogger.getLogger().log(Level.WARNING, "1002208", "template uninstall failed", null, e);
		}
	}
	
	private void doWork() throws PssInternalException
	{
		MainThread.setMainThread(true);
		
		//make sure that uninstall will be executed only when there is no change being executed on the cluster
		Object lockerCluster = ClusterInstance.getLockerCluster(m_cluster);
		synchronized (lockerCluster) {
			doWorkLockedCluster();
		}
	}
	
	private void doWorkLockedCluster() throws PssInternalException
	{
		// The check in uninstall ran before the cluster lock was held, so the template is looked
		// up again here and the thread ends quietly if it is gone.
		DbInstance instance = getTemplateInstance();
		if (instance == null)
			return;
		
		//make sure that only one uninstall will run at a time on same server
		Object lockerServer = ClusterInstance.getLockerServer(instance.getServer());
		// Within this class the cluster lock is always taken before the server lock.
		synchronized (lockerServer) {
			doWorkLockedServer(instance);
		}
	}
	
	private void doWorkLockedServer(DbInstance p_instance) throws PssInternalException
	{
		int adminUserId = Users.loadUserByName("admin", true).getKey();
		// The tier process is built to get the instance's uninstall parameters. Those parameters
		// are then overridden and run through produceAndRun under the same admin user.
		SetupProcess process = SetupProcessTier.produce(p_instance, adminUserId, FactorySetupMode.UNINSTALL);
		Parameters parameters = process.getParameters();
		parameters.setParameter("show-historical-data", false);
		parameters.setParameter("cluster-auto-uninstall", true);
		parameters.setParameter("queue-parallel-installations", true);
		setAutomaticClientMachine(parameters);
		SetupProcess.produceAndRun(parameters, null, adminUserId, false);
	}
	
	private boolean isTemplateInstalled() throws PssInternalException
	{
		if (getTemplateInstance() == null)
			return false;
		return true;
	}
	
	private DbInstance getTemplateInstance() throws PssInternalException
	{
		// The match is exact and case-sensitive, and the first match wins; for cluster "SALES" the
		// template is "SALES_TEMPLATE".
		String templateName = m_cluster.getName() + EntryInstanceNameForClusterInstance.TEMPLATE_INSTANCE_SUFFIX;
		for (DbInstance dbInstance : m_cluster.getInstances(false))
			if (dbInstance.getName().equals(templateName))
				return dbInstance;
		return null;
	}
	
	public static void setAutomaticClientMachine(Parameters p_parameters) throws PssInternalException
	{
		String client = new UiMessage(17576, "automatic cluster installer").getTextSafe();
		p_parameters.setParameter("setup-client-machine", client);
	}

}
