/*
 * Scheduled status refresh that runs in three ordered stages. First, agents are grouped by server,
 * each group is queued on a task pool as a ServerAgents job, and the caller waits for every job.
 * Next, the refreshed statuses are grouped by proxy and pushed to each proxy through
 * ProxyAgentsUpdater. Last, SentryRecover inspects the statuses and restarts stopped sentries.
 * Each stage loads the agent list anew.
 */
package com.sydalia.infra.agents.core.tasks;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.AgentsController;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.sentry.SentryRecover;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.TaskPool;

import java.util.HashMap;

public class AgentsTaskStatus extends AgentsTask
{
    @Override
    public void doWork() throws PssInternalException
    {
        doWork(false);
    }

    /**
     * @param printDebugInfo true - rethrow errors of the per-server tasks
     * @throws PssInternalException
     */
    public void doWork(boolean printDebugInfo) throws PssInternalException
    {
        HashMap<Integer, ServerAgents> servers = loadServers();

        sendRequests(printDebugInfo, servers);

        updateProxies();
        
        SentryRecover sentryRecover = new SentryRecover();
        sentryRecover.doWork();
    }

    private void sendRequests(boolean printDebugInfo, HashMap<Integer, ServerAgents> servers) throws PssInternalException
    {
        TaskPool tp = AgentsController.createTaskPool("background-threads-pool-size");
        for (ServerAgents sa: servers.values())
        {
            tp.addTask(sa);
        }

        // The waits start only after every job is queued, so the servers are polled in parallel. A
        // job failure is rethrown only when printDebugInfo is true, and that throw leaves the
        // method before the pool is stopped.
        for (ServerAgents sa: servers.values())
        {
            sa.waitUntilCompleted(printDebugInfo);
        }

        tp.stop(0L);
    }

    private HashMap<Integer, ServerAgents> loadServers() throws PssInternalException
    {
        HashMap<Integer, ServerAgents> servers = new HashMap<Integer, ServerAgents>();

        Agents allAgents = new Agents();
        allAgents.loadAll(false, true);
        for (AgentWithStatus ba: allAgents.getList())
        {
            // One ServerAgents per server id: the first agent seen for an id creates it, and later
            // agents join it.
            ServerAgents sa = servers.get(ba.getServer().getId());
            if (sa==null)
            {
                sa = new ServerAgents(ba.getServer());
                servers.put(ba.getServer().getId(), sa);
            }

            sa.add(ba);
        }
        return servers;
    }

    @Override
    protected String getName()
    {
        return "status";
    }

    private void updateProxies() throws PssInternalException
    {
        HashMap<Integer, ProxyAgentsUpdater> proxiesUpdaters = new HashMap<Integer, ProxyAgentsUpdater>();

        Agents allAgents = new Agents();
        allAgents.loadAll(false, true);
        for (AgentWithStatus ba: allAgents.getList())
        {
            // The grouping key is the proxy of the agent's server, so each proxy gets one request
            // that covers the agents of all its servers.
            int proxyId = ba.getServer().getProxy().getId();

            ProxyAgentsUpdater updater = proxiesUpdaters.get(proxyId);
            if (updater == null)
            {
                updater = new ProxyAgentsUpdater(proxyId);
                proxiesUpdaters.put(proxyId, updater);
            }

            updater.addAgent(ba);
        }

        for (ProxyAgentsUpdater updater : proxiesUpdaters.values())
        {
            updater.update();
        }
    }
    
    public static void invoke() throws PssInternalException
    {
        new AgentsTaskStatus().doWork();
    }                                                     
}
