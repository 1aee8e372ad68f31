package com.sydalia.javaperf.lib.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class HostInputTest {

    @Test
    public void anIntAfterALineIsReadAtTheNextAlignedOffset() throws Exception {
        byte[] b = {'a', 'b', '\n', 0, 5, 0, 0, 0};   // line, one pad byte, int 5 at offset 4
        HostInput in = new HostInput(new ByteArrayInputStream(b), ByteOrder.LSBF);
        assertEquals("ab", in.readLine());
        assertEquals(5, in.readInt());
    }
}
