/*
 * Answers a request by reporting whether the cluster identified by the request has any action
 * items, as a true or false text element.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.cluster.core.servers.ClusterServers;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestCheckClusterActionItems implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "check-cluster-action-items";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		RequestHelper helper = new RequestHelper(request);
		
		ClusterServers servers = new ClusterServers(helper.getDbCluster());
		// Boolean.toString means the client receives the text true or false inside
		// action-items-exist.
		response.addContent(new Element("action-items-exist").setText(Boolean.toString(servers.hasActionItems())));
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
