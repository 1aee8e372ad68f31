/*
 * Holds one statement-analysis result: a plan id plus two columns. The analyzer in this package
 * passes the column with more distinct values first.
 */
package com.sydalia.oracle.tuner.recommend.objectrecommend;

import com.sydalia.oracle.tuner.recommend.StatementAnalyzeAnswer;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleColumn;

public class FullTableScanAnswer extends StatementAnalyzeAnswer {

    private OracleColumn m_firstCol;
    private OracleColumn m_secondCol;

    public FullTableScanAnswer(int planId, OracleColumn firstCol, OracleColumn secondCol) {
        super(planId);
        m_firstCol = firstCol;
        m_secondCol = secondCol;
    }

    /**
     * Builds a new answer with the same plan id and the two columns swapped. This instance is left
     * unchanged.
     */
    public FullTableScanAnswer getReveresedAnswer() {
        return new FullTableScanAnswer(getPlanId(), m_secondCol, m_firstCol);
    }

    public int compareTo(StatementAnalyzeAnswer arg0) {
        return 0;
    }
}
