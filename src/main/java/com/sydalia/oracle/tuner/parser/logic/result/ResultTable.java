/*
 * Describes a table reference, either a plain FROM table or a table named in a hint. Most queries
 * go through getLogicData, which maps a hint table to the logic of the FROM item it refers to, so
 * both kinds answer with FROM-level data. Hint tables return 0 or null for the original position
 * and for expanded-view details. The skip flag and the original FROM sequence can change after
 * construction. The expanded view is stored in the FROM item's logic, not in this object.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

import java.util.Iterator;

public class ResultTable extends ResultTableBase
{
	private int m_originalFromSequence;
	private boolean m_skipMe = false;
	private String m_alias;
	
	public ResultTable (LogicData logic, ParserObject offset, InterfaceTable table) throws ParserException
	{
		super (logic, offset, table);
		// The alias is captured only for an exact FromSimpleTable and stays null otherwise.
		if (table.getClass() == FromSimpleTable.class)
		{
			m_alias = ((FromSimpleTable) table).getAlias();
		}
		// Read once at construction; setOriginalFromSequence may overwrite it later.
		m_originalFromSequence = getLogicData().getFromSequence();
	}
	
	public int getOriginalPosition()
	{
		if (isHintTable())
		{
			return 0;
		}
		return getLogicData().getOriginalOffset();
	}
	
  public boolean isExpand()
  {
		return getLogicData().isExpanded();
	}

  
	public boolean skipMe()
	{
		return m_skipMe;
	}
	
	public void setSkipMe (boolean skipMe)
	{
		m_skipMe = skipMe;
	}
	
	public String getAliasName()
	{
		return m_alias;
	}
	
	/**
	 * A FROM-simple table yields its own logic, and a hint table yields the logic of its resolved
	 * FROM source; any other logic type gives null.
	 */
	private LogicDataFromSimple getLogicData()
	{
		LogicData logic = getTable().getLogicData();
		Class type = logic.getClass();
		if (type == LogicDataFromSimple.class)
		{
			return (LogicDataFromSimple)getTable().getLogicData();
		}
		else if (type == LogicDataHintTable.class)
		{
			LogicDataHintTable logicHintTable = (LogicDataHintTable)logic;
			return (LogicDataFromSimple)logicHintTable.getFrom().getLogicData();
		}
		
		return null;
	}
	
	private LogicDataFromSimple getMyUsedLogicData()
	{
		FromSimple simple = getMyUsedSource();
		if (simple == null)
		{
			return null;
		}
		
		return (LogicDataFromSimple) simple.getLogicData();
	}
	
	/**
	 * For a hint table, returns the FROM item the hint spec was resolved to; otherwise returns the
	 * table itself cast to FromSimple.
	 */
	public FromSimple getMyUsedSource()
	{
		if (isHintTable())
		{
			HintSpecTable spec =(HintSpecTable) getTable();
			LogicDataHintTable logic =(LogicDataHintTable)spec.getLogicData();
			return logic.getFrom();
		}
		
		return (FromSimple)getTable();
	}
	
	/**
	 * Stores the view on the FROM item's logic, so getOriginalExpandedView and related methods
	 * read it from there. Nothing happens when no FROM source is resolved.
	 */
	public void setOriginalExpandedView(FromSimpleTable view)
	{
		LogicDataFromSimple logic = getMyUsedLogicData();
		if (logic == null)
		{
			return;
		}
		logic.setOriginalExpandeView(view);
	}
	
	public int getOriginalFromSequence()
	{
		return m_originalFromSequence;
	}
	
	public void setOriginalFromSequence(int originalFromSequence) {
	    m_originalFromSequence = originalFromSequence;
	}
	
	public Table getOriginalExpandedView()
	{
		if (isHintTable())
		{
			return null;
		}
		
		FromSimple expandedTable = getLogicData().getOriginalExpandedView();
		if (expandedTable != null)
		{
			return ((FromSimpleTable)expandedTable).getTable();
		}
		return null;
	}
	
	/**
	 * Sequence of the expanded view's FROM item; 0 for hint tables, when there is no expanded
	 * view, or when the view has no logic.
	 */
	public int getOriginalViewSequence()
	{
		if (isHintTable())
		{
			return 0;
		}
		
		FromSimple expandedTable = getLogicData().getOriginalExpandedView();
		if (expandedTable != null)
		{
			LogicData logic = ((FromSimpleTable)expandedTable).getLogicData();
			if (logic != null)
			{
				return logic.getSequence();
			}
		}
		return 0;
	}

	/**
	 * Character length of the view's full name, so a full name AB.CD gives 5; 0 for hint tables or
	 * when there is no expanded view.
	 */
	public int getOriginalExpandedViewLen()
	{
		if (isHintTable())
		{
			return 0;
		}
		
		FromSimple expandedTable = getLogicData().getOriginalExpandedView();
		if (expandedTable != null)
		{
			return ((FromSimpleTable)expandedTable).getTable().getFullName().length();
		}
		return 0;
	}
	
	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer(500);
		// Hint tables show the alias captured at construction; other tables show the alias from
		// the base class.
		result.append("Table: Name (").append(getName()).append(") owner(").append(getTableOwner()).append(")")
		.append(" alias(").append(isHintTable() ? getAliasName() : getTableAlias()).append(") useText( ").append(getTableFullName());
		result.append(") sequence(").append(getSequence()).append(") offset(").append(getOffset());
		
		// A positive original FROM offset takes precedence. Otherwise a negative original position
		// is printed negated as the root view offset.
		if (getOriginalFromSequence() > 0)
		{
			result.append(") Original From Offset(").append(getOriginalFromSequence());
		}
		else if (getOriginalPosition() < 0)
		{
			result.append(") Original Root View Offset(").append(-getOriginalPosition());
		}
		
		result.append(") is expand(").append(isExpand()).append(")")
		.append('\n');
		
		Table origTable = getOriginalExpandedView();
		if (origTable != null)
		{
			result.append("   Expand source:\n").append(origTable.toString())
			.append('\n');
		}
		
		result.append("    Columns list:\n");
		Iterator<ResultColumn> resolved = getColumns().iterator();
		int index = 0;
		while (resolved.hasNext())
		{
			ResultColumn column = resolved.next();
			result.append("    ").append(++index).append(") ").append(column.toString())
			.append('\n');
		}

		return result.toString();
	}
}
