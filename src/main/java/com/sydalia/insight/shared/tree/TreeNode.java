/*
 * A node of a parent-linked tree, identified by its id. addChild and removeChild keep each child's
 * parent link in step with the parent's children list. getFullPathId joins the ids from the root
 * down with hyphens, and equals compares those full paths. Searches and simple traversals visit
 * all children before the node itself.
 */
package com.sydalia.insight.shared.tree;

import com.sydalia.insight.commonutils.InsightException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNode
{
	protected String id = null;

	protected TreeNode parent = null;
	/**
	 * getChildren returns this list itself, so changes made through it reach the node. Use
	 * addChild or removeChild to keep the parent links in step.
	 */
	protected List children = new ArrayList();

	public TreeNode()
	{
	};

	public TreeNode(String id)
	{
		this.setId(id);
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
	/**
	 * Joins the parts with hyphens, so setId("a","b") gives "a-b". getFullPathId uses the same
	 * separator.
	 */
	public void setId(String s1, String s2)
	{
		this.id = s1 + "-" + s2;		
	}	
	
	public void setId(String s1, String s2, String s3)
	{
		this.id = s1 + "-" + s2 + "-" + s3;				
	}

	public void setId(String s1, String s2, String s3, String s4)
	{
		this.id = s1 + "-" + s2 + "-" + s3 + "-" + s4;				
	}

	
	/**
	 * Prepends each ancestor's id while walking up to the root. For example, root "r", then child
	 * "a", then this node "x" gives "r-a-x".
	 */
	public String getFullPathId()
	{
		String fullPathId = this.getId();
		TreeNode parent = getParent();
		while ( parent != null ) 
		{
			fullPathId = parent.getId() + "-" + fullPathId;
			parent = parent.getParent() ;
		}
		return fullPathId;
	}	
	
	public TreeNode getParent()
	{
		return parent;
	}	

	public void setParent(TreeNode parent)
	{
		this.parent = parent;
	}

	public List getChildren()
	{
		return this.children;
	}

	public void addChild(TreeNode child)
	{
		this.children.add(child);
		child.setParent(this);
	}

	public void addChildren(List list) throws ClassCastException
	{
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			TreeNode child = (TreeNode) it.next();
			this.addChild(child);
		}
	}

	public void removeChild(TreeNode child)
	{
		this.children.remove(child);
		child.setParent(null);
	}

	public void removeChildren(List list) throws ClassCastException
	{
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			TreeNode child = (TreeNode) it.next();
			this.removeChild(child);
		}
	}

	public boolean isLeaf()
	{
		return this.getChildren().size() == 0;
	}

	/**
	 * Does nothing in the base class. TreeBuilder calls it on the kept node with an equal straw
	 * node so that subclasses can combine row data.
	 */
	public void merge(TreeNode node)
	{
	}

	/**
	 * Always false in the base class, so TreeBuilder makes each row its own straw unless a
	 * subclass overrides this.
	 */
	public boolean isSameBranch(TreeNode currentRow)
	{
		return false;
	}
	
	/**
	 * Examines the entire Tree.
	 * @param visitor
	 * @throws InsightException
	 */
	public void traverse(ActionVisitor visitor) throws InsightException
	{
		if (this.isLeaf())
		{
			visitor.visitLeaf(this);
		}
		else
		{
			// For children c1 and c2 the order is: before(n), walk c1, visitChild(n,c1), walk c2,
			// visitChild(n,c2), after(n).
			visitor.visitBeforeChildren(this);
			
			for (Iterator it = this.getChildren().iterator(); it.hasNext();)
			{
				TreeNode childNode = (TreeNode) it.next();
				childNode.traverse(visitor);
				visitor.visitChild(this, childNode);
			}

			visitor.visitAfterChildren(this);
		}	
		
	}
	
	/**
	 * Examines the entire Tree.
	 * @param visitor
	 * @throws InsightException
	 */
	public void traverse(SimpleActionVisitor visitor) throws InsightException
	{
		// Post-order: every descendant is visited before this node, so the root is visited last.
		for (Iterator it = this.getChildren().iterator(); it.hasNext();)
		{
			TreeNode childNode = (TreeNode) it.next();
			childNode.traverse(visitor);
		}
		
		visitor.visitNode(this);	
	}
	
	/**
	 * This method functions similarly to 'findFirst'. It doesn't return
	 * the node that matched but returns true as soon as a match is found.
	 * 
	 * @param queryVisitor
	 * @return
	 * @throws InsightException
	 */
	public boolean query(QueryVisitor queryVisitor) throws InsightException
	{
		// A match anywhere in a child subtree returns true at once, without calling the visitor on
		// this node or on later siblings.
		for (Iterator it = this.getChildren().iterator(); it.hasNext();)
		{
			TreeNode childNode = (TreeNode) it.next();
			if ( childNode.query(queryVisitor) ) 
			{
				return true;
			}
		}
		
		return queryVisitor.visitNode(this);
	}
	
	/**
	 * Returns the first match in post-order: child subtrees left to right, then this node. It
	 * returns null when nothing in the subtree matches.
	 */
	public TreeNode findFirst(QueryVisitor queryVisitor) throws InsightException
	{
		for (Iterator it = this.getChildren().iterator(); it.hasNext();)
		{
			TreeNode childNode = (TreeNode) it.next();
			TreeNode foundNode = childNode.findFirst(queryVisitor);
			if ( foundNode != null ) 
			{
				return foundNode;
			}
		}
		
		if ( queryVisitor.visitNode(this) )
		{
			return this;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Matches are listed in post-order. The list is empty when nothing matches.
	 */
	public List findAll(QueryVisitor queryVisitor) throws InsightException
	{
		List foundNodes = new ArrayList();
		this.traverse( new FindAllVisitor( foundNodes, queryVisitor ) );
		
		return foundNodes;
	}
	
	public boolean equals(Object obj)
	{
		if ((obj == null) || !(obj instanceof TreeNode))
		{
			return false;
		}
		else 
		{	
			// Nodes with the same id but different ancestors are unequal. TreeBuilder's contains
			// and indexOf depend on this.
			return this.getFullPathId().equals(((TreeNode) obj).getFullPathId());
		}
	}
}
