/*
 * Answers an XML request with the details of one agent. It loads the agent set for the request,
 * picks the agent keyed by the request, and appends that agent's XML, wrapped in a rowset element,
 * to the response.
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestAgentDetails implements InterfaceRequestXml {

    @Override
    public void doWork (Element request, Element response) throws Throwable {
        AgentWithStatus agent = Agents.getAllByRequest(request, true).getAgentByKey (request);
        Element rowSet = new Element ("rowset");
        rowSet.addContent (agent.toXml(true, true));
        response.addContent (rowSet);
    }

    @Override
    public InputStream getReturnedStream () throws Throwable {
        // No stream is returned, so the whole result travels in the response element that doWork
        // fills.
        return null;
    }
}
