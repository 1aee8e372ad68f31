/*
 * Builds a forest of TreeNodes from a flat list of XML rows. Each row first becomes a node through
 * the factory. Consecutive rows that the first row of a run reports as the same branch are chained
 * into a single-child line, called a straw. Each straw is then merged into the result by matching
 * nodes with equals, which compares full path ids. The node subclasses supply the grouping and
 * combining rules through isSameBranch and merge.
 */
package com.sydalia.insight.shared.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class TreeBuilder
{
    public static List buildTreeFromXmlRows( List xmlRows, NodeFactory nodeFactory )
    {
        List finalTree = new ArrayList();
        List nodes = convertXmlToNodes( xmlRows, nodeFactory );
        for( Iterator straws = separateIntoStraws( nodes ).iterator(); straws.hasNext(); )
        {
            TreeNode strawRoot = (TreeNode) straws.next();
            addStrawtoTree( finalTree, strawRoot );
        }
        return finalTree;
    }
    /**
     * Turns each XML row element into a tree node created by the factory.
     * @param nodeList XML row elements
     * @param nodeCreator factory building a node from a row
     * @return the created nodes, in row order
     */
    public static List convertXmlToNodes( List nodeList, NodeFactory nodeCreator )
    {
        List nodes = new ArrayList( nodeList.size() );
        for (Iterator it = nodeList.iterator(); it.hasNext();)
        {
			// Each item is cast to Element, so a list holding anything else throws
			// ClassCastException here.
			nodes.add( nodeCreator.newTreeNode((Element) it.next()) );     	
		}
        return nodes;
    }
	/**
	 * Each straw is a chain where every node has at most one child. For example, with rows A, B,
	 * C, D, if A.isSameBranch(B) and A.isSameBranch(C) are true but A.isSameBranch(D) is false,
	 * the result is the straws A→B→C and D. Empty input gives an empty list.
	 */
	protected static List /*TreeNode*/ separateIntoStraws(List inputNodes)
	{
		List straws = new ArrayList();
		TreeNode head = null;
		TreeNode tail = head;
		for (Iterator it = inputNodes.iterator(); it.hasNext();)
		{
			TreeNode currentRow = (TreeNode) it.next();
			if (head == null)
			{
				head = currentRow;
				tail = head;
			}
			else if (head.isSameBranch(currentRow))
			{
				tail.addChild(currentRow);
				tail = currentRow;
			}
			else
			{
				straws.add(head);
				head = currentRow;
				tail = head;
			}
		}
		// Flushes the last run, which the loop itself never adds.
		if ( head != null )
		{
			straws.add( head );
		}
		return straws;
	}
	/**
	 * If no node in nodeList equals the straw, the whole straw is appended. Otherwise the matching
	 * node absorbs the straw's data, and the straw's single child is attached to that node or
	 * merged one level down.
	 */
	protected static void addStrawtoTree( List nodeList, TreeNode straw )
	{
		if ( !nodeList.contains( straw ) )
		{
			nodeList.add( straw );
		}
		else
		{
			// indexOf relies on equals, so the match is on full path id, not on object identity.
			TreeNode node = (TreeNode) nodeList.get( nodeList.indexOf( straw ) );
			node.merge( straw );
			List nodeChildren = node.getChildren();
			List strawChildren = straw.getChildren();
			if ( strawChildren.size() > 0 )
			{
				if ( nodeChildren.size() == 0 )
				{
					// addChild re-parents the rest of the chain to the kept node. That node's full
					// path id equals the straw's, so the child's path id stays the same.
					node.addChild( (TreeNode) strawChildren.get( 0 ) );
				}
				else
				{
					addStrawtoTree( nodeChildren, (TreeNode) strawChildren.get( 0) );
				}
			}
		}
	}
}
