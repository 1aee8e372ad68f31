/*
 * Handles the check-ui-access request: after verifying that it runs in the main JVM, it passes the
 * request and response XML headers unchanged to the shared UiAccessManager, which fills in the
 * answer, and it returns no extra stream.
 */
package com.sydalia.infra.ui.requests;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.ui.core.UiAccessManager;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestCheckUiAccess implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "check-ui-access";
	public static final String UI_IDENTIFIER = "ui-identifier";

	@Override
	public void doWork(Element xmlRequestHeader, Element xmlResponseHeader) throws Throwable
	{
		MainThread.verifyMainJvm();
		UiAccessManager.getInstance().checkAccess(xmlRequestHeader, xmlResponseHeader);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
