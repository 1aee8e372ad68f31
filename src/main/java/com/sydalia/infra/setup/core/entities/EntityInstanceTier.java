/*
 * Links an instance to an application tier, and unlinks it, while keeping related instances and
 * the caches in step. On add, the instance is linked to the tier first, and every other step
 * builds on that link. The cluster step then gives every cluster member the union of its members'
 * tiers. Instances on the same server (OS, storage mapping) and the VC of the server's VM are
 * pulled into their own base tiers in the same environment. VM and storage instances that depend
 * on a VC or storage-mapping instance follow it into this tier, and tiers for open install
 * recommendations are created. Remove undoes the link for the instance, its cluster and its
 * auto-added sub instances, then may drop the emptied tier.
 */
package com.sydalia.infra.setup.core.entities;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstallRecommends;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.recommend.RecommendAbstract;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.infra.sitemap.core.ApplicationsSliceSizeCache;
import com.sydalia.infra.sitemap.core.SmartLinkCache;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.types.TechnologyCodeOs;
import com.sydalia.insight.setup.components.types.TechnologyCodeVc;
import com.sydalia.insight.setup.components.types.TechnologyCodeVm;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.storage.setup.components.RegisteredProductStorage;
import com.sydalia.storage.setup.components.types.TechnologyCodeStorage;
import com.sydalia.storage.setup.components.types.TechnologyCodeStorageMapping;

public class EntityInstanceTier {
    private final static TechnologyCodeVc VC = RegisteredProductInsight.TECHNOLOGY_VC;
    private final static TechnologyCodeVm VM = RegisteredProductInsight.TECHNOLOGY_VM;
    private final static TechnologyCodeOs OS = RegisteredProductInsight.TECHNOLOGY_OS;
    private final static TechnologyCodeStorageMapping SM = RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING;
    private final static TechnologyCodeStorage ST = RegisteredProductStorage.TECHNOLOGY_STORAGE;

    /**
     * The instance being linked or unlinked; every step works on it or on instances reached from
     * it.
     */
    private DbInstance m_instance;
    /**
     * The target tier; its environment is the scope for every base-tier lookup and creation.
     */
    private DbAppTier m_tier;

    //**********************************************************************************************
    public EntityInstanceTier(DbInstance instance, DbAppTier apptier){
        m_tier = apptier;
        m_instance = instance;
    }

    //**********************************************************************************************
    public EntityInstanceTier(DbInstanceAppTier dbInstanceApptier) throws PssInternalException {
        this(dbInstanceApptier.getInstance(), dbInstanceApptier.getAppTier());
    }

    //**********************************************************************************************
    public void add(boolean syncAndInform) throws PssInternalException {
        // Must come first: connectClusterInstances reads this instance's tiers, so m_tier is
        // spread to the other cluster members only once this link exists.
        connect(m_instance, m_tier);

        // Runs before connectVcInstance, so a VC tier already exists in the environment when the
        // VC instance is linked.
        createVcTier();

        connectClusterInstances();

        connectInstanceOnSameServer(syncAndInform, OS);
        connectInstanceOnSameServer(syncAndInform, SM);

        connectVcInstance(syncAndInform);
        followTechnologyByAnother(VC, VM, syncAndInform);
        followTechnologyByAnother(SM, ST, syncAndInform);

        createTierByRecommendations();
    }

    //**********************************************************************************************
    private void createVcTier() throws PssInternalException {
        // Only servers flagged as VMs need a VC tier; physical servers stop here.
        if (!m_instance.getServer().getVm()){
            return;
        }

        DbEnvironment application = m_tier.getEnvironment();
        // Any existing VC tier in the environment is enough, so at most one is created here.
        if (DbAppTiers.loadByEnvironmentAndTechnologySorted(application, VC).size() > 0){
            return;
        }

        // The tier is named from the VC technology's resource text. It is added with false, so
        // nothing is synced at this point.
        new EntityTier(VC.getResourceText(), application, VC).add(false);
    }

