package com.sydalia.oracle.shared.tuner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegistryManagerTest {

    @Test
    public void aPathTheRegistryCannotGiveYieldsTheDefaults() {
        RegistryManager rm = new RegistryManager("registry/products/indepth-oracle/processes");
        rm.addPath("processes.bind-variables");

        assertEquals("false", rm.getValue("collect-when-cursor-sharing-similar", "false"));
        assertEquals(Integer.valueOf(5), rm.getIntValue("top-n", Integer.valueOf(5)));
    }
}
