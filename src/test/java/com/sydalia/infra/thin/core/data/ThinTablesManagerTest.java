package com.sydalia.infra.thin.core.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jackson.JacksonUtil;
import com.sydalia.shared.util.thin.InterfaceThinTable;

public class ThinTablesManagerTest {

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
    public void tablesSentByAThinClientAreReadBackByTheServer() throws Exception {
        ThinTablesManager client = new ThinTablesManager();
        InterfaceThinTable activity = client.addTable("ACTIVITY", "URL", "HITS");
        activity.addRow("/home", "12");
        activity.addRow("/a \"quoted\" path", "3");
        client.addTable("EMPTY", "X");

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        client.getData().write(sent);

        ThinTablesManager server = new ThinTablesManager(
                new JacksonUtil().readNodeAsElement(new ByteArrayInputStream(sent.toByteArray()), false));
        LinkedList<InterfaceThinTable> tables = server.getTables();
        assertEquals(2, tables.size());
        InterfaceThinTable read = tables.get(0);
        assertEquals("ACTIVITY", read.getName());
        assertArrayEquals(new String[] {"URL", "HITS"}, read.getColumns());
        assertEquals(2, read.getRows().size());
        assertArrayEquals(new String[] {"/home", "12"}, read.getRows().get(0));
        assertArrayEquals(new String[] {"/a \"quoted\" path", "3"}, read.getRows().get(1));
        assertEquals("EMPTY", tables.get(1).getName());
        assertEquals(0, tables.get(1).getRows().size());
    }

    @Test
    public void refusesRowsAndPackagesThatDoNotFitTheTables() throws Exception {
        InterfaceThinTable table = new ThinTablesManager().addTable("T", "A", "B");
        try {
            table.addRow("1", "2", "3");
            fail("a row must have one value per column");
        } catch (PssInternalException expected) {
        }
        try {
            new ThinTablesManager(new JacksonUtil().readNodeAsElement("{\"other\":[]}"));
            fail("a package without its tables is refused");
        } catch (PssInternalException expected) {
        }
    }
}
