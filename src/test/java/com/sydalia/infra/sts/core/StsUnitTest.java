package com.sydalia.infra.sts.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsEntryProperties;

public class StsUnitTest {

    private static final long TIMESLICE = 1700000000000L;

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() {
        // the loggers write under the product root: a temporary folder here; they use their
        // local settings instead of waiting for the registry
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    @Test
    public void aUnitWrittenToItsStreamIsReadBackFieldByField() throws Exception {
        StsEntryProperties properties = new StsEntryProperties("PS_ACTIVITY", 7, TIMESLICE, StsEntryPropertiesType.INSTANCE, null);
        StsUnit unit = new StsUnit(properties, new String[] {"NAME", "VALUE"});
        unit.addRow("cpu", "12");
        unit.addRow("note", "two\nlines");

        StsUnitStream stream = new StsUnitStream(unit.getRows().size());
        unit.print(stream);
        byte[] bytes = stream.getAllData();
        assertEquals(stream.getSize(), bytes.length);

        SeperatedFieldsInputStream fields = new SeperatedFieldsInputStream(new ByteArrayInputStream(bytes));
        StsUnit read = StsUnit.produce(fields);
        assertEquals(7, read.getEntityId());
        assertEquals(TIMESLICE, read.getTimeslice());
        assertEquals("PS_ACTIVITY", read.getEntryProperties().getTableName());
        assertEquals("NULL", read.getEntryProperties().getSmartLinkFileName());
        assertEquals(unit.getUniqueId(), read.getUniqueId());
        assertArrayEquals(new String[] {"NAME", "VALUE"}, read.getColumns());

        String[] expectedRows = {StsUnit.ROWS_START, StsRow.ROW, "cpu", "12", StsRow.ROW, "note", "two\nlines", StsUnit.ROWS_END};
        for (String expected : expectedRows) {
            assertEquals(expected, fields.getNextField(true));
        }
        // nothing more: no further unit in the stream
        assertNull(StsUnit.produce(fields));
    }

    @Test
    public void aUnitWithoutRowsIsReadBackWithAnEmptyRowsBlock() throws Exception {
        StsUnit unit = new StsUnit(new StsEntryProperties("PS_ACTIVITY", 7, TIMESLICE, StsEntryPropertiesType.INSTANCE, null), new String[] {"NAME"});
        StsUnitStream stream = new StsUnitStream(unit.getRows().size());
        unit.print(stream);

        SeperatedFieldsInputStream fields = new SeperatedFieldsInputStream(new ByteArrayInputStream(stream.getAllData()));
        assertEquals(unit.getUniqueId(), StsUnit.produce(fields).getUniqueId());
        assertEquals(StsUnit.ROWS_START, fields.getNextField(true));
        assertEquals(StsUnit.ROWS_END, fields.getNextField(true));
        assertNull(StsUnit.produce(fields));
    }

    @Test
    public void aStreamReadsOnlyTheRowsThatWereAdded() throws Exception {
        assertEquals(-1, new StsUnitStream(1).read(new byte[8]));

        StsUnitStream stream = new StsUnitStream(1);
        stream.printHeader("H$LF$\n");
        stream.printData("row$LF$\n".getBytes("UTF-8"));
        byte[] buffer = new byte[64];
        int read = stream.read(buffer);
        assertEquals("H$LF$\nrow$LF$\n", new String(buffer, 0, read, "UTF-8"));
        assertEquals(-1, stream.read(buffer));
    }

    @Test
    public void refusesRowsAndStreamsThatDoNotFitTheFormat() throws Exception {
        StsUnit unit = new StsUnit(new StsEntryProperties("T", 1, TIMESLICE, StsEntryPropertiesType.DICTIONARY, "f"), new String[] {"A", "B"});
        try {
            unit.addRow("only-one");
            fail("a row must have a value for every column");
        } catch (PssInternalException expected) {
        }
        try {
            // seconds instead of milliseconds
            new StsEntryProperties("T", 1, TIMESLICE / 1000, StsEntryPropertiesType.INSTANCE, null);
            fail("a timeslice before 2000 is refused");
        } catch (PssInternalException expected) {
        }
        SeperatedFieldsInputStream cut = new SeperatedFieldsInputStream(new ByteArrayInputStream("UNIT$LF$\n7$LF$\nPS_A".getBytes("UTF-8")));
        try {
            StsUnit.produce(cut);
            fail("a stream that ends inside a field is corrupted");
        } catch (PssInternalException expected) {
        }
    }
}
