/*
 * Stops the relay for the server named by the request's server-id: the server is looked up in the
 * database and its full name is passed to I3FPRelay.stopServer.
 */
package com.sydalia.infra.setup.requests.installers;

import com.sydalia.infra.communication.relay.i3fp.I3FPRelay;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestI3fpRelayDisable implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "i3fp-relay-disable";
	public static final String ELEMENT_SERVER_ID = "server-id";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		int serverId = XmlUtility.getChildTextMandatoryAsInt(request, ELEMENT_SERVER_ID);

		DbServer dbServer = DbServer.loadById(serverId, true);
		// The relay is addressed by the server's full name, not by its numeric ID.
		I3FPRelay.stopServer(dbServer.getFullName());
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
