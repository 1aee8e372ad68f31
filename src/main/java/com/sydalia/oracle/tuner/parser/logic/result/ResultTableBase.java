package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceReplaceItem;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceTable;

//***************************************************************************
// * Base class for all deriving classes that represent a table structure.
// * This class and its derived are used to handle all tables need of a Parser result.
// * Column list which belongs to this specific table is resolved only for ResultTable and ResultView.
// * This structure will not be snapped, since the base table is never expanded 
// * and belongs to all the Query.
// * 
// ***************************************************************************

public class ResultTableBase extends ResultColumnable
{
	private final InterfaceTable m_table;
	private boolean m_isFoundByPublicSynonym = false;
	private boolean m_baseOwnerEqualOwner	= false;
	
	//if the table expanded by view/const schema reference only for autochange indicate that it fall into table section.
	//The result object represent table info and we avoid the inner view of this table(at this point).
	private boolean m_isExpandByConstSchemaView = false;
	
	/**
	 * Column lists and synonym and owner flags are copied only when the logic data is a
	 * LogicDataFromSimple. For any other logic type the flags stay false, so isAlterableSchema()
	 * returns false.
	 */
	public ResultTableBase(LogicData logic, ParserObject offset, InterfaceTable table) throws ParserException {
	    super(logic, offset,table.getTable().getTableName());
    	m_table = table;    	
    	if(logic instanceof LogicDataFromSimple){
    		setFromColumnsList(((LogicDataFromSimple)logic).getResolvedColumns());
    		m_isFoundByPublicSynonym = ((LogicDataFromSimple)logic).isFoundByPublicSynonym();
    		m_baseOwnerEqualOwner = ((LogicDataFromSimple)logic).isBaseOwnerEqualOwner();
    	}
    	// This must run after setFromColumnsList, so the column results are built from the
    	// resolved columns rather than an empty list.
    	createResultsForAllColumns();    	
	}	

    public final InterfaceTable getTable() {
        return m_table;
    }

    public final String getTableName() {
    	return m_table.getTable().getBaseTableName();
    }


    public final String getTableOwner() {
        return m_table.getTable().getBaseSchemaName();
    }

    /**
     * will return view alias name not including offset
     * @return
     */
	public final String getTableAlias(){
    	// This assumes the table is a FromSimple. Any other InterfaceTable throws
    	// ClassCastException here.
    	return ((FromSimple)m_table).getAlias();
    }
	
	/**
	 * will return table and alias name length including the dot (. + alias) and white spaces
	 * @return
	 */
	public final int getTableAndAliasLen(){
		return getTableFullName().length();
	}
	
	/**
	 * will return table and alias name length including the dot (. + alias) and white spaces
	 * in case the table expanded by view we will return the name of the top view **without** the alias.
	 * @return
	 */
	public final int getTableAndAliasLenNoExpand(){
		// A length greater than 0 means the table is not inside a view, so its own original length
		// is used. Otherwise the length of the outermost view is used.
		int origLen = getOriginalLength(); //if not in view return not 0
		return (origLen>0)? origLen:getRootViewLen();
	}
	
	/**
	 * When table inside view -> on some places we project the table name only.
	 * should get the root view that contain the table (could be more then one view down).
	 * @return full view name length or if we don't have it the base schema name length
	 */
	public final int getRootViewLen(){
		// Both casts require m_table to be a FromSimpleTable whose logic data is a
		// LogicDataFromSimple.
		FromSimpleTable table = (FromSimpleTable)m_table;
		LogicDataFromSimple logic = (LogicDataFromSimple)table.getLogicData();
		FromSimpleTable rootView = logic.getOriginalExpandedView();
		// With no root view this falls back to the length of the base schema name, not the table
		// name.
		if(rootView == null){ //we expect it to be in view
			return table.getTable().getBaseSchemaName().length();
		}
		LogicDataFromSimple rootViewLogic = (LogicDataFromSimple) rootView.getLogicData();
		return rootViewLogic.getOriginalLength();
	}
	
	private final int getOriginalLength(){
		LogicDataFromSimple logic = (LogicDataFromSimple) m_table.getLogicData();
		return logic.getOriginalLength();
	}
	
	/**
	 * If we have view the getLength() will include the length of the view, (our view length and the view we are we are expanding (if).
	 * if we have a regular table the getLength() = m_table.getLength() , which is == TableAndAliasLen
	 * @return
	 */
	public final int getViewTextLength(){
    	return getLength();
    }
    
    /**
     * We return the table name + alias + white spaces
     * @return
     */
    public final String getTableFullName(){
    	return m_table.getTable().getFullName();
    } 
    
    /**
     * in case of view the Oracle_RF is the id_rf of the table inside the view.
     * @return
     */
    public int getOracleRfTabNo(){
    	// A hint table holds no FromSimple logic of its own, so the number is read from the FROM
    	// table the hint refers to.
    	if(isHintTable()){
			LogicDataHintTable logicHint = (LogicDataHintTable) m_table.getLogicData();
			LogicDataFromSimple logic = (LogicDataFromSimple) ((FromSimpleTable)logicHint.getFrom()).getLogicData();
			return logic.getOracleRfTabNo();
    	}
    	LogicDataFromSimple logic = (LogicDataFromSimple) m_table.getLogicData();
    	return logic.getOracleRfTabNo();
    }
    
    public final InterfaceReplaceItem getFather()
    {
        return m_table.getFather();
    }


    public final int getIndex()
    {
        return m_table.getIndex();
    }
    
    public final boolean isHintTable(){
    	// This is an exact class match, so subclasses of HintSpecTable are not treated as hint
    	// tables.
    	return m_table.getClass().equals(HintSpecTable.class);
    }  
     
    /**
     * The schema is alterable only when no schema was written, the table was not found through a
     * public synonym, the base owner equals the owner, and the table was not expanded by a
     * const-schema view.
     */
    public boolean isAlterableSchema(){
    	if (isHintTable()){
    		return false;
    	}
    	
    	return (!getTable().hasSchemaName() && !m_isFoundByPublicSynonym && m_baseOwnerEqualOwner && 
    			!((FromSimpleTable)getTable()).isExpandByConstSchemaView());
    }

    

	/**
	 * @param isExpandByConstSchemaView the table found only by const view
	 */
	public void setExpandByConstSchemaView(boolean isExpandByConstSchemaView) {
		m_isExpandByConstSchemaView = isExpandByConstSchemaView;
	}

	/**
	 * 
	 * @return if the table expanded by view/const schema reference.
	 */
	public boolean isExpandByConstSchemaView() {
		return m_isExpandByConstSchemaView;
	}

    
    
}
