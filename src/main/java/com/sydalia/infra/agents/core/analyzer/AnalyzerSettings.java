/*
 * Wraps one analyzer's registry XML element, which names the analyzer class to create and carries
 * that analyzer's options, read through the typed getters. toXml yields a renamed copy of the
 * element, so the settings can be sent in a request without touching the registry tree.
 */
package com.sydalia.infra.agents.core.analyzer;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.analyzer.workers.AbstractIvpAnalyzer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jre.EnhancedClass;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class AnalyzerSettings
{
	public static final String ROOT = "analyzer-settings";
	private Element m_xml;

	public AnalyzerSettings(Element root) throws PssInternalException
	{
		m_xml = root;
	}

	public AbstractIvpAnalyzer produceAnalyzer(AgentWithStatus agent, boolean isFromRemote) throws PssInternalException
	{
		// The mandatory name child is a simple class name resolved in the workers package. For
		// example, "AnalyzerBroken" becomes
		// com.sydalia.infra.agents.core.analyzer.workers.AnalyzerBroken.
		String name = XmlUtility.getChildTextMandatory(m_xml, "name");
		String className = AbstractIvpAnalyzer.class.getPackage().getName() + "." + name;

		AbstractIvpAnalyzer analyzer;
		analyzer = new EnhancedClass<AbstractIvpAnalyzer>(className).newInstance();
		analyzer.initialize(agent, this, isFromRemote);

		return analyzer;
	}

	public Element toXml()
	{
		// Cloning and then detaching leaves m_xml and its parent unchanged; only the copy is
		// renamed to ROOT.
		Element result = (Element) m_xml.clone();
		result.detach();
		result.setName(ROOT);
		return result;
	}

	public Element getSettingElement(String name, boolean mandatory) throws InfraException
	{
		// Only direct children are searched. A missing optional setting yields null, and a missing
		// mandatory one throws InfraException.
		Element value = m_xml.getChild(name);
		if (value == null && mandatory)
		{
			throw new InfraException(null, "ivp analyzer setting " + name + " is missing");
		}
		return value;
	}

	public String getSetting(String name, boolean mandatory) throws InfraException
	{
		Element value = getSettingElement(name, mandatory);
		if (value == null)
		{
			return null;
		}
		return value.getText();
	}

	public Long getSettingLong(String name, boolean mandatory) throws InfraException
	{
		String value = getSetting(name, mandatory);
		if (value == null)
		{
			return null;
		}
		// Non-numeric text makes the Long constructor throw NumberFormatException.
		return new Long(value);
	}

	public Integer getSettingInteger(String name, boolean mandatory) throws InfraException
	{
		String value = getSetting(name, mandatory);
		if (value == null)
		{
			return null;
		}
		return new Integer(value);
	}

	public boolean getSettingBooleanWithDefault(String name, boolean defaultValue) throws InfraException
	{
		String value = getSetting(name, false);
		if (value == null)
		{
			return defaultValue;
		}
		// parseBoolean is true only for "true" in any letter case. Any other present text gives
		// false, not the default.
		return Boolean.parseBoolean(value);
	}

	public Boolean getSettingBoolean(String name, boolean mandatory) throws InfraException
	{
		String value = getSetting(name, mandatory);
		if (value == null)
		{
			return null;
		}
		return new Boolean(value);
	}
}
