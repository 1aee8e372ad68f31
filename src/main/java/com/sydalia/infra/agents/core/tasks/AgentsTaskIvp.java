/*
 * Scheduled task named ivp. It loads every agent and hands the whole list to AgentsController with
 * the operation ivp, so all agents go through one controller call.
 */
package com.sydalia.infra.agents.core.tasks;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.AgentsController;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class AgentsTaskIvp extends AgentsTask
{
    @Override
    protected String getName()
    {
        return("ivp");
    }

    @Override
    public void doWork() throws PssInternalException
    {
        Agents allAgents = new Agents();
        allAgents.loadAll(false, true);
        LinkedList<AgentWithStatus> selected = allAgents.getList();

        new AgentsController(selected, "ivp", true).handleAgents();
    }
}
