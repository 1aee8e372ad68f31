/*
 * Checks from the main side that the agent's listener answers on its /server_id/ alias, the same
 * alias IvpFactory sends remote analyses to. When it does not answer, a message naming the server
 * is added.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerConnectListenerFromI3fp extends AbstractLocalIvpAnalyzer
{
	@Override
	protected void analyzeOnMain() throws PssInternalException
	{
		AgentWithStatus agent = getAgent();

		String alias = "/server_id/" + agent.getServer().getId();
		if (new CommunicationVerifier().isAgentUp(alias))
		{
			return;
		}

		UiMessage message = new UiMessage(11587, "listener down");
		message.setParameter("server", agent.getServer().getName());

		addMessage(message);
	}
}
