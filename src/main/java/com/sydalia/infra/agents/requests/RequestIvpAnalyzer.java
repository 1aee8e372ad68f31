/*
 * Runs IVP analyzers on the local machine for an agent described inline in the request, and
 * returns their combined messages. doWork marks the thread as the main thread and builds an
 * AgentVirtual from the mandatory agent-xml child. It then runs one analyzer per analyzer-settings
 * child and merges each run's messages through addIfNotExist. With no analyzer-settings children
 * the response gets an empty message set.
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.agent.AgentVirtual;
import com.sydalia.infra.agents.core.analyzer.AnalyzerSettings;
import com.sydalia.infra.agents.core.analyzer.workers.AbstractIvpAnalyzer;
import com.sydalia.infra.agents.core.analyzer.workers.AbstractRemoteIvpAnalyzer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiMessages;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestIvpAnalyzer implements InterfaceRequestXml {
    public static final String REQUEST_CODE = "ivp-analyzer";

    @Override
    public void doWork(Element request, Element response) throws Throwable {
        MainThread.setMainThread(true);

        Element agentXml = XmlUtility.getChildMandatory(request, "agent-xml");
        AgentVirtual agent = new AgentVirtual(agentXml);

        UiMessages ret = new UiMessages();
        for(Element e : XmlUtility.getChildren(request, "analyzer-settings")){
            ret.addIfNotExist(runAnalyzer(agent, e));
        }

        response.addContent(ret.toXml());

    }

    /**
     * Any exception from a single analyzer run is turned into messages by logAgentIvpError, so one
     * failing analyzer does not stop the remaining ones in the loop.
     */
    private UiMessages runAnalyzer(AgentVirtual agent, Element analyzerSettings) throws PssInternalException {
        try {
            return runAnalyzerWorker(agent, analyzerSettings);
        } catch (Exception e) {
            UiMessages ret = new UiMessages();
            AbstractIvpAnalyzer.logAgentIvpError (e, agent, ret);
            return ret;
        }
    }

    private UiMessages runAnalyzerWorker(AgentVirtual agent, Element analyzerSettings) throws PssInternalException {
        AnalyzerSettings settings = new AnalyzerSettings(analyzerSettings);

        // The produced analyzer is cast to AbstractRemoteIvpAnalyzer. If the settings produce
        // another analyzer class, a ClassCastException is thrown, which runAnalyzer catches and
        // reports as messages.
        AbstractRemoteIvpAnalyzer analyzer = (AbstractRemoteIvpAnalyzer) settings.produceAnalyzer(agent, true);
        analyzer.analyzeOnLocalMachine();
        return analyzer.getMessages();
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
