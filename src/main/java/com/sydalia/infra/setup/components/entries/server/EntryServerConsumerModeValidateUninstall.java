/*
 * Refuses to drop consumer mode from a server while J2EE instances remain, unless another consumer
 * server exists on the proxy. The check applies outside install mode, when the installed record
 * has consumer mode on. It also needs either the per-server consumer flag to be false, or a server
 * process to be uninstalling. The proxy's J2EE instances are loaded and filtered through
 * RegisteredProductJ2ee, and the entry throws if any remain.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerConsumerModeValidateUninstall extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;

	public EntryServerConsumerModeValidateUninstall(SetupProcess process, String prefix, String existsParameter) throws PssInternalException 
	{
		super(process);
		addScope("detected-proxy-id");
		
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
		
	}
	
	


	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		if (!m_util.isScopeExists(this, "server-machine-consumer-mode-", forceMandatory))
			return false;
		
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public void setDone(boolean done, boolean simulate)
	{
		// In a simulated run, the done flag never reaches the base class.
		if (simulate)
			return;
		super.setDone(done, simulate);
	}
	

	
	public boolean isMandatory() throws PssInternalException
	{
		return false;
	}

	





	@Override
	protected void execute() throws PssInternalException
	{
		if (!isUninstallConsumer())
			return;
		
		DbProxy dbProxy = getSetupProcess().getProxy();
		DbInstances instances = DbInstances.loadByTechnology(dbProxy, RegisteredProductJ2ee.TECHNOLOGY_J2EE, false);
		instances = RegisteredProductJ2ee.filterInstances(instances, true);
		if (instances.size() == 0)
			return;
		
		// More than one consumer on the proxy lets removal proceed. With two consumers this
		// returns; with one or none, the exception below is thrown.
		if (DbServers.loadByProxy(dbProxy, true, false).filterByConsumer(true).size() > 1)
			return;
		
		throw new InfraException(null , "unable to uninstall consumer while JR instances still exist");
		
	}


	private boolean isUninstallConsumer() throws PssInternalException
	{
		if (getSetupProcess().getMode().equals(FactorySetupMode.INSTALL))
			return false;
		
		DbServer dbServer = m_util.getInstalledDbServer(this);
		// A server without an installed record has no consumer mode to lose.
		if (dbServer == null || !dbServer.getConsumer())
			return false;
		
		
		String consumerParameter = m_util.getParameterName(this, "server-machine-consumer-mode-");
		// An installed consumer whose flag now reads false is having consumer mode removed.
		if (!getParameters().getParameterValueAsBoolean(consumerParameter, true))
			return true;
		
		// Uninstalling the whole server also removes consumer mode, even while the flag still
		// reads true.
		if (getSetupProcess() instanceof SetupProcessServer && getSetupProcess().getMode().equals(FactorySetupMode.UNINSTALL))
			return true;
		
		
		return false;
	}
}
