/*
 * Ties a full-table-scan recommendation to a single table. The table is reported as an extra data
 * entity and handed to the statement analyzer, while checking results goes to the matching
 * validator.
 */
package com.sydalia.oracle.tuner.recommend.objectrecommend;

import com.sydalia.oracle.tuner.recommend.RecommendResultIfc;
import com.sydalia.oracle.tuner.recommend.ResultValidatorIfc;
import com.sydalia.oracle.tuner.recommend.StatementAnalyzeAnswer;
import com.sydalia.oracle.tuner.recommend.StatementAnalyzerIfc;
import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;
import com.sydalia.oracle.tuner.recommend.entities.db.OracleTable;

import java.util.ArrayList;
import java.util.List;

public class FullTableScanRecommend extends ObjectRecommend {

    /**
     * Read by both getOtherDataEntities and getStatementsAnalyzer, so both work on the same table.
     */
    private OracleTable m_table;

    /**
     * Returns a fresh one-element list on each call, which the base class appends after the
     * statements.
     */
    protected List<BaseDataEntityIfc> getOtherDataEntities() {
        List<BaseDataEntityIfc> list = new ArrayList<BaseDataEntityIfc>();
        list.add(m_table);
        return list;
    }

    public List<RecommendResultIfc> generateResults(List<StatementAnalyzeAnswer> answers) {
        return null;
    }

    public ResultValidatorIfc getResultsValidator() {
        return new FullTableScanResultValidator();
    }

    /**
     * Each call builds a new analyzer bound to the table held at that moment.
     */
    public StatementAnalyzerIfc getStatementsAnalyzer() {
        return new FullTableScanStmtAnalyzer(m_table);
    }

}
