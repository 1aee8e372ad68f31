/*
 * Holds one recommendation: its proxy instance id, name, server name, technology code, reason
 * resource, parameters and a unique key. It can be built from values or from a recommend XML
 * element. toXml writes the same element shape that the Element constructor reads, so stored
 * recommendations round-trip. The queue and the cache use the unique key to detect duplicates and
 * to match send results.
 */
package com.sydalia.infra.setup.core.recommend.api;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class Recommendation
{
	private String m_recommendName;
	private String m_recommendServerName;
	private String m_recommendTechnologyCode;
	private int m_recommendReason;
	private int m_proxyInstanceId;
	private Parameters m_parameters;
	/**
	 * Set once at construction and not changed afterwards; it leaves out the reason and the
	 * parameters, so recommendations that differ only there share a key.
	 */
	private String m_uniqueKey;
	
	public Recommendation (int instanceId, String recommendName, String recommendServerName, String recommendTechnologyCode, int recommendReason, Parameters parameters) throws PssInternalException
	{
		m_proxyInstanceId = instanceId;
		m_recommendName = recommendName;
		m_recommendServerName = recommendServerName;
		m_recommendTechnologyCode = recommendTechnologyCode;
		m_recommendReason =  recommendReason;
		m_parameters = parameters;
		// For example, instance 7, name vm-server, server srv1 and tech T give the key
		// 7-vm-server-srv1-T.
		m_uniqueKey = toString(); 
	}

	public Recommendation (Element root) throws PssInternalException
	{
		m_proxyInstanceId = XmlUtility.getChildTextMandatoryAsInt(root, "proxy-instance-id");
		
		m_recommendName = XmlUtility.getChildTextMandatory(root, "recommend-name");
		m_recommendServerName = XmlUtility.getChildTextMandatory(root, "recommend-server");
		m_recommendTechnologyCode = XmlUtility.getChildTextMandatory(root, "recommend-tech");
		// Non-numeric text makes Integer.valueOf throw NumberFormatException rather than
		// PssInternalException.
		m_recommendReason = Integer.valueOf(XmlUtility.getChildTextMandatory(root, "recommend-reason"));
		// The key is taken from the id attribute instead of being recomputed, so the stored key is
		// kept as written.
		m_uniqueKey = XmlUtility.getAttributeMandatory(root, "id");
		
		// getChild returns null when no parameters element is present, and that null is passed on
		// to ParametersXml.produce.
		Element parameters = root.getChild("parameters");
		m_parameters = ParametersXml.produce(parameters);
	}
	
	public Element toXml() throws PssInternalException
	{
		Element recommend = new Element("recommend");
		recommend.addContent(new Element("proxy-instance-id").setText(String.valueOf(m_proxyInstanceId)));
		recommend.addContent(new Element("recommend-name").setText(m_recommendName));
		recommend.addContent(new Element("recommend-server").setText(m_recommendServerName));
		recommend.addContent(new Element("recommend-tech").setText(m_recommendTechnologyCode));
		recommend.addContent(new Element("recommend-reason").setText(String.valueOf(m_recommendReason)));
		recommend.addContent(ParametersXml.toXml(m_parameters));
		// The send response echoes this id, so RecommendsQueue can report success for each
		// recommendation separately.
		recommend.setAttribute("id", m_uniqueKey);
		 
		return recommend;
	}
	
	
	@Override
	public String toString()
	{
		return m_proxyInstanceId + "-" + m_recommendName + "-" + m_recommendServerName + "-" + m_recommendTechnologyCode;
	}

	public int getProxyInstanceId()
	{
		return m_proxyInstanceId;
	}

	public String getRecommendName()
	{
		return m_recommendName;
	}

	public String getRecommendServerName()
	{
		return m_recommendServerName;
	}

	public String getRecommendTechnologyCode()
	{
		return m_recommendTechnologyCode;
	}

	public Parameters getParameters()
	{
		return m_parameters;
	}

	public String getUniqueKey()
	{
		return m_uniqueKey;
	}
	
}
