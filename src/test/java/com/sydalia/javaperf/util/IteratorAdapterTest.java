package com.sydalia.javaperf.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class IteratorAdapterTest {

    @Test
    public void freshAdapterYieldsOnlyTheDelegateElements() {
        assertFalse(new IteratorAdapter(Collections.emptyList().iterator()).hasNext());
        IteratorAdapter it = new IteratorAdapter(Arrays.asList("a").iterator());
        assertEquals("a", it.next());
        assertFalse(it.hasNext());
    }
}
