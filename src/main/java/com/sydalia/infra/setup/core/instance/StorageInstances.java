/*
 * Reconciles the storage-technology instances linked to one major database instance with a list of
 * reported storage instance names. reportUsage first checks maintenance mode and validates every
 * name. Unless installOnly is set, it then unlinks storage instances that are not in the list.
 * Each reported name is then loaded or created, linked to the collector installation and to
 * optional focal installations, and made a dependency of the major instance. Afterwards the
 * collector's agent may be stopped, and the proxy is synced. m_isRecoveredInstanceId carries state
 * across these steps within one call: installs set it, and sync reads it to choose a full or a
 * standard sync.
 */
package com.sydalia.infra.setup.core.instance;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.maintenance.MaintenanceMode;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.types.InstallationCodeOracleSymmetricCollector;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.types.InstallationCodeSqlServerSymmetricCollector;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

import java.util.LinkedList;

public class StorageInstances
{
  /**
   * Technology code used to filter dependencies, to look up and create storage instances, and to
   * find deleted ids to recover.
   */
  private static final TechnologyCode STORAGE = RegisteredProductStorage.TECHNOLOGY_STORAGE;
  /**
   * The instance whose storage dependencies are reconciled; its technology picks the collector,
   * and its server and proxy are used for lookups.
   */
  private DbInstance m_majorInstance;
  /**
   * Set when a newly created storage instance reuses the id of a deleted one; reset at the start
   * of each reportUsage call.
   */
  private boolean m_isRecoveredInstanceId;



  public StorageInstances(DbInstance usingInstance)
  {
    MainThread.setMainThread(true);
    m_majorInstance = usingInstance;
  }




  /**
   * With installOnly true, existing links are left as they are and only the reported names are
   * added. With installOnly false and no names, every storage dependency of the major instance is
   * removed.
   */
  public void reportUsage(boolean installOnly, String ... storageInstanceNames) throws PssInternalException
  {
    MaintenanceMode.verify();
    // Resetting the flag here means a recovery from an earlier call cannot force a full sync for
    // this one.
    m_isRecoveredInstanceId = false;

    LinkedList<String> reportedStorageInstancesNames = new LinkedList<String>();

    // All names are validated before any uninstall or install begins. Duplicate names are kept, so
    // install runs once for each occurrence.
    for (String name : storageInstanceNames)
    {
      EntryInstanceNameValidate.validateInstanceName(name, new UiMessage(EntryInstanceNameValidate.ERROR_INVALID_INSTANCE_NAME), null);
      reportedStorageInstancesNames.add(name);
    }

    if (!installOnly)
    {
      // Removal runs before installation, so a reported name is never unlinked after being linked
      // in the same call.
      uninstall(reportedStorageInstancesNames);
    }
    install(reportedStorageInstancesNames);

    // Runs after install, so the collector's instance count already includes the storage instances
    // linked just above.
    stopAgent();

    // Sync comes last so that it sees every change, and the recovery flag set during any install.
    sync();
  }



  private void sync() throws PssInternalException
  {
    int proxyId = m_majorInstance.getProxy().getId();

    // A recovered id gets a full sync to the proxy; otherwise a standard sync is used.
    if (m_isRecoveredInstanceId)
    {
      SyncProxy.syncToProxyFull(proxyId, false);
    }
    else
    {
      SyncProxy.syncToProxyStandard(proxyId);
    }
  }



  /**
   * Stops the collector's agent only when the collector exists, is monitored, is agent-based and
   * has no instances left. Any failed check returns without doing anything. The collector lookup
   * is not mandatory, so a missing collector ends here rather than failing.
   */
  private void stopAgent() throws PssInternalException
  {
    DbInstallation storageInstallation = getStorageCollector(false);
    if (storageInstallation == null)
    {
      return;
    }

    if (storageInstallation.getMonitored() == false)
    {
      return;
    }

    if (storageInstallation.getInstallationInstances(false).size() > 0)
    {
      return;
    }

    if (storageInstallation.getType().getIsAgent() == false)
    {
      return;
    }

    Agent agent = new Agent(storageInstallation.getId());
    // Control errors are ignored so the setup flow continues even if the agent cannot be
    // controlled.
    agent.setIgnoreControlErrors(true);
    agent.stopAndWaitForStatus(0L);
  }




  /**
   * Walks the major instance's dependent minor instances and removes the storage ones whose names
   * were not reported. The match uses the list's contains, so it is exact and case-sensitive:
   * reported "st1" keeps "st1" but removes "ST1".
   */
  private void uninstall(LinkedList<String> reportedStorageInstancesNames) throws PssInternalException
  {
    for (DbInstanceDependency dependency : m_majorInstance.getDependentMinorInstances())
    {
      DbInstance storageInstance = dependency.getMinorInstance();
      if (storageInstance.getTechnologyCode().equals(STORAGE) == false)
      {
        continue;
      }

      if (reportedStorageInstancesNames.contains(storageInstance.getName()) == true)
      {
        continue;
      }

      uninstallDependency(dependency);
    }
  }



  /**
   * The link is deleted before the remaining major instances are counted, so the count leaves out
   * the one just removed. Example: a storage instance shared by two majors still has one after
   * deletion and is kept; with a single major the count is 0 and the instance entity is removed.
   */
  private void uninstallDependency(DbInstanceDependency dependency) throws PssInternalException
  {
    DbInstance storageInstance = dependency.getMinorInstance();

    dependency.delete();

    if (storageInstance.getDependentMajorInstances().size() == 0)
    {
      new EntityInstance(storageInstance).remove(true);
    }

  }



  private void install(LinkedList<String> reportedStorageInstancesNames) throws PssInternalException
  {
    for (String name : reportedStorageInstancesNames)
    {
      install(name);
    }
  }



