/*
 * Builds one predicate-table row for a column from a ResultColumn and the PredTabTableLine it
 * belongs to, and derives all of the column's fields once at construction. Both constructors run
 * init, which records the view flags before buildColumnLine so that calcRowType can read them. The
 * view-stage constructor then calls fixPosition, which needs the column name and prefix table to
 * be set already. Clause flags are stored as "Y"/"N" strings, while table name, owner and original
 * numbers are always read through the table line.
 */
package com.sydalia.oracle.tuner.parser.application.predtab.regular;

import com.sydalia.oracle.tuner.parser.application.predtab.PredTabLine;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;
import com.sydalia.oracle.tuner.parser.logic.result.ResultView;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueExpression;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

import java.util.Iterator;

/**
 * Column line information.
 */
public final class PredTabColumnLine extends PredTabLine {

    /**
     * Owning table line; the table getters delegate to it, and its row type 13 forces this
     * column's row type to 9.
     */
    private PredTabTableLine m_tableInformation;
    private String m_columnName;
    /**
     * Sequence of the column within its table, or 0 for in-line view columns; fixPosition may
     * replace it with the view select-list position.
     */
    private int m_columnNumber;
    private int m_columnInstance;
    private int m_operator;
    private String m_predicateType;
    private String m_joinSide;
    private int m_joinNumber;
    private String m_orderClause;
    private String m_groupClause;
    private String m_distinctClause;
    private String m_selectClause;
    /**
     * "0" when the column takes part in no join, otherwise "Y" or "N" for inner correlation.
     */
    private String m_innerCorelation;
    private String m_indexable;
    private String m_functionName;
    /**
     * For expanded columns with a view source this is taken from the owning table line, otherwise
     * from the column.
     */
    private int m_startPosition;
    private int m_length;
    private int m_rowType;
    private Table m_prefixTable;

    // If column if belong to a view then there is a view (fro null-string view-alias)
    private FromSimpleTable m_view;

    /**
     * Read only by calcRowType, where it selects row types 7 or 3 instead of the defaults.
     */
    private boolean m_viewIndication;

    // if true is created new table line that represent view
    private boolean m_viewStage;

    /**
     * Used for tables, in-line views and WITH representors; the column number stays as
     * buildColumnLine set it.
     */
    public PredTabColumnLine(PredTabTableLine tableLine, ResultColumn column, boolean viewIndication) {
        init(tableLine, column, viewIndication, false);
    }

    /**
     * Used for view columns: the name comes from getName unchanged, and the column number is then
     * looked up in the view's select list.
     */
    public PredTabColumnLine(PredTabTableLine tableLine, ResultColumn column, boolean viewIndication,
            ResultView view) {
        init(tableLine, column, viewIndication, true);
        fixPosition(view);
    }

    private void init(PredTabTableLine tableLine, ResultColumn column, boolean viewIndication, boolean viewStage) {
        m_viewIndication = viewIndication;
        m_viewStage = viewStage;
        buildColumnLine(tableLine, column);
    }

    /**
     * Scans the select list of the view's SubQuery in order and takes the position of the first
     * matching entry. Entries whose class is not exactly SelectedValueExpression are skipped, and
     * if nothing matches, the number from buildColumnLine remains.
     */
    private void fixPosition(ResultView view) {
        SubQuery sq = (SubQuery) view.getOffsetHolder();
        Iterator viewColumns = sq.getSelectedValues().getValues().iterator();
        while (viewColumns.hasNext()) {
            SelectedValue sv = (SelectedValue) viewColumns.next();
            if (sv.getClass() == SelectedValueExpression.class) {
                SelectedValueExpression viewColumn = (SelectedValueExpression) sv;
                if (matchNames(viewColumn)) {
                    // setColumnNumber ignores a position of 0 and keeps the earlier number.
                    setColumnNumber(viewColumn.getPositionInSelectList());
                    return;
                }
            }
        }
    }

