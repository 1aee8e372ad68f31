package com.sydalia.api.dataloader.stepsimp;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.api.dataloader.infra.record.DefaultRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.Logger;

public class FunctionStepTest {

    private static final String PKG = "com.sydalia.api.dataloader.functions.";

    @BeforeClass
    public static void initLogger() {
        Logger.init();
    }

    private static Conf conf(String xml) throws Exception {
        return ConfFactory.createXMLConf(new SAXBuilder().build(new StringReader(xml)).getRootElement());
    }

    private static Record record() {
        return new DefaultRecord(new String[] {"fsUrl", "fsHost", "fsDomain"}, new String[] {"fsPort"},
                new String[0], new String[] {"fsBits"}, new String[0], "fs-test");
    }

    @Test
    public void runsConfiguredFunctionsInOrderOnTheRecordAndPassesItOn() throws Exception {
        FunctionStep step = new FunctionStep();
        step.init(conf("<step><name>fs</name><functions>"
                + "<class-name>com.sydalia.api.dataloader.functions.FunctionsManager</class-name><fields>"
                + "<field><class-name>" + PKG + "BitVectorFunction</class-name><name>in</name><bind-name>fsPort</bind-name>"
                + "<sources><source><name>out</name><bind-name>fsBits</bind-name></source></sources></field>"
                + "<field><class-name>" + PKG + "LastDotSplitFunction</class-name><input-field>fsUrl</input-field>"
                + "<prefix-field>fsHost</prefix-field><postfix-field>fsDomain</postfix-field></field>"
                + "</fields></functions></step>"));

        Record rec = record();
        rec.setLongValue("fsPort", 5);
        rec.setStringValue("fsUrl", "www.sydalia.com");
        List<Record> out = new ArrayList<Record>();

        assertEquals(StepStatus.OK, step.doStep(rec, out));
        assertEquals(1, out.size());
        assertSame(rec, out.get(0));
        assertEquals("www.sydalia", rec.getStringValue("fsHost"));
        assertEquals("com", rec.getStringValue("fsDomain"));
        // bit 5 set in a 6-bit vector: 0000 01 -> hex "04"
        assertEquals("04", String.valueOf(rec.getObjectValue("fsBits")));

        // a second record sets another bit on the same vector only when input is non-negative
        rec.setLongValue("fsPort", -1);
        step.runFunction(rec, rec);
        assertEquals("04", String.valueOf(rec.getObjectValue("fsBits")));
        rec.setLongValue("fsPort", 0);
        step.runFunction(rec, rec);
        assertEquals("84", String.valueOf(rec.getObjectValue("fsBits")));
    }

    @Test
    public void lastDotSplitOfAStringWithoutADotKeepsItWholeAsThePostfix() throws Exception {
        FunctionStep step = new FunctionStep();
        step.init(conf("<step><name>fs</name><functions>"
                + "<class-name>com.sydalia.api.dataloader.functions.FunctionsManager</class-name><fields>"
                + "<field><class-name>" + PKG + "LastDotSplitFunction</class-name><input-field>fsUrl</input-field>"
                + "<prefix-field>fsHost</prefix-field><postfix-field>fsDomain</postfix-field></field>"
                + "</fields></functions></step>"));

        Record rec = record();
        rec.setStringValue("fsUrl", "localhost");
        List<Record> out = new ArrayList<Record>();

        assertEquals(StepStatus.OK, step.doStep(rec, out));
        assertEquals("", rec.getStringValue("fsHost"));
        assertEquals("localhost", rec.getStringValue("fsDomain"));
    }

    @Test
    public void functionBoundToUnknownFieldIsAConfigurationError() throws Exception {
        FunctionStep step = new FunctionStep();
        try {
            step.init(conf("<step><name>fs</name><functions>"
                    + "<class-name>com.sydalia.api.dataloader.functions.FunctionsManager</class-name><fields>"
                    + "<field><class-name>" + PKG + "BitVectorFunction</class-name><name>nosuch</name><bind-name>fsPort</bind-name>"
                    + "<sources/></field></fields></functions></step>"));
            fail("unknown bound field must be rejected");
        } catch (ApiRTException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("NoSuchFieldException: nosuch"));
        }
    }
}
