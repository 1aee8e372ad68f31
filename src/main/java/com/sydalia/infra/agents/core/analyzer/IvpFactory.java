/*
 * Runs the installation verification analyzers for one agent and gathers their messages. Analyzer
 * settings are loaded once per product and installation pair into a static cache shared by all
 * factories, and fresh analyzers are built on each analyze call. Local analyzers run in this
 * process. Remote ones are sent together with the agent's XML as one request to the agent's
 * listener, and only when the agent's server is up to date. Messages from both sides are merged
 * into one UiMessages.
 */
package com.sydalia.infra.agents.core.analyzer;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.analyzer.workers.AbstractIvpAnalyzer;
import com.sydalia.infra.agents.core.analyzer.workers.AbstractRemoteIvpAnalyzer;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.ui.UiMessages;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

public class IvpFactory
{
	private AgentWithStatus m_agent;
	/**
	 * Keyed by the product code followed by the installation code. Entries are only ever added, so
	 * registry changes made after the first load of a key are not picked up.
	 */
	private static HashMap<String, AgentAnalyzers> m_agentsAnalzyers = new HashMap<String, AgentAnalyzers>();

	public IvpFactory(AgentWithStatus agent)
	{
		m_agent = agent;
	}

	public UiMessages analyze() throws PssInternalException
	{
		UiMessages allMessages = new UiMessages();

		LinkedList<AbstractIvpAnalyzer> allAnalyzers = getAnalyzers();

		LinkedList<AbstractIvpAnalyzer> localAnalyzers = filterAnalyzers(allAnalyzers, false);
		allMessages.addIfNotExist(analyzeOnMain(localAnalyzers));

		// The remote step is skipped when the server is not up to date; the local messages are
		// still returned.
		if (isServerVersionOk())
		{
			LinkedList<AbstractIvpAnalyzer> remoteAnalyzers;
			remoteAnalyzers = filterAnalyzers(allAnalyzers, true);
			allMessages.addIfNotExist(analyzeOnServer(remoteAnalyzers));
		}

		return allMessages;
	}

	private boolean isServerVersionOk() throws PssInternalException
	{
		ServersVersions versions = UpdatesCache.getServersVersions(false);
		if (versions.isServerUptoDate(m_agent.getServer()))
		{
			return true;
		}
		return false;
	}

	private UiMessages analyzeOnServer(LinkedList<AbstractIvpAnalyzer> analyzers) throws PssInternalException
	{
		// The target alias uses the same "/server_id/" form that AnalyzerConnectListenerFromI3fp
		// probes.
		Requestor requestor = new Requestor("in-agents-simple", "/server_id/" + m_agent.getServer().getId());

		Element data = getRequestData(analyzers);

		if (AgentsLogger.getLogger().isLoggerLevelEnabled(Level.FINE))
		{
			AgentsLogger.getLogger().fine("sending request to agent " + m_agent + "\n" + new XmlPrinter(data));
		}

		requestor.addRequest("ivp-analyzer", data);

		try
		{
			requestor.sendRequests();
			Element result = requestor.getFirstResponse();
			return new UiMessages(result, true, null, null);
		}
		catch (Exception e)
		{
			UiMessages messages = new UiMessages();
			AbstractIvpAnalyzer.logAgentIvpError(e, m_agent, messages);
			return messages;
		}
	}

	private LinkedList<AbstractIvpAnalyzer> filterAnalyzers(LinkedList<AbstractIvpAnalyzer> analyzers, boolean remote)
	{
		LinkedList<AbstractIvpAnalyzer> filtered = new LinkedList<AbstractIvpAnalyzer>();

		for (AbstractIvpAnalyzer analyzer : analyzers)
		{
			// Remote analyzers are those extending AbstractRemoteIvpAnalyzer, and local ones are
			// all others. Each analyzer lands in exactly one of the two lists, and order is kept.
			if (remote)
			{
				if (analyzer instanceof AbstractRemoteIvpAnalyzer)
				{
					filtered.add(analyzer);
				}
				continue;
			}
			if (!(analyzer instanceof AbstractRemoteIvpAnalyzer))
			{
				filtered.add(analyzer);
			}
		}
		return filtered;
	}

	private Element getRequestData(LinkedList<AbstractIvpAnalyzer> analyzers) throws PssInternalException
	{
		Element data = new Element("dummy");

		Element agent = m_agent.toXml(false, true);
		// The request body holds the agent, renamed to agent-xml, followed by one
		// analyzer-settings element per remote analyzer, in list order.
		agent.setName("agent-xml");
		data.addContent(agent);

		for (AbstractIvpAnalyzer analyzer : analyzers)
		{
			data.addContent(analyzer.getSettings().toXml());
		}

		return data;
	}

	private UiMessages analyzeOnMain(LinkedList<AbstractIvpAnalyzer> analyzers) throws PssInternalException
	{
		UiMessages allMessages = new UiMessages();

		for (AbstractIvpAnalyzer analyzer : analyzers)
		{
			// analyze catches its own exceptions, so one failing analyzer does not stop the rest.
			analyzer.analyze();
			UiMessages analyzerMessages = analyzer.getMessages();
			allMessages.addIfNotExist(analyzerMessages);
		}

		return allMessages;
	}

	private LinkedList<AbstractIvpAnalyzer> getAnalyzers() throws PssInternalException
	{
		AgentAnalyzers analyzersSettings = loadAnalyzersSettings();

		return analyzersSettings.produceAnalyzers(m_agent);
	}

	private AgentAnalyzers loadAnalyzersSettings() throws PssInternalException
	{
		// the cache is shared by all factories, so guard it with a shared lock
		synchronized (m_agentsAnalzyers)
		{
			String key = m_agent.getProductCode().getCode() + m_agent.getInstallationCode().getCode();
			AgentAnalyzers analyzers = m_agentsAnalzyers.get(key);
			if (analyzers != null)
			{
				return analyzers;
			}

			analyzers = new AgentAnalyzers(m_agent.getProductCode(), m_agent.getInstallationCode());
			m_agentsAnalzyers.put(key, analyzers);
			return analyzers;
		}
	}

}
