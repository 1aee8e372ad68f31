package com.sydalia.infra.setup.requests.pmdb;

import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Reads the PW database version on this proxy's JVM, for a setup running on another proxy. The
 * request carries the connection values DbmsParameters sends; the version is returned in a
 * "version" element.
 */
public class RequestGetPwVersion implements InterfaceRequestXml
{
	/**
	 * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
	 */
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		boolean mandatory = XmlUtility.getChildTextMandatoryAsBoolean(request, "mandatory");
		String user = XmlUtility.getChildTextMandatory(request, "user");
		String password = XmlUtility.getChildTextMandatory(request, "password");
		String url = XmlUtility.getChildTextMandatory(request, "url");
		boolean isOracle = XmlUtility.getChildTextMandatoryAsBoolean(request, "is-oracle");
		boolean isWinAuthentication = XmlUtility.getChildTextMandatoryAsBoolean(request, "is-win-authentication");
		String driverKey = XmlUtility.getChildTextMandatory(request, "driver-key");

		String version = DbmsParameters.getDbVersionOnLocalJvm(mandatory, user, password, url, isOracle, isWinAuthentication, driverKey);
		response.addContent(new Element("version").setText(version));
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
