/*
 * Returns the name of the cluster identified by the request, as resolved by RequestHelper, in a
 * cluster-name element.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetClusterName implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "get-cluster-name";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		RequestHelper helper = new RequestHelper(request);
		String clusterName = helper.getClusterName();
		response.addContent(new Element("cluster-name").setText(clusterName));
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
