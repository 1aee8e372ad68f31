/*
 * Builds the table-level row of the predicate table from one of four parse results: a base or hint
 * table, a view, an in-line view or a WITH representor. Each constructor delegates to its own
 * build method. Each build method sets the name, owner, numbers, position, length and a row type
 * code (10, 11, 12, 13 or 14), which PredTabColumnLine consults for its column lines. Because a
 * table row describes no column, the column getters return fixed neutral values.
 */
package com.sydalia.oracle.tuner.parser.application.predtab.regular;

import com.sydalia.oracle.tuner.parser.application.predtab.PredTabLine;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultInLineView;
import com.sydalia.oracle.tuner.parser.logic.result.ResultTable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultView;
import com.sydalia.oracle.tuner.parser.logic.result.ResultWithRepresentor;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

/**
 * Table line information.
 */
public final class PredTabTableLine extends PredTabLine {

    // -- Inner lines
    private String m_tableName;
    private String m_tableOwner;
    /**
     * Number reported for the table; for expanded tables it is the original view sequence rather
     * than the FROM sequence.
     */
    private int m_tableNumber;

    /**
     * Stays 0 for views and in-line views, which makes their view-indicated column lines take row
     * type 7.
     */
    private int m_tableOriginalNumber;
    private int m_startPosition;
    private int m_length;
    private int m_rowType;
    /**
     * Read by PredTabColumnLine to decide on real column names; it is set only for base and hint
     * tables.
     */
    private boolean m_isExpand;
    private boolean m_isTopView;
    /**
     * For expanded tables this holds the table's sequence, while m_tableOriginalNumber holds
     * getOracleRfTabNo; otherwise it copies m_tableOriginalNumber where assigned.
     */
    private int m_tableOriginalNumber_old;

    public PredTabTableLine(ResultTable table) {
        buildTableLine(table);
    }

    public PredTabTableLine(ResultView view) {
        buildViewLine(view);
    }

    public PredTabTableLine(ResultInLineView ilView) {
        buildInLineViewLine(ilView);
    }

    public PredTabTableLine(ResultWithRepresentor with) {
        buildWithRepresentorLine(with);
    }

    /**
     * populate decorator with rt colomns.
     */
    private void buildTableLine(ResultTable table) {

        // A hint table describes the FROM entry it references. A plain table gives its own name
        // and used schema, while anything else is treated as a FromSubQuery and gives its alias
        // with the schema of the hint table's own table.
        if (table.isHintTable()) {
            //only in hint stage we also need the line that represent it
            LogicDataHintTable logicRefTable = ((LogicDataHintTable) table.getTable().getLogicData());
            FromSimple fromRef = logicRefTable.getFrom();

            // The class is compared exactly, so subclasses of FromSimpleTable take the subquery
            // branch.
            if (fromRef.getClass() == FromSimpleTable.class) {
                FromSimpleTable fromRefTable = (FromSimpleTable) logicRefTable.getFrom();
                Table refTable = fromRefTable.getTable();
                m_tableName = refTable.getTableName();
                m_tableOwner = refTable.getUsedSchemaName();
            } else {
                FromSubQuery fromRefSQ = ((FromSubQuery) logicRefTable.getFrom());
                m_tableName = fromRefSQ.getAlias();
                m_tableOwner = table.getTable().getTable().getUsedSchemaName();
            }

            m_isExpand = fromRef.hasExtend();
            m_rowType = 10;
            m_startPosition = logicRefTable.getOriginalOffset();

            // A negative original offset falls back to the table's own offset.
            if (m_startPosition < 0) {
                m_startPosition = table.getOffset();
            }

            m_length = table.getTableAndAliasLen();
            m_tableNumber = table.getOriginalFromSequence();
            m_tableOriginalNumber = table.getOriginalFromSequence();
            m_tableOriginalNumber_old = m_tableOriginalNumber;

        } else {
            m_tableName = table.getTableName();
            m_tableOwner = table.getTableOwner();
            m_isExpand = table.isExpand();
            // Expanded tables point at the view text they came from. They get row type 11, that
            // view's offset and length, and its sequence as the table number.
            if (m_isExpand) {
                m_rowType = 11;
                m_startPosition = table.getOriginalExpandedView().getOffset();
                m_length = table.getOriginalExpandedViewLen();
                m_tableNumber = table.getOriginalViewSequence();
                m_tableOriginalNumber_old = table.getSequence();
                m_tableOriginalNumber = table.getOracleRfTabNo();
            } else {
                // Plain tables, like hint tables, get row type 10 and use the FROM sequence for
                // both numbers.
                m_rowType = 10;
                m_startPosition = table.getOriginalPosition();
                m_length = table.getTableAndAliasLen();
                m_tableNumber = table.getOriginalFromSequence();
                m_tableOriginalNumber = table.getOriginalFromSequence();
                m_tableOriginalNumber_old = m_tableOriginalNumber;
            }
        }
        m_isTopView = false;
    }

