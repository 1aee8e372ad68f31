/*
 * Stores the client's choice of whether to keep historical data in the session under
 * show-historical-data. The uninstall and summary requests read it back, with a default of true.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestClusterUninstallHistoricalDataSet implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "cluster-uninstall-set-historical-data";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		boolean showHistorical = XmlUtility.getChildTextMandatoryAsBoolean(request,
				"show-historical-data");
		Session session = GuiApi.getSession(request);
		// Stored boxed as a Boolean, which is the type the readers cast it back to.
		session.setSessionObject("show-historical-data", showHistorical);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
