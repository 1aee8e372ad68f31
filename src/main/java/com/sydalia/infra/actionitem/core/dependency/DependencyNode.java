package com.sydalia.infra.actionitem.core.dependency;

import com.sydalia.infra.actionitem.ActionItemLogger;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Need to implement structure which will be used for sorting of the action
 * items in the structure of one on top of another dependant third one. This
 * class will be used for this purpose.
 *
 */
public class DependencyNode implements Comparable<DependencyNode>{
    /**
     * Children are the nodes that require this node's item, so parents must run first.
     */
    private LinkedList<DependencyNode> m_requireThis;
    private ActionItem m_item;
    private UiLanguage m_language; 
    
	/** 
	 * Create dependency node which will handle the given action item. 
	 * Will be hanging on the top of the given root node group.
	 * 
	 * @throws PssInternalException in case of problem with initialization
	 */
	public DependencyNode(ActionItem item, UiLanguage language) throws PssInternalException {
	    m_requireThis = new LinkedList<DependencyNode>();
	    m_item = item;
	    m_language = language;
	}

	/*
	 * api
	 */

	/** 
	 * handle the given new item to fit into created structure.
	 * 
	 * @param currentForExpand current item which will need to be expanded to add the requirements which are found necessary and will be used for sorting. 
	 * @param toExpand list of items which need to be handled which will also hold information about new dependencies
	 * @param allPending list of all the pending action items
	 * @throws PssInternalException in case of dependency corruption
	 * @return true in case that we can continue expanding, 
	 */
    public boolean handle(ActionItem currentForExpand, ActionItems toExpand, ActionItems allPending) throws PssInternalException {
        // remove handled item
        toExpand.getItems().remove(currentForExpand);
        
        // our tree has contained this item (can be returned from some of the dependencies as missing)
        if (contains(currentForExpand))
            return true;
        
        // check the needed items for the item
        ActionItems currentRequirements = currentForExpand.getRequiredActions(allPending);

        // need to create leaf object and to fit it into the tree at the top
        if (currentRequirements.getSize() == 0) {
            // No requirements, so the item becomes a direct child of this root.
            DependencyNode node = new DependencyNode(currentForExpand, m_language);
            m_requireThis.add(node);
            return true;
        }
        
        // we need to handle also dependency items
        // one at least is not in our dependency tree so will stop here
        
        if (!containsAll(currentRequirements)) {
            // Requirements are queued ahead of the item and flagged as added by dependency. The
            // item is queued again, to be retried once they are in the tree.
            for (ActionItem item : currentRequirements.getItems())
                item.setAddedByDependency(true);
            
            toExpand.add(currentRequirements);
            toExpand.add(currentForExpand);
            
            // False tells the caller that the queue has grown and the expansion must continue.
            return false;
        }
        
        // every dependency item has already been processed
        // can add node which will handle this
        DependencyNode node = new DependencyNode(currentForExpand, m_language);
        // The node hangs under every requirement's node, so it can sit under several parents. The
        // tree is really a DAG.
        addLinkage(node, currentRequirements);
        
        return true;
    }

    /** 
     * add linkage between the given dependency items and the given node.
     * 
     * @param node given node
     * @param items items to add
     * @throws PssInternalException in case of a problem with find source node
     */
    private void addLinkage(DependencyNode node, ActionItems items) throws PssInternalException {
        for (ActionItem item : items.getItems())
            addLinkage(node, item);
    }

    /** 
     * add linkage between the given dependency item and the given node.
     * 
     * @param node given node
     * @param item item to add
     * @throws PssInternalException in case of a problem with find source node
     */
    private void addLinkage(DependencyNode node, ActionItem item) throws PssInternalException {
        DependencyNode required = getNode(item);
        if (required == null)
            throw new InfraException(null, "internal error. cannot find item " + item);
        
        required.m_requireThis.add(node);
    }

    /** 
     * Check if the given action items are held by this current structure.
     * 
     * @param items given items to check
     * @return true in case that yes
     */
    private boolean containsAll(ActionItems items) {
        for (ActionItem item : items.getItems()) {
            if (!contains(item))
                return false;
        }
             
        return true;
    }

    /** 
     * Check if the given action items are held by this current structure by some of the roots of this tree.
     * 
     * @param item given item to check
     * @return true in case that yes
     */
    private boolean contains(ActionItem item) {
        if (getNode(item) == null)
            return false;
        else
            return true;
    }
    
    /** 
     * Get node which is responsible for handling of the given action item.
     * 
     * @param item action item to get the node
     * @return associated node or null if cannot find one
     */
    private DependencyNode getNode(ActionItem item) {
        // Only the root has a null item, so the root never matches itself.
        if (m_item != null && item.equals(m_item))
            return this;

        for (DependencyNode node : m_requireThis) {
            DependencyNode found = node.getNode(item);
            if (found != null)
                return found;
        }        

        return null;
    }

