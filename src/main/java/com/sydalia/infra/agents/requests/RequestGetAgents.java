/*
 * Streams the agent list for a request straight to the output. It loads the agents the request
 * selects, narrows them with the request's user filter, and has listAgents print them to the
 * PrintStream.
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestGetAgents implements InterfaceRequestStreaming {

    public static final String REQUEST_CODE = "get-agents";

    @Override
    public InputStream getReturnedStream () throws Exception {
        return null;
    }

    @Override
    public void writeStreamingResult (Element request, PrintStream out) throws Throwable {
        Agents agents = Agents.getAllByRequest(request, true);
        agents.filterByUser(request).listAgents(request, out, false);
    }


}
