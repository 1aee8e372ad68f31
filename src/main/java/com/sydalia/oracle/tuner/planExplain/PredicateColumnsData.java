/*
 * Carries one predicate's parsed columns together with the match and screen levels that
 * PlanExplainManager.findMatching sets while walking index columns and that addLinesToBatch writes
 * into the summary row.
 */
package com.sydalia.oracle.tuner.planExplain;

import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;

import java.util.HashSet;

public class PredicateColumnsData {

    private HashSet<ResultColumn> m_parsedColumns;
    private int m_matchLevel;
    private int m_screenLevel;

    public PredicateColumnsData(final HashSet<ResultColumn> columns, final int matchLevel, final int screenLevel) {

        init(columns, matchLevel, screenLevel);
    }

    public PredicateColumnsData(final HashSet<ResultColumn> columns) {

        init(columns, 0, 0);
    }

    /**
     * Stores the given set by reference, so the column changes made by isMatch are seen here.
     * Calling it again resets the object for reuse.
     */
    public final void init(final HashSet<ResultColumn> columns, final int matchLevel, final int screenLevel) {

        this.m_parsedColumns = columns;
        this.m_matchLevel = matchLevel;
        this.m_screenLevel = screenLevel;
    }

    public final int getMatchLevel() {

        return this.m_matchLevel;
    }

    /**
     * Overwrites the value rather than keeping the maximum. Callers pass index column positions,
     * and the screen level follows the same rule.
     */
    public final void updateMatchLevel(final int level) {
        this.m_matchLevel = level;
    }

    public final HashSet<ResultColumn> getParsedColumns() {

        return this.m_parsedColumns;
    }


    public final int getScreenLevel() {
        return this.m_screenLevel;
    }

    public final void updateScreenLevel(final int level) {
        this.m_screenLevel = level;
    }
}
