/*
 * Models one node of a navigation tree over a set of tree objects and renders it as XML rows. Each
 * node holds objects plus filter values (environment, technology, server, active state, proxy)
 * that createNewNode copies from its parent. expandChildren groups the objects by values a
 * subclass extracts, builds one child per distinct value, and lets the subclass record that value
 * as the child's filter. Nodes register with a shared root that maps ids to nodes, which
 * getFromRequestOrSession later uses to find the last node. Printing writes children up to a
 * configured limit.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.infra.tree.requests.RequestTree;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.session.SessionManager;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class TreeNode
{
	public static final String TREE_SESSION = "tree-session-id";
	
	private String 				 m_nodeId;
	private String 				 m_nodeName;
	private String 				 m_nodeIcon;
	private TreeNode 			 m_parentNode;
	private String				 m_instanceServerName;
	private String				 m_instanceActiveName;
	private String				 m_instanceProxyName;
	private String				 m_technologyCode;
	private String				 m_environmentName;
	private boolean				 m_isCluster;
	private TreeNodeRoot		 m_rootNode;
	private boolean				 m_isTopLevel;
	private List<TreeNode>		 m_subTrees;
	private TreeObjectsGeneral	 m_objects = new TreeObjectsGeneral();
		
	public TreeNode(boolean isCluster)
	{
		m_isCluster = isCluster;
	}
	
	/**
	 * Only a TreeNodeRoot may pass a null root, because it then becomes its own root and the cast
	 * would fail for any other class. Every other node is added to the root's id map here.
	 */
	public TreeNode(String   nodeId,
					String   nodeName,
					String   nodeIcon,
					boolean  isCluster,
					TreeNodeRoot root,
					boolean isTopLevel)
	{
		m_nodeId	 = nodeId;
		m_nodeName	 = nodeName;
		m_nodeIcon   = nodeIcon;
		m_isCluster  = isCluster;
		m_subTrees   = new LinkedList<TreeNode>();
		m_isTopLevel = isTopLevel;
		
		if (root == null)
		{
			m_rootNode = (TreeNodeRoot)this;
		}
		else
		{
			m_rootNode = root;
			m_rootNode.addIdToNodeMapping(this);
		}
	}
	
	/**
	 * Hook for subclasses giving the values under which one object is filed during expandChildren;
	 * an object with several values lands under several children.
	 */
	public LinkedList<String> getTreeInstanceEntityValues(InterfaceTreeObject 	treeObject) throws PssInternalException
	{
		return null;
	}
	
	/**
	 * Called once for each newly created child with its grouping value, so that the child narrows
	 * the filters it inherited.
	 */
	public void setNewNodeFilter(TreeNode newNode, String filderValue) throws PssInternalException
	{
		// empty method
	}

	/**
	 * Icon given to the children that expandChildren creates; empty at this level.
	 */
	public String getIcon()
	{
		return "";
	}
	
	/**
	 * Rebuilds the children from scratch. Example: object A with values [prod, test] and object B
	 * with [prod] give child prod holding A and B and child test holding A, with ids
	 * parentId%%prod and parentId%%test.
	 */
	public void expandChildren() throws PssInternalException
	{
		TreeNode 	   	  newNode;
		String			  value;
		LinkedList<String>sortedValues;
		HashMap<String,TreeNode> nodes   = new HashMap<String,TreeNode>();
		
		m_subTrees.clear();
		
		for (InterfaceTreeObject treeObject : m_objects)
		{
			for (String value2 : getTreeInstanceEntityValues(treeObject))
			{
				value = value2;
				// The map keeps one child per value even when several objects share that value.
				newNode = nodes.get(value);
				
				if (newNode == null)
				{
					// Children are category nodes, so expanding one of them next offers the
					// dimensions whose filter is still unset.
					newNode = createNewNode(new TreeNodeCategories(m_nodeId + "%%" + value, value, getIcon(), m_isCluster, m_rootNode, false));
					setNewNodeFilter(newNode, value);
					
					nodes.put(value, newNode);
				}
				
				newNode.m_objects.add(treeObject);
			}
		}
		
		// Children are attached in ascending string order of their values, not in the order the
		// objects were met.
		sortedValues = (new EnhancedSet<String>(nodes.keySet()).toLinkedList());
		
		Collections.sort(sortedValues);
		
		for (String value2 : sortedValues)
		{
			newNode = nodes.get(value2);
			
			connectNewNodeToCurrent(newNode);
		}
	}
	
	protected void connectNewNodeToCurrent(TreeNode newNode)
	{
		m_subTrees.add(newNode);
	}
	
	/**
	 * Copies root, parent link and all five filter values from this node, so filters chosen higher
	 * in the path stay in force below; the caller sets the new level's filter afterwards.
	 */
	protected TreeNode createNewNode(TreeNode newNodeInstance)
	{
		TreeNode newNode = newNodeInstance;
		
		newNode.m_rootNode			= m_rootNode;	
		newNode.m_parentNode		= this;
		newNode.m_environmentName	= m_environmentName;
		newNode.m_instanceServerName= m_instanceServerName;
		newNode.m_instanceActiveName= m_instanceActiveName;
		newNode.m_instanceProxyName	= m_instanceProxyName;
		newNode.m_technologyCode	= m_technologyCode;
		m_rootNode.addIdToNodeMapping(newNode);
		
		return newNode;
	}
	
	/**
	 * Prints at most max children, then one more-row for the rest: with max 50 and 120 children,
	 * children 0 to 49 are printed, followed by a row counting 70.
	 */
	public void printTreeChildren(PrintStream output, String nodeIdToRefresh) throws PssInternalException
	{
		int    childrenCount = getSubTrees().size();
		int    max			 = TreeConfiguration.getInstance().getMaxTreeChildren();
		TreeNode	son;
		
		for (int i = 0; i < max && i < childrenCount; i++)
		{
			son = getSubTrees().get(i);
			son.printTreeNode(output, nodeIdToRefresh);
		}
		
		if (max < childrenCount)
		{
			printMoreIndication(m_nodeId, (childrenCount - max), output);
		}
	}
	
	/**
	 * Writes one row; parent-id is "0" for a node without a parent, and instances-count carries
	 * the object count only for category nodes.
	 */
	public void printTreeNode(PrintStream output, String nodeIdToRefresh)
	{
		XmlStreamWriter.printXmlTagStart(output, "row", null);
		{
			XmlStreamWriter.printXmlElement(output, "node-id"		   , m_nodeId	  			   , null, false);
			String parentNodeId = "0";
			if (m_parentNode != null)
			{
				parentNodeId = m_parentNode.m_nodeId;
			}
			XmlStreamWriter.printXmlElement(output, "parent-id"		   , parentNodeId			   , null, false);
			XmlStreamWriter.printXmlElement(output, "name" 			   , m_nodeName   			   , null, false);
			XmlStreamWriter.printXmlElement(output, "node-icon"		   , m_nodeIcon   			   , null, false);
			String instancesCount = "<![CDATA[ (" + String.valueOf(m_objects.size()) + ")]]>";
			if (!(this instanceof TreeNodeCategories))
			{
				instancesCount = "";
			}
			XmlStreamWriter.printXmlElement(output, "instances-count"  , instancesCount				   , null, false); 
			XmlStreamWriter.printXmlElement(output, "has-child"		   , hasChildren()	  			   , null);
			String technology = "none";
			if (m_technologyCode != null)
			{
				technology = m_technologyCode;
			}
			XmlStreamWriter.printXmlElement(output, "more"			   , "false"			   , null, false);
			XmlStreamWriter.printXmlElement(output, "technology-code"  , technology				   , null, false);
			// "2" marks the node being refreshed; every other node gets "0".
			String selected = "0";
			if ((nodeIdToRefresh != null) && m_nodeId.equals(nodeIdToRefresh))
			{
				selected = "2";
			}
			XmlStreamWriter.printXmlElement(output, "is-selected"	   , selected			  	   , null, false);
			XmlStreamWriter.printXmlElement(output, "is-cluster"	   , m_isCluster			   , null);
		}
		XmlStreamWriter.printXmlTagEnd(output, "row");
	}
	
	/**
	 * Synthetic row with id parentId%%MORE and a localized label; has-child is false, so the row
	 * cannot be expanded.
	 */
	private void printMoreIndication(String  parentNodeId,
									 int     moreCount,
									 PrintStream output) throws PssInternalException
	{
		XmlStreamWriter.printXmlTagStart(output, "row", null);
		{
			XmlStreamWriter.printXmlElement(output, "node-id" 		   , (parentNodeId + "%%" + "MORE"), null, false);
			XmlStreamWriter.printXmlElement(output, "parent-id"		   , parentNodeId							   , null, false);
			XmlStreamWriter.printXmlElement(output, "name" 			   , (new UiMessageConstants(m_rootNode.getLanguage())).getConstant("MORE_INDICATION"), null, false);
			XmlStreamWriter.printXmlElement(output, "node-icon"		   , ""     					   			   , null, false);
			String instancesCount = "<![CDATA[ (" + String.valueOf(moreCount) + ")]]>";
			XmlStreamWriter.printXmlElement(output, "instances-count"  , instancesCount				   	   , null, false);
			XmlStreamWriter.printXmlElement(output, "has-child"		   , "false"		   					   , null, false);
			XmlStreamWriter.printXmlElement(output, "more"			   , "true"			  	   			   , null, false);
		}
		XmlStreamWriter.printXmlTagEnd(output, "row");
	}
	
	private boolean allFiltersFilled()
	{
		if ((m_environmentName		!= null) &&
			(m_technologyCode		!= null) &&
			(m_instanceServerName	!= null) &&
			(m_instanceProxyName    != null))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * A node can expand while it holds objects and at least one of environment, technology, server
	 * or proxy is still unset; the active filter is not part of this check.
	 */
	public boolean hasChildren()
	{
		if ((!allFiltersFilled()) && (m_objects.size() != 0))
		{
			return true;
		}
		return false;
	}

	public List<TreeNode> getSubTrees() 
	{
		return m_subTrees;
	}
	
	public TreeObjectsGeneral getObjects()
	{
		return m_objects;
	}
	
	public void setInstanceServerName(String instanceServerName)
	{
		m_instanceServerName = instanceServerName;
	}
	
	public void setInstanceActiveName(String instanceActiveName)
	{
		m_instanceActiveName = instanceActiveName;
	}
	
	public void setInstanceProxyName(String instanceProxyName)
	{
		m_instanceProxyName = instanceProxyName;
	}
	
	public void setNodeName(String nodeName)
	{
		m_nodeName = nodeName;
	}
	
	public void setTechnologyCode(String technologyCode)
	{
		m_technologyCode = technologyCode;
	}
	
	public void setEnvironmentName(String environmentName)
	{
		m_environmentName = environmentName;
	}
	
	public String getNodeId()
	{
		return m_nodeId;
	}
	
	public String getInstanceServerName()
	{
		return m_instanceServerName;
	}
	
	public String getInstanceActiveName()
	{
		return m_instanceActiveName;
	}
	
	public String getInstanceProxyName()
	{
		return m_instanceProxyName;
	}
	
	public String getTechnologyCode()
	{
		return m_technologyCode;
	}
	
	public String getEnvironmentName()
	{
		return m_environmentName;
	}
	
	/**
	 * A tree session id in the request wins and is saved into the installer session for later
	 * requests; without one, the saved id is used. The tree session, its last node id, its root
	 * and the node are then looked up in turn, and any missing link returns null.
	 */
	public static TreeNode getFromRequestOrSession(Element request, Session installerSession) throws PssInternalException
	{
		String treeSessionId = request.getChildText(TREE_SESSION);
		
		if (treeSessionId == null)
		{
			treeSessionId = (String)installerSession.getSessionObject(TREE_SESSION, false);
		}
		else
		{
			installerSession.setSessionObject(TREE_SESSION, treeSessionId);
		}
		
		if (treeSessionId == null)
		{
			return null;
		}
		
		Session session = SessionManager.getSession(treeSessionId, false);
		
		if (session == null)
		{
			return null;
		}
		
		String nodeId = (String)session.getSessionObject(RequestTree.LAST_NODE_IN_SESSION, false);
		
		if (nodeId == null)
		{
			return null;
		}
		
		TreeNodeRoot root = (TreeNodeRoot)session.getSessionObject(TreeNodeRoot.class, false);
		
		if (root == null)
		{
			return null;
		}
		
		TreeNode node = root.getTreeNodeById(nodeId);
		
		if (node == null)
		{
			return null;
		}
		
		return node;
	}
	
	public boolean isCluster()
	{
		return m_isCluster;
	}

	protected void clearChildrenNodes()
	{
		// Guard for nodes built with the one-argument constructor, which never creates the child
		// list.
		if (m_subTrees != null)
		{
			m_subTrees.clear();
		}
	}

	public TreeNodeRoot getRoot()
	{
		return m_rootNode;
	}
	
	public boolean isTopLevel()
	{
		return m_isTopLevel;
	}
}