    /**
     * Instances of the follower technology that depend on this instance are added to the same tier
     */
    //**********************************************************************************************
    private void followTechnologyByAnother(TechnologyCode mainTechnology, TechnologyCode follower, boolean syncAndInform)
            throws PssInternalException {
        // Example: linking a VC instance pulls in its dependent VM instances, and linking a
        // storage-mapping instance pulls in its dependent storage instances. Each follower runs
        // the full add, so its own cluster and same-server links are handled too.
        if (!m_instance.getTechnologyCode().equals(mainTechnology)){
            return; //Other types of instances are not affected
        }

        DbInstances followers = m_instance.getDependentMinorInstances().getMinorInstances().filterByTechnology(follower);
        for (DbInstance followingInstance : followers){
            new EntityInstanceTier(followingInstance, m_tier).add(syncAndInform);
        }
    }

    //**********************************************************************************************
    private void createTierByRecommendations() throws PssInternalException {
        TechnologiesCodes technologies = new TechnologiesCodes();
        // Ignored recommendations are skipped. Collecting technologies into TechnologiesCodes
        // first means one tier request per technology, even when several recommendations name the
        // same one.
        for (DbInstallRecommend recommend : DbInstallRecommends.loadBySourceInstance(m_instance).filterByIgnore(false)){
            technologies.add(recommend.getTechnology());
        }

        DbEnvironment dbEnvironment = m_tier.getEnvironment();
        for (TechnologyCode technology : technologies.getAll()){
            RecommendAbstract.addTierForRecommend(dbEnvironment, technology);
        }
    }

    /**
     * When connecting an instance other than VM or VC to the application, also connect the VC
     * of the VM on its server, if exists<br>
     */
    //**********************************************************************************************
    private void connectVcInstance(boolean syncAndInform) throws PssInternalException {
        // VM and VC instances are the virtualization layer itself, so there is no further VC to
        // attach for them.
        if (VM.equals(m_instance.getTechnologyCode())){
            return;
        }

        if (VC.equals(m_instance.getTechnologyCode())){
            return;
        }

        DbProxy proxy = m_instance.getProxy();
        DbServer server = m_instance.getServer();

        //Handle only instances with VMs
        DbInstance vmInstance = DbInstance.loadByProxyTechnologyAndName(proxy, VM, server.getName(), true, false);
        if (vmInstance == null){
            return;
        }

        DbInstanceDependencies instanceDependencies = vmInstance.getDependentMajorInstances();
        if (instanceDependencies.size()==0){
            return;
        }

        // Only the first major dependency is used; that major instance is taken as the VC hosting
        // the VM.
        DbInstance vcInstance = instanceDependencies.getFirst().getMajorInstance();

        DbEnvironment dbEnvironment = m_tier.getEnvironment();
        connectBaseInstance(dbEnvironment, vcInstance, syncAndInform);
    }

    //**********************************************************************************************
    private void connectInstanceOnSameServer(boolean syncAndInform, TechnologyCode otherTechnology) throws PssInternalException {
        // An instance never pulls in itself, for example an OS instance asked to connect the OS.
        if (otherTechnology.equals(m_instance.getTechnologyCode())){
            return;
        }

        // Storage mapping is pulled in only for technologies it reports as supported.
        if (otherTechnology.equals(SM) && !SM.isTechnologySupported(m_instance.getTechnologyCode())){
            return;
        }

        // VM instances do not pull in the OS instance of the same server.
        if (otherTechnology.equals(OS) && m_instance.getTechnologyCode().equals(VM)){
            return;
        }

        DbProxy proxy = m_instance.getProxy();
        DbServer server = m_instance.getServer();

        // Same lookup shape as the VM lookup: the other technology's instance whose name equals
        // the server name on this proxy.
        DbInstance sameServerInstance = DbInstance.loadByProxyTechnologyAndName(proxy, otherTechnology, server.getName(), true, false);
        if (sameServerInstance == null){
            return;
        }

        DbEnvironment dbEnvironment = m_tier.getEnvironment();
        connectBaseInstance(dbEnvironment, sameServerInstance, syncAndInform);
    }

