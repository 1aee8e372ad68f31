package com.sydalia.oracle.tuner.util.tunerRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;

public class ReaderTest {

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
    }

    private static InputRequest read(String tuner) throws Exception {
        Element root = new SAXBuilder().build(new StringReader(
            "<root><request>" + tuner + "</request></root>")).getRootElement();
        return new Reader(root).read();
    }

    @Test
    public void readsExplainRequestSentToTheTuner() throws Exception {
        ExplainRequest request = (ExplainRequest) read(
            "<tuner type=\"S\">"
            + "<statement-server-parms><statement-id>4711</statement-id><instance-id>3</instance-id>"
            + "<explain-without-parsing>n</explain-without-parsing><plan-hash-value>99</plan-hash-value>"
            + "<hash-value>12</hash-value><explain-user-name>scott</explain-user-name>"
            + "<instance-name>PROD</instance-name><server-name>db1</server-name></statement-server-parms>"
            + "<plan-type>E</plan-type><collect-actual-plan>YES</collect-actual-plan>"
            + "<parsing-info-upgrade>yes</parsing-info-upgrade><existing-plan-id>8</existing-plan-id>"
            + "<explain-top-statements>25</explain-top-statements>"
            + "</tuner>");

        assertEquals(InputRequest.REQUEST_EXPPLAIN_SINGLE, request.getType());
        assertEquals("4711", request.getStatementId());
        assertEquals("3", request.getInstanceId());
        assertTrue("explain-without-parsing=n asks for parsing", request.withParse());
        assertEquals("99", request.getPlanHashValue());
        assertEquals("12", request.getHashValue());
        assertEquals("E", request.getPlanType());
        assertTrue(request.collectPlan());
        assertFalse("only an exact YES turns the upgrade on", request.upgradeParsingInfo());
        assertEquals("8", request.getExistingPlanId());
        assertEquals("PROD", request.getInstanceName());
        assertEquals("db1", request.getServerName());
        assertEquals(25, ((NonExplainedRequest) request).getTopStmts());
        // no context in the request: the time frame is left unset
        assertNull(((NonExplainedRequest) request).getTimeFrame());
    }

    @Test
    public void requestWithoutTunerPartKeepsDefaults() throws Exception {
        ExplainRequest request = (ExplainRequest) read("");
        assertNull(request.getType());
        assertFalse(request.withParse());
        assertFalse(request.collectPlan());
    }
}
