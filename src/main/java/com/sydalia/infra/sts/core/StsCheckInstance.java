package com.sydalia.infra.sts.core;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.sts.requests.RequestCheckInstance;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;

import org.jdom.Element;

/**
 * Reports the STS statistics an instance's server keeps for it: those of the collector side and
 * those of the queue, asked for with "check-instance" requests to that server's framework.
 */
public class StsCheckInstance
{
	private DbInstance m_instance;

	public StsCheckInstance(DbInstance instance)
	{
		m_instance = instance;
	}

	/**
	 * For example "collector: ...\nqueue: ...".
	 */
	public String check() throws PssInternalException
	{
		String serverName = m_instance.getServer().getName();
		return "collector: " + check(serverName, true) + "\nqueue: " + check(serverName, false);
	}

	private String check(String serverName, boolean isCollector) throws PssInternalException
	{
		Requestor requestor = new Requestor("in-nrt-simple", "/server_n_code/" + serverName + "/IN");
		Element data = new Element("root");
		data.addContent(new Element(RequestCheckInstance.INSTANCE_ID).setText(Integer.toString(m_instance.getId())));
		data.addContent(new Element(RequestCheckInstance.IS_COLLECTOR).setText(Boolean.toString(isCollector)));
		requestor.addRequest(RequestCheckInstance.REQUEST_TYPE, data);
		requestor.sendRequests();
		return requestor.getFirstResponse().getChildText(RequestCheckInstance.REPORT);
	}
}
