package com.sydalia.javaperf.lib.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class HostOutputTest {

    private static void writeSample(HostOutput out) throws Exception {
        out.writeBoolean(true);
        out.writeInt(0x01020304);          // padded to offset 4
        out.writeShort(-2);
        out.writeLong(0x1122334455667788L); // padded to offset 16
        out.writeByteArray(new byte[] {7, 8, 9});
        out.writeDouble(2.5);              // padded to offset 32
        out.writeByteArray(null);
    }

    @Test
    public void valuesAreWrittenAlignedInTheHostByteOrderAndReadBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeSample(new HostOutput(bytes, ByteOrder.LSBF));
        byte[] b = bytes.toByteArray();
        assertEquals(44, b.length);
        assertEquals(1, b[0]);
        assertArrayEquals(new byte[] {4, 3, 2, 1}, java.util.Arrays.copyOfRange(b, 4, 8));
        assertArrayEquals(new byte[] {(byte) 0xFE, (byte) 0xFF}, java.util.Arrays.copyOfRange(b, 8, 10));
        assertEquals((byte) 0x88, b[16]);
        assertEquals(0x11, b[23]);
        assertArrayEquals(new byte[] {3, 0, 0, 0, 7, 8, 9}, java.util.Arrays.copyOfRange(b, 24, 31));

        HostInput in = new HostInput(new ByteArrayInputStream(b), ByteOrder.LSBF);
        assertTrue(in.readBoolean());
        assertEquals(0x01020304, in.readInt());
        assertEquals(-2, in.readShort());
        assertEquals(0x1122334455667788L, in.readLong());
        assertArrayEquals(new byte[] {7, 8, 9}, in.readByteArray());
        assertEquals(2.5, in.readDouble(), 0.0);
        assertArrayEquals(new byte[0], in.readByteArray());
        assertEquals(44, in.getOffset());
    }

    @Test
    public void msbfMatchesJavaDataStreamsForAlignedValues() throws Exception {
        ByteArrayOutputStream host = new ByteArrayOutputStream();
        HostOutput out = new HostOutput(host, ByteOrder.MSBF);
        out.writeInt(-123456);
        out.writeInt(42);
        out.writeLong(Long.MIN_VALUE + 5);
        out.writeFloat(1.25f);
        out.writeShort(0x7ABC);

        ByteArrayOutputStream java = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(java);
        d.writeInt(-123456);
        d.writeInt(42);
        d.writeLong(Long.MIN_VALUE + 5);
        d.writeFloat(1.25f);
        d.writeShort(0x7ABC);
        assertArrayEquals(java.toByteArray(), host.toByteArray());

        assertSame(ByteOrder.MSBF, ByteOrder.findByName("MSBF"));
        assertSame(ByteOrder.LSBF, ByteOrder.findByTag(1));
    }
}
