package com.sydalia.db2.tuner.formatServices;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatterTest {

    @Test
    public void laysOutStatementOneClauseAndItemPerLineKeepingConstants() {
        String formatted = new Formatter().format(
            "  select a.x,  b.y from t1 a, t2 b where a.id = b.id and a.s = 'Hi   There' order by 1");
        assertEquals("select a.x, b.y \n"
                   + "from \n"
                   + "      t1 a, \n"
                   + "      t2 b \n"
                   + "where a.id = b.id and \n"
                   + "      a.s = 'Hi   There' \n"
                   + "order by 1", formatted);
    }

    @Test
    public void keepsADelimitedIdentifierBeforeAConstantWhole() {
        assertEquals("select \"from x\" \n"
                   + "from \n"
                   + "      t \n"
                   + "where c = 'a'",
                     new Formatter().format("select \"from x\" from t where c = 'a'"));
    }

    @Test
    public void formatsABlankStatementAsEmptyText() {
        assertEquals("", new Formatter().format(" \n\t "));
    }

    @Test
    public void flattensAndLowerCasesWithoutTouchingConstants() {
        assertEquals("select a,b from t where c='x  y'",
                     new Formatter().unFormat("select  a,\n\t b   from t  where c = 'x  y'"));
        assertEquals("select a from t where c='AbC' and \"MyCol\"=1",
                     Formatter.convertTextToLowerWithoutConstants("SELECT A FROM T WHERE C='AbC' AND \"MyCol\"=1"));
    }
}
