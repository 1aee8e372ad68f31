package com.sydalia.db.collector.shared;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.sydalia.db.collector.shared.rowsets.Row;
import com.sydalia.db.collector.shared.rowsets.Rowset;
import com.sydalia.db.collector.shared.rowsets.Rowsets;

public class OneSampleTest {

    /** A sampled statement row, as a collector would define one. */
    public static class StatementRow extends Row {
        private static final long serialVersionUID = 1L;
        String sqlId;
        String execs;

        public StatementRow() {
        }

        StatementRow(String sqlId, String execs) {
            this.sqlId = sqlId;
            this.execs = execs;
        }

        public void buildFromResultSet(ResultSet resultSet) {
            throw new UnsupportedOperationException();
        }

        public Map<String, String> getKeyValueMap() {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("SQL_ID", sqlId);
            m.put("EXECS", execs);
            return m;
        }

        public void buildFromKeyValueMap(Map<String, String> keyValueMap) {
            sqlId = keyValueMap.get("SQL_ID");
            execs = keyValueMap.get("EXECS");
        }
    }

    private static Rowset<StatementRow> rowset(String jvm, StatementRow... rows) {
        Rowset<StatementRow> rs = new Rowset<StatementRow>();
        rs.setRowClass(StatementRow.class);
        rs.setJvmId(jvm);
        for (StatementRow r : rows) {
            rs.getRowsList().add(r);
        }
        return rs;
    }

    @Test
    public void sampleTextCarriesEveryRowsetAndRowBackIntact() throws Exception {
        Rowsets<StatementRow> rowsets = new Rowsets<StatementRow>("17", "OR");
        rowsets.addRowset(rowset("J1", new StatementRow("a1", "10"), new StatementRow("b2", "3")));
        rowsets.addRowset(rowset("J2", new StatementRow("c3", "0")));
        OneSample<StatementRow> sample = new OneSample<StatementRow>();
        sample.setRowsets(rowsets);

        String text = sample.toOneSampleString();
        String rowClass = StatementRow.class.getName();
        assertEquals("[{dbId:17,technology:OR}("
                + "[{rowsClassName:" + rowClass + ",JVM_ID:J1}([{SQL_ID:a1,EXECS:10}][{SQL_ID:b2,EXECS:3}])]"
                + "[{rowsClassName:" + rowClass + ",JVM_ID:J2}([{SQL_ID:c3,EXECS:0}])]"
                + ")]", text);

        Rowsets<?> back = OneSample.buildFromOneSampleString(text).getRowsets();
        assertEquals("17", back.getDbId());
        assertEquals("OR", back.getTechnology());
        assertEquals(2, back.getRowsets().size());
        Rowset<?> first = back.getRowsets().get(0);
        assertEquals("J1", first.getJvmId());
        assertEquals(2, first.getRowsList().size());
        StatementRow second = (StatementRow) first.getRowsList().get(1);
        assertEquals("b2", second.sqlId);
        assertEquals("3", second.execs);
        assertEquals("c3", ((StatementRow) back.getRowsets().get(1).getRowsList().get(0)).sqlId);
        assertEquals(text, OneSample.buildFromOneSampleString(text).toOneSampleString());
    }

    @Test(expected = DBCollectorException.class)
    public void refusesSampleNamingAnUnknownRowClass() throws Exception {
        OneSample.buildFromOneSampleString(
            "[{dbId:1,technology:OR}([{rowsClassName:no.such.Row,JVM_ID:J}([{A:1}])])]");
    }
}
