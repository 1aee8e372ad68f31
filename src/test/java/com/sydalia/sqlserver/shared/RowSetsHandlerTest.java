package com.sydalia.sqlserver.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** The SQL Server focal point reads the rows of the focal point's query answers (instance routing, keep-alive) through RowSetsHandler. */
public class RowSetsHandlerTest {

    private static RowSetsHandler answer(String xml) throws Exception {
        Document doc = new SAXBuilder().build(new StringReader(xml));
        return new RowSetsHandler(doc);
    }

    @Test
    public void readsTheRowsOfEachRowset() throws Exception {
        RowSetsHandler answer = answer("<response>"
                + "<rowset><row><INSTANCE_NAME>HOST1\\A</INSTANCE_NAME><APP_TIER>7</APP_TIER></row>"
                + "<row><INSTANCE_NAME>HOST2</INSTANCE_NAME><APP_TIER>8</APP_TIER></row></rowset>"
                + "<other/>"
                + "<rowset><row><x>1</x></row></rowset></response>");
        assertEquals(2, answer.getRowSets().size());
        List rows = answer.getRows(0);
        assertEquals(2, rows.size());
        assertEquals("HOST2", ((Element) rows.get(1)).getChildText("INSTANCE_NAME"));
        assertEquals("1", answer.getRow(1, 0).getChildText("x"));
    }

    @Test
    public void anEmptyRowsetIsEmptyOnlyWhenItsErrorCodeIsZero() throws Exception {
        assertTrue(answer("<response><rowset><error><code>0</code></error></rowset></response>").getRows(0).isEmpty());
        try {
            answer("<response><rowset><error><code>1205</code><description>deadlock</description></error></rowset></response>").getRows(0);
            fail("an error answer gave rows");
        } catch (IndepthSqlServerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("1205") && e.getMessage().contains("deadlock"));
        }
        try {
            answer("<response><rowset/></response>").getRows(0);
            fail("an empty rowset without error element gave rows");
        } catch (IndepthSqlServerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Could not find error element"));
        }
    }
}
