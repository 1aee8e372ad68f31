/*
 * Performs one command on one agent and returns the agent's response. doWork locates the agent
 * keyed by the request and has FactoryAgentOperation produce the operation named by the command
 * child. It then lets the agent handle that operation with the request and appends the response's
 * XML to the reply.
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.agents.core.operation.FactoryAgentOperation;
import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestPerformAgentRequest implements InterfaceRequestXml {

    public static final String REQUEST_CODE = "perform-agent-request";

    @Override
    public void doWork(Element request, Element response) throws Throwable {
        AgentWithStatus agent = Agents.getAllByRequest(request, true).getAgentByKey (request);
        // getChildText yields null if command is missing, and that null goes to the factory
        // unchanged.
        String op = request.getChildText("command");
        FactoryAgentOperation factory = new FactoryAgentOperation();
        AgentOperation ao = factory.produce(op);
        AgentResponse res = agent.handleRequest(ao, request, null);
        final Element resXml = res.toXml(false);
        response.addContent(resXml);
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
