/*
 * Base for install recommendations. A subclass constructor calls setRecommendData with the source
 * instance, technology, server, instance name and extra parameters, and a caller later invokes
 * add. add can first resolve the server name through ServerLocator. It stops if the recommended
 * instance already exists on that server or an identical recommendation row is already stored.
 * Otherwise it makes sure a tier for the technology exists in every environment of the source
 * instance's app tiers, then writes one DbInstallRecommend row carrying the subclass's reason
 * resource.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public abstract class RecommendAbstract
{
   private DbInstance m_sourceInstance;
   private TechnologyCode m_recommendedTechnology;
   private String m_recommendedServerName;
   private String m_recommendedInstanceName;
   private Parameters m_recommendedAdditionalParameters;
   /**
    * When true, add resolves the recommended server name through ServerLocator before any checks;
    * it is false unless a subclass sets it.
    */
   private boolean m_locateServer = false;

   /**
    * Resource id saved as the reason on the DbInstallRecommend row that addDbRecommend writes.
    */
   protected abstract int getReasonResource() throws PssInternalException;

   protected void setRecommendData(
         DbInstance sourceInstance,
         TechnologyCode recommendedTechnology,
         String recommendedServerName,
         String recommendedInstanceName,
         Parameters recommendedAdditionalParameters) throws PssInternalException
   {
      m_sourceInstance = sourceInstance;
      m_recommendedTechnology = recommendedTechnology;
      // The server name is lower-cased, so lookups and the duplicate check use the lower-case form
      // unless locateServer later replaces it with the located server's name. The instance name is
      // kept exactly as given.
      m_recommendedServerName = EnhancedString.lower(recommendedServerName);
      m_recommendedInstanceName = recommendedInstanceName;
      m_recommendedAdditionalParameters = recommendedAdditionalParameters;
   }

   protected boolean isRecommendStartAllowed(SetupProcess process) throws PssInternalException
   {
      // A recommendation may start only when the server operation mode read from the process
      // parameters equals NONE.
      if (!ServerOperationMode.produce(process.getParameters()).equals(ServerOperationMode.NONE)) return false;
      return true;
   }

   public void add() throws PssInternalException
   {
      // A subclass constructor that returned before calling setRecommendData leaves the source
      // instance null, so add does nothing at all.
      if (m_sourceInstance == null) return;
      // The server is located before isAddRequired, so the installed check and the duplicate check
      // both use the resolved name.
      if (m_locateServer) locateServer();

      if (!isAddRequired()) return;
      // Tiers are created before the recommendation row is written, so each environment has a tier
      // for the technology by the time the row exists.
      addTiers();
      addDbRecommend();
   }

   protected void setLocateServer(boolean locate) throws PssInternalException
   {
      m_locateServer = locate;
   }

   private void locateServer() throws PssInternalException
   {
      ServerLocator locator = new ServerLocator(
         m_recommendedServerName, m_recommendedServerName,
         null, true, false, true, true,
         m_sourceInstance.getProxy());
      DbServer dbServer = locator.locate();
      // If no server is found, the lower-cased name from setRecommendData is kept.
      if (dbServer != null) m_recommendedServerName = dbServer.getName();
   }

   private void addTiers() throws PssInternalException
   {
      // One tier check is made per environment of the source instance's app tiers.
      for (DbEnvironment dbEnvironment : m_sourceInstance.getAppTiers().getApptiers().getEnvironments())
      {
         addTierForRecommend(dbEnvironment, m_recommendedTechnology);
      }
   }

   /**
    * Static, so it can be called without a recommendation object. It adds nothing when the
    * environment already has any tier for the technology. A new tier is named after the
    * technology's resource text.
    */
   public static void addTierForRecommend(DbEnvironment dbEnvironment, TechnologyCode technologyCode) throws PssInternalException
   {
      if (DbAppTiers.loadByEnvironmentAndTechnologySorted(dbEnvironment, technologyCode).size() > 0) return; // tier already exists
      String tierName = technologyCode.getResourceText();
      EntityTier tier = new EntityTier(tierName, dbEnvironment, technologyCode);
      tier.add(false);
   }

   private void addDbRecommend() throws PssInternalException
   {
      DbInstallRecommend dbInstallRecommend = new DbInstallRecommend();
      dbInstallRecommend.setIgnore(false);
      dbInstallRecommend.setInstanceName(m_recommendedInstanceName);
      dbInstallRecommend.setParameters(m_recommendedAdditionalParameters);
      dbInstallRecommend.setServerName(m_recommendedServerName);
      dbInstallRecommend.setSourceInstance(m_sourceInstance.getId());
      dbInstallRecommend.setTechnology(m_recommendedTechnology);
      dbInstallRecommend.setReason(getReasonResource());
      dbInstallRecommend.add();
   }

   private boolean isAddRequired() throws PssInternalException
   {
      // Two reasons skip the add: the instance already exists, or the same recommendation row is
      // already stored.
      if (isInstanceInstalled()) return false;

      // avoid duplication of entries in install recommend table
      DbInstallRecommend dbInstallRecommend = DbInstallRecommend.load(
            m_sourceInstance.getId(),
            m_recommendedTechnology,
            m_recommendedServerName,
            m_recommendedInstanceName, false);
      if (dbInstallRecommend != null) return false;

      return true;
   }

   private boolean isInstanceInstalled() throws PssInternalException
   {
      // skip if there is an instance that is already installed
      DbProxy dbProxy = m_sourceInstance.getProxy();
      DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, m_recommendedServerName, true, false);
      // No matching server behind the source instance's proxy means the recommended instance
      // cannot exist yet.
      if (dbServer == null) return false; // server not installed: instance is not installed

      DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(
            dbServer, m_recommendedTechnology, m_recommendedInstanceName, true, false);
      if (dbInstance == null) return false; // instance not installed

      return true; // instance is installed
   }
}
