package com.sydalia.infra.setup.requests.pmdb;

import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Defines the PW connection pool on this proxy's JVM, for a setup running on another proxy. The
 * request carries the pool values DbmsParameters sends; the pool is written to this JVM's own
 * registry.
 */
public class RequestCreatePwPool implements InterfaceRequestXml
{
	/**
	 * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
	 */
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		String dbmsType = XmlUtility.getChildTextMandatory(request, "dbms-type");
		String version = XmlUtility.getChildTextMandatory(request, "version");
		String user = XmlUtility.getChildTextMandatory(request, "user");
		String encryptedPassword = XmlUtility.getChildTextMandatory(request, "encrypted-password");
		String dbmsServer = XmlUtility.getChildTextMandatory(request, "dbms-server");
		int dbmsPort = XmlUtility.getChildTextMandatoryAsInt(request, "dbms-port");
		String database = XmlUtility.getChildTextMandatory(request, "database");
		String instance = XmlUtility.getChildTextMandatory(request, "instance");
		// sent with no text when there is no service name
		String serviceName = request.getChildText("service-name");
		boolean manualMode = XmlUtility.getChildTextMandatoryAsBoolean(request, "manual-mode");
		boolean osAuthentication = XmlUtility.getChildTextMandatoryAsBoolean(request, "is-os-authentication");

		// an empty registry prefix keeps the pool in this JVM's own registry
		DbmsParameters.createPoolOnLocalJvm(dbmsType, version, user, encryptedPassword, dbmsServer, dbmsPort, database, instance,
				serviceName, "", manualMode, osAuthentication);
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
