/*
 * Handles the files-list XML request by resolving a target server from the request, listing the
 * given path on that server through a FilesHandler, and adding the listing as XML to the response.
 * RequestViewFile also calls the static getFilesHandler, so both requests share the same admin
 * check and server lookup.
 */
package com.sydalia.infra.files.requests;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.Files;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

//============================================================
public class RequestFilesList implements InterfaceRequestXml
//============================================================
{
	public static final String REQUEST_TYPE = "files-list";

	/**
	 * Name of the request child element that holds the folder to list.
	 */
	public static final String PATH = "path";

	//======================================
	@Override
	public InputStream getReturnedStream() throws Throwable
	//======================================
	{
		return(null);
	}

	//======================================
	@Override
	public void doWork(Element request, Element response) throws Throwable
	//======================================
	{
		String path = XmlUtility.getChildTextMandatory(request, PATH);
		FilesHandler fileHandler = getFilesHandler(request);
		Files files = fileHandler.listFiles(path);

		response.addContent(files.toXml());
	}

	//================================
	public static FilesHandler getFilesHandler(Element request) throws PssInternalException
	//================================
	{
		MainThread.setMainThread(true);
		UserPermissionsManager.verifyPreciseAdmin(request);
		
		// The server id is read from the element named by RequestGetServers.SERVER, the same name
		// that request uses for its server options, so a client can pass back an id it was
		// offered.
		int serverId = XmlUtility.getChildTextMandatoryAsInt(request, RequestGetServers.SERVER);

		DbServer server = DbServer.loadById(serverId,true);

		FilesHandler fileHandler = new FilesHandler(server);

		return(fileHandler);
	}

}
