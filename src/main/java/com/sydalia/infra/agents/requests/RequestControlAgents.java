/*
 * Starts control of the agents that the request selects by key. performRequest hands those agents,
 * the request and response elements, and this object as the progress target to an
 * AgentsController, whose handleAgents does the work. The final constructor argument is passed as
 * false. returnResultDuringProgress returns true.
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.AgentsController;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import java.util.LinkedList;

import org.jdom.Element;

public class RequestControlAgents extends GuiApiProgress {

    public static final String REQUEST_CODE = "control-agents-init";


    @Override
    public boolean returnResultDuringProgress() {
        return true;
    }

    @Override
    public void performRequest(Element request, Element response) throws Throwable {
        LinkedList<AgentWithStatus> list = Agents.getAllByRequest(request, true).getByKeys (request);
        AgentsController controller = new AgentsController(request, response, list, this, false);
        controller.handleAgents();
    }

}
