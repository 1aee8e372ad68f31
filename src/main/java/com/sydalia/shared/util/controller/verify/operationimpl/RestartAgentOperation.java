/*
 * Restarts one agent identified by server name, product code, installation code and an optional
 * instance id, all read at init. operate first records these identifiers in the status, then
 * resolves the database server, builds the Agent and restarts it with the configured stop timeout.
 */
package com.sydalia.shared.util.controller.verify.operationimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.Operation;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class RestartAgentOperation implements Operation
{
	protected static final int	NO_INSTANCE	= -1;
	
	private String m_serverName;
	private String m_productCode;
	private String m_installationCode;
	private int m_instanceId;
	private long m_timeoutMillis;
	
	public void init(Conf configuration) throws Exception
	{
		m_serverName = configuration.getString("server-name");
		m_productCode = configuration.getString("product-code");
		m_installationCode = configuration.getString("installation-code");
		// A missing instance-id defaults to NO_INSTANCE (-1), which later selects the Agent
		// constructor without an instance. The long value is narrowed to int.
		m_instanceId = (int)configuration.getLong("instance-id", NO_INSTANCE);
		m_timeoutMillis = configuration.getLong("stop-timeout", 2000);
	}
	
	public void operate(RuleStatus status, TaskParameters taskParameters)
	{
		status.put("SERVER_NAME", m_serverName);
		status.put("PRODUCT_CODE", m_productCode);
		status.put("INSTALLATION_CODE",m_installationCode);
		// The instance id is recorded as null rather than -1 when none was configured.
		status.put("INSTANCE_ID", m_instanceId != NO_INSTANCE? new Integer(m_instanceId) : null);
		
		// Only PssInternalException is caught; it is stored under RESTART_ERROR and operate
		// returns normally. Other runtime exceptions propagate to the caller.
		try
		{
			DbServer dbServer;
			Agent agent;
			
			// "localhost" in any letter case uses the local database server from the site
			// configuration; any other name is looked up globally by name.
			if(m_serverName.equalsIgnoreCase("localhost"))
			{
				dbServer  = new SiteConfigParms().getLocalDbServer();
			}
			else
			{
				// The global lookup is preceded by a check that the current thread is not the main
				// thread.
				MainThread.verifyNotMainThread();
				dbServer = DbServer.loadByNameGlobal(m_serverName, false, true);
			}
			
			if(m_instanceId != NO_INSTANCE)
			{
				agent = new Agent(dbServer, m_productCode, m_installationCode, m_instanceId);
			}
			else
			{
				agent = new Agent(dbServer, m_productCode, m_installationCode);
			}

			// m_timeoutMillis defaults to 2000 ms when stop-timeout is not configured.
			agent.restart(m_timeoutMillis);
		}
		catch(PssInternalException x)
		{
			//$JL-EXC$
			status.put("RESTART_ERROR", x);
		}
		
	}

	
	
}
