/*
 * Supplies PredStorage with the statement keys used for the expanded predicate table: one key to
 * clean the table and one to insert a line. The debug insert key is defined here but neither
 * override returns it.
 */
package com.sydalia.oracle.tuner.parser.application.predtab.expanded;

import com.sydalia.oracle.tuner.parser.application.predtab.PredStorage;

public class PredTabExpandedStorage extends PredStorage {
    
    private final static String INSERT_EXP_PREDTAB_LINE_STATEMENT = "insert-expand-predtab-line";
    private final static String INSERT_EXP_PREDTAB_LINE_STATEMENT_DBG = "insert-expand-predtab-line-dbg";
    private final static String CLEAN_EXP_PREDTAB_STATEMENT = "clean-expand-predtab";
    
    @Override
    public String getCleanTabStatement() {
        return CLEAN_EXP_PREDTAB_STATEMENT;
    }

    @Override
    public String getInsertTabStatement() {
        return INSERT_EXP_PREDTAB_LINE_STATEMENT;
    }

}
