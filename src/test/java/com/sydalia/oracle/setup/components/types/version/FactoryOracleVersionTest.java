package com.sydalia.oracle.setup.components.types.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FactoryOracleVersionTest {

    @Test
    public void offersOnlySupportedVersionsInNumericOrder() throws Exception {
        FactoryOracleVersion factory = new FactoryOracleVersion();
        List<String> codes = new ArrayList<String>();
        for (OracleVersion v : factory.getAllTypes()) {
            codes.add(v.getCode());
        }
        assertEquals(java.util.Arrays.asList("100", "110", "120"), codes);
    }

    @Test
    public void findsOlderVersionsByNameButRejectsUnknownOnes() throws Exception {
        FactoryOracleVersion factory = new FactoryOracleVersion();
        OracleVersion nine = factory.getByName("90", null);
        assertEquals(OracleVersion9.class, nine.getClass());
        assertFalse(nine.isSupported());
        try {
            factory.getByName("75", null);
            fail("an unknown Oracle version must be refused");
        } catch (com.sydalia.shared.util.exception.PssInternalException expected) {
            // the setup reports the invalid value
        }
    }
}
