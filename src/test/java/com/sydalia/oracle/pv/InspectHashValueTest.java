package com.sydalia.oracle.pv;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class InspectHashValueTest {

    @Test
    public void equalHashValuesAreOneKeyOfAHashSet() {
        Set<InspectHashValue> values = new HashSet<InspectHashValue>();
        values.add(new InspectHashValue(1234567890123L));
        values.add(new InspectHashValue(1234567890123L));

        assertEquals(1, values.size());
    }
}
