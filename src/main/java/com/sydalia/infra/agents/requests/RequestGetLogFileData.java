/*
 * Returns the contents of an agent log file as a stream. doWork finds the agent keyed by the
 * request, reads the FILE name and the mandatory SERVER_ID, and stores the agent's log stream.
 * getReturnedStream hands back that stored stream, so it gives a useful result only after doWork.
 */
package com.sydalia.infra.agents.requests;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetLogFileData implements InterfaceRequestXml{

    public static final String REQUEST_CODE = "get-agent-log-file-data";

    /**
     * Null until doWork has run on this instance.
     */
    private InputStream m_log;

    @Override
    public void doWork (Element request, Element response) throws Throwable {
        AgentWithStatus agent = Agents.getAllByRequest(request, true).getAgentByKey(request);
        String fileName = request.getChildText("FILE");
        int serverId = XmlUtility.getChildTextMandatoryAsInt(request, "SERVER_ID");
        m_log = agent.getLogFile(fileName, serverId);

    }

    @Override
    public InputStream getReturnedStream () throws Throwable {
        return m_log;
    }
}
