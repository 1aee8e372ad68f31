package com.sydalia.portal.shared.communication;

import com.sydalia.portal.data.utility.AdaptersConst;
import com.sydalia.portal.exceptions.AdapterNotFoundException;

import org.jdom.Element;

/**
 * One data source of an adapter, read from its data-source element in the adapters XML,
 * together with the adapter name and the adapter address.
 */
public class I3DataSource
{
	private String m_name;
	private String m_wsName;
	private String m_path;
	private String m_group;
	private String m_i3server;
	private String m_i3port;
	private String m_i3user;
	private String m_i3password;

	/**
	 * @param elDataSource the data-source element
	 * @param strWsName the name of the adapter that holds the data source
	 * @throws AdapterNotFoundException if the adapter is not defined
	 */
	public I3DataSource(Element elDataSource, String strWsName) throws AdapterNotFoundException
	{
		m_wsName = strWsName;
		m_path = AdaptersUtil.getAdapterDefaultAddress(strWsName);
		m_name = elDataSource.getAttributeValue(AdaptersConst.NAME);
		m_group = elDataSource.getChildText("group");
		m_i3server = AdaptersUtil.getParameterValueByID(elDataSource, "i3Server");
		m_i3port = AdaptersUtil.getParameterValueByID(elDataSource, "i3Port");
		m_i3user = AdaptersUtil.getParameterValueByID(elDataSource, "i3User");
		m_i3password = AdaptersUtil.getParameterValueByID(elDataSource, "i3Password");
	}

	public String getName()
	{
		return m_name;
	}

	public String getWsName()
	{
		return m_wsName;
	}

	public String getPath()
	{
		return m_path;
	}

	public String getGroup()
	{
		return m_group;
	}

	public String getI3server()
	{
		return m_i3server;
	}

	public String getI3port()
	{
		return m_i3port;
	}

	public String getI3user()
	{
		return m_i3user;
	}

	public String getI3password()
	{
		return m_i3password;
	}
}
