/*
 * Builds the table-level row of the expanded predicate table from one of four sources: a table, an
 * inline view, a WITH representor or a view. Each source has its own constructor and builder
 * method, and the row type tells them apart: 10 for tables and views, 13 for inline views, 14 for
 * WITH representors. PredTabExpandedColumnLine reads name, owner, numbers and row type from this
 * line. The column-oriented getters return fixed neutral values that mirror the column line's
 * getters, so both kinds of line expose the same fields.
 */
package com.sydalia.oracle.tuner.parser.application.predtab.expanded;

import com.sydalia.oracle.tuner.parser.application.predtab.PredTabLine;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultInLineView;
import com.sydalia.oracle.tuner.parser.logic.result.ResultTable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultView;
import com.sydalia.oracle.tuner.parser.logic.result.ResultWithRepresentor;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

public final class PredTabExpandedTableLine extends PredTabLine {

    private String m_tableName;
    private String m_tableOwner;
    private int m_tableNumber;
    private int m_tableOriginalNumber;
    private int m_startPosition;
    private int m_length;
    private int m_rowType;
    /**
     * Holds the source's sequence for tables, 0 for inline views and the original number for
     * views. WITH lines never set it, so it keeps the int default 0.
     */
    private int m_tableOriginalNumber_old;

    public PredTabExpandedTableLine(ResultTable table) {
        buildTableLine(table);
    }

    private void buildTableLine(ResultTable table) {
        //HINT table: take name and owner from the referenced table
        if(table.isHintTable() ) {
            LogicDataHintTable logicRefTable = (LogicDataHintTable) table.getTable().getLogicData();
            FromSimpleTable fromRefTable = (FromSimpleTable) logicRefTable.getFrom();
            Table refTable = fromRefTable.getTable();
            m_tableName = refTable.getTableName();
            m_tableOwner = refTable.getUsedSchemaName();
            m_startPosition = table.getOffset();
            m_tableOriginalNumber = table.getOriginalFromSequence();
            // A negative original FROM sequence falls back to the Oracle reference table number;
            // for example, -1 with reference number 3 gives 3.
            if(m_tableOriginalNumber  < 0){
                m_tableOriginalNumber = table.getOracleRfTabNo();
            }
            m_tableNumber = table.getOracleRfTabNo();
            m_tableOriginalNumber_old = table.getSequence(); 
        } else {
            // A plain table fills the same fields as a hint table except that name and owner come
            // from the table itself.
            m_tableName = table.getTableName();
            m_tableOwner = table.getTableOwner();
            m_startPosition = table.getOffset();
            m_tableOriginalNumber = table.getOriginalFromSequence();
            if(m_tableOriginalNumber  < 0){
                m_tableOriginalNumber = table.getOracleRfTabNo();
            }
            m_tableNumber = table.getOracleRfTabNo();
            m_tableOriginalNumber_old = table.getSequence(); 
        }
        
        // Hint and plain tables both get row type 10.
        m_rowType = 10;
        // The length spans the table name together with its alias.
        m_length = table.getTableAndAliasLen();
    }

    public PredTabExpandedTableLine(ResultInLineView ilView) {
        buildInLineViewLine(ilView);
    }

    private void buildInLineViewLine(ResultInLineView ilView) {
        // The "+" name is what column lines test to recognise inline-view columns.
        m_tableName = "+";
        m_tableOwner = "+";
        // Numbered by the inline view's own sequence, with both original numbers 0.
        m_tableNumber = ilView.getSequence();
        m_tableOriginalNumber = 0;
        m_tableOriginalNumber_old = 0;
        m_rowType = 13;
        m_startPosition = ilView.getOffset();
        // The length is that of the view's name; a null name gives 0.
        if(ilView.getName() != null){
            m_length = ilView.getName().length();
        } else {
            m_length = 0;
        }
    }

    public PredTabExpandedTableLine(ResultWithRepresentor with) {
        buildWithRepresentorLine(with);
    }

    private void buildWithRepresentorLine(ResultWithRepresentor with) {
        m_tableName = with.getTableName();
        m_tableOwner = with.getTableOwner();
        // Both numbers come from the Oracle reference table number, and the start position comes
        // from getPosition rather than an offset.
        m_tableNumber = with.getOracleRfTabNo();
        m_tableOriginalNumber = with.getOracleRfTabNo();
        m_rowType = 14;
        m_startPosition = with.getPosition();
        m_length = with.getTableAndAliasLen();
    }
    
    public PredTabExpandedTableLine(ResultView view) {
        buildViewLine(view);
    }

    private void buildViewLine(ResultView view) {
        m_tableName = view.getViewName();
        m_tableOwner = view.getViewOwner();
        // The sequence is negated; for example, sequence 4 gives table number -4.
        m_tableNumber = -view.getSequence();
        m_tableOriginalNumber = view.getOffsetHolderSequence();
        m_tableOriginalNumber_old =  m_tableOriginalNumber;
        // Start and length are those of the expanded view text, not of the view name.
        m_startPosition = view.getExpandViewPosition();
        m_length = view.getViewTextLength();
        m_rowType = 10;
    }


    public String getTableName() {
        return m_tableName;
    }

    public final String getTableOwner() {
        return m_tableOwner;
    }

    public final int getTableNumber() {
        return m_tableNumber;
    }

    public final int getTableOriginalNumber() {
        return m_tableOriginalNumber;
    }
    
    public final int getTableOriginalNumberOld() {
        return m_tableOriginalNumber_old;
    }

    public final int getStartPosition() {
        return m_startPosition;
    }

    public final int getLength() {
        return m_length;
    }

    public final int getRowType() {
        return m_rowType;
    }

    public final String getColumnName() {
        // The column getters below return fixed defaults: null name, 0 numbers, "N" flags, "other"
        // type, "0" correlation and "X" indexability.
        return null;
    }

    public final int getColumnNumber() {
        return 0;
    }

    public final int getColumnInstance() {
        return 0;
    }

    public final int getOperator() {
        return 0;
    }

    public final String getPredicateType() {
        return "other";
    }

    public final String getJoinSide() {
        return "N";
    }

    public final int getJoinNumber() {
        return 0;
    }

    public final String getOrderClause() {
        return "N";
    }

    public final String getGroupClause() {
        return "N";
    }

    public final String getDistinctClause() {
        return "N";
    }
    public final String getSelectClause() {
        return "N";
    }

    public final String getInnerCorelation() {
        return "0";
    }

    public final String getIndexable() {
        return "X";
    }

    public final String getFunctionName() {
        // Returns null, unlike a column line, which reports "NONE" when it has no function.
        return null;
    }

    public final void print() {
        // Prints only the table-level fields, all on one line.
        System.out.println("table line: name=> " + getTableName() + " owner=> " + getTableOwner() + " number=> " +
                           getTableNumber() + " originalNumber=> " + getTableOriginalNumber() + " startPosition=> " + getStartPosition() + " length=> " +
                           getLength() + " rowType=> " + getRowType());
    }

}
