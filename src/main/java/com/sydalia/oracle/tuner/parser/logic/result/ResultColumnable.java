/*
 * Turns a list of column entries into ResultColumn objects for one location. A subclass passes the
 * list through setFromColumnsList, then calls createResultsForAllColumns, which sends each entry
 * by its runtime type to a handler. Every path ends in handleLogicDataColumn, which adds a new
 * ResultColumn to the set returned by getColumns. If no list was set, no results are made.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.ColumnSource;
import com.sydalia.oracle.tuner.parser.logic.data.FictionalColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumn;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class ResultColumnable extends ResultLocation{
    /**
     * Raw list that may mix InterfaceColumn, FictionalColumn and ColumnSource entries; it stays
     * null until setFromColumnsList is called.
     */
    private LinkedList m_fromColumnsList;
    private final HashSet<ResultColumn> m_resolvedColumns = new HashSet<ResultColumn>();

    
    public ResultColumnable(LogicData logic, ParserObject offset, String name){
        super(logic, offset, name);
        m_fromColumnsList = null;
    }
    
    protected final void setFromColumnsList(LinkedList fromColumnsList){
        this.m_fromColumnsList = fromColumnsList;    
    }

    /**
     * Returns the live set itself, not a copy, so callers see and can change the stored results.
     */
    public final HashSet<ResultColumn> getColumns() {
        return m_resolvedColumns;
    }
    
    /**
     * Each call adds to the same set without clearing it, so a second call adds a second round of
     * results.
     */
    protected final void createResultsForAllColumns() throws ParserException{
        if(m_fromColumnsList == null){
            return;
        }
        Iterator columns = m_fromColumnsList.iterator();
        while(columns.hasNext()){
            Object columnData = columns.next();
            handleColumnData(columnData);
        }
    }

    /**
     * The instanceof checks run in this order, so an object matching more than one type takes the
     * first branch; entries matching none are skipped without error.
     */
    protected void handleColumnData(Object columnData) throws ParserException {
        if(columnData instanceof InterfaceColumn){
            handleColumn((InterfaceColumn) columnData,false);
        }else if(columnData instanceof FictionalColumn){
            handleFictional((FictionalColumn) columnData);        
        }else if(columnData instanceof ColumnSource){
            handleColumn((ColumnSource) columnData);
        }
    }

    private void handleFictional(FictionalColumn fictional) {
        // Fictional columns are always marked fictional and never computed; ResultColumn reports
        // this flag through isStarExpanded.
        LogicDataColumn logic = (LogicDataColumn) fictional.getLogicData();
        handleLogicDataColumn(
                logic, 
                fictional.getName(), 
                fictional.getOffsetHolder(), 
                true,
                false
        );
    }

    
    private void handleColumn(InterfaceColumn column, boolean isComputed) throws ParserException {
        if(column == null){
            return;
        }
        LogicDataColumn logic = (LogicDataColumn) column.getLogicData();
        // For a numeric ORDER BY such as "ORDER BY 2", the column itself is the offset, and
        // ResultColumn measures its length from the name; otherwise the referral column is used.
        if(logic.isNumericOrderBy()){
            handleLogicDataColumn(
                    logic, 
                    column.getName(), 
                    (ParserObject) column,
                    false,
                    isComputed
            );
        }else{
            handleLogicDataColumn(
                    logic, 
                    column.getName(), 
                    column.getReferralColumn(),
                    false,
                    isComputed
            );
        }
    }
    
    /**
     * handle a column source: each column of a computed source is handled as computed,
     * otherwise its single column is handled
     */
    private void handleColumn(ColumnSource columnSource) throws ParserException {
        // In a computed source, every column is recorded as computed, and each entry must be a
        // Column or the cast fails.
        if(columnSource.isComputed()){
            Iterator columns = columnSource.getColumns().iterator();
            while(columns.hasNext()){
                handleColumn((Column) columns.next(),true);
            }
        }else{
            handleColumn(columnSource.getColumn(),false);
        }
    }

    /**
     * Creates a result column and adds it to the resolved columns.
     */
    protected void handleLogicDataColumn(
            LogicDataColumn logic,
            String name,
            ParserObject offset,
            boolean fictionalColumn,
            boolean isComputed) 
    {
        ResultColumn result = new ResultColumn(logic, offset, name, fictionalColumn, isComputed);        
        m_resolvedColumns.add(result);
    }

}
