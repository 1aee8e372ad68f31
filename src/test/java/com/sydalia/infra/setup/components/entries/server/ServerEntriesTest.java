package com.sydalia.infra.setup.components.entries.server;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

/** Server setup entries that rewrite the per-server parameters. */
public class ServerEntriesTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() {
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    @Test
    public void physicalNameOfTheServerIsLowerCased() throws Exception {
        SetupProcess process = new SetupProcessDummy(null);
        process.getParameters().setParameter("i3fp-server-machine-name", "host1");
        process.getParameters().setParameter("server-machine-physical-name-host1", "Host1.Corp");
        EntryServerNameFix entry = new EntryServerNameFix(process, "i3fp", null);
        entry.setDefaults(new Defaults());
        entry.invoke();
        assertEquals("host1.corp", process.getParameters().getParameterValue("server-machine-physical-name-host1", true));
    }
}
