/*
 * Runs an IVP check over the agents a request names, as a request that reports progress.
 * performRequest marks the current thread as the main thread. It then builds an AgentsIvp from the
 * selected agents, the request's UI language and this object as the progress target. The text that
 * runIvp returns is wrapped as CDATA in a result element.
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.AgentsIvp;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.LinkedList;

import org.jdom.CDATA;
import org.jdom.Element;

public class RequestAgentsIvp extends GuiApiProgress {


    public static final String REQUEST_CODE = "agents-ivp";
    public static final String RESULT = "result";

    @Override
    public void performRequest(Element request, Element response) throws Throwable {
        MainThread.setMainThread(true);

        UiLanguage uiLng = new UiLanguage(request);
        Agents allAgents = Agents.getAllByRequest(request, true);
        LinkedList<AgentWithStatus> agents = allAgents.getByKeys(request);

        AgentsIvp ivp = new AgentsIvp(agents, this, uiLng);
        String ret = ivp.runIvp();

        Element resElement = new Element (RESULT);
        resElement.addContent(new CDATA(ret));
        response.addContent(resElement);

        // Progress is marked complete only after the result element has been added to the
        // response.
        updateProgressCompleted(this);
    }

}
