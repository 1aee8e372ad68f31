/*
 * Polls the status of every agent on one server as a task-pool job and records the results on the
 * agent objects. run calls doWork, keeps any failure for the waiting thread, then sets the
 * completion flag and notifies; waitUntilCompleted blocks on the same monitor until that flag is
 * set. A disallowed server is not contacted. Otherwise one request lists every agent together with
 * the cache TTL, and each STATUS entry of the reply is applied. When the server is skipped or
 * cannot be reached, its agents get an UNKNOWN status stamped now.
 */
package com.sydalia.infra.agents.core.tasks;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.CachedAgents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.agents.core.operation.AgentOperationStatus;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import org.jdom.Document;
import org.jdom.Element;

public class ServerAgents implements Runnable
{
    /**
     * Registry setting name, also used as the name of the request element that carries its value.
     */
    private static final String TTL = "agent-status-cache-ttl";

    private DbServer m_server;

    private volatile boolean m_completed = false;
    /**
     * Written by the pool thread before the volatile flag is set and read by the waiter after it
     * sees the flag, so the waiter sees the stored failure.
     */
    private Throwable  m_error     = null;
    private Agents     m_agents;

    public ServerAgents(DbServer server) throws PssInternalException
    {
        m_server = server;
        m_agents = new Agents();
    }

    public void add(AgentWithStatus agent) throws PssInternalException
    {
        m_agents.addAgent(agent);
    }

    @Override
    public void run()
    {
        // Initialized before the try so the log line has a value even when getName itself throws.
        String serverName = "";
        try
        {
            serverName = m_server.getName();
            doWork();
        }
        catch (Throwable e)
        {
            m_error = e; // this is to be thrown by main thread
            AgentsLogger.getLogger().log(Level.WARNING, "1001607", "server agents status failure", new Object[]{serverName}, e);
        }
        finally
        {
            // The flag is set before notifyAll, and the waiter checks it again under the lock before
            // it calls wait. A notification that arrives before the waiter calls wait is therefore
            // not lost.
            m_completed = true;
            synchronized (this)
            {
                notifyAll();
            }
        }
    }

    public void waitUntilCompleted(boolean printDebugInfo) throws PssInternalException
    {
        while (!m_completed)
        {
            synchronized (this)
            {
                try
                {
                    // The flag is checked again under the monitor. An interrupt only sends the
                    // loop round again, so the method returns only after the job has finished.
                    if (!m_completed) wait();
                }
                catch (InterruptedException e)
                {
                    // just make sure to check m_completed next time around
                }
            }
        }
        // Without printDebugInfo a job failure is not reported to the caller; run has only logged
        // it.
        if (printDebugInfo)
        {
            if (m_error != null)
            {
                throw new InfraException(m_error, "error in task");
            }
        }
    }

    public static boolean isServerOk(int serverId) throws PssInternalException
    {
        TaskParameters taskParameters = new TaskParameters();
        taskParameters.addServer(serverId);
        // True when the controller allows the Agents task for this server. ProxyAgentsUpdater uses
        // the same check before contacting a proxy.
        return Controller.getInstance().canRun("Agents", taskParameters);
    }

    private void doWork() throws PssInternalException
    {
        AgentsLogger.getLogger().fine("server " + m_server.getName() + " starting");

        if (!isServerOk(m_server.getId()))
        {
            // A disallowed server is not contacted, but its agents still get a fresh UNKNOWN
            // status instead of keeping an old one.
            updateAllAgentsToUnknown();
            return;
        }

        AgentsLogger.getLogger().fine("server " + m_server.getName() + " ok - sampling agents");

        try
        {
            org.jdom.Element out = sendRequest();
            analyzeResponse(out);
        }
        catch (Exception e)
        {
            // Any failure in sending or parsing, including the rethrown connection failure, is
            // wrapped with the server name and recorded by run.
            throw new InfraException(e, "error handling server " + m_server.getName());
        }

        AgentsLogger.getLogger().fine("server " + m_server.getName() + " done");
    }

