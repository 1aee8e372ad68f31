package com.sydalia.shared.util.streams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class SizedInputStreamTest {

    @Test
    public void readsOnlyItsOwnPartOfAStreamOfRequests() throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream("abcdef".getBytes("UTF-8"));
        SizedInputStream part = new SizedInputStream(in, 4);
        part.setAllowClose(false);
        byte[] buffer = new byte[10];
        assertEquals(4, part.read(buffer));
        assertArrayEquals("abcd".getBytes("UTF-8"), java.util.Arrays.copyOf(buffer, 4));
        assertEquals(-1, part.read());
        part.close();
        assertEquals('e', in.read());
    }
}
