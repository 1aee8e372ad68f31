/*
 * Scans a statement's parse info for columns of one table that are compared with the equals
 * operator, and keeps the two with the most distinct values. The table is fixed at construction.
 * Each analyzeStatement call looks up every table column by name in the statement. It returns a
 * FullTableScanAnswer with the chosen pair, or null when fewer than two columns qualify.
 */
package com.sydalia.oracle.tuner.recommend.objectrecommend;

import com.sydalia.oracle.tuner.recommend.StatementAnalyzeAnswer;
import com.sydalia.oracle.tuner.recommend.StatementAnalyzeException;
import com.sydalia.oracle.tuner.recommend.StatementAnalyzerIfc;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleColumn;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleColumnParseInfo;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleTable;
import com.sydalia.oracle.tuner.recommend.entities.db.StatementParseInfo;

public class FullTableScanStmtAnalyzer implements StatementAnalyzerIfc {

    private OracleTable m_table;

    public FullTableScanStmtAnalyzer(OracleTable table) {
        m_table = table;
    }

    public StatementAnalyzeAnswer analyzeStatement(StatementParseInfo statement) throws StatementAnalyzeException {
        OracleColumn col1 = null;
        OracleColumn col2 = null;
        for (OracleColumn col : m_table.getColumns().values()) {
            OracleColumnParseInfo colParseInfo = statement.getStatementColumn(col.getName());
            // Columns missing from the statement give null parse info and are skipped. Only an
            // operator that is exactly "=" counts.
            if (colParseInfo != null && colParseInfo.getOperator().equals("=")) {
                // The first two matches are ordered by distinct values so that col1 always
                // holds at least as many distinct values as col2.
                if (col1 == null) {
                    col1 = col;
                } else if (col2 == null) {
                    if (col.getDistinctValues() > col1.getDistinctValues()) {
                        col2 = col1;
                        col1 = col;
                    } else {
                        col2 = col;
                    }
                } else if (col.getDistinctValues() >= col1.getDistinctValues()) {
                    col2 = col1;
                    col1 = col;
                } else if (col.getDistinctValues() >= col2.getDistinctValues()) {
                    col2 = col;
                }
            }
        }
        // One qualifying column is not enough, and null then means no answer for this plan.
        if (col1 != null && col2 != null) {
            return new FullTableScanAnswer(statement.getPlanId(), col1, col2);
        }
        return null;
    }

}
