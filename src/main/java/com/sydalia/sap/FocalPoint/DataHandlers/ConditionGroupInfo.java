/*
 * Represents a tree of query conditions: each group holds an operator and an ordered list of leaf
 * conditions and nested groups, and the top-level group also keeps a flattened list of every leaf.
 * parseFromXML and createCopy build the tree recursively and pass a depth, so only the level-0
 * group fills the flat list. setSource and getConditionsIterator(true) work through that flat
 * list, while dump walks the tree.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class ConditionGroupInfo implements Dumpable,InfoObject
{

	private String m_GroupRelation;
	/**
	 * Direct children only, each either a ConditionInfo or a ConditionGroupInfo.
	 */
	private ArrayList m_Conditions;
	/**
	 * Leaf conditions of the whole subtree in depth-first order; filled only on the root group, so
	 * it stays empty in nested groups.
	 */
	private ArrayList m_AllConditions;
	
	public Iterator getConditionsIterator(boolean ofVerticalList)
	{
		if( ofVerticalList )
			return m_AllConditions.iterator();
		else
			return m_Conditions.iterator();
	}

	public String getGroupRelation(){return m_GroupRelation;}

	public ConditionGroupInfo()
	{
		m_GroupRelation = new String();
		m_Conditions = new ArrayList();
		m_AllConditions = new ArrayList();
	}

	public InfoObject createCopy(){return createCopy(0);}
	
	private ConditionGroupInfo createCopy(int level)
	{
		ConditionGroupInfo Cloned = new ConditionGroupInfo();
		
		Cloned.m_GroupRelation = Utils.createCopyString(m_GroupRelation);
		copyConditionList( Cloned.m_Conditions, m_Conditions, level );
		// Nested copies leave the flat list empty, matching what parsing produces.
		if( level == 0 )
			Cloned.buildAllConditionsList(Cloned.m_Conditions);
		return Cloned;
	}
	
	public void copyConditionList(ArrayList Cloned, ArrayList From, int level)
	{
		for( int i = 0;i < From.size() ; i ++ )
		{
			Object condObj = From.get(i);
			if(condObj instanceof ConditionInfo)
				Cloned.add( ((ConditionInfo)condObj).createCopy()  );
			else
				Cloned.add( ((ConditionGroupInfo)condObj).createCopy(  level+1  ) );
		}
	}

	public void parseFromXML(Element QueryXML,boolean fromRequest,int level) throws FocalPointException
	{
		ISLogger.writeLogStart();
		m_GroupRelation = QueryXML.getAttributeValue("op");

		// A missing op, or single in any casing, is stored as "single"; other values keep their
		// case.
		if( m_GroupRelation == null || m_GroupRelation.equalsIgnoreCase("single"))
			m_GroupRelation = "single";

		// All predicate children are added before any predicates children, so predicate,
		// predicates, predicate in document order yields condition, condition, group in the list.
		Iterator iter = QueryXML.getChildren("predicate").iterator();
		while( iter.hasNext() )
		{
			ConditionInfo condInfo = new ConditionInfo();
			if( fromRequest )
				RequestInfoGenerator.parseConditionFromProtocol( (Element)iter.next(), condInfo );
			else
				condInfo.parseFromXML( (Element)iter.next() );
			m_Conditions.add( condInfo );
		}

		iter = QueryXML.getChildren("predicates").iterator();
		while( iter.hasNext() )
		{
			ConditionGroupInfo condGroup = new ConditionGroupInfo();
			condGroup.parseFromXML( (Element)iter.next(), fromRequest, level+1 );
			m_Conditions.add( condGroup );
		}
	
		if( level == 0 )
			buildAllConditionsList(m_Conditions);
		ISLogger.writeLogEnd();
	}
	
	/**
	 * Appends without clearing, so a second call repeats entries. The recursion reads nested
	 * groups' child lists but adds to this object's list.
	 */
	public void buildAllConditionsList( ArrayList condList )
	{
		if( condList == null )
			condList = m_Conditions;
		
		for( int i = 0;i < condList.size(); i ++ )
		{
			Object cond = condList.get(i);
			
			if( cond instanceof ConditionInfo )
					m_AllConditions.add( cond );
			else//means ConditionGroupInfo
					buildAllConditionsList( ((ConditionGroupInfo)cond).m_Conditions );
		}
	}
	
	public void setSource(String source)
	{
		for( int i = 0; i < m_AllConditions.size() ; i ++ )
			((ConditionInfo)m_AllConditions.get(i)).getLeftOperand().setSource(source);
	}
	
	public String dump(int Indent)
	{
		String out = new String();
		String tmp = Dump.getIndentStr(Indent);
		
		out = out + tmp + "Complex Condition: " +
			 "(oper)=" + Dump.str(m_GroupRelation) + "\n";

		Iterator iter = getConditionsIterator(false);
		while(iter.hasNext())
		{
			Object cond = iter.next();
			
			if( cond instanceof ConditionInfo )
				out = out + ((ConditionInfo)cond).dump(Indent+6) + "\n";
			else
				out = out + ((ConditionGroupInfo)cond).dump(Indent + 6) + "\n";
		}

		return out;
	}

}