  /**
   * The order matters: the instance must exist before it is linked. The collector link is
   * mandatory, while the two focal links are skipped when no focal installation exists.
   */
  private void install(String storageInstanceName) throws PssInternalException
  {
    DbInstance storageInstance = installGetStorageInstance(storageInstanceName);
    installConnectToCollector(storageInstance);
    installAddDependeny(storageInstance);
    installConnectToFocal(storageInstance, RegisteredProductPw.PRODUCT_CODE);
    installConnectToFocal(storageInstance, RegisteredProductAlertsFocal.PRODUCT_CODE);
  }



  private void installConnectToFocal(DbInstance storageInstance, ProductCode focalProduct) throws PssInternalException
  {
    // The focal installation is looked up on the storage instance's proxy by product and FOCAL
    // type; a null result means this product has no focal, so no link is made.
    DbInstallation focal = DbInstallation.loadByProductAndType(storageInstance.getProxy(), focalProduct, InstallationCode.FOCAL, false, false);
    if (focal == null)
    {
      return;
    }

    DbInstanceInstallation dbInstanceInstallation = new DbInstanceInstallation(storageInstance, focal, true);
    dbInstanceInstallation.addOrUpdate();
  }



  private void installAddDependeny(DbInstance storageInstance) throws PssInternalException
  {
    DbInstanceDependency dependency = new DbInstanceDependency(m_majorInstance, storageInstance, true);
    dependency.addOrUpdate();
  }



  /**
   * Maps the major instance's technology to the product and installation code of its collector.
   * Four technologies are mapped, and any other technology throws. The collector is loaded from
   * the major instance's server, and mandatory is passed through to that lookup.
   */
  private DbInstallation getStorageCollector(boolean mandatory) throws PssInternalException
  {
    ProductCode productCode;
    InstallationCode installationCode;

    if (m_majorInstance.getTechnologyCode().equals(RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING))
     {
      productCode = RegisteredProductStorage.PRODUCT_CODE;
      installationCode = RegisteredProductStorage.INSTALLATION_COLLECTOR;
    }
    else if (m_majorInstance.getTechnologyCode().equals(RegisteredProductOracle.TECHNOLOGY_ORACLE))
    {
      productCode = RegisteredProductOracle.PRODUCT_CODE;
      installationCode = new InstallationCodeOracleSymmetricCollector();
    }
    else if (m_majorInstance.getTechnologyCode().equals(RegisteredProductDb2.TECHNOLOGY_DB2))
    {
      productCode = RegisteredProductDb2.PRODUCT_CODE;
      installationCode = RegisteredProductDb2.INSTALLATION_SYMMETRIC_COLLECTOR;
    }
    else if (m_majorInstance.getTechnologyCode().equals(RegisteredProductSqlServer.TECHNOLOGY_SQL))
    {
      productCode = RegisteredProductSqlServer.PRODUCT_CODE;
      installationCode = new InstallationCodeSqlServerSymmetricCollector();
    }
    else
    {
      throw new InfraException(null, "invalid major instance technology " + m_majorInstance.getNiceDescription());
    }

    DbInstallation collector = DbInstallation.loadByServerProductAndType(m_majorInstance.getServer(), productCode, installationCode, true, mandatory);

    return collector;
  }



  private void installConnectToCollector(DbInstance storageInstance) throws PssInternalException
  {
    DbInstallation collector = getStorageCollector(true);

    DbInstanceInstallation dbInstanceInstallation = new DbInstanceInstallation(storageInstance, collector, true);
    dbInstanceInstallation.addOrUpdate();
  }



  /**
   * Returns the existing storage instance for this name on the environment's proxy, or creates one
   * on the major instance's server. The environment is the one of the major instance's first app
   * tier.
   */
  private DbInstance installGetStorageInstance(String storageInstanceName) throws PssInternalException
  {
    DbEnvironment dbEnvironment = m_majorInstance.getAppTiers().getFirstAppTier().getEnvironment();

    DbInstance dbInstance = DbInstance.loadByProxyAndName(dbEnvironment.getProxy(), STORAGE, storageInstanceName, false, false);
    if (dbInstance != null)
    {
      return dbInstance;
    }

    // Default tier name is the storage technology's resource text; when the environment already
    // has storage tiers, the first one in sorted order is used instead.
    String tierName = STORAGE.getResourceText();
    {
      DbAppTiers tiers = DbAppTiers.loadByEnvironmentAndTechnologySorted(dbEnvironment, STORAGE);
      if (tiers.size() > 0)
      {
        tierName = tiers.getFirst().getName();
      }
    }

    EntityInstance instance = new EntityInstance(storageInstanceName, STORAGE, m_majorInstance.getServer(), dbEnvironment.getName(), tierName);

    // The recovered id must be set on the entity before add, so that the new instance takes the
    // deleted instance's id.
    handleRecoveredInstanceId(instance, storageInstanceName);

    return instance.add();
  }



  /**
   * Looks for an id that belonged to a deleted storage instance of the same name on the major
   * instance's proxy, across all servers. When one is found, it is reused, and reportUsage's final
   * sync becomes a full one.
   */
  private void handleRecoveredInstanceId(EntityInstance instance, String storageInstanceName) throws PssInternalException
  {
    DbProxy dbProxy = m_majorInstance.getProxy();
    Integer recoveredId = DbInstance.getDeletedTranslationAllServers(dbProxy, storageInstanceName, STORAGE);
    if (recoveredId == null)
    {
      return;
    }

    m_isRecoveredInstanceId = true;
    instance.setRecoveredInstanceId(recoveredId);
  }

}