    //**********************************************************************************************
    public static void connectBaseInstance(DbEnvironment dbEnvironment, DbInstance baseInstance, boolean syncAndInform) throws PssInternalException {
        // Already part of the environment means nothing to do. This also stops the mutual
        // recursion through add, because a base instance linked once is found here on the next
        // call.
        DbInstances environmentInstances = DbInstances.loadByEnvironmentAndTechnology(dbEnvironment, baseInstance.getTechnologyCode(), true);
        if (environmentInstances.contains(baseInstance)){
            return;
        }

        // The base instance goes to the tier of its own technology in the environment, not to the
        // caller's tier.
        DbAppTier baseTier = getBaseApptier(dbEnvironment, baseInstance.getTechnologyCode());


        //Connect the base instance
        new EntityInstanceTier(baseInstance, baseTier).add(syncAndInform);

        // When syncAndInform is false, the caller syncs and informs later.
        if (!syncAndInform){
            return;
        }

        //Sync to the server side
        SyncProxy.syncToProxy(dbEnvironment.getProxy().getId(), true, false, false, false, true);

        // Informs Applications after the proxy sync.
        Applications.inform(baseInstance);
    }

    //**********************************************************************************************
    private static DbAppTier getBaseApptier(DbEnvironment dbEnvironment, TechnologyCode technologyCode) throws PssInternalException {
        // The trailing false makes a missing tier return null, which leads to creating one named
        // from the technology's resource text.
        DbAppTier appTier = DbAppTier.loadByEnvironmentAndTechnology(dbEnvironment, technologyCode, false);
        if (appTier==null) {
            //Create the apptier
            EntityTier entityAppTier = new EntityTier(technologyCode.getResourceText(), dbEnvironment, technologyCode, null);
            appTier = entityAppTier.add(false);
        }
        return appTier;
    }

    /**
     * Connect every instance in the cluster to every tier that contains any instance in it
     */
    //**********************************************************************************************
    private void connectClusterInstances() throws PssInternalException {
        DbCluster dbCluster = m_instance.getCluster();
        if (dbCluster==null){
            return;
        }

        handleCluster(dbCluster);
    }

    /**
     * Make all instances in the cluster to be part of all tiers where at least one instance belongs to<br>
     */
    //**********************************************************************************************
    public static void handleCluster(DbCluster dbCluster) throws PssInternalException {
        // Example: member A in tiers {T1} and member B in {T2} give the union {T1, T2}.
        DbAppTiers clusterAppTiers = getClusterAppTiers(dbCluster);

        updateInstanceAppTiers(dbCluster, clusterAppTiers);
    }

    //**********************************************************************************************
    private static void updateInstanceAppTiers(DbCluster dbCluster, DbAppTiers clusterAppTiers) throws PssInternalException {
        for (DbInstance dbInstance : dbCluster.getInstances(true)){
            DbAppTiers instanceAppTiers = dbInstance.getAppTiers().getApptiers();

            // Required tiers are the union minus the tiers the member already has. In the example,
            // A gets T2 and B gets T1.
            DbAppTiers requiredAppTiers = new DbAppTiers();
            requiredAppTiers.addAll(clusterAppTiers);
            requiredAppTiers.removeAll(instanceAppTiers);

            for (DbAppTier dbAppTier : requiredAppTiers){
                connect(dbInstance, dbAppTier);
            }

        }
    }

    //**********************************************************************************************
    private static DbAppTiers getClusterAppTiers(DbCluster dbCluster) throws PssInternalException {
        DbAppTiers appTiers = new DbAppTiers();
        for (DbInstance dbInstance : dbCluster.getInstances(true)){
            // addIfNotExist keeps the union free of duplicates when members share tiers.
            appTiers.addIfNotExist(dbInstance.getAppTiers().getApptiers());
        }
        return appTiers;
    }

    //**********************************************************************************************
    private static void connect(DbInstance dbInstance, DbAppTier dbAppTier) throws PssInternalException {
        // Idempotent: an existing link ends the call. This also ends the recursion through
        // auto-added sub instances when a link already exists.
        DbInstanceAppTier dbInstanceAppTier = DbInstanceAppTier.load(dbInstance, dbAppTier, false);
        if (dbInstanceAppTier!=null){
            return;
        }

        dbInstanceAppTier = new DbInstanceAppTier(dbInstance, dbAppTier, true);
        dbInstanceAppTier.add();

        //handle auto added sub instances
        for (DbInstanceDependency dbInstanceDependency : dbInstance.getDependentMinorInstances()){
            // Only auto-added minor instances follow their major into the tier, recursively down
            // the dependency chain.
            if (dbInstanceDependency.getMinorInstance().getTechnologyCode().isAutoAdded()) {
                connect(dbInstanceDependency.getMinorInstance(), dbAppTier);
            }
        }
    }

