package com.sydalia.infra.actionitem.core.dependency;

import com.sydalia.infra.actionitem.ActionItemLogger;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * In case of a dependency of action items over each other we need to build a dependency tree. In case of this tree there is a group of one or more roots at the top which are isolated from other dependency
 * sub-trees causes series of such object creations. One for each such isolated tree. In fact when we figure out that certain root of the tree has not to be hanging any more on action item at the top due to
 * a new action item at another tree - we actually will just move this root to the place of the new found root so all of the isolated roots of the move tree will still be holding other items of this group.
 * This class is such holder. Every time we have to update isolation group the ID of this group will be modified for this root, and at the end tree building and in order processor start to work we will have
 * sub-trees defined for each group. One tree at the top requires one specific isolation group as parent for its dependencies.
 *
 */
public class IsolatedRoots {
    // from root node to its group id
    private HashMap<DependencyNode, Integer> m_rootsGroups = new HashMap<DependencyNode, Integer>();

    // a holder which will hold information about leafs and their current root
    // this holder will be responsible to detect the different isolation groups 
    private HashMap<DependencyNode, Integer> m_leafsGroups = new HashMap<DependencyNode, Integer>();
    /**
     * Next free group id. Ids start at 0 and are never reused after merging.
     */
    private int m_groupsAmount = 0;
    
    /*
     * isolated tree logic
     */
    
    /** 
     * Add root of the item under management to a group. The ID group will be calculated automatically. In fact this method is not empty 
     * its a processing one and will also handle the situation when the root is actually root of a group.
     * 
     * @param root current leaf's root item
     * @param leaf handled leaf to group
     * @throws PssInternalException in case of a general failure
     */
    public void reportLeaf(DependencyNode root, DependencyNode leaf) throws PssInternalException {
        // didn't got this leaf yet. 
        Integer leafGroupNumber = m_leafsGroups.get(leaf);
        // A new leaf takes its root's group, or a new group is opened if the root has none.
        if (leafGroupNumber == null) {
            leafGroupNumber = m_rootsGroups.get(root);
            if (leafGroupNumber == null) {
                // groups are identified by numbers. it's simple.
                leafGroupNumber = m_groupsAmount;
                m_groupsAmount++;
                // set new root leaf
                m_rootsGroups.put(root, leafGroupNumber);
            }
            m_leafsGroups.put(leaf, leafGroupNumber);
            return;
        }
        
        // check that we also have root which is created
        Integer rootGroupNumber = m_rootsGroups.get(root);
        // A known leaf reached from a new root pulls that root into the leaf's group.
        if (rootGroupNumber == null){
            // update root group
            m_rootsGroups.put(root, leafGroupNumber);        
            return;
        }
        
        // both already have group        
        // update the root group to a new leaf group
        // this will cause root group inheritance
        m_rootsGroups.put(root, leafGroupNumber);        
        
        // move every other root of the old group along with it
        for (Map.Entry<DependencyNode, Integer> entry : m_rootsGroups.entrySet())
            if (entry.getValue().equals(rootGroupNumber))
                entry.setValue(leafGroupNumber);
        
        // update leafs group
        updateLeafs(rootGroupNumber, leafGroupNumber);
    }

    /**
     * Update all leafs that are holding root from 'from' to 'to' group id.
     * 
     * @param from
     *            from root group
     * @param to
     *            to this root group
     */
    private void updateLeafs(int from, int to) {
        // cannot modify in the map due to iterator
        LinkedList<DependencyNode> needUpdate = new LinkedList<DependencyNode>();
        
        // Changes are collected first so the map is not modified while its key set is being
        // iterated.
        for (DependencyNode leaf : m_leafsGroups.keySet()) {
            int currentGroup = m_leafsGroups.get(leaf);
            if (currentGroup == from)
                needUpdate.add(leaf);
        }
        
        // update process
        for (DependencyNode updated : needUpdate)
            m_leafsGroups.put(updated, to);
    }

    /**
     * Get one isolated tree like one big group after all the roots are already fitted to their groups. The intra isolation sorting effect is going to be decided to the first entries at the hosting leaf.
     * 
     * @return the sorted list including the considerations of every item from any of the groups
     * @throws PssInternalException in case of a general failure
     */
    public ActionItems getSortedList() throws PssInternalException {
        if (ActionItemLogger.getLogger().isLoggerLevelEnabled(Level.FINER))
            ActionItemLogger.getLogger().fine("getting sorted list for roots:\n" + toString());
        
        ActionItems sorted = new ActionItems();

        // create new structure of group id to IsolatedGroup
        HashMap<Integer, IsolatedGroup> groups = new HashMap<Integer, IsolatedGroup>();
        // Roots that share a group id form one isolated group and are sorted together.
        for (DependencyNode node : m_rootsGroups.keySet()) {
            Integer groupId = m_rootsGroups.get(node);
            
            IsolatedGroup group = groups.get(groupId);
            if (group == null) {
                group = new IsolatedGroup();
                groups.put(groupId, group);
            }            
            
            group.add(node);
        }
        
        // go over group and add all dependent items for groups roots
        for (IsolatedGroup group : groups.values())
            group.addItemsToSorted(sorted);
            
        return sorted;
    }


    /*
     * dump
     */

    @Override
    public String toString() {
        return  getMap("roots", m_rootsGroups) + "\n" + 
                getMap("leafs", m_leafsGroups);
    }

    private String getMap(String title, HashMap<DependencyNode, Integer> groups) {
        StringBuilder result = new StringBuilder(title + "\n");
        
        for (DependencyNode node : groups.keySet()) {
            Integer id = groups.get(node);
            result.append(id + " ==> " + node + "\n");
        }
        
        return result.toString();
    }
}
