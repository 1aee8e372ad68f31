/*
 * Checks one server for stuck processes and mirrors the result into the IVP messages of that
 * server's agents. Whether the check finds an error or not, every agent is updated first. Only
 * then is an InfraException thrown for the error, so doTest returns true only when no stuck
 * processes are found. setServer must be called before doTest.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.CachedAgents;
import com.sydalia.infra.agents.core.StuckProcesses;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;

import java.util.Iterator;

/**
 * Verifier for Stuck Processes on a specified server.
 */
public class ServerStuckProcessesVerifier extends AbstractVerifier
{
	private DbServer m_server;

	public void setServer(DbServer dbServer)
	{
		m_server = dbServer;
	}

	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception
	{
		status.put("SERVER", m_server.getName());
		verifyServerProcesses();
		return true;
	}

	public void verifyServerProcesses() throws PssInternalException
	{
		StuckProcesses processes = new StuckProcesses(m_server);
		UiMessage error = processes.check(true);
		// Agents are updated before the throw, so a found error is recorded on them even though
		// the check then fails.
		updateAgentsIvpMessage(error);
		if (error != null)
		{
			throw new InfraException(error);
		}
	}

	private void updateAgentsIvpMessage(UiMessage error) throws PssInternalException
	{
		Agents allServerAgents = getAllServerAgents();
		for (AgentWithStatus agent : allServerAgents.getList())
		{
			// Each agent's list is changed in memory and written back only when an entry was
			// actually added or removed.
			UiMessages messages = agent.getIvpErrorsAsMessages();
			boolean updated;
			if (error != null)
			{
				updated = addIvpMessage(messages, error);
			}
			else
			{
				updated = removeIvpMessage(messages);
			}

			if (updated)
			{
				updateAgent(agent, messages);
			}
		}
	}

	private boolean removeIvpMessage(UiMessages messages)
	{
		Iterator<UiMessage> messagesIterator = messages.getMessages().iterator();
		while (messagesIterator.hasNext())
		{
			UiMessage message = messagesIterator.next();
			if (message.getCode() == StuckProcesses.CODE_STUCK_PROCESSES)
			{
				// Removes only the first message with the stuck-processes code and reports the
				// change.
				messagesIterator.remove();
				return true;
			}
		}
		return false;
	}

	private boolean addIvpMessage(UiMessages messages, UiMessage error) throws PssInternalException
	{
		// Adding is skipped when a message with this code is already present, so repeated failures
		// do not pile up duplicates.
		if (messages.containCode(11102))
		{
			return false;
		}

		// A copy is stored, so the thrown error keeps its "processes" parameter while the stored
		// message has it removed and is recoded.
		UiMessage message = error.deepClone();
		message.getParameters().removeParameter("processes");
		message.setCode(11102);
		messages.add(message);
		return true;
	}

	private void updateAgent(AgentWithStatus agent, UiMessages messages) throws PssInternalException
	{
		// Persists the message list by deleting the agent's stored IVP entries and inserting the
		// full list again.
		agent.deleteIvp();
		agent.insertIvp(messages);
	}

	private Agents getAllServerAgents() throws PssInternalException
	{
		return CachedAgents.getAllAgentsWithoutTemplate().filterByServer(m_server.getId());
	}
}
