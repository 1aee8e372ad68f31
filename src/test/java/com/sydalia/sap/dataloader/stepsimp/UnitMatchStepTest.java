package com.sydalia.sap.dataloader.stepsimp;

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
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

public class UnitMatchStepTest {

    @BeforeClass
    public static void initLogger() {
        Logger.init();
    }

    @Test
    public void configuredFieldsAreScaledToSecondsKilobytesAndDecimals() throws Exception {
        UnitMatchStep s = new UnitMatchStep();
        s.init(ConfFactory.createXMLConf(new SAXBuilder().build(new StringReader(
                "<step><name>units</name>"
                + "<miliseconds><name>umResp</name><name>umDb</name></miliseconds>"
                + "<bytes><name>umMem</name></bytes>"
                + "<decimal><name>umPct</name></decimal></step>")).getRootElement()));

        Record r = new DefaultRecord(new String[0], new String[0],
                new String[] {"umResp", "umDb", "umMem", "umPct", "umOther"}, new String[0], new String[0], "um");
        r.setDoubleValue("umResp", 2500);
        r.setDoubleValue("umDb", 40);
        r.setDoubleValue("umMem", 2048);
        r.setDoubleValue("umPct", 1234);
        r.setDoubleValue("umOther", 77);
        List<Record> out = new ArrayList<Record>();

        assertEquals(StepStatus.OK, s.doStep(r, out));
        assertSame(r, out.get(0));
        assertEquals(2.5, r.getDoubleValue("umResp"), 1e-9);
        assertEquals(0.04, r.getDoubleValue("umDb"), 1e-9);
        assertEquals(2.0, r.getDoubleValue("umMem"), 1e-9);
        assertEquals(12.34, r.getDoubleValue("umPct"), 1e-9);
        assertEquals("unlisted fields are untouched", 77, r.getDoubleValue("umOther"), 0.0);
    }
}
