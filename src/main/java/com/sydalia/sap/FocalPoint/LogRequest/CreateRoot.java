/*
 * Builds a Swing tree model that records requests. Each logRequest call adds a named child under
 * one fixed root, with a numbered node per query and, under each, Select, From, Where, Having,
 * Group By and Order By sections. Building moves one shared cursor, currentNode, down through
 * createNode and back up through getParent, so every step down must be matched by a step up or
 * later nodes attach to the wrong parent. An inline query in a From list is expanded by recursion
 * that leaves the cursor where it found it, and the tree keeps growing across calls.
 */
package com.sydalia.sap.FocalPoint.LogRequest;

import com.sydalia.sap.FocalPoint.DataHandlers.ColumnInfo;
import com.sydalia.sap.FocalPoint.DataHandlers.ConditionInfo;
import com.sydalia.sap.FocalPoint.DataHandlers.FromInfo;
import com.sydalia.sap.FocalPoint.DataHandlers.OrderByColumnInfo;
import com.sydalia.sap.FocalPoint.DataHandlers.QueryInfo;
import com.sydalia.sap.FocalPoint.DataHandlers.ReqInfo;
import com.sydalia.sap.FocalPoint.DataHandlers.SingleQueryGroup;
import com.sydalia.sap.FocalPoint.DataHandlers.SingleQueryInfo;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public class CreateRoot
{
    /**
     * The one root for the object's lifetime; getRoot hands out this same node with everything
     * added so far.
     */
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Request Info Data"); //Create the new node
    /**
     * Cursor shared by logRequest and createSubSelect: new nodes go under it, and each section
     * must leave it at the level the next step expects.
     */
    private DefaultMutableTreeNode currentNode;

	public CreateRoot()
	{
		super();
	}

	public DefaultMutableTreeNode getRoot()
	{
		return root;
	}
	
	public void logRequest(String nodeName, ReqInfo request)
	{
		currentNode = createNode(root,nodeName);
		// createNode already attached the node to root. DefaultMutableTreeNode.add first removes a
		// child from its current parent, so this moves it to the end rather than adding it twice.
		root.add(currentNode);
		Iterator itr = request.GetAllQueries();
		int i = 0;
		while(itr.hasNext())
		{
			// Incremented before use, so queries are labelled from Query #1.
			i++;
		    QueryInfo currentQuery = (QueryInfo)itr.next();
		    currentNode = createNode(currentNode,"Query #" + i);
		    SingleQueryGroup sqg = currentQuery.getSingleQueryGroup();
		    createSubSelect(sqg);
		    // createSubSelect returns the cursor to the query node, so one step up returns to the
		    // request node for the next query.
		    currentNode = (DefaultMutableTreeNode)currentNode.getParent();
		}
	}
	
    public void createSubSelect(SingleQueryGroup sqg)
    {
    	// Each SingleQueryInfo in the group adds its own full set of six sections under the entry
    	// node, so a group of two items shows the sections twice, in order.
    	Iterator queryItr = sqg.getSingleQueryItemsIterator();
    	while(queryItr.hasNext())
    {
    	SingleQueryInfo currentQueryInfo = (SingleQueryInfo)queryItr.next();
    	
    	//Create Select
    	Iterator selectItr = currentQueryInfo.singleQueryIteratorFactory("SELECT ");
    	// The entry cursor is the query node, or the From node on a recursive call, and Select
    	// goes under it.
    	currentNode = createNode(currentNode,"Select");
    	String phy, log;
    	int m_dataType;
    	boolean m_isUsed;
    	int i = 0;
    	String m_source;
    	while(selectItr.hasNext())
		{
			i++;
    		// The items must be ColumnInfo objects, or the cast throws ClassCastException; the
    		// same holds for FromInfo and ConditionInfo below.
    		ColumnInfo ci = (ColumnInfo) selectItr.next();
			phy = ci.getPhyName();
			log = ci.getLogName();
			m_dataType = ci.getDataType();
			m_isUsed = ci.getIsUsed();	
			m_source = "Should be later updated";
			
			// Steps into the column node so its five detail leaves attach to it, then steps back
			// to Select.
			currentNode = createNode(currentNode,"Select #" + i + "   (Logical Name: " + log + ")");
			createNode(currentNode,"Physical Name: " + phy);
			createNode(currentNode,"Logical Name: " + log);
			createNode(currentNode,"Data Type: " + m_dataType);
			createNode(currentNode,"Is Used?: " + m_isUsed);
			createNode(currentNode,"Source: " + m_source);
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
		}
		
		//Create From
    	Iterator fromItr = currentQueryInfo.singleQueryIteratorFactory(" FROM ");
		// Up from Select to the entry node, so From becomes a sibling of Select.
		currentNode = (DefaultMutableTreeNode)currentNode.getParent();
    	currentNode = createNode(currentNode,"From");
    	while(fromItr.hasNext())
		{
			FromInfo fi = (FromInfo) fromItr.next();
			if(!fi.isQuery())
			{
				// A plain source becomes one leaf named by its source name.
				createNode(currentNode,fi.getSourceName().toString());
			}
			else
			{
				// The recursive call builds a nested section set and returns the cursor to the From
				// node. The Where step's getParent starts from there.
				createSubSelect(fi.getInLineQuery());
			}
		}
    	
		//Create Where 
		Iterator whereItr = currentQueryInfo.singleQueryIteratorFactory(" WHERE ");
		// Back from From to the entry node. This holds whether or not an inline query was
		// expanded, since the recursion restores the cursor to From.
		currentNode = (DefaultMutableTreeNode)currentNode.getParent();
    	currentNode = createNode(currentNode,"Where");
    	i = 0;
    	while(whereItr.hasNext())
		{
			i++;
    		ConditionInfo ci = (ConditionInfo) whereItr.next();
			phy = ci.getLeftOperand().getPhyName();
			log = ci.getLeftOperand().getLogName();
			// Per condition the cursor goes to Condition, into Left Operand and back, adds
			// Operation as a childless node, and goes into Right Operand and back. A last step
			// returns from Condition to Where, so the downs and ups balance.
			currentNode = createNode(currentNode,"Condition #" + i);
			currentNode = createNode(currentNode,"Left Operand   (Logical Name: " + log + ")");
			createNode(currentNode,"Physical Name: " + phy);
			createNode(currentNode,"Logical Name: " + log);
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
			// A null operation is skipped, leaving the condition with only its two operand nodes.
			if(ci.getOperation() != null)
			{
				currentNode = createNode(currentNode,"   Operation: " + ci.getOperation().toString()); 
				currentNode = (DefaultMutableTreeNode)currentNode.getParent();
			}
			phy = ci.getRightOperand().getPhyName();
			log = ci.getRightOperand().getLogName();
			currentNode = createNode(currentNode,"Right Operand   (Logical Name: " + log + ")");
			createNode(currentNode,"Physical Name: " + phy);
			createNode(currentNode,"Logical Name: " + log);
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
		}
		
		//Create Having
		Iterator havingItr = currentQueryInfo.singleQueryIteratorFactory(" HAVING "); 
		currentNode = (DefaultMutableTreeNode)currentNode.getParent();
		currentNode = createNode(currentNode,"Having");
    	i = 0;
    	while(havingItr.hasNext())
		{
			i++;
    		ConditionInfo ci = (ConditionInfo) havingItr.next();
			phy = ci.getLeftOperand().getPhyName();
			log = ci.getLeftOperand().getLogName();
			currentNode = createNode(currentNode,"Condition #" + i);
			currentNode = createNode(currentNode,"Left Operand   (Logical Name: " + log + ")");
			createNode(currentNode,"Physical Name: " + phy);
			createNode(currentNode,"Logical Name: " + log);
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
			// Unlike Where, the operation node is added for every condition, with no null test.
			currentNode = createNode(currentNode,"   Operation: " + ci.getOperation().toString());
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
			phy = ci.getRightOperand().getPhyName();
			log = ci.getRightOperand().getLogName();
			currentNode = createNode(currentNode,"Right Operand   (Logical Name: " + log + ")");
			createNode(currentNode,"Physical Name: " + phy);
			createNode(currentNode,"Logical Name: " + log);
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
		}
		
		//Create Group By
		Iterator groupByItr = currentQueryInfo.singleQueryIteratorFactory(" GROUP BY "); 
		// Each section starts by stepping up from the previous section node to the entry node.
		currentNode = (DefaultMutableTreeNode)currentNode.getParent();
    	currentNode = createNode(currentNode,"Group By");
    	i = 0;
    	while(groupByItr.hasNext())
		{
			i++;
    		ColumnInfo ci = (ColumnInfo) groupByItr.next();
			phy = ci.getPhyName();
			log = ci.getLogName();
			m_dataType = ci.getDataType();
			m_isUsed = ci.getIsUsed();	
			m_source = "Should be later updated";
			
			currentNode = createNode(currentNode,"Group By #" + i + "   (Logical Name: " + log + ")");
			createNode(currentNode,"Physical Name: " + phy);
			createNode(currentNode,"Logical Name: " + log);
			createNode(currentNode,"Data Type: " + m_dataType);
			createNode(currentNode,"Is Used?: " + m_isUsed);
			createNode(currentNode,"Source: " + m_source);
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
		}
		
		//Create Order By
		Iterator orderByItr = currentQueryInfo.singleQueryIteratorFactory(" ORDER BY "); 
		currentNode = (DefaultMutableTreeNode)currentNode.getParent();
    	currentNode = createNode(currentNode,"Order By");
    	i = 0;
    	while(orderByItr.hasNext())
		{
			i++;
    		// Items are cast to OrderByColumnInfo but read through ColumnInfo getters, and no
    		// Source leaf is added here.
    		ColumnInfo oi = (OrderByColumnInfo) orderByItr.next();
			phy = oi.getPhyName();
			log = oi.getLogName();
			m_dataType = oi.getDataType();
			m_isUsed = oi.getIsUsed();	
			
			currentNode = createNode(currentNode,"Order By #" + i + "   (Logical Name: " + log + ")");
			createNode(currentNode,"Physical Name: " + phy);
			createNode(currentNode,"Logical Name: " + log);
			createNode(currentNode,"Data Type: " + m_dataType);
			createNode(currentNode,"Is Used?: " + m_isUsed);
			currentNode = (DefaultMutableTreeNode)currentNode.getParent();
		}
		// This last step up from Order By leaves the cursor at the entry node, which both
		// logRequest and the recursive From expansion rely on.
		currentNode = (DefaultMutableTreeNode)currentNode.getParent();
    }
    }
    
    //REQUEST Node
    private class RequestNode
   {
            public String requestName;
     
            public RequestNode(String request)
            {	
            	requestName = request;
            }
            public String toString() 
            {
            	return requestName;
            }
    }
      
    //Node
    private  DefaultMutableTreeNode createNode(DefaultMutableTreeNode fatherNode, String nodeName)
    {
    	// Adds the new node as the last child of fatherNode and returns it. Callers either assign
    	// it to currentNode to descend or ignore it to leave a leaf.
    	DefaultMutableTreeNode tempNode = new DefaultMutableTreeNode(nodeName);
    	fatherNode.add(tempNode);
    	return tempNode;
    }
}
