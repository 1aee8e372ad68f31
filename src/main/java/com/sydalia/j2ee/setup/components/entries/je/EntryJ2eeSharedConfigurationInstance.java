/*
 * Offers a table of J2EE instances whose configuration the current instance may share, and checks
 * a default or chosen instance against the same rules. init loads the shared state: the J2EE
 * registry subtree, the J2EE minor instances, a permission manager for the login user and, in edit
 * mode, the edited instance and its current shared major instance. isValidInternal reads those
 * fields, so init must run before any check. buildTable fills the accepted list and then turns
 * each instance into a row keyed by its translated id. The static getSharedConfigurationInstance
 * turns such an id back into an instance, and the validate entry uses it too.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlFlat;

import org.jdom.Element;

public class EntryJ2eeSharedConfigurationInstance extends CollectionEntryDetectTable
{
  /**
   * Instances accepted by isValidInternal. It is recreated empty on each buildTable and is filled
   * only in GUI mode.
   */
  private DbInstances m_allNonClusterInstances;
  /**
   * Registry subtree under /registry/instances/j2ee, read by isFromTheSameType to find each
   * instance's vendor.
   */
  private Element m_j2eeRegistryInstances;
  /**
   * Instances that are minor in a J2EE dependency; isValidInternal rejects all of them.
   */
  private DbInstances m_minorInstances;
  /**
   * Built for login-user-id; an instance is accepted only if this user has ADMINISTRATE_VIEW on
   * it.
   */
  private UserPermissionsManager m_userPermissionsManager;
  /**
   * In edit mode, the first J2EE major instance of the edited instance. It is accepted before the
   * self, cluster, permission, vendor and minor checks.
   */
  private DbInstance m_currentSharedInstance;
  /**
   * The edited instance, set only in edit mode, so that it cannot choose itself.
   */
  private DbInstance m_instance;
  
  public EntryJ2eeSharedConfigurationInstance(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("detected-proxy-id");
    addScope("j2ee-type");
    addScope("login-user-id");
    addScope("setup-mode");    
  }
  
  protected String getRequiredField() throws PssInternalException
  {
    return "j2ee-shared-configuration-instance-id";
  }
  
  protected boolean isAllowEditChange() throws PssInternalException
  {
    return true;
  }
  
  protected void handleDefaults() throws PssInternalException
  {
    String configurationId = getDefaults().getParameterValue(getRequiredField());
    
    // A missing or empty default id leaves nothing to check.
    if ((configurationId == null) || (configurationId.length() == 0))
    {
      return;
    }
    
    // The default is an id string; a non-numeric value makes parseInt throw NumberFormatException.
    int idProxy = Integer.parseInt(configurationId);
    DbInstance instance = getSharedConfigurationInstance(idProxy, this.getSetupProcess().getProxy());
    
    // A default that fails the table's rules is removed from both the defaults and the parameters,
    // so no invalid choice is preselected.
    if (!isValid(instance))
    {
      removeDefaultsAndParameter(getRequiredField());
    }
    
    
  }

  protected void buildTable() throws PssInternalException
  {
    // The accepted list must be built before fillTable reads it.
    fillNonClusterInstances();
    fillTable();
  }
  
  /**
   * Resolves the translated id stored in the table back to an instance through the given proxy.
   */
  public static DbInstance getSharedConfigurationInstance(int idProxy, DbProxy dbProxy)
  throws PssInternalException
  {
    DbInstance dbInstance = DbInstance.loadByProxyAndTranslatedId(dbProxy, idProxy, true);
        
    return dbInstance;
  }
  
  public boolean isValid(DbInstance dbInstance) throws PssInternalException
  {
    // Reloads all shared state first, so the check follows the current login user and setup mode
    // and not an earlier call.
    init();
    return isValidInternal(dbInstance);
  }

  private void init() throws PssInternalException
  {
    m_j2eeRegistryInstances = QuickRegistry.getTree("/registry/instances/j2ee", this.getSetupProcess(), false);
    m_minorInstances = DbInstanceDependencies.loadAll()
    .filterByMajorTechnology(RegisteredProductJ2ee.TECHNOLOGY_J2EE).getMinorInstances();
    int userId = getParameters().getParameterValueAsInteger("login-user-id", true);
    m_userPermissionsManager = new UserPermissionsManager(userId);
    
    // Reset on every call, so that values from an earlier edit-mode call do not carry over into
    // other modes.
    m_currentSharedInstance = null;
    m_instance = null;
    
    SetupProcessTier processAppTier = (SetupProcessTier) this.getSetupProcess();
    // Outside edit mode there is no edited instance and no current shared instance, so both stay
    // null.
    if (!FactorySetupMode.EDIT.equals(getParameters().getParameterValue("setup-mode", true)))
    {
      return;
    }
    
    m_instance = processAppTier.getDbInstance();
    DbInstances majorInstances = processAppTier.getDbInstance().getDependentMajorInstances()
    .filterByMajorTechnology(RegisteredProductJ2ee.TECHNOLOGY_J2EE).getMajorInstances();
    // An edited instance with no J2EE major dependency shares no configuration at present.
    if (majorInstances.size() == 0)
    {
      return;
    }
    
    // Only the first major is kept; any further majors get no special treatment.
    m_currentSharedInstance = majorInstances.getFirst();
  }
  
  private void fillNonClusterInstances() throws PssInternalException
  {
    m_allNonClusterInstances = new DbInstances();
    // Outside GUI mode the table stays empty, and the database and registry loads are skipped.
    if (!getSetupProcess().isGuiMode())
    {
      return;
    }
    init();
    DbInstances allInstances = DbInstances.loadByTechnology(getSetupProcess().getProxy(), RegisteredProductJ2ee.TECHNOLOGY_J2EE, false);
   
    for (DbInstance dbInstance : allInstances)
    {
      if (!isValidInternal(dbInstance))
      {
        continue;
      }
      
      m_allNonClusterInstances.add(dbInstance);
    }
  }

  private boolean isValidInternal(DbInstance dbInstance) throws PssInternalException
  {
    //should not happen
    if (!dbInstance.getTechnologyCode().equals(RegisteredProductJ2ee.TECHNOLOGY_J2EE))
    {
      return false;
    }
    
    // Remote instances are never offered.
    if (ThinInstance.isRemote(dbInstance))
    {
      return false;
    }
    
    // The instance already shared passes before the later checks, so in edit mode the current
    // choice stays valid.
    if ((m_currentSharedInstance != null) && (m_currentSharedInstance.equals(dbInstance)))
    {
      return true;
    }
    
    if ((m_instance != null) && m_instance.equals(dbInstance))
    {
      return false;
    }
    
    // An instance without a cluster throws instead of being skipped, which aborts the whole table
    // build or check.
    if (dbInstance.getCluster() == null)
    {
      throw new InfraException(null, "invalid instance without cluster " + dbInstance.getNiceDescription());
    }
    
    // Only instances whose cluster type is STANDALONE can be chosen.
    if (!ClusterType.STANDALONE.equals(dbInstance.getCluster().getType()))
    {
      return false;
    }
    if (!m_userPermissionsManager.hasPermission(
        UserPermissionsManager.RESOURCE_TYPE_INSTANCE,
        dbInstance.getId(),
        new Permission[] {UserPermissionsManager.ADMINISTRATE_VIEW}))
    {
      return false;
    }
    
    if (!isFromTheSameType(dbInstance))
    {
      return false;
    }
    
    // An instance that is already a minor in a J2EE dependency is rejected.
    if (m_minorInstances.contains(dbInstance))
    {
      return false;
    }
    
    return true;
  }

  private boolean isFromTheSameType(DbInstance dbInstance) throws PssInternalException
  {
    // Example: server web01 with instance inst1 gives the path web01/inst1/app_server_vendor.
    String path = dbInstance.getServer().getName() + "/" + dbInstance.getName() + "/" + "app_server_vendor";
    String instanceType = new XmlFlat(m_j2eeRegistryInstances).getElementText(path);
    // A missing vendor entry makes the instance ineligible when the operation mode allows a rerun;
    // otherwise it is an error.
    if (instanceType == null)
    {
      if (ServerOperationMode.produce(getParameters()).isAllowRerun())
      {
        return false;
      }
      
      throw new InfraException(null, "missing registry " + path + " for instance " + dbInstance.getNiceDescription());
    }
    
    // The vendor text stored in the registry must equal j2ee-type exactly.
    return (getParameters().getParameterValue("j2ee-type", true).equals(instanceType));
  }
  
  private void fillTable() throws PssInternalException
  {
    // Column names come in the same order as the addRow arguments: display text first, then the
    // id.
    setNames("j2ee-shared-configuration-instance-id-display", "j2ee-shared-configuration-instance-id");
    for (DbInstance dbInstance : m_allNonClusterInstances)
    {
      String displayName = dbInstance.getNiceString();
      // The translated id is stored, so that getSharedConfigurationInstance can resolve it with
      // loadByProxyAndTranslatedId.
      int proxyId = dbInstance.getTranslatedId();
      
      addRow(displayName, Integer.toString(proxyId));
    }
    
  }
  
}
