/*
 * Restarts stopped sentries of infrastructure agents and marks a sentry broken after repeated
 * restarts. doWork loads all agents, keeps those of the infrastructure product and passes each one
 * to handleAgent, which acts only on a cached status younger than the cache TTL. A FAULT with the
 * stopped-sentry diagnostic restarts the sentry and counts the restart in the shared static map.
 * When the count reaches the retry limit, an empty marker file is written, and while it exists no
 * more restarts are tried. A START status removes both the count and the marker.
 */
package com.sydalia.infra.agents.core.sentry;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.response.AgentResponseStatus;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.agents.AgentStatus;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class SentryRecover
{
    /**
     * Restart counts keyed by server id. The map is static, so the counts outlive each
     * SentryRecover instance, and the status task creates a new instance on every run.
     */
    private static volatile Hashtable<Integer, Integer> m_faultCount = new Hashtable<Integer, Integer>();
    /**
     * Both settings are static and are reassigned from the registry by every constructor call.
     */
    private static volatile long                        m_agentCacheTime;
    private static volatile long                        m_retriesBeforeBroken;

    private static final String                         BROKEN_FOLDER = "./products/i3fp/sentry-recovery/broken/";

    public SentryRecover()
    {
        // Creates the marker folder and any missing parents; the result is not checked.
        new File(BROKEN_FOLDER).mkdirs();

        try
        {
            m_agentCacheTime    = QuickRegistry.getValueLong("/registry/products/infrastructure/agents/settings/sentry-recovery-cache-ttl");
            m_retriesBeforeBroken = QuickRegistry.getValueLong("/registry/products/infrastructure/agents/settings/sentry-recovery-retries-before-broken");
        }
        catch (PssInternalException e)
        {
            // Fallbacks used when either registry read throws: a cache TTL of 900000 ms (15
            // minutes) and 3 retries. A value from a successful first read is replaced as well.
            m_agentCacheTime    = 900000L;
            m_retriesBeforeBroken = 3L;
        }
    }

    /**
     * A failure while loading agents is logged and ends the run. A failure while handling one
     * agent is logged and the loop moves on to the next agent.
     */
    public void doWork()
    {
        try
        {
            // Load all agents

            Agents allAgents = new Agents();
            allAgents.loadAll(false, true);

            // Filter out only infrastructure agents

            allAgents = allAgents.filterByProduct(RegisteredProductInfrastructure.PRODUCT_CODE);
            LinkedList<AgentWithStatus> iterAgents = allAgents.getList();

            Iterator<AgentWithStatus> i = iterAgents.iterator();
            while (i.hasNext())
            {
                AgentWithStatus currAgent = i.next();
                SentryRecoveryLogger.getLogger().fine("Handling agent: " + currAgent.getAgentDescription(UiLanguage.DEFAULT));

                try
                {
                    handleAgent(currAgent);
                }
                catch (Exception e)
                {
                    SentryRecoveryLogger.getLogger().warning("1002043", e);
                }
            }
        }
        catch (Exception e)
        {
            SentryRecoveryLogger.getLogger().warning("1002043", e);
        }
    }

    private void handleAgent(AgentWithStatus agent) throws Exception
    {
        AgentResponseStatus status = agent.getStatus();

        // Check if that agent has a valid status in the cache

        long currentTime = System.currentTimeMillis();
        // Statuses older than the TTL are ignored entirely. For example, a status stamped at
        // 1,000,000 ms with the default TTL is acted on only until 1,900,000 ms.
        if (currentTime < (status.getStatusTime() + m_agentCacheTime))
        {
            AgentStatus agentStatus = status.getAgentStatus();
            SentryRecoveryLogger.getLogger().fine("Agent status: " + agentStatus.getCode());

            // If the agent is invalid, act according to the reason

            if (agentStatus.equals(AgentStatus.FAULT))
            {
                // Check if the reason is sentry is stopped

                if ( (status.getDiagnostic() != null) && (status.getDiagnostic().getCode() == 11501) )
                {
                    SentryRecoveryLogger.getLogger().fine("Handling stopped sentry");

                    // An existing marker file stops further restarts until a START status clears
                    // it.
                    if (!isBrokenIndicationExists(agent.getServer().getId()))
                    {
                        handleStoppedSentry(agent.getServer().getId());
                    }
                }

                // Other status reasons are not handled
            }
            else if (agentStatus == AgentStatus.START)
            {
                // Sentry is working - clear all broken indications of it

                clearFault(agent.getServer().getId());
            }
        }
    }

    private void handleStoppedSentry(int sentryId) throws Exception
    {
        restartSentry(sentryId);

        // Trace with the default limit of 3: the first stop stores 1, later stops raise it to 2
        // and then 3, and the stop that finds 3 writes the marker file. The restart request is
        // sent on every call, before the counting.
        Integer faultCount = m_faultCount.get(sentryId);
        if (faultCount != null)
        {
            SentryRecoveryLogger.getLogger().fine("Count is: " + faultCount);

            if (faultCount >= m_retriesBeforeBroken)
            {
                createBrokenIndication(sentryId);
                m_faultCount.remove(sentryId);
            }
            else
            {
                faultCount++;
            }
        }
        else
        {
            faultCount = new Integer(1);
        }

        m_faultCount.put(sentryId, faultCount);
    }

    private boolean isBrokenIndicationExists(int agentId) throws IOException
    {
        // Marker files are named by the bare server id, with no extension.
        File brokenIndication = new File(BROKEN_FOLDER + agentId);
        return (brokenIndication.exists());
    }

    private void createBrokenIndication(int agentId) throws IOException
    {
        File brokenIndication = new File(BROKEN_FOLDER + agentId);
        // createNewFile leaves an existing marker untouched and then returns false, which is
        // ignored here.
        brokenIndication.createNewFile();
    }

    private void clearFault(int agentId) throws IOException
    {
        // Clear the in-memory agent record

        if (m_faultCount.containsKey(agentId))
        {
            m_faultCount.remove(agentId);
        }

        // Delete the broken indication file of the agent, in case it exists

        File brokenIndication = new File(BROKEN_FOLDER + agentId);
        // delete returns false when no marker exists. That result is ignored, so clearing also
        // works for servers that never faulted.
        brokenIndication.delete();
    }

    private void restartSentry(int sentryId) throws PssInternalException
    {
        // Sends one restart-sentry request addressed by the server_id path.
        Requestor req = new Requestor("in-start-sentry", "/server_id/" + sentryId);
        req.addRequest("restart-sentry", new Element("restart-sentry"));

        req.sendRequests();
    }
}
