package com.sydalia.shared.dbms.upgrade;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;

public class CreateUpgradeMessagesSQLServer95Test {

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

    /** The message as the communication server hands it to a service. */
    private static class Message implements ServerClassDataInterface {
        private final byte[] m_in;
        private final ByteArrayOutputStream m_stream = new ByteArrayOutputStream();

        Message(String in) {
            m_in = in.getBytes();
        }
        public String getServiceId() { return "test"; }
        public Document getXml() { return null; }
        public InputStream getInputStream() { return new ByteArrayInputStream(m_in); }
        public void putXml(Document doc) { }
        public OutputStream getOutputStream() { return m_stream; }
        public String getVersion() { return "1"; }
    }

    @Test
    public void productOnTheLastLineWithoutNewlineIsRead() throws Exception {
        final String[] received = new String[1];
        CreateUpgradeMessagesSQLServer95 step = new CreateUpgradeMessagesSQLServer95() {
            @Override
            protected void doWork(String product, String migrateData) {
                received[0] = product;
            }
        };
        step.serverClassFunction(new Message("migrate-data true\nproduct pw"));
        assertEquals("pw", received[0]);
    }
}
