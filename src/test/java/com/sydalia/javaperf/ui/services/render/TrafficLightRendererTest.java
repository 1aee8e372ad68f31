package com.sydalia.javaperf.ui.services.render;

import static org.junit.Assert.assertEquals;

import com.sydalia.javaperf.ui.services.CountableMetric;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

public class TrafficLightRendererTest {

    @Test
    public void defaultThresholdsLeaveYellowReachableInEitherDirection() {
        // the home the programs are started with, unless an earlier test of this JVM set one
        if (System.getProperty("indepth.j2ee.home") == null)
            System.setProperty("indepth.j2ee.home", new File("site/products/j2ee").getAbsolutePath());
        TrafficLightRenderer renderer = new TrafficLightRenderer();
        HashMap parameters = new HashMap();
        // greater-than, the default direction
        assertEquals(TrafficLightRenderer.MEDIUM_THRESHOLD,
                renderer.determineCurrentStatusOfMetric(parameters, new CountableMetric("cpu", new Double(0.3))));
        assertEquals(TrafficLightRenderer.RED_THRESHOLD,
                renderer.determineCurrentStatusOfMetric(parameters, new CountableMetric("cpu", new Double(0.6))));
        parameters.put("cput.dir", "lt");
        assertEquals(TrafficLightRenderer.MEDIUM_THRESHOLD,
                renderer.determineCurrentStatusOfMetric(parameters, new CountableMetric("cpu", new Double(0.3))));
        assertEquals(TrafficLightRenderer.LOW_THRESHOLD,
                renderer.determineCurrentStatusOfMetric(parameters, new CountableMetric("cpu", new Double(0.6))));
    }
}
