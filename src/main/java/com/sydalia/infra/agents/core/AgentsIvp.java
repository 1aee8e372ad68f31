/*
 * Runs an installation verification (IVP) on a list of agents in parallel and turns the outcomes
 * into one HTML block. runIvp queues one AgentsIvpWorker per agent on a runnable list whose pool
 * size is read from the registry. It then walks the workers one at a time, and handleAgent sorts
 * each into one of three buffers: failures, clean passes, or agents that returned verification
 * messages. buildHtml joins the non-empty buffers into a table, with messages first, then errors,
 * then successes. The three buffers are created only in runIvp, so handleAgent, addIvpMessages and
 * buildHtml rely on it having set them first.
 */
package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.response.AgentResponseIvp;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.taskpools.RunnableListItem;
import com.sydalia.shared.util.taskpools.RunnableListRunAndCheck;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;

import java.util.LinkedList;

/**
 * class to handle agents IVP
 */
public class AgentsIvp
{
	/**
	 * Agents to verify; the list size also sets the progress total and decides whether buildHtml
	 * adds the several-results header.
	 */
	private LinkedList<AgentWithStatus> m_agents;
	private GuiApi m_guiApi;
	private UiLanguage m_language;
	/**
	 * Holds one HTML block for each agent whose IVP returned messages; filled by addIvpMessages.
	 */
	private StringBuilder m_resultMessages;
	private StringBuilder m_resultErrors;
	private StringBuilder m_resultOk;
		
	/**
	 * constructor
	 * @param selected - list of agents to verify
	 * @param guiApi - GUI api
	 * @param language - language to use
	 */
	public AgentsIvp(LinkedList<AgentWithStatus> selected, GuiApi guiApi, UiLanguage language)
	{
		m_agents = selected;
		m_guiApi = guiApi;
		m_language = language;
	}

	/**
	 * run the IVP for the agents
	 * @return HTML description of the ivp result
	 * @throws PssInternalException 
	 */
	public String runIvp() throws PssInternalException
	{		
		// The total is the agent count plus one, and the loop below reports one step per agent;
		// for example, 3 agents give a total of 4.
		GuiApiProgress.updateProgress(m_guiApi, 0, m_agents.size() + 1, "initialize agents"); 
		RunnableListRunAndCheck pool = new RunnableListRunAndCheck("/registry/products/infrastructure/agents/settings/online-threads-pool-size");
		
		for (AgentWithStatus agent : m_agents)
		{
			pool.addItem(new AgentsIvpWorker(agent));
		}
		
		pool.run(false, false);
		
		// The buffers are rebuilt on every run, so a second call to runIvp does not carry over
		// earlier results.
		m_resultMessages = new StringBuilder();
		m_resultOk = new StringBuilder();
		m_resultErrors = new StringBuilder();
		
		for (RunnableListItem item : pool.getAll())
		{
			// The cast relies on every pool item being one of the workers added above.
			AgentsIvpWorker worker = (AgentsIvpWorker)item;
			
			UiMessage waitingMessage = new UiMessage(11513, "waiting for verification");
			waitingMessage.setParameter("agent", worker.getAgent().getAgentDescription(m_language));
			GuiApiProgress.updateProgressMessage(m_guiApi, waitingMessage);
			
			handleAgent(worker);			
			GuiApiProgress.updateProgress(m_guiApi, 1, "agent done"); 
		}
		
		pool.stop();		
		return buildHtml();
	}
	
	/**
	 * build HTML for all messages
	 * @return the HTML
	 * @throws PssInternalException
	 */
	private String buildHtml() throws PssInternalException			
	{
		StringBuilder result = new StringBuilder();
		
		// With a single agent the header is left out, and the output is only the scrolling span
		// with its table.
		if (m_agents.size() > 1)
		{
			result.append("<span style='width: 100%; height: 20px; overflow: hidden;'>");
			result.append(new UiMessage(11191, "several results below").getText(m_language, true));
			result.append("</span>");
		}
		
		result.append("<span style='width: 100%; height: 600px; overflow: auto;'>");
		result.append("<TABLE width='100%' border='0' bordercolor='red' >");
		
		if (m_resultMessages.length() > 0)
		{
			result.append("<TR>");
			result.append("<TD>");
			result.append("<TABLE width='100%' border='0' bordercolor='green'>");
			result.append(m_resultMessages);
			result.append("</TABLE>");
			result.append("</TD>");
			result.append("</TR>");
		}
		
		if (m_resultErrors.length() > 0)
		{
			result.append("<TR>");
			result.append("<TD>");
			result.append(m_resultErrors);
			result.append("</TD>");
			result.append("</TR>");
		}
		
		if (m_resultOk.length() > 0)
		{
			result.append("<TR>");
			result.append("<TD>");
			result.append(m_resultOk);
			result.append("</TD>");
			result.append("</TR>");
		}

		result.append("</TABLE>");
		result.append("</span>");
		return result.toString();
	}

	/**
	 * handle agent, copy messages from runnable item to memory 
	 * @param worker - the worker
	 * @throws PssInternalException 
	 */
	private void handleAgent(AgentsIvpWorker worker) throws PssInternalException
	{
		// Workers are handled one at a time in the order getAll returns them, so the buffers
		// follow pool order rather than finish order.
		worker.runnableWaitUntilDone(false);
		AgentResponseIvp response = worker.getResponse();
		
		// The error is checked before the response is used, because a worker whose request threw
		// may never have set a response.
		if (worker.runnableGetError() != null)
		{
			UiMessage message = new UiMessage(11189, "ivp failed");
			
			message.setParameter("agent", worker.getAgent().getAgentDescription(m_language));
			String error = PssInternalException.getError(worker.runnableGetError()).getText(m_language, true);
			message.setParameter("error", error);
			
			m_resultErrors.append(message.getText(m_language, true));
			AgentsLogger.getLogger().warning("1000017", worker.runnableGetError());
			return;
		}
		
		UiMessages ivpMessages = response.getIvpMessages();
		// An empty message list counts as success; any message sends the agent to the messages
		// block instead.
		if (ivpMessages.size() == 0)
		{
			UiMessage message = new UiMessage(11187, "ivp success");
			message.setParameter("agent", worker.getAgent().getAgentDescription(m_language));
			m_resultOk.append(message.getText(m_language, true));
			return;
		}
		
		addIvpMessages(worker.getAgent(), ivpMessages);
	}
	
	/**
	 * add ivp messages of one agent
	 * @param agent - the agent
	 * @param ivpMessages - the messages
	 * @throws PssInternalException 
	 */
	private void addIvpMessages(AgentWithStatus agent, UiMessages ivpMessages) throws PssInternalException
	{
		UiMessage resultMessage = new UiMessage(11186, "ivp result");
		resultMessage.setParameter("agent", agent.getAgentDescription(m_language));

		StringBuilder result = new StringBuilder();
		result.append(resultMessage.getTextSafe(m_language, true));
		
		for (UiMessage ivpMessage : ivpMessages.getMessages())
		{
			UiMessage formattedMessage = new UiMessage(11188, "HTML formatted");
			formattedMessage.setParameter("message", ivpMessage.getText(m_language, true));
			
			result.append(formattedMessage.getText(m_language, true));
		}
		
		result.append(new UiMessage(11190, "agent end HTML").getText(m_language, true));
		// Each agent's block opens with its description and closes with the end-of-agent text, so
		// blocks from several agents stay apart.
		m_resultMessages.append(result);
	}
}
