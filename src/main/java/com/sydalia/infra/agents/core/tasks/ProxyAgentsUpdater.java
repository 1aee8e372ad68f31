/*
 * Sends agent statuses to a proxy and, on the receiving side, writes them into that process's
 * agent objects. The sending instance collects agents through addAgent. update then serializes the
 * ones with a usable status into one update-agents-cache request to the proxy's host and port. The
 * receiving instance, built with the empty constructor, handles that request in doWork by loading
 * all agents and applying each received status.
 */
package com.sydalia.infra.agents.core.tasks;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.response.AgentResponseStatus;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class ProxyAgentsUpdater implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "update-agents-cache";

    private DbProxy m_proxy;
    private Agents  m_agents;

    public ProxyAgentsUpdater(int proxyId) throws PssInternalException
    {
        m_proxy = DbProxy.loadById(proxyId, true);
        m_agents = new Agents();
    }

    /** empty constructor for servant */
    public ProxyAgentsUpdater()
    {
    }

    public void addAgent(AgentWithStatus agent) throws PssInternalException
    {
        m_agents.addAgent(agent);        
    }

    public void update() throws PssInternalException
    {
        try
        {
            updateWorker();
        }
        catch(Exception e)
        {
            // A failure is logged with the proxy alias and not rethrown, so the status task goes
            // on to update the other proxies.
            AgentsLogger.getLogger().warning("1001601", "failed updating proxy", new Object[] { m_proxy.getAlias() }, e);
        }
    }

    public void updateWorker() throws PssInternalException
    {
        // No request is sent when the controller disallows the Agents task on the focal database
        // server installed for this proxy.
        if (!ServerAgents.isServerOk(
            RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(m_proxy).getId()))
        {
            return;
        }

        Requestor r = new Requestor("in-agents-simple", m_proxy.getFullName(), m_proxy.getPort());

        r.addRequest(REQUEST_CODE, getInput());
        r.sendRequests();
    }

    private Element getInput() throws PssInternalException
    {
        Element root = new Element("root");
        for (AgentWithStatus ba : m_agents.getList())
        {
            AgentResponseStatus status = ba.getStatus();
            // Agents never sampled (status time 0) and agents whose last status carried an error
            // are not sent, so the receiving side leaves them unchanged.
            if (status.getStatusTime() == 0)
                continue;
            if (status.getResultError() != null)
                continue;
            Element agentStatusXml = status.toXml(false, true);
            root.addContent(agentStatusXml);
        }
        return root;
    }

    @Override
    public void doWork(Element input, Element output) throws Throwable
    {
        Agents agents = new Agents();
        agents.loadAll(false, true);
        for (Object se : input.getChildren())
        {
            Element agentXml = (Element)se;
            saveAgentCache(agents, agentXml);
        }
    }

    private void saveAgentCache(Agents agents, Element agentXml) throws PssInternalException
    {
        String agentKey = XmlUtility.getChildTextMandatory(agentXml, "AGENT_KEY");
        long statusTime = XmlUtility.getChildTextMandatoryAsLong(agentXml, "STATUS_TIME_LONG");
        String statusStr = XmlUtility.getChildTextMandatory(agentXml, "STATUS");
        // Rebuilds a reply text in the same form that ServerAgents synthesizes. For example,
        // STATUS START with time 1700 becomes "+SUCCESS\n+START\n" stamped 1700, and the agent is
        // updated without being contacted.
        String responseString = "+SUCCESS\n+" + statusStr + "\n";
        AgentWithStatus agent = agents.getAgent(agentKey, true);
        agent.updateStatusWithoutSendingRequest(responseString, statusTime);
    }

    @Override
    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }
}
