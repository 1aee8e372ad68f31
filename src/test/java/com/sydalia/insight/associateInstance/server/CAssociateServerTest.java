package com.sydalia.insight.associateInstance.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.insight.associateInstance.client.CAssociateClient;

public class CAssociateServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void associate(String root, int instId, int pid) {
        CAssociateClient client = new CAssociateClient(root, null);
        client.setInstId(instId);
        client.setPid(pid);
        assertEquals(0, client.associateProcess());
    }

    private static String[] clientFiles(File association) {
        String[] files = new File(association, "client").list();
        return files == null ? new String[0] : files;
    }

    private static void waitUntilStopped(CAssociateServer server) throws InterruptedException {
        for (int i = 0; i < 100 && server.isRunning(); i++)
            Thread.sleep(100);
    }

    @Test(timeout = 60000)
    public void aClientFileIsKeptWhenItsAssociationsCannotBeWrittenToTheServerFile() throws Exception {
        String root = tmp.getRoot().getPath();
        File association = new File(tmp.getRoot(), "products/insight/host/etc/association");
        new File(tmp.getRoot(), "products/insight/host/etc").mkdirs();

        // a first server writes the server file of instance 13 from its client file
        associate(root, 13, 456);
        CAssociateServer first = new CAssociateServer(root, null);
        assertEquals(0, first.assocServerStart());
        for (int i = 0; i < 100 && clientFiles(association).length > 0; i++)
            Thread.sleep(100);
        first.assocExitRequest();
        waitUntilStopped(first);
        assertTrue(new File(association, "server/associate_13.xml").isFile());

        // the server file of instance 12 can't be written: a folder holds its place
        assertTrue(new File(association, "server/associate_12.xml").mkdir());
        associate(root, 12, 457);
        assertEquals(2, clientFiles(association).length);

        CAssociateServer second = new CAssociateServer(root, null);
        assertEquals(0, second.assocServerStart());
        waitUntilStopped(second);
        assertFalse(second.isRunning());

        // the client file and its OK-file wait for the next read
        assertEquals(2, clientFiles(association).length);
    }
}
