/*
 * Switches one server's listener to Java or back. The server-id element selects the server, and
 * install-java chooses updateToJava when true or rollbackJava otherwise.
 */
package com.sydalia.infra.setup.requests.installers;

import com.sydalia.infra.setup.core.server.JavaListener;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestI3fpJavaListener implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "i3fp-install-java";
	public static final String ELEMENT_SERVER_ID = "server-id";
	public static final String ELEMENT_JAVA = "install-java";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		int serverId = XmlUtility.getChildTextMandatoryAsInt(request, ELEMENT_SERVER_ID);
		boolean installJava = XmlUtility.getChildTextMandatoryAsBoolean(request, ELEMENT_JAVA);

		JavaListener listener = new JavaListener(serverId);

		// A false value does not just skip the install: it runs rollbackJava on this server's
		// listener.
		if (installJava)
		{
			listener.updateToJava();
		}
		else
		{
			listener.rollbackJava();
		}
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
