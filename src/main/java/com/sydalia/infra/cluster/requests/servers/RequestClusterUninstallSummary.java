/*
 * Builds the localized text that summarizes a planned cluster uninstall. The public doWork reads
 * the historical-data choice from the session. The private doWork then picks one of two messages,
 * fills in the technology code, cluster name and instance list, and stores the text in m_defaults.
 * The public method serializes that text as a read-only summary collection.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.Summary;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestClusterUninstallSummary implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "get-cluster-uninstall-summary";
	/**
	 * Holds only the summary parameter; it is set by the private doWork before each serialization.
	 */
	private Parameters m_defaults;

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		int clusterId = XmlUtility.getChildTextMandatoryAsInt(request, "cluster-id");
		Session session = GuiApi.getSession(request);
		// Defaults to true when the session holds no choice, matching the uninstall request.
		boolean showHistorical = (Boolean) session.getSessionObject("show-historical-data",
				true);

		DbCluster dbCluster = DbCluster.loadById(clusterId, true);

		ComplexParameter parameter = new ComplexParameter("summary", "");
		String[] names = { "summary" };

		UiLanguage language = new UiLanguage(request);
		doWork(dbCluster, showHistorical, language);
		response.addContent(parameter.toCollectionXmlFormat(m_defaults, false, names, false));
	}

	private void doWork(DbCluster dbCluster, boolean showHistorical, UiLanguage language) throws PssInternalException
	{
		m_defaults = new Parameters();
		UiMessage message;
		// Only the message for the not-kept case gets an enabled parameter, which is taken from
		// the purge setting of the cluster's proxy.
		if (showHistorical)
		{
			message = new UiMessage(17727, "instance data purge enabled");
		}
		else
		{
			message = new UiMessage(17728, "historical data is available");
			String purgeEnabledString = Summary.getPurgeEnabledString(language, dbCluster.getProxy());
			message.setParameter("enabled", purgeEnabledString);
		}
		message.setParameter("technology-code", dbCluster.getTechnologyCode());
		message.setParameter("cluster-name", dbCluster.getName());
		message.setParameter("instances", getInstances(dbCluster, showHistorical));
		m_defaults.setParameter("summary", message.getText(language, true));
	}

	private String getInstances(DbCluster dbCluster, boolean showHistorical) throws PssInternalException
	{
		String text = "";
		boolean first = true;
		// When historical data is not kept, unmonitored instances are listed too; for example,
		// showHistorical false leads to getInstances(true).
		boolean includeUnmonitored = !showHistorical;
		DbInstances instances = dbCluster.getInstances(includeUnmonitored);
		for (DbInstance dbInstance : instances)
		{
			// A separator goes before every name except the first, so instances A, B and C give
			// "A, B, C". An empty cluster gives an empty string.
			if (first)
			{
				first = false;
			}
			else
			{
				text += ", ";
			}
			text += dbInstance.getNiceString();
		}
		return text;
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
