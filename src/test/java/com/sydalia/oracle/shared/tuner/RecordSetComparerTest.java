package com.sydalia.oracle.shared.tuner;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class RecordSetComparerTest {

    private static final String[] PK = {"SQL_ID"};

    private static RecordSet statements(Object[]... rows) {
        RecordSet rs = new RecordSet(new RecordMetaData(new String[] {"SQL_ID", "TEXT", "EXECS", "CPU"}));
        for (Object[] row : rows) {
            rs.newRecord(row, PK);
        }
        return rs;
    }

    @Test
    public void reportsCurrentMinusBaselineForStatementsSeenInBoth() {
        RecordSet baseline = statements(new Object[] {"a1", "select 1", 10L, 200L},
                                        new Object[] {"gone", "select 3", 1L, 1L});
        RecordSet current = statements(new Object[] {"a1", "select 1", 15L, 120L},
                                       new Object[] {"n9", "select 2", 4L, 4L});

        RecordSet diff = new RecordSetComparer(baseline, current,
                new RecordDiffComparer(new String[] {"EXECS", "CPU"})).compare();

        assertEquals(1, diff.size());
        Record r = (Record) diff.iterator().next();
        assertEquals("a1", r.getValue("SQL_ID"));
        assertEquals("select 1", r.getValue("TEXT"));
        assertEquals(5L, r.getNumber("EXECS").longValue());
        assertEquals(-80L, r.getNumber("CPU").longValue());
        // the current record itself is left unchanged
        assertEquals(15L, ((Record) current.iterator().next()).getNumber("EXECS").longValue());
    }

    @Test
    public void handsNewAndVanishedRecordsToTheComparerWhenAsked() {
        RecordSet baseline = statements(new Object[] {"a1", "x", 1L, 1L}, new Object[] {"gone", "y", 1L, 1L});
        RecordSet current = statements(new Object[] {"a1", "x", 2L, 2L}, new Object[] {"n9", "z", 1L, 1L});
        final List<String> calls = new ArrayList<String>();
        RecordComparer recorder = new RecordComparer() {
            public RecordSet oldAction(Record r) { calls.add("old:" + r.getPrimaryKey()); return null; }
            public RecordSet newAction(Record r) { calls.add("new:" + r.getPrimaryKey()); return null; }
            public RecordSet sameAction(Record b, Record c) { calls.add("same:" + c.getPrimaryKey()); return null; }
        };
        RecordSetComparer comparer = new RecordSetComparer(baseline, current, recorder);
        comparer.setHandleNew(true);
        comparer.setHandleOld(true);
        comparer.setHandleSame(false);

        assertEquals(0, comparer.compare().size());
        assertEquals(java.util.Arrays.asList("new:n9", "old:gone"), calls);
    }
}
