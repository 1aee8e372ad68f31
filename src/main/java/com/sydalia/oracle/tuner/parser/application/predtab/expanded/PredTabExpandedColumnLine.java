/*
 * Captures one column reference as one flat row. Column-specific values are copied from a
 * ResultColumn, and boolean flags are turned into "Y"/"N" strings. Table name, owner and numbers
 * are read live from the owning PredTabExpandedTableLine. The row type depends on that owner's row
 * type. print writes every field to standard output.
 */
package com.sydalia.oracle.tuner.parser.application.predtab.expanded;

import com.sydalia.oracle.tuner.parser.application.predtab.PredTabLine;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;

public class PredTabExpandedColumnLine extends PredTabLine {
    /**
     * Owning table line. The table getters delegate to it, so it must be set before anything calls
     * getTableName.
     */
    private PredTabExpandedTableLine m_tableInformation;

    private String m_columnName;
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

    private String m_innerCorelation;
    private String m_indexable;
    private String m_functionName;

    private int m_startPosition;
    private int m_length;
    private int m_rowType;

    public PredTabExpandedColumnLine(PredTabExpandedTableLine tableLine, ResultColumn column, boolean viewIndication) {

        buildColumnLine(tableLine, column);
    }

    private void buildColumnLine(PredTabExpandedTableLine tableLine, ResultColumn column) {
        // Assigned first because the next line calls getTableName, which reads this field.
        m_tableInformation = tableLine;
        
        // "+" is the name PredTabExpandedTableLine gives inline views, so this test picks out
        // inline-view columns.
        boolean isInlineColumn = getTableName().equals("+");
        if(isInlineColumn){
            // inline view columns have 0 column number
            m_columnNumber = 0;
            // inline view columns use their own names
            m_columnName = column.getName();
            
        } else {
            // Table columns take their position in the table and their real name.
            m_columnNumber = column.getSequenceNumberInTable();
            m_columnName = column.getColumnRealName();
        }
        
        // Length comes from the expanded length and start from the column's offset. The builder
        // drops inline-view columns whose offset is not positive.
        m_length = column.getLengthExpand();
        m_startPosition = column.getOffset();

        // Instance is the column's sequence number within the whole SQL text.
        m_columnInstance = column.getSequenceNumberInSQL();

        // The other-predicate code is converted to a word; for example, 3 becomes "host".
        m_operator = column.getOperator();
        m_predicateType = convertPredicateType(column.getOtherPredicatType());
        m_joinNumber = column.getJoinSequence();
        m_joinSide = column.getJoinSide();

        // Each clause flag is kept as "Y" or "N".
        m_orderClause = column.inOrderBy() ? "Y" : "N";
        m_groupClause = column.inGroupBy() ? "Y" : "N";
        m_distinctClause = column.inDistinct() ? "Y" : "N";
        m_selectClause = column.inSelect() ? "Y" : "N";

        // Join sequence 0 means the column is not in a join, so correlation is "0". Otherwise it
        // is "Y" or "N"; for example, join sequence 2 with inner correlation set gives "Y".
        if (column.getJoinSequence() == 0) {
            m_innerCorelation = "0";
        } else {
            if (column.getInnerCorrelation()) {
                m_innerCorelation = "Y";
            } else {
                m_innerCorelation = "N";
            }
        }

        // Indexability and function are copied as they are; a null function is replaced with
        // "NONE" only when read.
        m_indexable = column.getIndexability();
        m_functionName = column.getFunction();

        m_rowType = calcRowType(column);
    }

    public final String getTableName() {
        return m_tableInformation.getTableName();
    }

    public final String getTableOwner() {
        return m_tableInformation.getTableOwner();
    }

    public final int getTableNumber() {
        return m_tableInformation.getTableNumber();
    }

    public final int getTableOriginalNumber() {
        return m_tableInformation.getTableOriginalNumber();
    }
    public final int getTableOriginalNumberOld() { return m_tableInformation.getTableOriginalNumberOld(); }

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
        // A column with no function reports "NONE", whereas a table line reports null.
        if (m_functionName == null) {
            return "NONE";
        } else {
            return m_functionName;
        }
    }

    /**
     * Codes 1 to 5 map to cname, const, host, function and subquery. Every other value, including
     * 0 and negatives, gives "other".
     */
    private static String convertPredicateType(int otherPredicateType) {
        String result;
        switch (otherPredicateType) {
        default:
            result = "other";
            break;
        case 1:
            result = "cname";
            break;
        case 2:
            result = "const";
            break;
        case 3:
            result = "host";
            break;
        case 4:
            result = "function";
            break;
        case 5:
            result = "subquery";
            break;
        }

        return result;
    }

    //calculate Row type
    private int calcRowType(ResultColumn column) {
        
        // The result depends only on the owning line: 9 when the owner is an inline view (row type
        // 13), otherwise 1.
        int rowType;
        
        //column from inline view
        if ( m_tableInformation.getRowType() == 13 ) {
            rowType = 9;
        } else {
            rowType = 1;
        }
        
        return rowType;
    }
    
    public final void print() {

        // Writes everything on a single line in the form key=> value.
        System.out.println("name=> " + getColumnName() + " number=> " +
                           getColumnNumber() + " table name=> " + getTableName() + " owner=> " + getTableOwner() + " instance=> " +
                           getColumnInstance() + " indexable=> " + getIndexable() + " startPosition=> " +
                           getStartPosition() + " length=> " + getLength() + " rowType=> " + getRowType() + " operator=> " +
                           getOperator() + " predType=> " + getPredicateType() + " joinSide=> " + getJoinSide() + " joinNum=> " +
                           getJoinNumber() + " orderby=> " + getOrderClause() + " groupby=> " + getGroupClause() + " distinct=> " +
                           getDistinctClause() + " select=> " + getSelectClause() + " inner=> " + getInnerCorelation() + " function=> " +
                           getFunctionName());
    }


}
