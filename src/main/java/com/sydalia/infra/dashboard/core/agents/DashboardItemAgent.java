/*
 * Wraps one agent as a dashboard row and decides which single problem it shows. loadProblem runs a
 * fixed chain of checks: stopped agent (only when stopped agents are reported), the infrastructure
 * agent on the same server, the agent's own status, blocking action items, then installation
 * verification errors. The first check that finds something wins, and COMPONENT_OK is the
 * fallback. Some checks store a detailed description in a field as a side effect, and
 * getParameters later reads that field. Criticality comes from the shared AgentCriticality built
 * by the factory.
 */
package com.sydalia.infra.dashboard.core.agents;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentPerInstance;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.dashboard.core.DashboardCalculation;
import com.sydalia.infra.dashboard.core.DashboardDetailType;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.infra.dashboard.core.DashboardProblem;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.agents.AgentStatus;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;
import com.sydalia.shared.util.xml.XmlUtility;

/**
 * 
 * Agent in Dashboard calculations
 *
 */

public class DashboardItemAgent extends DashboardItemBase
{
   /**
    * Names of the parameters that getParameters adds. The agent key is set under the literal
    * "key".
    */
   public static final String INSTALLATION_CODE  = "installationCode";
   public static final String PRODUCT            = "product";
   public static final String INSTANCE_NAME      = "instanceName";
   public static final String ENVIRONMENTS       = "environments";
   public static final String DETAILED_DESCRIPTION = "detailedDescription";
   public static final String AGENT_LONG         = "agentLong";
   public static final String SERVER_NAME        = "serverName";

   private AgentWithStatus        m_agent;
   private boolean                m_reportOnStoppedAgent;
   private Agents                 m_allInfraAgents;
   /**
    * Starts empty. Only the diagnostic, action item and verification checks fill it, so
    * getParameters shows "" until one of them has run.
    */
   private String                 m_detailedDescription;

   private ActionItems            m_allPendingBlockingItems;
   private AgentCriticality       m_agentCriticality;
   private UserPermissionsManager m_user;

   public DashboardItemAgent(AgentWithStatus agent, Agents allInfraAgents, ActionItems allPendingBlockingItems, AgentCriticality agentCriticality, DashboardCalculation data)
         throws PssInternalException
   {
      // The key and detail type come from static methods because they are needed inside the super
      // call. The proxy id is taken from the agent's server.
      super(data.getLanguage(), agent.getProxyAlias(), agent.getServer().getProxy().getId(), getDetailType(agent), getKey(agent));
      m_user = data.getUser();
      m_agent = agent;
      m_reportOnStoppedAgent = data.getReportStopped();
      m_allInfraAgents = allInfraAgents;
      m_detailedDescription = "";
      m_allPendingBlockingItems = allPendingBlockingItems;
      m_agentCriticality = agentCriticality;
   }

   public static DashboardDetailType getDetailType(AgentWithStatus agent)
   {
      if (agent instanceof AgentPerInstance)
         return DashboardDetailType.AGENT_WITH_INSTANCE;
      return DashboardDetailType.AGENT;
   }

   private static String getKey(AgentWithStatus agent) throws PssInternalException
   {
      return agent.getServer().getName() + "_" + agent.getProductCode() + "_" + agent.getInstallationCode() + getDisplayInstance(agent);
   }

   private static String getDisplayInstance(AgentWithStatus agent)
   {
      if (agent.getDisplayInstanceName().length() == 0)
         return "";
      return "_" + agent.getDisplayInstanceName();
   }

   @Override
   public Parameters getParameters(Object configuration) throws PssInternalException
   {
      Parameters parameters = super.getParameters(configuration);
      parameters.setParameter(AGENT_LONG, m_agent.getDisplayProduct(false) + "/" + m_agent.getDisplayInstallation());
      parameters.setParameter(INSTANCE_NAME, m_agent.getDisplayInstanceName());
      parameters.setParameter(SERVER_NAME, m_agent.getServer().getName());
      parameters.setParameter(ENVIRONMENTS, m_agent.getDisplayEnvironments());
      parameters.setParameter(PRODUCT, m_agent.getProductCode());
      parameters.setParameter(INSTALLATION_CODE, m_agent.getInstallationCode());
      parameters.setParameter("key", m_agent.getKey(false));
      // Passes the description stored by the problem checks through
      // XmlUtility.replaceControlWithString.
      parameters.setParameter(DETAILED_DESCRIPTION, XmlUtility.replaceControlWithString(m_detailedDescription, 1));
      return parameters;
   }

   @Override
   protected DashboardProblem loadProblem() throws PssInternalException
   {
      // By default no issue
      DashboardProblem problem;
      // The order of these checks sets priority. For example, a faulty agent with blocking action
      // items reports AGENT_FAULT, and its action items are never collected.
      if (m_reportOnStoppedAgent)
      {
         problem = getProblemAgentStopped();
         if (problem != null)
            return problem;
      }
      problem = getProblemByInfraAgent();
      if (problem != null)
         return problem;
      problem = getProblemByStatus();
      if (problem != null)
         return problem;
      problem = getProblemByBlockingActionItem();
      if (problem != null)
         return problem;
      problem = getProblemByIvp();
      if (problem != null)
         return problem;
      return DashboardProblem.COMPONENT_OK;
   }

   private DashboardProblem getProblemAgentStopped() throws PssInternalException
   {
      if (m_agent.getStatus().getAgentStatus().equals(AgentStatus.STOP))
         return DashboardProblem.AGENT_STOPPED;
      return null;
   }

