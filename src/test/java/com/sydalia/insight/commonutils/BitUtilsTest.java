package com.sydalia.insight.commonutils;

import static org.junit.Assert.*;

import java.util.BitSet;

import org.junit.Test;

public class BitUtilsTest {

    @Test
    public void bytesMapToBitsMostSignificantFirstAndBack() {
        BitSet bits = BitUtils.bitArrayToBitSet(new byte[] {(byte) 0x80, 0x01, (byte) 0xA5});
        BitSet expected = new BitSet();
        for (int b : new int[] {0, 15, 16, 18, 21, 23}) expected.set(b);
        assertEquals(expected, bits);

        // every single-bit pattern and a mixed one survive the round trip
        for (int bit = 0; bit < 16; bit++) {
            BitSet one = new BitSet(16);
            one.set(bit);
            byte[] arr = BitUtils.bitSetToBitArray(one);
            assertEquals(one.size() / 8, arr.length);
            assertEquals("bit " + bit, one, BitUtils.bitArrayToBitSet(arr));
        }
        BitSet mixed = new BitSet(64);
        for (int b : new int[] {1, 2, 5, 6, 9, 13, 14, 63}) mixed.set(b);
        byte[] arr = BitUtils.bitSetToBitArray(mixed);
        assertEquals((byte) 0x66, arr[0]);
        assertEquals((byte) 0x46, arr[1]);
        assertEquals((byte) 0x01, arr[7]);
        assertEquals(mixed, BitUtils.bitArrayToBitSet(arr));
    }

    @Test
    public void convertingLeavesTheCallersArrayUnchanged() {
        byte[] data = {(byte) 0x80, 0x01, (byte) 0xA5};
        BitSet first = BitUtils.bitArrayToBitSet(data);
        assertArrayEquals(new byte[] {(byte) 0x80, 0x01, (byte) 0xA5}, data);
        assertEquals(first, BitUtils.bitArrayToBitSet(data));
    }
}
