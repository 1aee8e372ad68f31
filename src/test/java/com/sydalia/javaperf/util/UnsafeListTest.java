package com.sydalia.javaperf.util;

import static org.junit.Assert.*;

import java.util.ListIterator;

import org.junit.Test;

public class UnsafeListTest {

    @Test
    public void previousWalksBackOverTheElementsReturnedByNext() {
        ListIterator it = new UnsafeList(new Object[] { "a", "b", "c" }, 3).listIterator();
        assertEquals("a", it.next());
        assertEquals("b", it.next());
        assertEquals("b", it.previous());
        assertEquals("a", it.previous());
        assertFalse(it.hasPrevious());
    }
}
