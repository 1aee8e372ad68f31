/*
 * Builds lists of install recommendations from database rows through static loaders for all rows,
 * for a proxy, for an environment, or for an environment and technology. Rows marked ignore are
 * skipped. A row whose key matches an entry already in the list is merged into that entry rather
 * than added. VC-technology recommendations are also collected by proxy when their source server
 * is one of the environment's servers. The filter methods return new lists that share the same
 * elements, and print hands the list to the generic parameter-list renderer.
 */
package com.sydalia.infra.applications.core.install;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstallRecommends;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.LinkedList;

import org.jdom.Element;

public class InstallRecommends extends LinkedList<InstallRecommend>
{
    /**
     * Loads by environment and technology, then keeps only the recommendations whose reasons match
     * the app tier. A null tier keeps them all.
     */
    public static InstallRecommends loadByApptier(DbAppTier dbAppTier, TechnologyCode technologyCode, DbEnvironment dbEnvironment) throws PssInternalException
    {
        InstallRecommends recommends = new InstallRecommends();
        recommends.addByEnvironmentAndTechnology(dbEnvironment, technologyCode);
        recommends = recommends.filterBySourceApptier(dbAppTier);
        return recommends;
    }
    
    public InstallRecommends filterByTechnology(TechnologyCode technologyCode) throws PssInternalException
    {
        // The receiver is left unchanged; matching elements are shared, not copied.
        InstallRecommends recomends = new InstallRecommends();
        for (InstallRecommend recommend : this)
        {
            if (recommend.isMatchByTechnology(technologyCode))
            {
                recomends.add(recommend);
            }
        }
        return recomends;
    }

    public InstallRecommends filterBySourceApptier(DbAppTier dbAppTier) throws PssInternalException
    {
        InstallRecommends recomends = new InstallRecommends();
        for (InstallRecommend recommend : this)
        {
            if (recommend.isMatchBySourceApptier(dbAppTier))
            {
                recomends.add(recommend);
            }
        }
        return recomends;
    }

    static public InstallRecommends loadByApplication(DbEnvironment environment) throws PssInternalException
    {
        InstallRecommends recommends = new InstallRecommends();
        recommends.addByApplication(environment);
        return recommends;
    }

    static public InstallRecommends loadAll() throws PssInternalException
    {
        InstallRecommends recommends = new InstallRecommends();
        recommends.addAll();
        return recommends;
    }

    static public InstallRecommends loadByProxy(DbProxy dbProxy) throws PssInternalException
    {
        InstallRecommends recommends = new InstallRecommends();
        recommends.addByProxy(dbProxy);
        return recommends;
    }
    

    private void addByEnvironmentAndTechnology(DbEnvironment environment, TechnologyCode technologyCode) throws PssInternalException
    {
        DbInstallRecommends dbInstallRecommends = DbInstallRecommends.loadByApplicationAndTechnology(environment, technologyCode);
        addIfNotExist(dbInstallRecommends);
        
        // For VC only, this also adds VC recommendations on the servers' proxy whose source server
        // belongs to this environment.
        if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_VC))
        {
            addByServers(environment.getServers());
        }
    }

    private void addByApplication(DbEnvironment environment) throws PssInternalException
    {
        DbInstallRecommends dbInstallRecommends = DbInstallRecommends.loadByApplication(environment);
        addIfNotExist(dbInstallRecommends);
        // Unlike the technology-specific loader, this always adds the server-matched VC
        // recommendations.
        addByServers(environment.getServers());
    }

    private void addByServers(DbServers servers) throws PssInternalException
    {
        // An empty server set adds nothing, which also keeps getFirst from being called on an
        // empty collection.
        if (servers.size() == 0)
        {
            return;
        }
        // Only the first server's proxy is queried for the whole set.
        DbProxy dbProxy = servers.getFirst().getProxy();
        for (DbInstallRecommend recommend : DbInstallRecommends.loadByProxyAndTechnology(dbProxy,RegisteredProductInsight.TECHNOLOGY_VC))
        {
            if (isMatchForVcServer(servers,recommend))
            {
                addIfNotExist(recommend);
            }
        }
    }

    private boolean isMatchForVcServer(DbServers servers, DbInstallRecommend recommend)
            throws PssInternalException
    {
        // Rows of any other technology are rejected even if their source server matches.
        if (!recommend.getTechnology().equals(RegisteredProductInsight.TECHNOLOGY_VC))
        {
            return false;
        }
        
        // The row matches when the source server id stored in its parameters is one of the given
        // servers.
        int sourceServerId = recommend.getParameters().getParameterValueAsInteger("source-server-id",true);
        if (servers.getById(sourceServerId,false) == null)
        {
            return false;
        }
        return true;
    }

    private void addAll() throws PssInternalException
    {
        DbInstallRecommends dbInstallRecommends = DbInstallRecommends.loadAll();
        addIfNotExist(dbInstallRecommends);
    }

    private void addByProxy(DbProxy dbProxy) throws PssInternalException
    {
        DbInstallRecommends dbInstallRecommends = DbInstallRecommends.loadByProxy(dbProxy);
        addIfNotExist(dbInstallRecommends);
    }
    
    private void addIfNotExist(DbInstallRecommends dbInstallRecommends) throws PssInternalException
    {
        for (DbInstallRecommend dbInstallRecommend : dbInstallRecommends)
        {
            addIfNotExist(dbInstallRecommend);
        }
    }

    private void addIfNotExist(DbInstallRecommend dbInstallRecommend) throws PssInternalException
    {
        // Ignored rows never enter the list and are never merged.
        if (dbInstallRecommend.getIgnore())
        {
            return;
        }
        // This object is used as the lookup key and as the source of the reason to merge. When
        // nothing equal is found, a second object is built from the same row and added.
        InstallRecommend newRecommend = new InstallRecommend(dbInstallRecommend);
        
        InstallRecommend existing = getExisting(newRecommend);
        
        if (existing == null)
        {
            add (new InstallRecommend(dbInstallRecommend));
        }
        else
        {
            existing.append(newRecommend);
        }
    }

    private InstallRecommend getExisting(InstallRecommend searchCriteria) throws PssInternalException
    {
        // Linear scan by key equality, so loading n rows costs on the order of n squared
        // comparisons.
        for(InstallRecommend recommend : this)
        {
            if (recommend.equals(searchCriteria))
            {
                return recommend;
            }
        }
        return null;
    }
    
    public void print(Element request, PrintStream output, UiLanguage language) throws PssInternalException
    {
        ObjectWithParametersList<InstallRecommend> list = new ObjectWithParametersList<InstallRecommend>();
        // Names the HTML-valued SOURCE_DESCRIPTION column in the set passed to the list handler.
        HashSet<String> cdata = new HashSet<String>();
        cdata.add(InstallRecommend.SOURCE_DESCRIPTION);
        list.addAll(this);
        // The language becomes the configuration that InstallRecommend.getParameters casts back to
        // UiLanguage.
        list.setConfiguration(language);
        list.handleListOrFilterRequest(request, output, null, cdata, null, null);

    }

    public InstallRecommends filterByUser(UserPermissionsManager user) throws PssInternalException
    {
        // Keeps the recommendations that the user may administer for install on at least one
        // source instance.
        InstallRecommends recomends = new InstallRecommends();
        for(InstallRecommend recommend : this)
        {
            if (recommend.hasPermission(user))
            {
                recomends.add(recommend);
            }
        }
        return recomends;
    }

}
