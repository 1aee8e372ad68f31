/*
 * Base for verification analyzers. initialize must run before analyze or getMessages, since it
 * creates the message list. analyze wraps the subclass's analyzeOnMain so that any Exception
 * becomes a logged warning plus a generic failure message. IvpFactory then reads the collected
 * messages.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.analyzer.AnalyzerSettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;

public abstract class AbstractIvpAnalyzer
{
	public static final String MAX_SIZE_MEGA = "max-size-mega";
	private AgentWithStatus m_agent;
	private UiMessages m_messages;
	private AnalyzerSettings m_settings;

	protected abstract void analyzeOnMain() throws PssInternalException;

	public void initialize(AgentWithStatus agent, AnalyzerSettings settings, boolean isFromRemote)
	{
		// The message list is replaced on every call, dropping any earlier messages.
		m_messages = new UiMessages();
		m_agent = agent;
		m_settings = settings;
	}

	public final void analyze() throws PssInternalException
	{
		try
		{
			analyzeOnMain();
		}
		catch (Exception e)
		{
			logAgentIvpError(e, m_agent, m_messages);
		}
	}

	/**
	 * Also used by IvpFactory for failed remote requests. The cause is wrapped with the agent
	 * description and logged, then the generic message goes into the given list through
	 * addIfNotExist.
	 */
	public static void logAgentIvpError(Throwable e, AgentWithStatus agent, UiMessages messages) throws PssInternalException
	{
		InfraException infraException;
		infraException = new InfraException(e, "ivp analyze failed for " + agent.getAgentDescription(UiLanguage.DEFAULT));
		String eventName = "1001608";
		AgentsLogger.getLogger().warning(eventName, "ivp analyze failed", new Object[] {}, infraException);

		UiMessage message = new UiMessage(11584, "part of ivp failed");
		messages.addIfNotExist(message);
	}

	public UiMessages getMessages() throws PssInternalException
	{
		return m_messages;
	}

	public AnalyzerSettings getSettings()
	{
		return m_settings;
	}

	protected void addMessage(UiMessage message) throws PssInternalException
	{
		// Unlike logAgentIvpError, this uses add rather than addIfNotExist.
		m_messages.add(message);
	}

}
