package com.sydalia.db2.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DB2SQLTextFlatFormatTest {

    @Test
    public void storesStatementTextFlatAndCutToTheColumnSize() throws Exception {
        DB2SQLTextFlatFormat step = new DB2SQLTextFlatFormat();
        String sql = "select  a,\n\t b   from t  where c = 'x  y'";
        assertEquals("select a,b from t where c='x  y'", step.format(sql, 0, "UTF-8"));
        assertEquals("select a,b from t wh", step.format(sql, 20, "UTF-8"));

        // multi-byte text is cut until its encoded form fits the byte limit
        String cut = step.format("select '\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9'", 12, "UTF-8");
        assertTrue(cut, cut.getBytes("UTF-8").length <= 12);
        assertEquals("select", cut);
    }
}
