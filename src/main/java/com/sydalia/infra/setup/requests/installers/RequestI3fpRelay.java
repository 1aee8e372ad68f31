/*
 * Installs or rolls back the relay on one server. The server is loaded from the database by
 * server-id and wrapped in a RemoteServer. install-relay then picks updateToRelay when true or
 * rollbackRelay when false.
 */
package com.sydalia.infra.setup.requests.installers;

import com.sydalia.infra.communication.relay.install.RemoteServer;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestI3fpRelay implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "i3fp-relay";
	public static final String ELEMENT_SERVER_ID = "server-id";
	public static final String ELEMENT_RELAY = "install-relay";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		int serverId = XmlUtility.getChildTextMandatoryAsInt(request, ELEMENT_SERVER_ID);
		boolean installRelay = XmlUtility.getChildTextMandatoryAsBoolean(request, ELEMENT_RELAY);

		// The server is loaded before the flag is read, so both branches act on the same
		// RemoteServer built from this record.
		DbServer dbServer = DbServer.loadById(serverId, true);
		RemoteServer remoteServer = new RemoteServer(dbServer);

		if (installRelay)
		{
			remoteServer.updateToRelay();
		}
		else
		{
			remoteServer.rollbackRelay();
		}
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