    /** 
     * Get hierarchically sorted items from this sorted tree (roots included).
     * 
     * @return list of the items from top to bottom, not containing empty root (that is represent at the moment by this object)
     * @throws PssInternalException in case of a general failure
     */
    public ActionItems getSortedList() throws PssInternalException {
        if (ActionItemLogger.getLogger().isLoggerLevelEnabled(Level.FINER))
            ActionItemLogger.getLogger().finer("getting sorted list for node:\n" + toString());
        
        // sorted roots
        Collections.sort(m_requireThis);
        
        // find isolated groups
        IsolatedRoots roots = new IsolatedRoots();
        for (DependencyNode root : m_requireThis)
            root.locateLeafs(roots, root);
                
        return roots.getSortedList();
    }

    /**
     * Locate leafs and adding them automatically (and to IsolatedRoot) to isolated group of the given root.
     * 
     * @param roots
     *            the isolated roots group that is holding the group being analyzed
     * @param root
     *            the current leaf's root
     * @throws PssInternalException in case of a general failure
     */
    private void locateLeafs(IsolatedRoots roots, DependencyNode root) throws PssInternalException {
        boolean isLeaf = true;

        // look for leafs
        for (DependencyNode child : m_requireThis) {
            child.locateLeafs(roots, root);
            isLeaf = false;
        }

        if (!isLeaf)
            return;

        // report this leaf for the correct root
        roots.reportLeaf(root, this);
    }

    /** 
     * Add all items of this tree level to the given list from the bottom.
     * 
     * @param sorted list to add the items into it
     * @throws PssInternalException in case of a general failure
     */
    public void addFlatTree(ActionItems sorted) throws PssInternalException {
        for (ActionItem item : getItemsStartingFromBottom()) {
            if (sorted.getItems().contains(item))
                continue;
            
            // The item already in the list is skipped, so a node reachable through several parents
            // is added once.
            sorted.add(item, true, false);
        }
    }
    
    /** 
     * Get all items from this node as list starting to return from the deepest entries.
     * 
     * @return list of items
     * @throws PssInternalException in case of a general failure
     */
    private LinkedList<ActionItem> getItemsStartingFromBottom() throws PssInternalException {
        LinkedList<ActionItem> treeItems = new LinkedList<ActionItem>();
        int maxDepth = getTreeMaxDepth();
        
        // Depth 0 is skipped, so the item of the node this is called on is never added. For the
        // empty sorting root this drops the null.
        for (int depth = maxDepth; depth > 0; depth--)
            addFlatTree(treeItems, depth);
    
        return treeItems;
    }

    /** 
     * Get tree max depth.
     * 
     * @return the tree max depth
     */
    private int getTreeMaxDepth() {
        int max = 0;
        
        for (DependencyNode node : m_requireThis) {
            int nodeDepth = 1 + node.getTreeMaxDepth();
            if (nodeDepth > max)
                max = nodeDepth;
        }

        return max;
    }

    /** 
     * Add items in the given current level.
     * 
     * @param treeItems list to add the items into
     * @param depth current level depth
     * @throws PssInternalException in case of a general failure
     */
    private void addFlatTree(LinkedList<ActionItem> treeItems, int depth) throws PssInternalException {
        if (depth == 0) {
            // at the top of the tree. can add if not at the list
            if (treeItems.contains(m_item))
                return;
            
            // add as the first, so deeper levels added later come before it
            treeItems.addFirst(m_item);
        }
        else {
            // not at the required depth yet. will let lower levels to handle the additional
            // necessary depth level
            for (DependencyNode node : m_requireThis)
                node.addFlatTree(treeItems, depth - 1);
        }   
    }


    /*
     * Comparable
     */

    @Override
    public int compareTo(DependencyNode other) {
        // Ordering is by sort string only, so nodes with equal strings compare as equal.
        return getSortString().compareTo(other.getSortString());
    }

    /** 
     * Get sort string for this object
     * 
     * @return the sort string for this object
     */
    private String getSortString(){
        try {
            return m_item.getSortString(m_language);
        }
        catch (Exception e) {
            // cannot load. just ignore
            ActionItemLogger.getLogger().fine("cannot load sort string, ignoring", e);
            // Falls back to the identity hash, so an item whose sort string fails still gets a
            // usable key.
            return Integer.toString(super.hashCode());
        }
    }
    
    @Override
    public boolean equals(Object object){
        // The object must be a DependencyNode. Equality follows the sort string, consistent with
        // compareTo and hashCode.
        DependencyNode other = (DependencyNode) object;
        return getSortString().equals(other.getSortString()); 
    }
    
    // compute and cache hash code (lazy init)
    private Integer m_hash;
    
    @Override
    public int hashCode() {
        // Cached on first use, so the sort string must not change while the node sits in a hash
        // map.
        if (m_hash == null)
            m_hash = getSortString().hashCode();
        
        return m_hash;
    }
    
    /*
     * dump
     */
    
    @Override
    public String toString(){
        return toString("");
    }
    
    public String toString(String prefix) {
        String result = prefix;
        
        if (m_item == null)
            result += "null";
        else
            result += m_item.toString();
        
        result += "\n";
        
        for (DependencyNode  node :m_requireThis)
            result += node.toString(prefix + "\t") + "\n";
        
        return result;
    }
    
    public void add(DependencyNode child){
        m_requireThis.add(child);
    }
}
