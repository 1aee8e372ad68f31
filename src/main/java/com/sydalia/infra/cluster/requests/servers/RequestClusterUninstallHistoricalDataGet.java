/*
 * Tells the client whether historical data can be kept when a cluster is uninstalled. The private
 * doWork fills both fields from the cluster's instances, so the public doWork must call it before
 * serializing, because the output reads those fields. The option is enabled and defaulted to true
 * only when getInstances(false) returns at least one instance.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestClusterUninstallHistoricalDataGet implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "cluster-uninstall-get-historical-data";
	/**
	 * Whether the show-historical-data option is editable in the returned collection; set by the
	 * private doWork.
	 */
	private boolean m_enabled;
	/**
	 * Defaults for the returned collection, rebuilt on every call to the private doWork.
	 */
	private Parameters m_defaults;

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		int clusterId = XmlUtility.getChildTextMandatoryAsInt(request, "cluster-id");
		// getClusterSafe throws a GUI-closing error for an unknown id, so dbCluster is never null
		// below.
		DbCluster dbCluster = RequestGetClusterInstance.getClusterSafe(clusterId);
		
		ComplexParameter parameter = new ComplexParameter("show-historical-data", "");
		String[] names = { "show-historical-data" };

		doWork(dbCluster);
		response.addContent(parameter.toCollectionXmlFormat(m_defaults, false, names, m_enabled));
	}

	private void doWork(DbCluster dbCluster) throws PssInternalException
	{
		m_defaults = new Parameters();
		// Counts only what getInstances(false) returns. The summary request passes this same flag
		// as its includeUnmonitored value.
		DbInstances monitoredInstances = dbCluster.getInstances(false);
		if (monitoredInstances.size() > 0)
		{
			m_enabled = true;
			m_defaults.setParameter("show-historical-data", true);
		}
		else
		{
			m_enabled = false;
			m_defaults.setParameter("show-historical-data", false);
		}
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
