package com.sydalia.api.dataloader.infra.record;

import static org.junit.Assert.*;

import org.junit.Test;

public class DefaultRecordTest {

    @Test
    public void recordsWithTheSameNamesInOtherTypesOrRecordTypesKeepTheirOwnFields() {
        new DefaultRecord(new String[] {"drName", "drPort"}, new String[0], new String[0], new String[0],
                new String[0], "dr-text");

        // the same names, with drPort a long, for another record type
        Record record = new DefaultRecord(new String[] {"drName"}, new String[] {"drPort"}, new String[0],
                new String[0], new String[0], "dr-numbers");
        record.setStringValue("drName", "web01");
        record.setLongValue("drPort", 8080);

        assertEquals("web01", record.getStringValue("drName"));
        assertEquals(8080, record.getLongValue("drPort"));
        assertEquals("dr-numbers", record.getRecordType());
    }
}
