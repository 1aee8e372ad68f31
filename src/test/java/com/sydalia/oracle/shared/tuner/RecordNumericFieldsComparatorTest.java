package com.sydalia.oracle.shared.tuner;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class RecordNumericFieldsComparatorTest {

    @Test
    public void sortsTheSegmentWithMostReadsFirstBeyondTheIntRange() {
        RecordSet rs = new RecordSet(new RecordMetaData(new String[] {"NAME", "READS"}));
        rs.newRecord(new Object[] {"small", 1L}, new String[] {"NAME"});
        rs.newRecord(new Object[] {"big", 3000000000L}, new String[] {"NAME"});
        List<Record> res = new ArrayList<Record>();
        for (Iterator it = rs.iterator(); it.hasNext();) {
            res.add((Record) it.next());
        }

        Collections.sort(res, new RecordNumericFieldsComparator(new String[] {"READS"}, false));

        assertEquals("big", res.get(0).getValue("NAME"));
    }
}
