package com.sydalia.tpm.findings.thresholds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.tpm.findings.counters.DoubleCounter;

public class ThreeColorThresholdTest {

    @BeforeClass
    public static void quietLoggers() {
        LogService.loggerMode = LogService.JUNIT_MODE;
    }

    private static Element config(String yellow, String orange, String red) {
        Element e = new Element("thresholds");
        e.addContent(new Element("yellow").setText(yellow));
        e.addContent(new Element("orange").setText(orange));
        if (red != null) {
            e.addContent(new Element("red").setText(red));
        }
        return e;
    }

    @Test
    public void ranksFindingsYellowOrangeRedFromConfiguredLimits() throws Exception {
        ThreeColorThreshold threshold = new ThreeColorThreshold();
        threshold.initialize(config("10", "20", "30.5"));

        assertEquals(-1, threshold.getSeverity(new DoubleCounter(9.99)));
        assertEquals(404, threshold.getSeverity(new DoubleCounter(10)));
        assertEquals(405, threshold.getSeverity(new DoubleCounter(30.49)));
        assertEquals(406, threshold.getSeverity(new DoubleCounter(30.5)));

        assertEquals(20.0, threshold.getNearestThreshold(new DoubleCounter(25)));
        assertEquals(30.5, threshold.getNearestThreshold(new DoubleCounter(99)));
        assertEquals(0, threshold.getNearestThreshold(new DoubleCounter(1)));
        assertEquals(10.0, threshold.getMinValue());
    }

    @Test
    public void refusesConfigurationWithoutAllThreeLimits() {
        try {
            new ThreeColorThreshold().initialize(config("10", "20", null));
            fail("the red limit is required");
        } catch (Exception expected) {
            // configuration error is reported
        }
    }
}
