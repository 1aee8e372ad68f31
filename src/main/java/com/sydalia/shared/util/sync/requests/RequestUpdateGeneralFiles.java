/*
 * Handles the copy-general-files request by calling SyncFilesHandler.handleSyncFiles; it reads
 * nothing from the request, writes nothing to the response and returns no stream.
 */
package com.sydalia.shared.util.sync.requests;

import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.sync.core.SyncFilesHandler;

import java.io.InputStream;

import org.jdom.Element;

public class RequestUpdateGeneralFiles implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "copy-general-files";
	
	public InputStream getReturnedStream() throws Exception
	{
		return null;
	}


	public void doWork(Element request, Element response) throws Throwable
	{
		SyncFilesHandler.handleSyncFiles();
	}


}
