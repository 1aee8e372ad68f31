/*
 * Builds one dashboard row per agent visible to the user, optionally narrowed to a proxy and an
 * environment. Before filtering, it computes the blocking action items, the agent criticalities
 * and the infrastructure agents from the full agent list. Every DashboardItemAgent then receives
 * these shared objects and uses them in its problem and criticality checks.
 */
package com.sydalia.infra.dashboard.core.agents;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.dashboard.core.DashboardCalculation;
import com.sydalia.infra.dashboard.core.DashboardFactoryBase;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DashboardFactoryAgents implements DashboardFactoryBase
{

   @Override
   public LinkedList<DashboardItemBase> produce(DashboardCalculation data) throws PssInternalException
   {
      ActionItems blocking = data.getPendingItems().filterByBlocking(true);
      // Criticality is computed over all agents, not only the filtered ones, so agents hidden from
      // this view still raise the criticality of the dependencies they share.
      AgentCriticality criticality = new AgentCriticality(data.getAgents(), data.getInstanceCriticality());

      LinkedList<DashboardItemBase> result = new LinkedList<DashboardItemBase>();
      // Infrastructure agents are also taken unfiltered, because each row looks up the
      // infrastructure agent on its own server.
      Agents infraAgents = data.getAgents().filterByProduct(RegisteredProductInfrastructure.PRODUCT_CODE);
      Agents agents = data.getAgents().filterByUser(data.getUser());
      if (data.getProxy() != null)
         agents = agents.filterByProxy(data.getProxy().getId());
      if (data.getEnvironment() != null)
      {
         // The environment filter needs the servers loaded for that environment.
         DbServers dbServers = DbServers.loadByEnvironment(data.getEnvironment());
         agents = agents.filterByEnvironment(data.getEnvironment(), dbServers);
      }
      for (AgentWithStatus agent : agents.getList())
         result.add(new DashboardItemAgent(agent, infraAgents, blocking, criticality, data));
      return result;
   }

}
