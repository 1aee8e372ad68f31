package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;

public class ResultWithRepresentor extends ResultTableBase
{
	/*
	 * The position of the WITH clause in the query
	 */
	private int m_position = -1;
	
	/*
	 * The from sequence, in case it is a table - we need to set it.
	 */
	private int m_fromSequence = -1;
	
	private int m_oracleRfTabNo = -1; 

    /**
     * The WITH logic data is passed to the base class, so the base constructor never sees a
     * LogicDataFromSimple. The column list and flags are therefore filled here instead.
     */
    public ResultWithRepresentor(SubQueryWith with, ParserObject offset, InterfaceTable table) throws ParserException{

        super(with.getLogicData(), offset, table);
       
        m_position = with.getOffset();
            		    		
    	// The sequence and RF number come from the referencing table, not from the WITH subquery
    	// itself.
    	LogicDataFromSimple tableData = (LogicDataFromSimple) table.getLogicData();
    	
        m_fromSequence = tableData.getFromSequence();
        
        m_oracleRfTabNo = tableData.getOracleRfTabNo();
        
        setFromColumnsList(with.getSelectedColumns().getColumnsSources());
        // This runs again after the base constructor's call, now using the WITH's selected column
        // sources.
        createResultsForAllColumns();    	
    }

	public String toString(){
        return "With: " + "Sequence(" + getSequence() + ") offset(" + getOffset() + ") length(" + getLength() + ")" ;
	}
	
	/*
	 * The position of the WITH clause in the query
	 */
	public int getPosition()
	{
		return m_position;
	}
	
    public int getOriginalFromSequence() {
		return m_fromSequence;
	}

	public void setOriginalFromSequence(int fromSequence) {
		this.m_fromSequence = fromSequence;
	}

	/**
     * sets the original position in case of view expand.
     * @param origPosition
     */
    public void setOriginalPosition(int origPosition){
    	m_position = origPosition;
    }
    
    public int getOracleRfTabNo(){
    	return m_oracleRfTabNo;
    }
}
