/*
 * Computes one criticality per agent, keyed by the agent's key, and keeps it for later lookups.
 * The constructor first indexes the dependency agents: BA, OS, network and alerts point agents by
 * server and installation, and focal points by proxy and product. It then scans every agent once.
 * Each agent's criticality is derived from its instances and pushed onto the matching dependency
 * agents. A slot only ever moves to a smaller getValue(), so the result does not depend on scan
 * order.
 */
package com.sydalia.infra.dashboard.core.agents;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentPerInstance;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.dashboard.core.InstanceCriticality;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Used to calculate a criticality for an agent.<br/>
 * The criticality of the agent is by default the criticality of its instance.<br/>
 * The agents it depends on (BA, OS, network and alerts point agents on the same server,<br/>
 * the infrastructure focal point and the focal point of its product on the same proxy)<br/>
 * get at least the criticality of the agents that depend on them.<br/>
 * The constructor calculates the criticality of all agents once. Then it is possible to get specific criticality. <br/>
 *
 */
public class AgentCriticality
{
   /**
    * Maps agent.getKey(false) to the smallest-valued criticality seen for that agent. It is filled
    * only by the constructor.
    */
   private Map<String, Criticality> m_db;

   public AgentCriticality(Agents agents, InstanceCriticality instanceCriticality) throws PssInternalException
   {
      m_db = new HashMap<String, Criticality>();
      // The index is built before scanning so that a dependency can be found even when it appears
      // later in the list than the agent that depends on it.
      Map<String, AgentWithStatus> quickfind = buildQuickFind(agents);
      scanAgents(agents, quickfind, instanceCriticality);
   }

   private void scanAgents(Agents agents, Map<String, AgentWithStatus> quickfind, InstanceCriticality instanceCriticality) throws PssInternalException
   {
      Criticality criticality;
      String id;
      for (AgentWithStatus agent : agents.getList())
      {
         // Propagation goes one level only. Each agent passes on the criticality from its own
         // instances, never a value it received from other agents.
         criticality = getAgentCriticallity(agent, instanceCriticality);
         updateCriticality(agent, criticality);
         id = getAgentIdServer(agent.getServer(), RegisteredProductInfrastructure.INSTALLATION_BA);
         updateDependancy(id, criticality, quickfind);
         id = getAgentIdServer(agent.getServer(), RegisteredProductInsight.INSTALLATION_OS);
         updateDependancy(id, criticality, quickfind);
         id = getAgentIdServer(agent.getServer(), RegisteredProductInsight.INSTALLATION_NETWORK);
         updateDependancy(id, criticality, quickfind);
         id = getAgentIdServer(agent.getServer(), RegisteredProductAlertsPoint.INSTALLATION_POINT);
         updateDependancy(id, criticality, quickfind);
         // Both focal lookups use the proxy of the agent's server. The first targets the
         // infrastructure product's focal point and the second targets the focal point of the
         // agent's own product. A focal agent therefore also updates itself, which changes nothing
         // because the value is equal.
         id = getAgentIdFocal(agent.getServer(), RegisteredProductInfrastructure.PRODUCT_CODE);
         updateDependancy(id, criticality, quickfind);
         id = getAgentIdFocal(agent.getServer(), agent.getProductCode());
         updateDependancy(id, criticality, quickfind);
      }
   }

   private Criticality getAgentCriticallity(AgentWithStatus agent, InstanceCriticality instanceCriticality) throws PssInternalException
   {
      // A per-instance agent takes its instance's criticality directly, without the loop below.
      if (agent instanceof AgentPerInstance)
      {
         AgentPerInstance perInstance = (AgentPerInstance) agent;
         return instanceCriticality.getCriticality(perInstance.getInstanceId());
      }

      // if agent dependes on several instances
      // then return the hightest criticality amongst the instances
      Criticality criticality = null;
      Criticality instance;
      // Keeps the instance with the smallest value. For example, values 3, 1, 2 give 1. On ties
      // the later instance replaces the earlier one, and the value stays the same.
      for (Integer instanceId : agent.getRelatedInstancesIds())
      {
         instance = instanceCriticality.getCriticality(instanceId);
         if (criticality != null && criticality.getValue() < instance.getValue())
            continue;
         criticality = instance;
      }
      if (criticality != null)
         return criticality;
      // An agent with no related instances defaults to MEDIUM.
      return Criticality.MEDIUM;
   }

   private String getAgentIdServer(DbServer dbServer, InstallationCode installationCode)
   {
      // For example, server id 7 and installation code X give "7_X". buildQuickFind must produce
      // keys in exactly this form.
      return dbServer.getId() + "_" + installationCode;
   }

   private String getAgentIdFocal(DbServer dbServer, ProductCode productCode) throws PssInternalException
   {
      // Keyed by proxy rather than server, so a single focal point per product and proxy serves
      // every server behind that proxy.
      return dbServer.getProxy().getId() + "_" + productCode;
   }

   private Map<String, AgentWithStatus> buildQuickFind(Agents agents) throws PssInternalException
   {
      Map<String, AgentWithStatus> quickFind = new HashMap<String, AgentWithStatus>();
      String key;

      for (AgentWithStatus agent : agents.getList())
      {
         // Agents that are neither focal points nor one of the four listed installations are not
         // indexed, so nothing is ever propagated to them.
         if (agent.getInstallationCode().equals(InstallationCode.FOCAL.getCode()))
         {
            key = getAgentIdFocal(agent.getServer(), agent.getProductCode());
            // When two agents produce the same key, the later one in the list replaces the
            // earlier.
            quickFind.put(key, agent);
         }
         else
         {
            // for dependings
            InstallationCode installationCode = agent.getInstallationCode();
            if (installationCode.equals(RegisteredProductInfrastructure.INSTALLATION_BA) ||
                  installationCode.equals(RegisteredProductInsight.INSTALLATION_OS) ||
                  installationCode.equals(RegisteredProductInsight.INSTALLATION_NETWORK) ||
                  installationCode.equals(RegisteredProductAlertsPoint.INSTALLATION_POINT))
            {
               key = getAgentIdServer(agent.getServer(), agent.getInstallationCode());
               quickFind.put(key, agent);
            }
         }
      }
      return quickFind;
   }

   private void updateCriticality(AgentWithStatus agent, Criticality criticality) throws PssInternalException
   {
      String key = agent.getKey(false);
      Criticality existing = m_db.get(key);
      // Ignores a value that is not strictly smaller than the stored one. For example, a stored 2
      // stays when 3 or 2 arrives, and becomes 1 when 1 arrives.
      if (existing != null && existing.getValue() <= criticality.getValue())
         return;
      m_db.put(key, criticality);
   }

   private void updateDependancy(String agentId, Criticality criticality, Map<String, AgentWithStatus> quickfind) throws PssInternalException
   {
      AgentWithStatus agent = quickfind.get(agentId);
      // Nothing is updated when no such dependency agent exists on that server or proxy.
      if (agent == null)
         return;
      updateCriticality(agent, criticality);
   }

   public Criticality getCriticality(AgentWithStatus agent) throws PssInternalException
   {
      // Returns null for an agent that was not in the list given to the constructor.
      return m_db.get(agent.getKey(false));
   }

   @Override
   public String toString()
   {
      return m_db.toString();
   }
}
