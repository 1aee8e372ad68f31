/*
 * Writes the server list for the cluster identified by the request straight to the output stream,
 * in the request's UI language, instead of building a response element. ClusterServers.list
 * produces the listing itself.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.cluster.core.servers.ClusterServers;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestGetClusterServers implements InterfaceRequestStreaming
{
	public static final String REQUEST_TYPE = "get-cluster-servers";

	@Override
	public void writeStreamingResult(Element request, PrintStream output) throws Throwable
	{
		RequestHelper helper = new RequestHelper(request);
		UiLanguage language = new UiLanguage(request);
		new ClusterServers(helper.getDbCluster()).list(request, language, output);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
