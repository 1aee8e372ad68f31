package com.sydalia.infra.actionitem.core.dependency;

import com.sydalia.infra.actionitem.ActionItemLogger;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.LinkedList;

/**
 * Once IsolatedRoots identified the different groups at the roots that are belonging to their group, with this object - we can handle each dependency group alone individually.
 *
 */
public class IsolatedGroup {
    private LinkedList<DependencyNode> m_nodes = new LinkedList<DependencyNode>();
    
    /*
     * api
     */

    /** 
     * add root to this group.
     * 
     * @param root root identified as group item
     */
    public void add(DependencyNode root) {
        m_nodes.add(root);
    }

    /** 
     * Add action items to sorted collection from this group. They going to be sorted as tree individually.
     * 
     * @param sorted list of items to add the sorted group items into
     * @throws PssInternalException in case of a general failure
     */
    public void addItemsToSorted(ActionItems sorted) throws PssInternalException {
        if (ActionItemLogger.getLogger().isLoggerLevelEnabled(Level.FINER))
            ActionItemLogger.getLogger().fine("adding items for roots:\n" + m_nodes);
        
        // create empty node to handle all the items. Will be used as a sorter.        
        // the purpose to create this node is to reduce code duplications in logic of adding children on hierarchically from 'bottom' to 'top' to the list and to have a top sorter
        // that will be able to know the levels of the tree. all this header node will tell it to push him down to the down leafs and work as if started from him.
        DependencyNode emptyRoot = new DependencyNode(null, UiLanguage.DEFAULT);
        for (DependencyNode node : m_nodes) 
            emptyRoot.add(node);
                
        // Appended to the shared list, so groups come out in HashMap iteration order.
        emptyRoot.addFlatTree(sorted);
    }
    
    /*
     * dump
     */
    
    @Override
    public String toString(){
        return m_nodes.toString();
    }
}
