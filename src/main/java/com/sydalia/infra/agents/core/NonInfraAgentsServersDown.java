package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * The servers whose listener is down, for the agents that are not framework agents: a request to
 * such an agent cannot reach it, so it is not sent and the agent is reported with an unknown
 * status instead (the same result used when the server's sentry cannot be reached).
 */
public class NonInfraAgentsServersDown
{
	/**
	 * The agent response given in place of sending: success, with unknown status.
	 */
	public static final String UNKNOWN_STATUS_RESPONSE = "+SUCCESS\n+UNKNOWN\n";
	
	private String m_command;
	
	/**
	 * Ids of the servers of the non framework agents to handle.
	 */
	private HashSet<Integer> m_servers = new HashSet<Integer>();
	
	/**
	 * Ids of the servers found down by the last check.
	 */
	private HashSet<Integer> m_serversDown = new HashSet<Integer>();
	
	/**
	 * @param agents the agents to handle; the list is only read
	 * @param command the command the agents are handled for
	 */
	public NonInfraAgentsServersDown(LinkedList<AgentWithStatus> agents, String command)
	{
		m_command = command;
		for (AgentWithStatus agent : agents)
		{
			if (!isInfraAgent(agent))
			{
				m_servers.add(agent.getServer().getId());
			}
		}
	}
	
	/**
	 * Checks the listeners of the servers of the group's non framework agents, once per server.
	 */
	public void checkServersStatus(GuiApiProgress guiApi, LinkedList<AgentsGroupItem> group) throws PssInternalException
	{
		HashSet<Integer> checked = new HashSet<Integer>();
		CommunicationVerifier verifier = new CommunicationVerifier();
		for (AgentsGroupItem item : group)
		{
			AgentWithStatus agent = item.getAgent();
			if (isInfraAgent(agent))
			{
				continue;
			}
			DbServer server = agent.getServer();
			if (!m_servers.contains(server.getId()) || !checked.add(server.getId()))
			{
				continue;
			}
			if (verifier.isListenerUp(server))
			{
				m_serversDown.remove(server.getId());
			}
			else
			{
				m_serversDown.add(server.getId());
				AgentsLogger.getLogger().fine("listener of server " + server.getName() + " is down, its agents are not sent " + m_command);
			}
		}
	}
	
	/**
	 * @return the response to use instead of sending to the agent, or null to send it
	 */
	public String getAlternateResponse(AgentWithStatus agent)
	{
		if (isInfraAgent(agent))
		{
			return null;
		}
		if (!m_serversDown.contains(agent.getServer().getId()))
		{
			return null;
		}
		return UNKNOWN_STATUS_RESPONSE;
	}
	
	private static boolean isInfraAgent(AgentWithStatus agent)
	{
		return RegisteredProductInfrastructure.PRODUCT_CODE.equals(agent.getProductCode());
	}
}
