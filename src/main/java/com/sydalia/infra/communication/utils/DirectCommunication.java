/*
 * Client-side helper bound to one database server. It asks that server whether it can reach
 * another server directly, and it pushes a disable_direct_routing configuration file to it. The
 * file has the same name as the marker that the disable-direct-routing service creates or deletes.
 */
package com.sydalia.infra.communication.utils;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.ConfigFilesUpdater;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

public class DirectCommunication {
	
	private DbServer m_dbServer;
	
	public DirectCommunication(DbServer dbServer) throws PssInternalException  {
		m_dbServer = dbServer;
	}
	
	
	public boolean checkDirectToServer(DbServer toServer) throws PssInternalException  {
		// The request is addressed to the bound server by its id, so that server performs the
		// check toward toServer's name and port.
		ClientRequestor requestor = new ClientRequestor("in-check-direct-communication", "/server_id/" + m_dbServer.getId());
		Element requestElement = new Element("server");
		requestElement.addContent(new Element("name").setText(toServer.getName()));
		requestElement.addContent(new Element("port").setText(Integer.toString(toServer.getPort())));
		ClientData data = new ClientData(new Document(requestElement));
		
		InputStream response = requestor.sendAndReceive(data).getReturnedInputStream();
		XmlBuilderTraced builder = new XmlBuilderTraced(response);
		Element returnedElement = builder.getRoot();
		// The reply is checked for errors at every level before the flag is read. The result is
		// true only if communication-ok holds the text true in any letter case, and false if the
		// element is missing.
		XmlAnswer.checkNoErrorAllLevels(returnedElement);
		return new Boolean(returnedElement.getChildText("communication-ok"));
	}
	
	public void disable() throws PssInternalException  {
		InputStream in = new EnhancedString("disable").getInputStream();
		ConfigFilesUpdater updater = new ConfigFilesUpdater(in, "disable_direct_routing");
		String targetFolder = new EnhancedFile(CommunicationConsts.PATH_RELATIVE_CONFIG).getStandardName(false, false);
		updater.setTarget(m_dbServer);
		updater.handleServer(targetFolder);
	}
}
