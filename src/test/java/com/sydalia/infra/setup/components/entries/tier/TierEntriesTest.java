package com.sydalia.infra.setup.components.entries.tier;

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

/** Tier setup entries of the recovered instance id. */
public class TierEntriesTest {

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
    public void aMissingEnableFlagCountsAsEnabledAndKeepsTheRecoveredId() throws Exception {
        SetupProcess process = new SetupProcessDummy(null);
        process.getParameters().setParameter("recovered-instance-id", "7");
        EntryTierRecoveredInstanceIdEnableValidate entry = new EntryTierRecoveredInstanceIdEnableValidate(process);
        entry.setDefaults(new Defaults());
        entry.invoke();
        assertEquals("7", process.getParameters().getParameterValue("recovered-instance-id", true));
    }
}
