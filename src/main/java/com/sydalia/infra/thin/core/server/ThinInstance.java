/*
 * Takes the parameters of a remote monitored instance, checks them, and either registers the
 * instance in the setup database or removes it. The constructor cleans and validates the name,
 * host, application, tier and optional recovered id, then sets the technology, focal component
 * type and monitoring installation code. install() runs one install at a time per host. It checks
 * that the focal component and at least one consumer installation exist, picks a free instance
 * name, creates the server and instance rows, links the installations, and refreshes caches and
 * informers; a failure after the instance row is created removes it again. A static proxy cache is
 * shared by all objects until reset() clears it.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.cluster.core.install.ClusterName;
import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRecoveredInstanceId;
import com.sydalia.infra.setup.components.installers.general.InstallerUpdateI3FocalPoint;
import com.sydalia.infra.setup.components.installers.instance.InstallerInstanceInformer;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeUnique;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.entities.EntityRemoteServer;
import com.sydalia.infra.setup.core.maintenance.MaintenanceMode;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.server.GetOs;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.thin.core.server.security.ThinIdentifiers;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.util.HashMap;

public class ThinInstance
  
  {
  /**
   * isRemote accepts both vendor strings, but new instances are always written with VENDOR.
   */
  public static final String VENDOR_BACKWARD_COMPATIBLE = "J2eeRemote";
  public static final String VENDOR = "Remote";
  /**
   * Appended to "apptier-" plus the lowercased technology code to form the setup process name that
   * uninstall runs.
   */
  public static final String PROCESS_SUFFIX = "-remote";
  /**
   * Holds one lock object per host name. getLocker creates each one on first use, so every later
   * install for that host waits on the same object.
   */
  private static volatile HashMap<String, Object> m_lockers = new HashMap<String, Object>();
  
  /**
   * Proxy of the local database server. It is looked up once and shared by all objects until
   * reset() clears it.
   */
  private static volatile DbProxy m_proxyCached = null;
      
  private String m_host;
  private String m_instance;
  private TechnologyCode m_technology;
  private InstallationCode m_installation;
  private ComponentInstallationTypeUnique m_focal;
  private String m_application;
  private String m_tier;
  /**
   * Set either from the caller's recovered-id parameter or by the automatic lookup in
   * getRecoveredInstanceId, which clears it again when the id still belongs to a live instance.
   */
  private Integer m_recoveredId;
  /**
   * Set only when an automatically recovered id is used; when set, inform() sends a second
   * REUSE-INSTANCE-ID message.
   */
  private Integer m_previousMainId;

  /**
   * False when no application parameter was given. In that case "Default" is used and an action
   * item asks the user to define an application.
   */
  private boolean m_isApplicationConfigured;
  private String m_folder;
  /**
   * Stored as the instance's cluster data. findAvailableInstanceName treats an existing instance
   * with the same value as this same instance and keeps its name.
   */
  private String m_uniqueId;
  /**
   * Optional XML with the host's operating system details, applied to the server row by
   * updateServer.
   */
  private String m_getOsData;
  
  public ThinInstance(Parameters args, TechnologyCode technology, String type) throws PssInternalException
    {
    // Characters that are not allowed are replaced with '_' before the name is validated. For
    // example "my app#1" becomes "my_app_1".
    m_instance = getAndValidateField(args, "instance", true);    
    fixInstanceChars();
    // When technology is null, the request type string chooses it; otherwise type is ignored.
    fillTechnology(technology, type);
    
    m_host = getAndValidateField(args, "server", true);
    
    loadStandard(args);
    if (m_tier == null)
      m_tier = m_technology.getResourceText();
    
    // The host is lowercased, so server lookups and the per-host lock key do not depend on letter
    // case in the request.
    m_host = EnhancedString.lower(m_host);
    
    EntryInstanceNameValidate.validateInstanceName(m_instance, new UiMessage(EntryInstanceNameValidate.ERROR_INVALID_INSTANCE_NAME), null);
    
 
    // folder and unique-id are mandatory; get-os-data is optional and may be null.
    m_folder = args.getParameterValue("folder", true);
    m_uniqueId = args.getParameterValue("unique-id", true);
    
    m_getOsData = args.getParameterValue("get-os-data", false);
    }

  private void fillTechnology(TechnologyCode technology, String type) throws PssInternalException
    {
    if (technology == null)
      {
      m_technology = getTechnology(type);
      }
    else
      {
      m_technology = technology;
      }
    
    // The focal product depends on both the technology and the local proxy. The registered FOCAL
    // type is cast, so it must be a ComponentInstallationTypeUnique.
    ProductCode focalProduct = m_technology.getFocalProductCode(getProxy());
    m_focal = (ComponentInstallationTypeUnique)RegisteredProducts.getInstance().getTypes().getType(focalProduct, InstallationCode.FOCAL, true);
    
    m_installation = m_technology.getRemoteMonitoringInstallationCode();
    }
  
  /**
   * The four type sets do not overlap, so the order of the checks does not change the result. For
   * example "installww" maps to the web technology, and an unknown string throws InfraException.
   */
  private TechnologyCode getTechnology(String type) throws PssInternalException
    {        
    if (ThinInstance.isDotNet(type))
      return RegisteredProductDotNet.TECHNOLOGY_DOTNET;
    
    if (ThinInstance.isWeb(type))
      return RegisteredProductWeb.TECHNOLOGY_WEB;
    
    if (ThinInstance.isJ2ee(type))
      return RegisteredProductJ2ee.TECHNOLOGY_J2EE;
    
    if (ThinInstance.isOs(type))
      return RegisteredProductInsight.TECHNOLOGY_OS;

    
    throw new InfraException(null, "invalid type " + type);
    }
  
  /**
   * Each is* method matches exact, case-sensitive strings; a null type throws NullPointerException
   * because equals is called on it.
   */
  public static boolean isJ2ee(String type)
    {
    if (type.equals("data-smartlink"))
      return true;
    
    if (type.equals("data-jr"))
      return true;
    
    if (type.equals("install"))
      return true;
    
    if (type.equals("uninstall"))
      return true;
    
    if (type.equals("data-test"))
      return true;
    
    return false;
    }

  public static boolean isWeb(String type)
    {
    if (type.equals("data-smartlink-web"))
      return true;
    
    if (type.equals("installww"))
      return true;
    
    if (type.equals("data-ww"))
      return true;
    
    if (type.equals("uninstallww"))
      return true;
    
    
    return false;
    }
  
  public static boolean isOs(String type)
    {
    if (type.equals("data-os"))
      return true;
    
    if (type.equals("installos"))
      return true;
    
    if (type.equals("uninstallos"))
      return true;
    
    
    return false;
    }
  
  public static boolean isDotNet(String type)
    {
    if (type.equals("data-smartlink-dotnet"))
      return true;
    
    if (type.equals("data-dn"))
      return true;
    
    if (type.equals("installdn"))
      return true;
    
    if (type.equals("uninstalldn"))
      return true;
    
    return false;
    }
  
  private DbProxy getProxy() throws CommunicationException, PssInternalException
    {
    // The volatile field is read once into a local, so a concurrent reset() cannot make this
    // method return null.
    DbProxy proxy = m_proxyCached;
    if (proxy == null)
      {
      SiteConfigParms conf = new SiteConfigParms();
      proxy = conf.getLocalDbServer().getProxy();
      m_proxyCached = proxy;
      }
    return proxy;
    }
  
  private void loadStandard(Parameters args) throws PssInternalException
    {
    // application and tier are optional here. A missing tier is later replaced by the technology's
    // resource text in the constructor.
    m_application = getAndValidateField(args, "application", false);    
    m_tier = getAndValidateField(args, "tier", false);
    if (m_application == null)
      {
      m_isApplicationConfigured = false;
      m_application = "Default";
      }
    else
      {
      m_isApplicationConfigured = true;      
      }
    m_recoveredId = getAndValidateFieldInteger(args, "recovered-id", false);
    }
  

  private void fixInstanceChars() throws PssInternalException
    {
    StringBuilder s = new StringBuilder();
    for(int i=0; i < m_instance.length(); i++)
      {
      char ch = m_instance.charAt(i);
      if (isValidChar(ch))
        s.append(ch);
      else
        s.append("_");
      }
    m_instance = s.toString();
    }

  /**
   * Letters, digits, '.', '_' and '-' are kept; every other character becomes '_'.
   */
  private boolean isValidChar(char ch) 
    {
    if (EntryInstanceNameValidate.isLetter(ch)) return true;
    if (EntryInstanceNameValidate.isDigit(ch)) return true;
    if (ch == '.') return true;
    if (ch == '_') return true;
    if (ch == '-') return true;   
    return false;
    }

  private Integer getAndValidateFieldInteger(Parameters args, String name, boolean isMandatory) throws PssInternalException
    {
    String value = getAndValidateField(args, name, isMandatory);
    if (value == null) return null;
    // A value that is not a number throws NumberFormatException from the Integer constructor.
    return new Integer(value);
    }
    
    
  private String getAndValidateField(Parameters args, String name, boolean isMandatory) throws PssInternalException
    {
    String value = args.getParameterValue(name, isMandatory);
    if (value == null) return null;
    // Only present values are checked by ThinIdentifiers; a missing optional field returns null
    // without any check.
    ThinIdentifiers.validate(name, value);
    return value;
    }

  public void uninstall() throws PssInternalException
    {
    // For a technology code "ABC" this gives "apptier-abc-remote".
    String processName = "apptier-" + EnhancedString.lower(m_technology.getCode()) + ThinInstance.PROCESS_SUFFIX;

    int userId = Users.loadUserByName("admin", true).getKey();
    // The lookup is mandatory, so uninstalling an instance that does not exist fails before any
    // setup process starts.
    DbInstance instance = getExistingInstance(true);
        
    Parameters pp = new Parameters();
    pp.setParameter("setup-process", processName);
    pp.setParameter("setup-mode", FactorySetupMode.UNINSTALL);
    pp.setParameter("instance-id", instance.getId());    
    pp.setParameter("show-historical-data", false);

    // Runs the remote setup process in uninstall mode as the admin user, with historical data
    // hidden.
    SetupProcess.produceAndRunWithRequest(pp, null, userId, false);
    }
  
  public DbInstance install() throws PssInternalException
    {
    // lock per host only, so installs on other hosts are not blocked
    Object locker = getLocker(m_host);
    synchronized (locker)
      {
      return installLocked();
      }
    }

  /**
   * The method is static synchronized, so the get and put on the shared map happen under the class
   * lock. This makes the check-then-create step atomic, and two callers for the same host always
   * get the same object.
   */
  private static synchronized Object getLocker(String host)
    {
    Object locker = m_lockers.get(host);
    if (locker == null)
      {
      locker = new Object();
      m_lockers.put(host, locker);
      }
    return locker;
    }

  private DbInstance installLocked() throws PssInternalException
    {
    // The focal component must be installed on the local proxy, and at least one installation of
    // the remote monitoring code must exist. Otherwise nothing is created.
    if (m_focal.isInstalled(getProxy()) == false)
      throw new InfraException(null, m_focal.getNiceTranslation(UiLanguage.DEFAULT) + " is not installed");
                
    DbInstallations installations = DbInstallations.loadByProxyAndType(getProxy(), m_installation, false);
      
    if (installations.size() == 0)
      throw new InfraException(null, "consumer is not installed");
      
    // This must run before addInstance, which creates the row under m_instance.
    findAvailableInstanceName();            
    DbInstance instance = addInstance();

    // Any Exception, including runtime ones, raised while linking, adding the action item or
    // refreshing caches removes the new instance. The original cause is wrapped in the thrown
    // InfraException.
    try
      {
      install(instance, installations);     
      addApplicationActionItem(instance, installations.getFirst());
      updateCacheAndInform(instance);
      return instance;
      }
    catch(Exception e)
      {
      EntityInstance ei = new EntityInstance(instance);
      ei.remove(true);
      throw new InfraException(e, "install failed, instance rolledback");
      }
    }
  
  private void addApplicationActionItem(DbInstance instance, DbInstallation ri) throws PssInternalException
    {
    // Runs only when the application fell back to "Default". The action item is attached to the
    // first consumer installation.
    if (m_isApplicationConfigured)
      return;
    
    UiMessage message = new UiMessage(23045, "you need to define application for you instance.");
    message.setParameter("instance-name", m_instance);
    message.setParameter("server-name", m_host);
    
    ActionItem ai = new ActionItem(ri, instance, ActionItemOrigin.INSTALL, null, message, null);
    ai.add();
    }

  /**
   * Links the instance to every consumer installation and then to three fixed focal types. connect
   * skips links that already exist, so a repeated call adds no duplicates.
   */
  private void install(DbInstance instance, DbInstallations installations) throws PssInternalException
    {
    for(DbInstallation i : installations)
      {
      connect(instance, i);
      }
    
    connect(instance, RegisteredProductPw.TYPE_FOCAL);
    connect(instance, RegisteredProductAlertsFocal.TYPE_FOCAL);
    connect(instance, RegisteredProductInsight.TYPE_FOCAL);
    }

  private void updateCacheAndInform(DbInstance instance) throws CommunicationException, PssInternalException
    {
    // Caches and the proxy are synced and products updated before the informer requests are sent.
    // Afterwards a standard cache update and a product update are run again.
    new CacheUpdate().updateLocalOnly();
    CacheUpdate.updateMainStandard();
    SyncProxy.syncToProxyStandard(getProxy().getId());
    InstallerUpdateI3FocalPoint.updateProducts(getProxy());
    
    inform(instance);
    new CacheUpdate().updateStandard();
    InstallerUpdateI3FocalPoint.updateProducts(getProxy());
    }

  /**
   * Each try adds a numeric suffix to the original name, not to the last try. If "app" belongs to
   * a different unique id, the names tried are "app_1", then "app_2", and so on. The loop stops at
   * the first name with no instance, including when the server does not exist yet, or at a name
   * whose instance has the same unique id.
   */
  private void findAvailableInstanceName() throws PssInternalException
    {
    String old = m_instance;
    int i = 0;
    
    while(true)
      {
      DbInstance instance = getExistingInstance(false);
      if (instance == null)
        return; // nothing to process, free.
      
      if (m_uniqueId.equals(instance.getClusterData()))
        return;
            
      i++;
      m_instance = old + "_" + i;
      }
    }

  private void inform(DbInstance instance) throws PssInternalException
    {
    informPerMode(instance, "INSTALL");
    if (m_previousMainId != null)
      {
      informPerMode(instance, "REUSE-INSTANCE-ID");
      }
    }

  private void informPerMode(DbInstance instance, String mode) throws PssInternalException
    {
    // Sends one informer request on behalf of the infrastructure focal installation. It carries
    // the mode and the previous main id, which may be null.
    DbInstallation i3fp = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallation(getProxy());      
    InformerParameters parms = InstallerInstanceInformer.getParameters(instance, i3fp, mode, m_previousMainId);
    InformerRequestor requestor = new InformerRequestor();
    requestor.addRequest(parms);
    requestor.send();
    }

  private DbInstance addInstance() throws PssInternalException
    {
    // Maintenance mode is checked before any row is written. The server is then found or created,
    // and the optional OS data is applied to it.
    MaintenanceMode.verify();   
    SetupLogger.trace("starting install of " + m_technology + " remote instance " + m_instance + " on " + m_host + " folder " + m_folder);
    DbServer server = getInstanceServer();
    updateServer(server);
    EntityInstance instance = new EntityInstance(m_instance, m_technology, server, m_application, m_tier);
    // Only web instances get the WEB application code and a standalone cluster (see
    // handleCluster).
    if (RegisteredProductWeb.TECHNOLOGY_WEB.equals(m_technology))
      instance.setApplicationCode(ApplicationCode.WEB.getCode());     
    
    getRecoveredInstanceId(instance);
   
    instance.setInstanceVendor(VENDOR);
    
    handleCluster(instance, server);
    
    DbInstance dbi = instance.add();
    // The cluster data is written in a second update, because the database row exists only after
    // add().
    dbi.setClusterData(m_uniqueId);
    dbi.update();
    
    return dbi;
    }
    
  private void updateServer(DbServer server)
    {
    // Bad OS data only logs a trace and the install continues; only PssInternalException is caught
    // here.
    if (new EnhancedString(m_getOsData).isEmptyOrNull())
      return;

    try
      {
      XmlBuilder xb = XmlBuilder.loadString(m_getOsData);    
      GetOs getOs = new GetOs(xb.getRoot());
      getOs.fillDbServer(server);
      }
    catch(PssInternalException e)
      {
      SetupLogger.trace(e, "Error updating remote server ignoring and continue. get os data is: " + m_getOsData);
      }
    }

  private void handleCluster(EntityInstance instance, DbServer server) throws CommunicationException, PssInternalException
    {
    if (RegisteredProductWeb.TECHNOLOGY_WEB.equals(m_technology) == false)
      return;
    
    // The cluster name is built from the technology, the instance name and the server name, and
    // the cluster is added as STANDALONE.
    ClusterName name = new ClusterName(getProxy(), m_technology, m_instance, server.getName());
    String clusterName = name.getClusterName();
    
    DbCluster cluster = SetupProcessTierWithCluster.addCluster(getProxy(), clusterName, m_technology, ClusterType.STANDALONE);
    instance.setCluster(cluster);
    }

  private void getRecoveredInstanceId(EntityInstance instance) throws PssInternalException
    {
    if (m_recoveredId != null)
      {
      // let them override
      return;
      }
   
    // The automatic lookup runs only when the caller gave no recovered-id. When it finds none,
    // nothing changes.
    m_recoveredId = EntryTierRecoveredInstanceId.getAutoRecoveredId(getProxy(), m_instance, m_host, m_technology);
    if (m_recoveredId == null)
      {
      return;
      }
    
    instance.setRecoveredInstanceId(m_recoveredId);
    DbInstance prev = DbInstance.loadById(m_recoveredId, false);
    if (prev != null)
      {
      // the recovered id still belongs to an existing instance
      m_recoveredId = null;
      return;
      }
    
    // The previous main id is looked up only when the recovered id no longer matches a live
    // instance. This is the only place m_previousMainId is set.
    m_previousMainId = InstallerInstanceInformer.getPreviousMainId(m_recoveredId, getProxy());        
    }
    
  private void connect(DbInstance instance, ComponentInstallationTypeUnique focalType) throws PssInternalException
    {
    // Loads the installation of the given focal type on the local proxy and links the instance to
    // it.
    DbInstallation ri = DbInstallation.loadByComponentInstallationType(getProxy(), focalType, false, true);
    connect(instance, ri);
    }

  private void connect(DbInstance instance, DbInstallation ri) throws PssInternalException
    {
    // Adds a link only when none exists for this instance and installation.
    DbInstanceInstallation current = DbInstanceInstallation.load(instance, ri, false);
    if (current != null)
      return;
    
    current = new DbInstanceInstallation(instance, ri, true);
    current.add();
    }

  private DbServer getInstanceServer() throws PssInternalException
    {
    
    // A missing server is created as a remote server, with locate turned off.
    DbServer server = DbServer.loadByProxyAndName(getProxy(), m_host, false, false);
    if (server != null)
      return server;
    
    EntityRemoteServer entity = new EntityRemoteServer(getProxy(), m_host, null);
    entity.setUseLocate(false);
    server = entity.addNew();
    return server;    
    }
  
  public DbInstance getExistingInstance(boolean isMandatory) throws PssInternalException
    {
    // With isMandatory false, this returns null when either the server or the instance is missing.
    // The lookup uses the current, possibly suffixed, name.
    DbServer server = DbServer.loadByProxyAndName(getProxy(), m_host, false, isMandatory);
    if (server == null) return null;
    
    return DbInstance.loadByServerTechnologyAndName(server, m_technology, m_instance, false, isMandatory);
    }
  
  public int getExistingInstanceTranslatedId() throws PssInternalException
    {
    // The translation is delegated to ThinCache, which receives this object along with the proxy,
    // host and name.
    int instanceId = ThinCache.getInstance().getTranlatedInstanceId(getProxy(), m_host, m_instance, this);
    
    return instanceId;
    }

  public static void reset()
    {
    // The next getProxy call looks the proxy up again.
    m_proxyCached = null; 
    }

  public static boolean isRemote(DbInstance instance) throws PssInternalException
    {
    return isRemote(instance.getVendor());
    }

  public static boolean isRemote(I3Instance instance) throws PssInternalException
    {
    return isRemote(instance.getVendor());
    }
  
  // accepts the legacy vendor name as well
  private static boolean isRemote(String vendor) throws PssInternalException
    {
    // A null vendor returns false, because equals is called on the constants.
    if (VENDOR.equals(vendor)) return true;    
    if (VENDOR_BACKWARD_COMPATIBLE.equals(vendor)) return true;
    return false;
    }
  }
