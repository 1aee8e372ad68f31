package com.sydalia.insight.processors;

import static org.junit.Assert.*;

import com.sydalia.autodiscovery.topology.Instance;

import org.junit.Test;

public class TuxedoProcessorTest {

    @Test
    public void aVersionWithoutADotIsKept() {
        Instance instance = new Instance("srv1");
        instance.setProperty("version", "8");
        instance.setProperty("instanceName", "dom");
        new TuxedoProcessor().updateInstance(instance);
        assertEquals("8", instance.getProperty("version"));
    }
}
