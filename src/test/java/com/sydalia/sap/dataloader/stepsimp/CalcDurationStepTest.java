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

public class CalcDurationStepTest {

    @BeforeClass
    public static void initLogger() {
        Logger.init();
    }

    private static final String[] PARTS = {"cdQ", "cdApp", "cdDb", "cdGui", "cdNet"};

    private static Record rec(long start, long end, double... parts) {
        Record r = new DefaultRecord(new String[0], new String[] {"cdStart", "cdEnd", "cdDur"},
                PARTS, new String[0], new String[0], "cd");
        r.setLongValue("cdStart", start);
        r.setLongValue("cdEnd", end);
        for (int i = 0; i < PARTS.length; i++) r.setDoubleValue(PARTS[i], parts[i]);
        return r;
    }

    @Test
    public void durationIsTheLargerOfElapsedTimeAndSummedResponseParts() throws Exception {
        CalcDurationStep s = new CalcDurationStep();
        String[][] bind = {{"StartTimeField", "cdStart"}, {"EndTimeField", "cdEnd"}, {"DurationField", "cdDur"},
                {"QTimeField", "cdQ"}, {"ApplicationServerTimeField", "cdApp"}, {"DBReqTimeField", "cdDb"},
                {"GuiTimeField", "cdGui"}, {"GuiNetTimeField", "cdNet"}};
        StringBuilder xml = new StringBuilder("<step><name>dur</name><fields>");
        for (String[] b : bind) xml.append("<field><name>").append(b[0]).append("</name><bind-name>").append(b[1]).append("</bind-name></field>");
        xml.append("</fields></step>");
        s.init(ConfFactory.createXMLConf(new SAXBuilder().build(new StringReader(xml.toString())).getRootElement()));

        List<Record> out = new ArrayList<Record>();
        Record elapsedWins = rec(10000, 15000, 0.5, 1.2, 0.3, 0, 0);     // parts sum to 2000 ms
        assertEquals(StepStatus.OK, s.doStep(elapsedWins, out));
        assertEquals(5000L, elapsedWins.getLongValue("cdDur"));

        Record partsWin = rec(10000, 11000, 0.5, 1.2, 0.3, 0.25, 0.75); // parts sum to 3000 ms
        s.doStep(partsWin, out);
        assertEquals(3000L, partsWin.getLongValue("cdDur"));
        assertEquals(2, out.size());
    }
}
