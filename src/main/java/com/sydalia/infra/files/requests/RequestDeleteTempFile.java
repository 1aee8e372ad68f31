/*
 * Handles the delete-temp-file XML request. After an admin permission check, it reads a file name
 * from the request and deletes that file from the GUI distribution folder. It returns no stream
 * and adds nothing to the response.
 */
package com.sydalia.infra.files.requests;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.InputStream;

import org.jdom.Element;

//============================================================
public class RequestDeleteTempFile implements InterfaceRequestXml
//============================================================
{
	public static final String REQUEST_TYPE = "delete-temp-file";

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
		// The main-thread flag and the permission check both come before any input is read or any
		// file is touched.
		MainThread.setMainThread(true);
		UserPermissionsManager.verifyPreciseAdmin(request);

		String fileName = XmlUtility.getChildTextMandatory(request, "name");
		// keep only the plain file name so nothing outside the distribution folder can be deleted
		String destinationFileName = "products/gui/website/webapps/i3/distribution/"+new File(fileName).getName();
		
		// The path is relative, so it resolves against the process working directory.
		File file = new File(destinationFileName);
		
		file.delete();
	}

}