    /**
     * Prepares request for a server to poll agents.
     *
     * @return
     * @throws PssInternalException
     */
    private Document prepareRequest() throws PssInternalException
    {
        Element out = new Element("request");
        // The TTL from the registry becomes the first child of the request, followed by one
        // element per agent built for the status operation.
        long ttl = QuickRegistry.getValueLong("/registry/products/infrastructure/agents/settings/" + TTL);
        out.addContent(new Element(TTL).setText(Long.toString(ttl)));

        AgentOperation agentOperation = new AgentOperationStatus();

        for (AgentWithStatus ba: m_agents.getList())
        {
            Element parent = ba.prepareAgentRequest(agentOperation);
            out.addContent(parent);
        }

        return new Document(out);
    }

    private Element sendRequest() throws PssInternalException
    {
        ClientRequestor req = new ClientRequestor("in-server-agents-status", "/server_id/" + m_server.getId());

        ClientData inputData;
        ClientData outputData;
        try
        {
            inputData = new ClientData(prepareRequest());
            outputData = req.sendAndReceive(inputData);
            XmlBuilderTraced xml = new XmlBuilderTraced(outputData.getReturnedInputStream());
            return xml.getRoot();
        }
        catch (CommunicationConnectException e)
        {
            // We failed to connect
            // Mark all the server's agents as unknown.
            updateAllAgentsToUnknown();

            // Mark sentry as STOP as well.

            updateListenerDown(m_server);

            // The connection failure is rethrown after the agents are marked UNKNOWN and the
            // sentry agent STOP, so doWork still reports it.
            throw e;
        }
    }

    public static void updateListenerDown(DbServer server) throws PssInternalException
    {
        // Takes the first cached infrastructure-product agent of the server as the sentry's agent.
        // getFirst on an empty LinkedList throws NoSuchElementException, so at least one such
        // agent must exist.
        AgentWithStatus ba =
            
                (CachedAgents.getAllAgentsWithoutTemplate().filterByServer(server.getId()).
                    filterByProduct(RegisteredProductInfrastructure.PRODUCT_CODE).getList().getFirst());
        final String FAILURE_TO_CONNECT_SENTRY = "+SUCCESS\n+STOP\n";
        // Applies a STOP result stamped now through the same update path that real replies use,
        // without sending a request.
        ba.updateStatusWithoutSendingRequest(FAILURE_TO_CONNECT_SENTRY, System.currentTimeMillis());
    }

    /**
     * Handles response from a server.
     * Updates the status of each agent found in the response.
     *
     * @param out
     * @throws PssInternalException
     */
    private void analyzeResponse(Element out) throws PssInternalException
    {
        // An error at any level of the reply throws before any agent is updated.
        XmlAnswer.checkNoErrorAllLevels(out);

        for (Object ox : out.getChildren()) // supporting more than 1 agent per response
        {
            Element root = (Element) ox;
            analyzeResponseAgent(root);
        }
    }

    private void analyzeResponseAgent(Element out) throws PssInternalException
    {
        String psControlResult = out.getChildText("STATUS");
        if (psControlResult == null)
        {
            // Entries without STATUS are skipped. An entry with STATUS needs a numeric
            // STATUS_TIME_LONG; otherwise parseLong throws and the entries after it are not
            // applied.
            return /*in case there is no response*/;
        }
        long statusTime = Long.parseLong(out.getChildText("STATUS_TIME_LONG"));

        // The agent is matched from the key fields inside this reply entry.
        AgentWithStatus ba = m_agents.getAgentByKey(out);
        ba.updateStatusWithoutSendingRequest(psControlResult, statusTime);
    }

    /**
     * When there is a problem with sentry we don't know what is the status of the polled daemons.
     * Here they are declared unknown.
     */
    private void updateAllAgentsToUnknown() throws PssInternalException
    {
        long statusTime = System.currentTimeMillis();
        final String UNKNOWN_SENTRY_RESULT = "+SUCCESS\n+UNKNOWN\n";
        for (AgentWithStatus ba : m_agents.getList())
        {
            ba.updateStatusWithoutSendingRequest(UNKNOWN_SENTRY_RESULT, statusTime);
        }
    }
}
