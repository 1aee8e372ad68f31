package com.sydalia.sybase.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** The Sybase focal point harvester reads the active instances of its host from the focal point's answer through RowSetsHandler. */
public class RowSetsHandlerTest {

    private static RowSetsHandler answer(String xml) throws Exception {
        return new RowSetsHandler(new SAXBuilder().build(new StringReader(xml)));
    }

    @Test
    public void readsTheInstanceRowsOfTheAnswer() throws Exception {
        RowSetsHandler answer = answer("<response><rowset><rowset-info/>"
                + "<row rownum=\"1\"><machine_name>HostA</machine_name><instance_name>SYB1</instance_name><port>5000</port></row>"
                + "<row rownum=\"2\"><machine_name>HostA</machine_name><instance_name>SYB2</instance_name><port>5001</port></row>"
                + "</rowset></response>");
        assertEquals(2, answer.getRows(0).size());
        assertEquals("SYB2", answer.getRow(0, 1).getChildText("instance_name"));
    }

    @Test
    public void anEmptyAnswerIsEmptyOnlyWhenItsErrorCodeIsZero() throws Exception {
        assertTrue(answer("<response><rowset><error><code>0</code></error></rowset></response>").getRows(0).isEmpty());
        try {
            answer("<response><rowset><error><code>911</code><description>no such database</description></error></rowset></response>").getRows(0);
            fail("an error answer gave rows");
        } catch (IndepthSybaseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("911") && e.getMessage().contains("no such database"));
        }
    }
}
