/*
 * Checks that communication targets and agents are healthy. It delegates each alias and each
 * server id to a lazily created I3CommunicationVerifier, then checks the status of each listed
 * agent id. getStatus and forceGetStatus share the same flow and differ only in whether child
 * verifiers and the agent list may use cached results. The agent list is kept in m_agents between
 * calls.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.tasks.ProxyAgentsUpdater;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.agents.AgentStatus;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.controller.verify.Verifier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Hashtable;

import org.jdom.Element;

public class AgentsVerifier extends AbstractVerifier
{
	/**
	 * Child verifiers are created once per alias and once per server id and then reused, so each
	 * keeps its own cached result between calls.
	 */
	private volatile Hashtable<String, Verifier> m_verifiersByAlias = new Hashtable<String, Verifier>();
	private volatile Hashtable<Integer,Verifier> m_verifiersByServerId = new Hashtable<Integer,Verifier>();
	/**
	 * Holds the agent list between calls; it is reloaded when forced or when the cache is no
	 * longer usable.
	 */
	private Agents m_agents = null;

	/**
	 * Checks all aliases first, then all server ids, then agents, and stops at the first false, so
	 * a failing alias means server ids and agents are never checked.
	 */
	public boolean forceGetStatus(RuleStatus status, TaskParameters taskParameters) throws PssInternalException
	{
		boolean result = true;

		for(String alias : taskParameters.getAliases())
		{
			result = result && (getVerifier(alias).forceGetStatus(status, taskParameters));
			if(!result)
			{
				return result;
			}
		}
		
		for(Integer serverId : taskParameters.getServersIds())
		{
			result = result && (getVerifier(serverId).forceGetStatus(status, taskParameters));
			if(!result)
			{
				return result;
			}
		}
		
		// Reached only if every alias and server check passed; the final result then depends on
		// the agents alone.
		result = getAgentsStatus(status, taskParameters, true);
		return result;
	}
	
	/**
	 * Asks the proxy for current agent statuses with a "get-agents-status" request and passes the
	 * returned rowset to ProxyAgentsUpdater to update cached statuses. Any Throwable is swallowed,
	 * so a failed refresh leaves the previous statuses in place.
	 */
	private void updateStatusCache()
	{
		try
		{
			//take agents status from the Proxy using webservice, and send to agent-updater in order to modify the status in the cache
			Requestor requestor = new Requestor("in-agents-simple", "/main");

			Element requestData = new Element("req");

			String proxyId = Integer.toString(RegisteredProductInfrastructure.TYPE_FOCAL.getProxyAnywhereInDb().getId());
			requestData.addContent(new Element("source-proxy").setText(proxyId));

			requestor.addRequest("get-agents-status", requestData);
			
			ProxyAgentsUpdater agentsUpdater = new ProxyAgentsUpdater();

			Element response = requestor.sendRequests();
			agentsUpdater.doWork(response.getChild("response").getChild("rowset"), new Element("requests"));

		}
		catch(Throwable e)
		{
			//$JL-EXC$
			//ignore
		}
		
	}
	
	
	/**
	 * Same order and short-circuit as forceGetStatus, but child verifiers are asked for possibly
	 * cached results and the agent list is reloaded only when the cache is no longer usable.
	 */
	public boolean getStatus(RuleStatus status, TaskParameters taskParameters) throws PssInternalException
	{
		boolean result = true;
		
		for(String alias : taskParameters.getAliases())
		{
			result = result && (getVerifier(alias).getStatus(status, taskParameters));
			if(!result)
			{
				return result;
			}
		}
		
		for(Integer serverId : taskParameters.getServersIds())
		{
			result = result && (getVerifier(serverId).getStatus(status, taskParameters));
			if(!result)
			{
				return result;
			}
		}
		
		
		result = getAgentsStatus(status, taskParameters, false);
		return result;
	}
	
	private boolean getAgentsStatus(RuleStatus status, TaskParameters taskParameters, boolean force)
	{
		boolean result = true;
		
		
			// With no agent ids the agent check is skipped and the result is true.
			if(taskParameters.getAgentIds().size() > 0)
			{
				try
				{
					
					// A reload resets m_lastUpdateTime, so later non-forced calls reuse m_agents
					// until useCache() reports the cache as stale.
					if(force || !useCache())
					{
						m_agents = new Agents();
						m_agents.loadAll(false, true);

						//refresh the cache by asking the proxy for the current agents's status
						if(!CommunicationForI3FP.inI3FP)
						{
							updateStatusCache();
						}
						
						m_lastUpdateTime = System.currentTimeMillis();
					}
	

					// Covers a first non-forced call made while the cache is still considered
					// valid, when no agent list has been loaded yet.
					if(m_agents == null)
					{
						m_agents = new Agents();
						m_agents.loadAll(false, true);
					}
	

						
					for(String agentId : taskParameters.getAgentIds())
					{
						AgentWithStatus agent = m_agents.getAgent(agentId, true);
						
						// ALIAS is overwritten for each agent, so after a failure it names the
						// agent that failed.
						status.put("ALIAS", agent.getAgentDescription(UiLanguage.DEFAULT));
						
						result = result && isAgentStatusOk(status, taskParameters, agent.getStatus().getAgentStatus());
						if(!result)
						{
							return result;
						}
					}
					

				}
				catch (Exception e)
				{
					//$JL-EXC$
					status.addException(e);
					// Any exception, such as a failed load, is recorded in the status and turns
					// the whole agent check to false.
					result = false;
				}
				
		}
			
			
		return result;
	}

	/**
	 * Subclasses can override this; by default an agent passes only when its status is START.
	 */
	protected boolean isAgentStatusOk(RuleStatus status, TaskParameters taskParameters, AgentStatus agentStatus) throws PssInternalException
	{
		return agentStatus.equals(AgentStatus.START);
	}

	/**
	 * Returns false; the status methods in this class compute their result without calling doTest.
	 */
	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters)
	{	
		return false;
	}

	/**
	 * Creates the child verifier on first use of a key and stores it, so later calls reuse the
	 * same instance.
	 */
	protected Verifier getVerifier(String key) throws PssInternalException
	{
		Verifier verifier = m_verifiersByAlias.get(key);
		if(verifier == null)
		{
			verifier = createNewVerifier(key);
			m_verifiersByAlias.put(key, verifier);
		}
		
		return verifier;
	}
	

	protected Verifier getVerifier(int serverId) throws PssInternalException
	{
		Verifier verifier = m_verifiersByServerId.get(serverId);
		if(verifier == null)
		{
			verifier = createNewVerifier(serverId);
			m_verifiersByServerId.put(serverId, verifier);
		}
		
		return verifier;
	}
	
	private Verifier createNewVerifier(int serverId) throws PssInternalException
	{
		I3CommunicationVerifier verifier = new I3CommunicationVerifier();
		// The child gets this verifier's cache settings and connect timeout, so its caching
		// follows the parent's configuration.
		verifier.setCacheSettings(this);
		verifier.setServerId(serverId);
		verifier.setConnectTimeOut(m_setConnectTimeOut);
		
		return verifier;
	}
	
	private Verifier createNewVerifier(String alias) throws PssInternalException
	{

		I3CommunicationVerifier verifier = new I3CommunicationVerifier();
		verifier.setCacheSettings(this);
		verifier.setAlias(alias);
		verifier.setConnectTimeOut(m_setConnectTimeOut);
		
		return verifier;
	}
	
}
