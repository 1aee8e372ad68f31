package com.sydalia.ifweb.instrumentation.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import org.junit.Test;

/** The gzip filter appends injected script as stored deflate blocks and merges the CRC of the page. */
public class ZlibTest {

    private static long crc(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return c.getValue();
    }

    @Test
    public void storedBlocksInflateBackToTheInjectedBytes() throws Exception {
        byte[] head = "<html><body>".getBytes("UTF-8");
        byte[] script = new byte[300];
        for (int i = 0; i < script.length; i++) script[i] = (byte) ('a' + i % 26);

        ByteArrayOutputStream deflate = new ByteArrayOutputStream();
        deflate.write(Zlib.createUnCompressedBlocks(head, false));
        byte[] last = Zlib.createUnCompressedBlocks(script, true);
        assertEquals(0x2C, last[1] & 0xFF);
        assertEquals(0x01, last[2] & 0xFF);
        assertEquals(0xD3, last[3] & 0xFF);
        assertEquals(0xFE, last[4] & 0xFF);
        deflate.write(last);

        Inflater inflater = new Inflater(true);
        inflater.setInput(deflate.toByteArray());
        byte[] out = new byte[head.length + script.length + 10];
        int n = inflater.inflate(out);
        assertTrue(inflater.finished());
        assertEquals(head.length + script.length, n);
        assertEquals('<', out[0]);
        assertEquals(script[299], out[n - 1]);
    }

    @Test
    public void combinedCrcEqualsCrcOfTheConcatenatedPage() throws Exception {
        byte[] a = "first part of the page ".getBytes("UTF-8");
        byte[] b = "<script src=\"i4w.js\"></script>".getBytes("UTF-8");
        byte[] ab = new byte[a.length + b.length];
        System.arraycopy(a, 0, ab, 0, a.length);
        System.arraycopy(b, 0, ab, a.length, b.length);
        assertEquals(crc(ab), Zlib.crc32_combine(crc(a), crc(b), b.length));
        assertEquals(crc(a), Zlib.crc32_combine(crc(a), 0, 0));
    }

    @Test
    public void gzipTrailerFieldsAreLittleEndian() {
        byte[] buf = new byte[6];
        Zlib.longToBuf(0xF2345678L, buf, 1);
        assertArrayEquals(new byte[] { 0, 0x78, 0x56, 0x34, (byte) 0xF2, 0 }, buf);
        assertEquals(0xF2345678L, Zlib.bufToLong(buf, 1));
    }

    @Test
    public void scriptInTextareaWithAttributesIsNotInstrumented() {
        String page = "<textarea rows=\"3\"><script>function f() { return 1; }</script></textarea>";
        assertEquals(page, new JSHTMLInstrumentation("p.html").instrument(page));
    }
}
