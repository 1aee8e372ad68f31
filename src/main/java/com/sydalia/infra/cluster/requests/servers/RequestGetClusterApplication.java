/*
 * Returns the environment name of a cluster. It takes the first instance from getInstances(true),
 * then the app tier of that instance's first app-tier link, and reads that tier's environment.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetClusterApplication implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "get-cluster-environment";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		int clusterId = XmlUtility.getChildTextMandatoryAsInt(request, "cluster-id");
		DbCluster dbCluster = DbCluster.loadById(clusterId, true);
		// Relies on the cluster loading, having at least one instance, and that instance having at
		// least one app tier. The first of each stands for the whole cluster.
		DbInstance dbInstance = dbCluster.getInstances(true).getFirst();
		DbAppTier dbAppTier = dbInstance.getAppTiers().getFirst().getAppTier();
		String environment = dbAppTier.getEnvironment().getName();
		response.addContent(new Element("environment-name").setText(environment));
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
