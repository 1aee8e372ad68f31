package com.sydalia.infra.actionitem.requests;

import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Keeps the batch mode chosen by the user in the GUI session; "handle-action-items" requests of
 * the same session run in that mode.
 */
public class RequestBatchModeSet implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "batch-mode-set";
	public static final String BATCH_MODE = "batch-mode";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		boolean batchMode = XmlUtility.getChildTextMandatoryAsBoolean(request, BATCH_MODE);
		Session session = GuiApi.getSession(request);
		session.setSessionObject(BATCH_MODE, batchMode);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
