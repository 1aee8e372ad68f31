/*
 * Builds a support file on request. It turns the requested server ids into database servers and
 * passes them, with the mode and support type, to SupportManager. It returns the file name in the
 * response and saves it in the session so that RequestGetFile and RequestRemoveSupportFile can
 * later stream and delete it.
 */
package com.sydalia.infra.supportfiles.requests;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.supportfiles.core.SupportManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestMakeSupport extends GuiApiProgress {

	

	@Override
	public void performRequest(Element request, Element response) throws PssInternalException {
		String mode = getRequestParameterValue("mode");
		String type = getRequest().getChildText("support-type");
		DbServers dbServers = getServers(request);
		SupportManager manager = new SupportManager(this, mode, type, dbServers,null);
		String fileName = manager.doWork();
		response.addContent(new Element("file-name").setText(fileName));
		setSessionObject(RequestGetFile.SESSION_NAME, fileName);

	}

	
	private DbServers getServers(Element request) throws PssInternalException {
		DbServers allServers = DbServers.loadAll(true, false);
		DbServers dbServers = new DbServers();
		Element servers = getRequestParameter("servers");
		// Each id child must parse as an integer, and a server named more than once is added only
		// once.
		for (Element server: XmlUtility.getChildren(servers, "id")) {
			int id = Integer.parseInt(server.getText());
			DbServer dbServer = allServers.getById(id,true);
			dbServers.addIfNotExists(dbServer);
		}
		return dbServers;
	}

}
