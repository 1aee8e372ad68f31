/*
 * Builds, for one product and installation pair, the ordered list of analyzer settings read from
 * the registry, and turns it into fresh analyzer instances for an agent on demand. The constructor
 * reads the common analyzers first and then any product and installation specific ones, so both
 * the list and the produced analyzers keep that order.
 */
package com.sydalia.infra.agents.core.analyzer;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.analyzer.workers.AbstractIvpAnalyzer;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

public class AgentAnalyzers
{
	/**
	 * Kept in registry order, with common settings before specific ones; filled only by the
	 * constructor and read by produceAnalyzers.
	 */
	private LinkedList<AnalyzerSettings> m_settings;

	public AgentAnalyzers(ProductCode productCode, InstallationCode installationCode) throws PssInternalException
	{
		m_settings = new LinkedList<AnalyzerSettings>();

		addCommon();
		addSpecific(productCode, installationCode);
	}

	private void addSpecific(ProductCode productCode, InstallationCode installationCode) throws PssInternalException
	{
		String path = "/registry/products/infrastructure/agents/ivp/";
		Element specific = QuickRegistry.getTree(path);
		// Each level of the tree is looked up by code. If the product, the installation or its
		// analyzers element is absent, only the common analyzers are used.
		Element product = specific.getChild(productCode.getCode());
		if (product == null)
		{
			return;
		}

		Element installation = product.getChild(installationCode.getCode());
		if (installation == null)
		{
			return;
		}

		Element analyzers = installation.getChild("analyzers");
		if (analyzers == null)
		{
			return;
		}

		addAnalyzers(analyzers);
	}

	private void addCommon() throws PssInternalException
	{
		String path = "/registry/products/infrastructure/agents/settings/ivp/common-analyzers";
		Element common = QuickRegistry.getTree(path);
		addAnalyzers(common);
	}

	private void addAnalyzers(Element root) throws PssInternalException
	{
		// Every child element of root becomes one AnalyzerSettings, whatever its element name.
		for (Element settingsXml : XmlUtility.getChildren(root))
		{
			AnalyzerSettings settings = new AnalyzerSettings(settingsXml);
			m_settings.add(settings);
		}
	}

	public LinkedList<AbstractIvpAnalyzer> produceAnalyzers(AgentWithStatus agent) throws PssInternalException
	{
		LinkedList<AbstractIvpAnalyzer> analyzers = new LinkedList<AbstractIvpAnalyzer>();

		for (AnalyzerSettings settings : m_settings)
		{
			AbstractIvpAnalyzer analyzer;
			// A new analyzer is created on each call, with isFromRemote false, so every agent gets
			// its own instances and message lists.
			analyzer = settings.produceAnalyzer(agent, false);
			analyzers.add(analyzer);
		}

		return analyzers;
	}

}
