/*
 * Reports the status of every loaded agent as XML. doWork loads all agents. If the request has a
 * source-proxy child, it keeps only that proxy's agents and serializes them with toXml(true).
 * Otherwise it serializes the whole set with toXml(false).
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetAgentsStatus implements InterfaceRequestXml {

    public static final String REQUEST_CODE = "get-agents-status";
    public static final String SOURCE_PROXY = "source-proxy";

    @Override
    public void doWork (Element request, Element response) throws Throwable {
        Agents child = new Agents();
        child.loadAll(false, true);

        String sourceProxy = request.getChildText(SOURCE_PROXY);

        if (sourceProxy != null) {
            // A source-proxy value that is not an integer makes parseInt throw
            // NumberFormatException, so the request fails.
            final int proxyId = Integer.parseInt(sourceProxy);
            child = child.filterByProxy(proxyId);
            response.addContent(child.toXml(true));
        } else {
            response.addContent(child.toXml(false));
        }

    }

    @Override
    public InputStream getReturnedStream () throws Throwable {
        return null;
    }


}
