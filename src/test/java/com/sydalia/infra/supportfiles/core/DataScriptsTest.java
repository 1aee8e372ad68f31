package com.sydalia.infra.supportfiles.core;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

public class DataScriptsTest {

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

    @Test(timeout = 10000)
    public void theWaitEndsWhenTheLastScriptFinishesBeforeTheWaitBegins() throws Exception {
        DataScripts scripts = new DataScripts() {
            @Override
            public TaskPool createTaskPool() throws PssInternalException {
                return new TaskPool(new TaskPoolSettings("scripts-support", 0, 1, 0)) {
                    private int m_checks = 0;

                    // the last script still runs at the first check and has finished, and notified
                    // the pool, by the next one
                    @Override
                    public synchronized int getNumberunFinishedThreads() {
                        return m_checks++ == 0 ? 1 : 0;
                    }
                };
            }
        };

        scripts.invoke(root.newFolder("scripts").getPath(), null);
    }
}
