/*
 * Groups the instances visible to a user under the monitor-view permission by their technology
 * code, one Technology per code. The constructor walks the tree root's objects and files each into
 * the map, creating a Technology on first sight of its code. getTechnologies returns the codes as
 * an XML rowset sorted in the UI language, and getTechnology looks up one group by its string
 * code.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.InterfaceTreeObject;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.collection.CodeResourceComparator;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

public class Technologies
{
    /**
     * Holds one entry per distinct technology that has at least one visible instance.
     */
    private HashMap<TechnologyCode,Technology> m_technologies = new HashMap<TechnologyCode,Technology>();
    
    public Technologies(int loginUserId, 
                        UiLanguage uiLanguage) throws PssInternalException
    {
        // Every object from the tree root is cast to I3Instance, so the root must yield only
        // instances.
        for (InterfaceTreeObject treeObject : new TreeNodeRoot(Integer.valueOf(loginUserId),
                                                               uiLanguage,
                                                               UserPermissionsManager.MONITOR_VIEW).getObjects())
        {
            I3Instance instance = (I3Instance) treeObject;
            add(instance);
        }
    }

    /**
     * Creates the Technology lazily on its first instance, then appends; each instance lands in
     * the group for its own code.
     */
    private void add(I3Instance instance) throws PssInternalException
    {
        Technology technology = m_technologies.get(instance.getTechnology());
        
        if (technology==null)
        {
            technology = new Technology(instance.getTechnology());
            m_technologies.put(instance.getTechnology(), technology);
        }

        technology.add(instance);
        
    }

    /**
     * Sorts a copy of the keys, so the map itself stays unordered; each code adds one row to the
     * rowset.
     */
    public Element getTechnologies(UiLanguage uiLanguage) throws PssInternalException
    {
        Element technologies = new Element("rowset");
        
        LinkedList<TechnologyCode> sorted = new LinkedList<TechnologyCode>();
        
        sorted.addAll(m_technologies.keySet());
        
        Collections.sort(sorted, new CodeResourceComparator(uiLanguage));
        
        for (TechnologyCode technologyCode : sorted)
        {
            Technology technology = m_technologies.get(technologyCode);
            technologies.addContent(technology.getTechnology(uiLanguage));
        }
        
        return technologies;
    }

    /**
     * Returns null when no visible instance has this technology, because HashMap.get finds no
     * entry.
     */
    public Technology getTechnology(String code) throws PssInternalException
    {
        TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(code);
        return m_technologies.get(technologyCode);
    }

}
