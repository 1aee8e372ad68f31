/*
 * Supplies PredStorage with the statement identifiers for clearing the regular predicate table and
 * for inserting one row into it.
 */
package com.sydalia.oracle.tuner.parser.application.predtab.regular;

import com.sydalia.oracle.tuner.parser.application.predtab.PredStorage;

public class PredTabStorage extends PredStorage {

    private static final String INSERT_PREDTAB_LINE_STATEMENT = "insert-predtab-line";
    private static final String INSERT_PREDTAB_LINE_STATEMENT_DBG = "insert-predtab-line-dbg";
    private static final String CLEAN_PREDTAB_STATEMENT = "clean-predtab";

    public String getCleanTabStatement() {
        return CLEAN_PREDTAB_STATEMENT;
    }

    public String getInsertTabStatement(){
        return INSERT_PREDTAB_LINE_STATEMENT;
    }

}
