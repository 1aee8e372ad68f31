/*
 * Gathers, once per dashboard build, the request settings and the data that every category factory
 * needs. Factories then read shared agents, pending action items, criticality settings, ignored
 * items, application instances, server versions and the instance tree instead of loading them per
 * item. All loading happens in the constructor; after that the object only serves getters.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.I3Instances;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

public class DashboardCalculation {
  private UiLanguage m_language;
  private UserPermissionsManager m_user;
  private boolean m_reportOnStoppedAgent;
  private boolean m_reportOnNoLoad;
  private DbProxy m_dbProxy;
  private DbEnvironment m_dbEnvironment;
  private Agents m_allAgents;                                                         // All subscribed agents
  private ActionItems m_itemsPending;                                                 // Items pending
  private InstanceCriticality m_instanceCriticality;                                  // Priorities set by use per factory
  private IgnoredItems m_ignored;                                                     // Holds all items ignored by user (should not be shown)
  private DbInstances m_applicationInstances;
  private I3Instances m_instances;
  private ServersVersions m_versions;

  public DashboardCalculation(UiLanguage language, UserPermissionsManager user, boolean reportOnStoppedAgent, boolean reportOnNoLoad, DbProxy dbProxy, DbEnvironment dbEnvironment)
                                                        throws PssInternalException {
    m_language = language;
    m_user = user;
    m_reportOnStoppedAgent = reportOnStoppedAgent;
    m_reportOnNoLoad = reportOnNoLoad;
    m_dbProxy = dbProxy;
    m_dbEnvironment = dbEnvironment;
    m_versions = UpdatesCache.getServersVersions(false);
    createItemsForPerformance();                                                      // Some calculation should be made once (for all object) and not per _Agent. This function creates any static data
  }

  /**
   * m_language must already be set before this runs, since the instance tree below is built with
   * it.
   */
  private void createItemsForPerformance() throws PssInternalException {
    //-- Loading all agents and scheduled agents
    m_allAgents = new Agents();
    m_allAgents.loadAll(false, true);
    m_itemsPending = ActionItems.getPendingItems();
    m_instanceCriticality = new InstanceCriticality();
    //-- loading all ignored
    m_ignored = new IgnoredItems();
    //-- Load Application Instances if application was selected
    if (m_dbEnvironment != null) {
      m_applicationInstances = m_dbEnvironment.getInstances(true);
    }
    
    //-- Load all instances
    m_instances = new TreeNodeRoot(500, m_language, UserPermissionsManager.ADMINISTRATE_VIEW).getInstances(true, true);
  }
  
  public IgnoredItems getIgnored() {
    return m_ignored;
  }
  public ActionItems getPendingItems() {
    return m_itemsPending;
  }
  public Agents getAgents() {
    return m_allAgents;      
  }
  public InstanceCriticality getInstanceCriticality() {
    return m_instanceCriticality;
  }
  public UiLanguage getLanguage() {
    return m_language;
  }
  /**
   * Null when all environments were requested.
   */
  public DbEnvironment getEnvironment() {
	return m_dbEnvironment;
  }
  /**
   * The chosen environment's proxy, the proxy chosen by alias, or null.
   */
  public DbProxy getProxy() {
    return m_dbProxy;
  }
  public UserPermissionsManager getUser() {
    return m_user;
  }
  /**
   * True when the request's report-no-load field was Y.
   */
  public boolean getReportNoLoad() {
    return m_reportOnNoLoad;    
  }
  /**
   * True when the request's report-stopped-agents field was Y.
   */
  public boolean getReportStopped() {
    return m_reportOnStoppedAgent;
  }
  /**
   * Null when no application environment was selected.
   */
  public DbInstances getApplicationInstances() {
    return m_applicationInstances;
  }
public ServersVersions getVersions() {
	return m_versions;
}
/**
 * Looks the id up in the instance tree loaded at construction; nothing is reloaded per call.
 */
public I3Instance getInstance(int instanceId) throws PssInternalException {
	return m_instances.getInstanceById(instanceId);
}
}
