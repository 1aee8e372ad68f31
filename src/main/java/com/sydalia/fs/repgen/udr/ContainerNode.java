package com.sydalia.fs.repgen.udr;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/** Class and the corresponding <group> element in UDR XML schema **/
public class ContainerNode extends ObjectTreeNode
{
	/** list of subordinate nodes of this group **/
	protected ArrayList<ObjectTreeNode> subtree = null;
	/** true if this group should be included in Application Tier group model **/
	private boolean isApptier = false;

	private Element nodeElement = null;

	private String m_techCode = null;

	/** Initialize this node to include all subnodes of the node described by the groupNode element
	 * @param groupNode - element describing objects included in this group. If rContainer is null and this element
	 * is not the root element, then this group represents top level of the tree
	 * @param rContainer reference to the top level group 
	 * @param userDefined - if true then object described by groupNode is user defined container.
	 * @throws PssInternalException if the group cannot be initialized
	 **/
	protected void init(Element groupNode, ContainerNode rContainer, boolean userDefined)
		throws PssInternalException
	{
		init( groupNode, rContainer, userDefined, m_techCode);
	}

	/**
	 * Initialize this node to include all subnodes of the node described by the groupNode element
	 * and given tech code
	 * @param groupNode - element describing objects included in this group.
	 * 		If rContainer is null and this element is not the root element, then this group
	 * 		represents top level of the tree
	 * @param rContainer - reference to the top level group 
	 * @param userDefined - if true then object described by groupNode is user defined container.
	 * @param techCode - technology code
	 * @throws PssInternalException if the group cannot be initialized
	 **/
	protected void init(Element groupNode, ContainerNode rContainer, boolean userDefined, String techCode)
		throws PssInternalException
	{
		nodeElement = groupNode;
		// Only the first non-root group reached without a container becomes the top of the tree
		// and reads isApptier and tech there.
		if (rContainer == null && !groupNode.isRootElement() && groupNode.getParent() != null)
		{
			//this node is top level node of the tree
			rContainer = this;
			//read the Application Tier flag and the technology of the top level group
			String isAppt = groupNode.getAttributeValue(Constants.isApptierAttr);
			if (isAppt != null && isAppt.equalsIgnoreCase("true"))
				isApptier = true;
			m_techCode =  groupNode.getAttributeValue(Constants.techAttr);
		}
		// A tech attribute on the top group takes priority; otherwise the caller's tech code is
		// used.
		if (m_techCode == null)
			m_techCode = techCode;
		
		//initialize tree message and tooltip, also verify the tree section name
		super.init(groupNode, rContainer, userDefined, m_techCode);
		//Now we can check if this node is in the appTIer tree section
		if (rootContainer != null)
			isApptier = rootContainer.isApptier;

		List<?> children = XmlUtility.getChildren(groupNode);
		subtree = new ArrayList<ObjectTreeNode>(children.size());
		for(Iterator<?> it = children.iterator(); it.hasNext(); )
		{
			Element child = (Element)it.next();
			ObjectTreeNode node = null;
			String childName = child.getName();
			if (childName.equals(Constants.groupNodeElem))
				node = new ContainerNode();
			else if (childName.equals(Constants.objectNodeElem))
				node = new DataObject();
			if (node != null)
			{
				node.init(child, rootContainer, userDefined, m_techCode);
				subtree.add(node);
			}
			// Children of object elements are cleared after the node is initialized, so the DOM
			// tree is changed in place.
			if (childName.equals(Constants.objectNodeElem))
				// we don't need object definition elements underneath leaf nodes
				child.getChildren().clear();
		}
	}
	
	public boolean isApptier()
	{
		return isApptier;
	}

	protected Element asElement()
	{
		return nodeElement;
	}
}
