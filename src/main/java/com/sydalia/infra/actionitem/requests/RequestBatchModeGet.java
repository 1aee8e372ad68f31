package com.sydalia.infra.actionitem.requests;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Answers the batch mode kept in the GUI session; false until it was set.
 */
public class RequestBatchModeGet implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "batch-mode-get";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		response.addContent(new Element(RequestBatchModeSet.BATCH_MODE).setText(Boolean.toString(isBatchMode(GuiApi.getSession(request)))));
	}

	public static boolean isBatchMode(Session session) throws PssInternalException
	{
		Boolean batchMode = (Boolean) session.getSessionObject(RequestBatchModeSet.BATCH_MODE, false);
		return batchMode != null && batchMode.booleanValue();
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