    /**
     * A case-insensitive alias match wins outright; a null alias simply fails this test, because
     * equalsIgnoreCase returns false for null.
     */
    private boolean matchNames(SelectedValueExpression viewColumn) {
        if (getColumnName().equalsIgnoreCase(viewColumn.getAlias())) {
            return true;
        }
        Expression e = viewColumn.getExpression();

        if (e instanceof Column) {
            Column c = (Column) e;
            if (getColumnName().equalsIgnoreCase(c.getName())) {
                // Prefix tables are compared only when both sides have one. For example, EMPNO
                // prefixed by EMP against an entry EMPNO whose prefix table is DEPT fails, but an
                // unprefixed EMPNO on either side matches.
                if ((c.getPrefixTable() != null) && (getPrefixTable() != null)) {
                    if (!c.getPrefixTable().getTableName().equalsIgnoreCase(getPrefixTable().getTableName())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * convert all column information.
     */
    private void buildColumnLine(PredTabTableLine tableLine, ResultColumn column) {
        // This must be assigned first, since getTableName below reads through the table line.
        m_tableInformation = tableLine;
        m_prefixTable = column.getPrefixTable();
        // The in-line view table line uses "+" as its table name, so "+" identifies in-line
        // columns, and they get column number 0.
        boolean isInlineColumn = getTableName().equals("+");

        if (isInlineColumn) {
            m_columnNumber = 0;
        } else {
            m_columnNumber = column.getSequenceNumberInTable();
        }

        // Names are chosen in priority order: the view stage uses getName; an expanded table line
        // or a numeric ORDER BY reference uses the real column name; anything else uses getName.
        if (m_viewStage) {
            m_columnName = column.getName();
        } else if (tableLine.isExpand()) {
            m_columnName = column.getColumnRealName();
        } else if (column.isNumericOrderBy()) {
            m_columnName = column.getColumnRealName();
        } else {
            m_columnName = column.getName();
        }

        m_columnInstance = column.getSequenceNumberInSQL();

        // An expanded column with a view source takes the whole position and length of its table
        // line; without a view source, both stay 0.
        if (column.isExpand()) {
            m_view = column.getViewSource();
            if (m_view != null) {
                m_startPosition = m_tableInformation.getStartPosition();
                m_length = m_tableInformation.getLength();
            }
        } else {
            if (!column.isExpand()) {
                // Non-expanded columns use their original position and their own length.
                m_startPosition = column.getOriginalPosition();
            } else {
                m_startPosition = column.getOffset();
            } 
            m_length = column.getLength();
        }

        m_operator = column.getOperator();
        m_predicateType = convertPredicateType(column.getOtherPredicatType());
        m_joinNumber = column.getJoinSequence();
        m_joinSide = column.getJoinSide();
        m_orderClause = column.inOrderBy() ? "Y" : "N";
        m_groupClause = column.inGroupBy() ? "Y" : "N";
        m_distinctClause = column.inDistinct() ? "Y" : "N";
        m_selectClause = column.inSelect() ? "Y" : "N";

        // Join sequence 0 means the column takes part in no join, so correlation is reported as
        // "0" whatever getInnerCorrelation returns.
        if (column.getJoinSequence() == 0) {
            m_innerCorelation = "0";
        } else if (column.getInnerCorrelation()) {
            m_innerCorelation = "Y";
        } else {
            m_innerCorelation = "N";
        }
        m_indexable = column.getIndexability();
        m_functionName = column.getFunction();
        // Computed last, because it depends on m_viewIndication from init and on the table line
        // set above.
        m_rowType = calcRowType(column);
    }

    /**
     * user defined methods that overide the constructor base result.
     */
    public final String getTableName() {
        return m_tableInformation.getTableName();
    }

    public final String getTableOwner() {
        return m_tableInformation.getTableOwner();
    }

    /**
     * A negative table number is returned as its positive value.
     */
    public final int getTableNumber() {
        // m_view is set only for expanded columns with a view source; for those, the number comes
        // from that view's LogicDataFromSimple sequence instead of the table line.
        if (m_view != null) {
            LogicDataFromSimple logic = (LogicDataFromSimple) m_view.getLogicData();
            return logic.getSequence();
        } else {
            int i = m_tableInformation.getTableNumber();
            if (i < 0) {
                i *= -1;
            }
            return i;
        }
    }

    public final int getTableOriginalNumber() {
        return m_tableInformation.getTableOriginalNumber();
    }

    public final int getTableOriginalNumberOld() {
        return m_tableInformation.getTableOriginalNumberOld();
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
        return m_columnName;
    }

    public final int getColumnNumber() {
        return m_columnNumber;
    }

    public final void setColumnNumber(int cn) {
        // A value of 0 means no position was found, so the current column number is kept.
        if (cn == 0) {
            return;
        }
        m_columnNumber = cn;
    }

    public final int getColumnInstance() {
        return m_columnInstance;
    }

    public final int getOperator() {
        return m_operator;
    }

    public final String getPredicateType() {
        return m_predicateType;
    }

    public final String getJoinSide() {
        return m_joinSide;
    }

    public final int getJoinNumber() {
        return m_joinNumber;
    }

    public final String getOrderClause() {
        return m_orderClause;
    }

    public final String getGroupClause() {
        return m_groupClause;
    }

    public final String getDistinctClause() {
        return m_distinctClause;
    }

    public final String getSelectClause() {
        return m_selectClause;
    }

    public final String getInnerCorelation() {
        return m_innerCorelation;
    }

    public final String getIndexable() {
        return m_indexable;
    }

    public final String getFunctionName() {
        // A column with no function reports "NONE", whereas table lines report null.
        return (m_functionName == null) ? "NONE" : m_functionName;
    }

    // ****************************************** Private Methods ********************************************

    private static String convertPredicateType(int otherPredicateType) {
        // Codes 1 to 5 map to names; any other code, such as 0, becomes "other".
        switch (otherPredicateType) {
            case 1:
                return "cname";
            case 2:
                return "const";
            case 3:
                return "host";
            case 4:
                return "function";
            case 5:
                return "subquery";
            default:
                return "other";
        }
    }

    /**
     * The checks run in order. An in-line view table line (row type 13) gives 9. A star-expanded
     * column with view indication gives 7 when the table's original number is 0, else 3. Another
     * expanded column gives 5 if it was created from a view or is not in a container view, else 3.
     * A remaining column with view indication gives 7 or 3 as before, and everything else gives 1.
     * For example, a non-expanded view column, whose table line has original number 0 from
     * buildViewLine, gets 7.
     */
    private int calcRowType(ResultColumn column) {
        int rowType;
        if (m_tableInformation.getRowType() == 13) {
            rowType = 9;
        } else if (column.isStarExpanded() && m_viewIndication) {
            if (getTableOriginalNumber() == 0) {
                rowType = 7;
            } else {
                rowType = 3;
            }
        } else if (column.isExpand()) {
            if (column.isCreateFromView() || !column.isContainerView()) {
                rowType = 5;
            } else {
                rowType = 3;
            }
        } else if (m_viewIndication) {
            if (getTableOriginalNumber() == 0) {
                rowType = 7;
            } else {
                rowType = 3;
            }
        } else {
            rowType = 1;
        }
        return rowType;
    }

    public Table getPrefixTable() {
        return m_prefixTable;
    }

    /**
     * Debug method.
     */
    public final void print() {
        // Writes every field to standard output on one line, for debugging.
        System.out.println("name=> "
                + getColumnName() + " "
                + "number=> "
                + getColumnNumber() + " "
                + "table name=> "
                + getTableName() + " "
                + "owner=> "
                + getTableOwner() + " "
                + "instance=> "
                + getColumnInstance() + " "
                + "indexable=> "
                + getIndexable() + " "
                + "startPosition=> "
                + getStartPosition() + " "
                + "length=> "
                + getLength() + " "
                + "rowType=> "
                + getRowType() + " "
                + "operator=> "
                + getOperator() + " "
                + "predType=> "
                + getPredicateType() + " "
                + "joinSide=> "
                + getJoinSide() + " "
                + "joinNum=> "
                + getJoinNumber() + " "
                + "orderby=> "
                + getOrderClause() + " "
                + "groupby=> "
                + getGroupClause() + " "
                + "distinct=> "
                + getDistinctClause() + " "
                + "select=> "
                + getSelectClause() + " "
                + "inner=> "
                + getInnerCorelation() + " "
                + "function=> "
                + getFunctionName());
    }
}
