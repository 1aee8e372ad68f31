package com.sydalia.db.tuner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DmlValidatorTest {

    @Test
    public void offersFullTuningForQueriesAndDmlAfterComments() {
        assertEquals(3, new DmlValidator("/* top */ -- note\n select a from t").getSqlAvailActions());
        assertEquals(3, new DmlValidator("(SELECT 1 FROM dual)").getSqlAvailActions());
        assertEquals(3, new DmlValidator("CREATE GLOBAL TEMPORARY TABLE x (a int)").getSqlAvailActions());
    }

    @Test
    public void offersOnlyExecutionForIndexStatements() {
        assertEquals(1, new DmlValidator("create unique index i1 on t(a)").getSqlAvailActions());
        assertEquals(1, new DmlValidator("ALTER INDEX i1 REBUILD").getSqlAvailActions());
    }

    @Test
    public void refusesOtherStatementsAndTheDb2OnlyValuesOutsideDb2() {
        assertEquals(0, new DmlValidator("DROP TABLE t").getSqlAvailActions());
        assertEquals(0, new DmlValidator("   ").getSqlAvailActions());
        assertEquals(0, new DmlValidator("VALUES (1)").getSqlAvailActions());
        assertEquals(3, new DmlValidator("VALUES (1)", "db2").getSqlAvailActions());
    }
}
