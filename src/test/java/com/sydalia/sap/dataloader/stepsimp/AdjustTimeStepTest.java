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

public class AdjustTimeStepTest {

    @BeforeClass
    public static void initLogger() {
        Logger.init();
    }

    private static AdjustTimeStep step() throws Exception {
        AdjustTimeStep s = new AdjustTimeStep();
        s.init(ConfFactory.createXMLConf(new SAXBuilder().build(new StringReader(
                "<step><name>adjust</name><fields>"
                + "<field><name>FieldTimeStamp</name><bind-name>adjTs</bind-name></field>"
                + "<field><name>FieldStartTimeStamp</name><bind-name>adjStart</bind-name></field>"
                + "<field><name>FieldEndTimeStamp</name><bind-name>adjEnd</bind-name></field>"
                + "</fields></step>")).getRootElement()));
        return s;
    }

    @Test
    public void secondsBecomeMillisecondsAndZeroTimesAreRejected() throws Exception {
        AdjustTimeStep s = step();

        Record full = new DefaultRecord(new String[0], new String[] {"adjTs", "adjStart", "adjEnd"},
                new String[0], new String[0], new String[0], "adj3");
        full.setLongValue("adjTs", 1700000000L);
        full.setLongValue("adjStart", 1700000001L);
        full.setLongValue("adjEnd", 1700000005L);
        List<Record> out = new ArrayList<Record>();
        assertEquals(StepStatus.OK, s.doStep(full, out));
        assertEquals(1, out.size());
        assertEquals(1700000000000L, full.getLongValue("adjTs"));
        assertEquals(1700000001000L, full.getLongValue("adjStart"));
        assertEquals(1700000005000L, full.getLongValue("adjEnd"));

        // absent fields are skipped
        Record onlyTs = new DefaultRecord(new String[0], new String[] {"adjTs"},
                new String[0], new String[0], new String[0], "adj1");
        onlyTs.setLongValue("adjTs", 5L);
        out.clear();
        assertEquals(StepStatus.OK, s.doStep(onlyTs, out));
        assertEquals(5000L, onlyTs.getLongValue("adjTs"));
        assertEquals(1, out.size());

        // a zero start time fails the record: it is not passed on, later fields stay untouched
        Record zero = new DefaultRecord(new String[0], new String[] {"adjTs", "adjStart", "adjEnd"},
                new String[0], new String[0], new String[0], "adj3");
        zero.setLongValue("adjTs", 2L);
        zero.setLongValue("adjStart", 0L);
        zero.setLongValue("adjEnd", 3L);
        out.clear();
        StepStatus st = s.doStep(zero, out);
        assertNotEquals(StepStatus.OK, st);
        assertTrue(out.isEmpty());
        assertEquals(3L, zero.getLongValue("adjEnd"));
    }
}
