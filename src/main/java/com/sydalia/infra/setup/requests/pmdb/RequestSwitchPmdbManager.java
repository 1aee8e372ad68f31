package com.sydalia.infra.setup.requests.pmdb;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Sent by the main server to a proxy once its PMDB pool is defined: the local PMDB manager takes
 * the proxy id it was given and switches this JVM to the database.
 */
public class RequestSwitchPmdbManager implements InterfaceRequestXml
{
	/**
	 * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
	 */
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		int proxyId = XmlUtility.getChildTextMandatoryAsInt(request, "proxy-id");

		PmdbManager pmdbManager = PmdbManager.getInstance();
		pmdbManager.setProxyId(proxyId);
		pmdbManager.switchToDbLocalJvm(true);
	}

	/**
	 * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
	 */
	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
