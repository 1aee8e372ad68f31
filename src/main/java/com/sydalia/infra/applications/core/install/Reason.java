/*
 * Describes one cause for an install recommendation: a message resource id, the source instances
 * gathered from every merged row with that id, and, for one resource, a source server. Rendering
 * uses the server name when a server is set. Otherwise it lists the instances, and for the OS,
 * SAP, Siebel and VC recommender resources it replaces instances in non-standalone clusters with
 * one description per cluster. The same instance list drives the app-tier match and the permission
 * check.
 */
package com.sydalia.infra.applications.core.install;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbClusters;
import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.recommend.RecommendOs;
import com.sydalia.infra.setup.core.recommend.RecommendSap;
import com.sydalia.infra.setup.core.recommend.RecommendSiebel;
import com.sydalia.infra.setup.core.recommend.RecommendVc;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.Iterator;

public class Reason
{
    /**
     * The first element comes from the row that created this reason; instances from merged rows
     * follow.
     */
    private DbInstances m_instances;
    private int m_resource;
    /**
     * Loaded only for the source-server reason resource and null for every other resource, which
     * switches getText between a server name and an instance list.
     */
    private DbServer m_server;

    public Reason(DbInstallRecommend dbInstallRecommend) throws PssInternalException
    {
        m_resource = dbInstallRecommend.getReason();
        if (m_resource == 11286) // reason refers to a source server
        {
            int server = dbInstallRecommend.getParameters().getParameterValueAsInteger("source-server-id",true);
            m_server = DbServer.loadById(server,false);
        }
        
        m_instances = new DbInstances();
        
        // Loaded from the row's source instance id; it becomes the first element.
        DbInstance instance = DbInstance.loadById(dbInstallRecommend.getSourceInstance(),true);
        m_instances.add(instance);
        
    }
    
    public int getResourceId()
    {
        return m_resource;
    }

    public DbInstance getSourceInstance()
    {
        return m_instances.getFirst();
    }

    public void append(Reason newReason)
    {
        m_instances.add(newReason.getSourceInstance());
    }

    public boolean isMatchBySourceApptier(DbAppTier dbAppTier) throws PssInternalException
    {
        // checks only for Oracle technology
        if (!(dbAppTier.getTechnologyCode().equals(RegisteredProductOracle.TECHNOLOGY_ORACLE)))
        {
            return true;
        }
        
        for(DbInstance sourceInstance : m_instances)
        {
            if (!(sourceInstance.getTechnologyCode().equals(RegisteredProductOracle.TECHNOLOGY_ORACLE)))
            {
                return true;
            }
        
            for (DbAppTier source : sourceInstance.getAppTiers().getApptiers())
            {
                if (source.equals(dbAppTier))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only these four recommender resources group instances by cluster when rendered.
     */
    private boolean isClusterMessage()
    {
        if (m_resource == RecommendOs.RESOURCE)
        {
            return true;
        }

        if (m_resource == RecommendSap.RESOURCE)
        {
            return true;
        }

        if (m_resource == RecommendSiebel.RESOURCE)
        {
            return true;
        }

        if (m_resource == RecommendVc.RESOURCE)
        {
            return true;
        }
        
        return false;
    }

    public String getText(UiLanguage language, boolean isHtml) throws PssInternalException
    {
        UiMessage message = new UiMessage(m_resource, "the source instances are...");
        
        // Server-based reasons show only the server name, and the instance list is not rendered.
        if (m_server == null)
        {
            EnhancedList<String> instances = getInstancesDescription(language, isHtml);
            String separator = UiMessage.getSeparator(isHtml);
            message.setParameter("instances", instances.toNiceString(separator));
        }
        else
        {
            message.setParameter("server", m_server.getName());
        }

        return message.getText(language, isHtml);
    }

    private EnhancedList<String> getInstancesDescription(UiLanguage language, boolean isHtml) throws PssInternalException
    {
        EnhancedList<String> description = new EnhancedList<String>();

        DbInstances nonCluster = new DbInstances();
        // The copy lets clustered instances be removed without altering m_instances.
        nonCluster.addAll(m_instances);
        
        // Clustered instances move out of nonCluster into cluster descriptions, so cluster lines
        // come before individual instance lines.
        if (isClusterMessage())
        {
            getClustersDescription(language, isHtml, description, nonCluster);
        }
        
        for(DbInstance instance : nonCluster)
        {
            description.add(instance.getDescription().getText(language,isHtml));
        }
        
        return description;

    }

    private void getClustersDescription(UiLanguage language, boolean isHtml, EnhancedList<String> description, DbInstances nonCluster)
            throws PssInternalException
    {
        DbClusters clusters = new DbClusters();
        // An explicit iterator is used so instances can be removed during the loop.
        for(Iterator<DbInstance> instances = nonCluster.iterator() ; instances.hasNext() ; )
        {
            DbInstance instance = instances.next();
            // Instances of technologies without cluster auto-install stay in the list as
            // individual instances.
            if (!(instance.getTechnologyCode().isClusterAutoInstall()))
            {
                continue;
            }
            
            DbCluster dbCluster = instance.getCluster();
            // Instances in standalone clusters stay as individual instances.
            if (ClusterType.STANDALONE.equals(dbCluster.getType()))
            {
                continue;
            }

            // Two instances in the same cluster produce one cluster description; for example,
            // instances A and B in cluster C give a single line for C.
            clusters.addIfNotExists(dbCluster);
            instances.remove();
        }
        
        for(DbCluster cluster : clusters)
        {
            description.add(cluster.getDescription().getText(language,isHtml));
        }
    }

    public boolean hasPermission(UserPermissionsManager user) throws PssInternalException
    {
        // Permission on any one source instance is enough.
        for (DbInstance instance : m_instances)
        {
            if (user.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, instance.getId(), new Permission[]{UserPermissionsManager.ADMINISTRATE_INSTALL}))
            {
                return true;
            }
        }
        return false;
    }
}