   private DashboardProblem getProblemByInfraAgent() throws PssInternalException
   {
      // Infrastructure agents skip this check, since they are the agents being consulted.
      if (RegisteredProductInfrastructure.PRODUCT_CODE.equals(m_agent.getProductCode()))
         return null;
      // Uses the first infrastructure agent found on the same server. FAULT, BROKEN, UNKNOWN and
      // STOP each map to a DEPENDS_BA problem, and any other status moves on to the next check.
      AgentStatus infraStatus = m_allInfraAgents.filterByServer(m_agent.getServer().getId()).getList().getFirst().getStatus().getAgentStatus();
      if (infraStatus == AgentStatus.FAULT)
         return DashboardProblem.DEPENDS_BA_FAULT;
      if (infraStatus == AgentStatus.BROKEN)
         return DashboardProblem.DEPENDS_BA_BROKEN;
      if (infraStatus == AgentStatus.UNKNOWN)
         return DashboardProblem.DEPENDS_BA_UNKNOWN;
      if (infraStatus == AgentStatus.STOP)
         return DashboardProblem.DEPENDS_BA_STOPPED;
      return null;
   }

   private DashboardProblem getProblemByStatus() throws PssInternalException
   {
      // A status time of 0 skips every status-based problem, including FAULT.
      if (m_agent.getStatus().getStatusTime() == 0) // Status not updated yet
         return null;
      AgentStatus status = m_agent.getStatus().getAgentStatus();
      // FAULT and BROKEN also record the diagnostic as the detailed description.
      if (status.equals(AgentStatus.FAULT))
      {
         getDiagnostic();
         return DashboardProblem.AGENT_FAULT;
      }
      if (status.equals(AgentStatus.BROKEN))
      {
         getDiagnostic();
         return DashboardProblem.AGENT_BROKEN;
      }
      if (status.equals(AgentStatus.UNKNOWN))
         return DashboardProblem.AGENT_UNKNOWN;
      // A stopped agent reports a problem here only for the PW product, a BA installation or the
      // infrastructure product, checked in that order. Other stopped agents fall through to the
      // later checks.
      if (status.equals(AgentStatus.STOP))
      {
         if (RegisteredProductPw.PRODUCT_CODE.equals(m_agent.getProductCode()))
            return DashboardProblem.PW_FOCAL_STOPPED;

         if (RegisteredProductInfrastructure.INSTALLATION_BA.equals(m_agent.getInstallationCode()))
            return DashboardProblem.BA_STOPPED;

         if (RegisteredProductInfrastructure.PRODUCT_CODE.equals(m_agent.getProductCode()))
            return DashboardProblem.I3_FOCAL_STOPPED;
      }
      return null;
   }

   private void getDiagnostic() throws PssInternalException
   {
      UiMessage diagnostic = m_agent.getStatus().getDiagnostic();
      // Message 17984 is used when the status has no diagnostic.
      if (diagnostic == null)
         diagnostic = new UiMessage(17984, "no diagnostic");
      m_detailedDescription = diagnostic.getText(getLanguage(), true);
   }

   private DashboardProblem getProblemByIvp() throws PssInternalException
   {
      // An IVP time of 0 means no verification errors are considered.
      if (m_agent.getIvpTime() == 0) // Not executed
         return null;
      UiMessages messages = m_agent.getIvpErrorsAsMessages();
      // Messages with codes 11240 and 11772 are removed before counting, so a result holding only
      // those counts as no problem.
      filterMessages(messages);
      if (messages.size() == 0)
         return null;
      m_detailedDescription = messages.getText(getLanguage(), true);
      return DashboardProblem.IVP_ERRORS;
   }

   private void filterMessages(UiMessages messages)
   {
      messages.removeByCode(11240);
      messages.removeByCode(11772);
   }

   private DashboardProblem getProblemByBlockingActionItem() throws PssInternalException
   {
      // Blocking items are matched to the agent through its installation id.
      ActionItems relevant = m_allPendingBlockingItems.filterByInstallationId(m_agent.getInstallation().getId());
      if (relevant.getSize() == 0)
         return null;
      StringBuilder items = new StringBuilder();
      // The HTML of all matching items is joined with no separator and becomes the detailed
      // description.
      for (ActionItem item : relevant.getItems())
         items.append(item.getHtml(getLanguage(), m_user));
      m_detailedDescription = items.toString();
      return DashboardProblem.AGENT_BLOCKING_ACTION_ITEM;
   }

   @Override
   protected Criticality loadCriticality() throws PssInternalException
   {
      // The map was filled from the full agent list by DashboardFactoryAgents, so an agent missing
      // from it yields null here.
      return m_agentCriticality.getCriticality(m_agent);
   }

   @Override
   protected String loadCategory() throws PssInternalException
   {
      String categoryName;
      // The category name is the PW product name for PW agents. Otherwise it is the technology
      // name, or message 17980 when there is no technology.
      if (RegisteredProductPw.PRODUCT_CODE.equals(m_agent.getProductCode()))
         categoryName = m_agent.getProductCode().getResourceText(getLanguage());
      else
         if (m_agent.getTechnologyCode() != null)
            categoryName = m_agent.getTechnologyCode().getResourceText(getLanguage());
         else
            categoryName = new UiMessage(17980).getText(getLanguage(), false);
      categoryName += " - ";
      // Focal installations are suffixed with message 17981 and all others with 17982, giving for
      // example "<technology> - <message 17982>".
      if (m_agent.getInstallationCode().equals(InstallationCode.FOCAL.toString()))
         categoryName += new UiMessage(17981, "focalpoints").getText(getLanguage(), false);
      else
         categoryName += new UiMessage(17982, "agents").getText(getLanguage(), false);
      return categoryName;
   }

   @Override
   public String toString()
   {
      return m_agent.toString();
   }

   @Override
   protected String getItemDescription() throws PssInternalException
   {
      return m_agent.getAgentDescription(getLanguage());
   }

}
