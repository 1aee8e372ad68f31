package com.sydalia.ifweb.Shared.ConfigurationManager.dotnet;

import com.sydalia.end2end.shared.xml.XmlUtility;

import java.io.Serializable;

import org.jdom.Element;

/**
 * CopperEgg settings of one .NET instance, read from
 * products/dotnet/config/&lt;instance&gt;/copperegg.xml: the host and UDP port the method
 * statistics are sent to, and the instrument key they are sent with.
 */
public class CeConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String host;
	private int port;
	private String key;

	/**
	 * Reads the instance's copperegg.xml. A missing file or element, or a port that is not a
	 * number, throws.
	 */
	public CeConfiguration(String sInstanceName) throws Exception
	{
		Element root = XmlUtility.getDocumentFromFile("products/dotnet/config/" + sInstanceName + "/copperegg.xml").getRootElement();
		host = root.getChild("host").getTextTrim();
		port = Integer.parseInt(root.getChild("port").getTextTrim());
		key = root.getChild("instrument-key").getTextTrim();
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * The instrument key is left out, so the text can go to the log.
	 */
	@Override
	public String toString()
	{
		return "host=" + host + ", port=" + port;
	}
}
