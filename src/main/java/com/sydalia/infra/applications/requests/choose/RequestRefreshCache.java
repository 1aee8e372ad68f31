/*
 * Handles a refresh-cache request by dropping the application tree held in the caller's GUI
 * session; the response stays empty.
 */
package com.sydalia.infra.applications.requests.choose;

import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;

import java.io.InputStream;

import org.jdom.Element;

public class RequestRefreshCache implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "refresh-cache";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
	    // The session object is keyed by the TreeNodeRoot class.
	    GuiApi.getSession(request).removeSessionObject(TreeNodeRoot.class);
	}
}
