package com.sydalia.sap.dataloader.parsers;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.inputmanagement.RecordProcessor;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

public class CacheFileRecordProcessorTest {

    private static final String P = "com.sydalia.sap.dataloader.parsers.";
    private static final String R = "com.sydalia.api.dataloader.infra.record.";

    @BeforeClass
    public static void initLogger() {
        Logger.init();
    }

    private static CacheFileRecordProcessor processor() throws Exception {
        String xml = "<proc><records-manager><class-name>" + R + "recordTypes.RecordTypesManager</class-name>"
                + "<record-manager><class-name>" + R + "recordTypes.RecordTypeSettings</class-name>"
                + "<data-record><class-name>" + R + "DefaultRecord</class-name><record-name>sapstat</record-name><fields>"
                + "<field><name>sapTask</name><type>long</type></field>"
                + "<field><name>sapUser</name><type>java.lang.String</type></field>"
                + "<field><name>sapTcode</name><type>java.lang.String</type></field>"
                + "<field><name>sapResp</name><type>double</type></field>"
                + "</fields></data-record>"
                + "<data-parser><class-name>com.sydalia.api.dataloader.parser.ParserManager</class-name><fields>"
                + "<field><name>sapTask</name><class-name>" + P + "BinaryPrimitiveInt</class-name><dst-name>sapTask</dst-name></field>"
                + "<field><name>sapUser</name><class-name>" + P + "BinaryString</class-name><dst-name>sapUser</dst-name><dst-length>8</dst-length></field>"
                + "<field><name>sapTcode</name><class-name>" + P + "BinaryUString</class-name><dst-name>sapTcode</dst-name><dst-length>6</dst-length></field>"
                + "<field><name>sapResp</name><class-name>" + P + "BinaryPrimitiveDouble</class-name><dst-name>sapResp</dst-name></field>"
                + "</fields></data-parser></record-manager></records-manager>"
                + "<fields-order><name>sapTask</name><name>sapUser</name><name>sapTcode</name><name>sapResp</name></fields-order>"
                + "</proc>";
        CacheFileRecordProcessor p = new CacheFileRecordProcessor();
        p.init(ConfFactory.createXMLConf(new SAXBuilder().build(new StringReader(xml)).getRootElement()));
        return p;
    }

    /** One little-endian SAP statistics record: int task, 8-byte user, 6 UTF-16LE chars, float. */
    private static byte[] rec(int task, String user, String tcode, float resp) {
        ByteBuffer b = ByteBuffer.allocate(4 + 8 + 12 + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(task);
        byte[] u = new byte[8];
        byte[] ub = user.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ub, 0, u, 0, ub.length);
        b.put(u);
        byte[] t = new byte[12];
        byte[] tb = tcode.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(tb, 0, t, 0, tb.length);
        b.put(t);
        b.putFloat(resp);
        return b.array();
    }

    @Test
    public void readsHeaderCountThenEachBinaryRecordInFieldOrder() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(7).putInt(8).putInt(9).array());
        file.write(rec(254, "ALICE", "VA01", 1.5f));
        file.write(rec(-3, "BOB   ", "SE38XX", 0.25f));
        file.write(rec(99, "EXTRA", "NOPE", 9f)); // beyond the header count: not read
        InputStream in = new ByteArrayInputStream(file.toByteArray());

        RecordProcessor p = processor(); // used through the interface, as the input managers do
        List<Record> read = new ArrayList<Record>();
        while (p.hasNext(in)) {
            read.add(p.process(in));
        }

        assertEquals(2, read.size());
        Record first = read.get(0);
        assertEquals(254L, first.getLongValue("sapTask"));
        assertEquals("zero padding is cut", "ALICE", first.getStringValue("sapUser"));
        assertEquals("VA01", first.getStringValue("sapTcode"));
        assertEquals(1.5, first.getDoubleValue("sapResp"), 0.0);
        Record second = read.get(1);
        assertEquals("sign comes from the top byte", -3L, second.getLongValue("sapTask"));
        assertEquals("blank padding is trimmed", "BOB", second.getStringValue("sapUser"));
        assertEquals("SE38XX", second.getStringValue("sapTcode"));
        assertEquals(0.25, second.getDoubleValue("sapResp"), 0.0);
        assertNotSame("each record is a fresh copy", first, second);
    }
}
