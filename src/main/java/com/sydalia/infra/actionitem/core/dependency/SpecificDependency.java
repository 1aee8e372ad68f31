package com.sydalia.infra.actionitem.core.dependency;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.db.DbSpecificDependencies;
import com.sydalia.infra.db.DbSpecificDependency;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Specific dependencies for the Action items
 *
 */
public class SpecificDependency {
    private static volatile SpecificDependency m_instance;
    
    private HashMap<Integer, HashSet<Integer>> m_depend = new HashMap<Integer, HashSet<Integer>>();

    /**
     * Get instance for this dependency
     * 
     * @return instance for this dependency
     * @throws PssInternalException in case of a general failure
     */
    public static SpecificDependency getInstance() throws PssInternalException {
        // Lazy creation without locking; concurrent first calls may each load from the database.
        if (m_instance == null)
            m_instance = new SpecificDependency();

        return m_instance;
    }

    /**
     * Create new instance of this dependency.
     * 
     * @throws PssInternalException in case of a general failure
     */
    private SpecificDependency() throws PssInternalException {
        // If the database is not ready the instance stays empty, and since it is cached it reports
        // no dependencies until clearCache.
        if(!PmdbManager.getInstance().isReady())
            return;
        
        for(DbSpecificDependency dependency : DbSpecificDependencies.loadAll())
            add(dependency.getSecondId(), dependency.getFirstId());        
    }

    /**
     * Add dependency one record to the dependency table structure
     * 
     * @param secondId second DB entry
     * @param firstId fist DB entry
     */
    private void add(int secondId, int firstId) {
        HashSet<Integer> firsts = m_depend.get(secondId);
        if (firsts == null){
            firsts = new HashSet<Integer>();
            m_depend.put(secondId, firsts);
        }
        
        firsts.add(firstId);
    }

    /** 
     * Compare between the given dependency items.
     * 
     * @param second action item which is the dependent item
     * @param first item which needs to be done before the other item
     * @return true in case that the second item depends on the first one
     * @throws PssInternalException in case of a general failure
     */
    public boolean isDepend(ActionItem second, ActionItem first) throws PssInternalException {
        HashSet<Integer> firsts = m_depend.get(second.getId());
        // An item with no entry depends on nothing.
        if (firsts == null)
            return false;
        
        return firsts.contains(first.getId());
    }

    /**
     * Clear internal cache.
     */
    public static void clearCache() {
        // The next getInstance reloads from the database.
        m_instance = null;
    }
}