    private void buildInLineViewLine(ResultInLineView ilView) {
        // PredTabColumnLine recognises in-line view columns by the "+" name and gives them column
        // number 0.
        m_tableName = "+";
        m_tableOwner = "+";
        m_tableOriginalNumber = 0;
        m_tableOriginalNumber_old = m_tableOriginalNumber;
        // Row type 13 makes every column line of this in-line view row type 9.
        m_rowType = 13;
        m_startPosition = ilView.getOffset();
        // The length covers only the in-line view's name, or 0 when it has none.
        if (ilView.getName() != null) {
            m_length = ilView.getName().length();
        } else {
            m_length = 0;
        }
        m_tableNumber = ilView.getSequence();
        m_isTopView = false;
    }

    private void buildViewLine(ResultView view) {
        m_tableName = view.getViewName();
        m_tableOwner = view.getViewOwner();
        m_tableNumber = view.getRootViewSequence();
        m_tableOriginalNumber = 0;
        m_tableOriginalNumber_old = m_tableOriginalNumber;
        m_startPosition = view.getViewPosition();
        m_isTopView = view.isTop();
        // A top view measures its table and alias without expansion and gets row type 12; nested
        // views use the root view's length and row type 11.
        if (m_isTopView) {
            m_rowType = 12;
            m_length = view.getTableAndAliasLenNoExpand();
        } else {
            m_rowType = 11;
            m_length = view.getRootViewLen();
        }
    }

    private void buildWithRepresentorLine(ResultWithRepresentor with) {
        m_tableName = with.getTableName();
        m_tableOwner = with.getTableOwner();
        // WITH representors get row type 14 and use the FROM sequence for both numbers. m_isExpand
        // stays false, and m_tableOriginalNumber_old is not assigned, so getTableOriginalNumberOld
        // gives 0.
        m_rowType = 14;
        m_startPosition = with.getPosition();
        m_length = with.getTableAndAliasLen();
        m_tableNumber = with.getOriginalFromSequence();
        m_tableOriginalNumber = with.getOriginalFromSequence();
    }

    /**
     * User defined methods that overide the source ones.
     */
    public String getTableName() {
        return m_tableName;
    }

    public String getTableOwner() {
        return m_tableOwner;
    }

    public int getTableNumber() {
        return m_tableNumber;
    }

    public boolean isExpand() {
        return m_isExpand;
    }

    public int getTableOriginalNumber() {
        return m_tableOriginalNumber;
    }

    public int getTableOriginalNumberOld() {
        return m_tableOriginalNumber_old;
    }

    public int getStartPosition() {
        return m_startPosition;
    }

    public int getLength() {
        return m_length;
    }

    public int getRowType() {
        return m_rowType;
    }

    // ----------------------------------------------------------------
    public String getColumnName() {
        // Table rows carry no column, so the column getters return fixed values: null name and
        // function, zero numbers, "N" flags, "0" correlation and "X" indexability.
        return null;
    }

    public int getColumnNumber() {
        return 0;
    }

    public int getColumnInstance() {
        return 0;
    }

    public int getOperator() {
        return 0;
    }

    public String getPredicateType() {
        return "other";
    }

    public String getJoinSide() {
        return "N";
    }

    public int getJoinNumber() {
        return 0;
    }

    public String getOrderClause() {
        return "N";
    }

    public String getGroupClause() {
        return "N";
    }

    public String getDistinctClause() {
        return "N";
    }

    public String getSelectClause() {
        return "N";
    }

    public String getInnerCorelation() {
        return "0";
    }

    public String getIndexable() {
        return "X";
    }

    public String getFunctionName() {
        return null;
    }

    public void print() {
        // Debug output of the table fields only.
        System.out.println("table line: "
                + "name=> "
                + getTableName() + " "
                + "owner=> "
                + getTableOwner() + " "
                + "number=> "
                + getTableNumber() + " "
                + "originalNumber=> "
                + getTableOriginalNumber() + " "
                + "startPosition=> "
                + getStartPosition() + " "
                + "length=> "
                + getLength() + " "
                + "rowType=> "
                + getRowType());
    }
}