    //**********************************************************************************************
    //**********************************************************************************************
    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * Updates application and environment
     * removeEmptyAppTier - remove the app tier if it contains no more instances
     */
    //**********************************************************************************************
    public void remove(boolean removeEmptyAppTier, boolean syncAndInform) throws PssInternalException{
        // Saved before any deletion, because removeHandleTier may delete the tier, and the
        // environment id is still needed for the cache update.
        DbEnvironment keepBeforeDelete = m_tier.getEnvironment();

        // m_instance is unlinked first. The cluster loop later meets it again, finds no link and
        // returns.
        removeInstanceTier(m_instance);

        // Mirrors handleCluster: every cluster member leaves this tier, so the cluster stays
        // consistent across tiers.
        removeClusterTier();

        removeHandleTier(removeEmptyAppTier);

        // The caches drop only m_instance from the environment, even when cluster members were
        // unlinked too.
        updateCacheDisconnect(keepBeforeDelete.getId(), m_instance.getId());

        if (syncAndInform){
            SyncProxy.syncToProxyStandard(m_instance.getProxy().getId());
            Applications.inform(m_instance);
        }
    }

    //**********************************************************************************************
    public static void updateCacheDisconnect(Integer environmentId, Integer instanceId) throws PssInternalException {
        SmartLinkCache.getInstance().disconnectInstanceFromEnvironment(environmentId, instanceId);
        ApplicationsSliceSizeCache.getInstance().disconnectInstanceFromEnvironment(environmentId, instanceId);
    }

    //**********************************************************************************************
    public static void updateCacheConnect(Integer environmentId, Integer instanceId, TechnologyCode instanceTechnology) throws PssInternalException {
        SmartLinkCache.getInstance().connectInstanceToEnvironment(environmentId, instanceId, instanceTechnology);
        ApplicationsSliceSizeCache.getInstance().connectInstanceToEnvironment(environmentId, instanceId, instanceTechnology);
    }

    //**********************************************************************************************
    private void removeHandleTier(boolean removeEmptyAppTier) throws PssInternalException {
        // Reloaded by id so the count reflects the links just deleted rather than the state held
        // in m_tier.
        DbAppTier updatedAppTier = DbAppTier.loadById(m_tier.getId(), true);
        if (removeEmptyAppTier && updatedAppTier.getInstanceAppTiers().size() == 0){
            new EntityTier(updatedAppTier).remove(true);
        }
    }

    //**********************************************************************************************
    private void removeClusterTier() throws PssInternalException {
        DbCluster dbCluster = m_instance.getCluster();
        if (dbCluster==null){
            return;
        }

        for (DbInstance dbInstance : dbCluster.getInstances(true)){
            removeInstanceTier(dbInstance);
        }
    }

    //**********************************************************************************************
    private void removeInstanceTier(DbInstance dbInstance) throws PssInternalException {
        // A missing link ends the call, so sub instances are visited only below links that
        // existed.
        DbInstanceAppTier dbInstanceAppTier = DbInstanceAppTier.load(dbInstance, m_tier, false);
        if (dbInstanceAppTier == null){
            return;
        }
        dbInstanceAppTier.delete();

        //Remove sub instances
        for (DbInstanceDependency dbInstanceDependency : dbInstance.getDependentMinorInstances()){
            if (dbInstanceDependency.getMinorInstance().getTechnologyCode().isAutoAdded()) {
                removeInstanceTier(dbInstanceDependency.getMinorInstance());
            }
        }
    }

    //**********************************************************************************************
    public static InfraException getClusterChangeError(DbInstance dbInstance, boolean isCli) throws PssInternalException {
        // Single instances and clusters with at most one member need no approval, so null is
        // returned.
        if (dbInstance.getCluster() == null){
            return null;
        }

        if (dbInstance.getCluster().getInstances(true).size() <= 1){
            return null;
        }

        // The message resource is chosen by whether the request came from the CLI.
        int resource;
        if (isCli) {
            resource = 17911;
        }else {
            resource = 17910;
        }
        return new InfraException(resource, "approve cluster change");
    }


}
