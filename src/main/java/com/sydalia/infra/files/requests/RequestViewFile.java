/*
 * Handles the view-file XML request. After an admin check, it copies a file from the server chosen
 * in the request into the GUI distribution folder, using the name
 * EnhancedFile.getFileWithoutFolder gives for the path, and it returns no stream.
 */
package com.sydalia.infra.files.requests;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

//============================================================
public class RequestViewFile implements InterfaceRequestXml
//============================================================
{
	public static final String REQUEST_TYPE = "view-file";

	//======================================
	@Override
	public InputStream getReturnedStream() throws Throwable
	//======================================
	{
		return null;
	}

	//======================================
	@Override
	public void doWork(Element request, Element response) throws Throwable
	//======================================
	{
		MainThread.setMainThread(true);
		UserPermissionsManager.verifyPreciseAdmin(request);
		
		String filePath = XmlUtility.getChildTextMandatory(request, "path");
		
		String fileName = (new EnhancedFile(filePath)).getFileWithoutFolder();

		// The destination is relative, so it resolves against the process working directory.
		String destinationFile = "products/gui/website/webapps/i3/distribution/"+fileName;
		
		// getFilesHandler repeats the main-thread flag and admin check done above, then loads the
		// server named in the request's server element.
		FilesHandler filesHandler = RequestFilesList.getFilesHandler(request);
		filesHandler.getFile(filePath, destinationFile);
	}

}
