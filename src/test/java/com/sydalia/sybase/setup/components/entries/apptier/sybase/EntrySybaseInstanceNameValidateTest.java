package com.sydalia.sybase.setup.components.entries.apptier.sybase;

import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationInstanceNameValidate;

/** The Sybase ASE and Replication Server instance names the user types are checked before installation. */
public class EntrySybaseInstanceNameValidateTest {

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

    private static SetupProcess named(String name) throws Exception {
        SetupProcess process = new SetupProcessDummy(null);
        process.getParameters().setParameter("instance-name", name);
        return process;
    }

    private static boolean accepts(CollectionEntry entry) throws Exception {
        try {
            entry.invoke();
            return true;
        } catch (PssInternalException e) {
            return false;
        }
    }

    @Test
    public void aseInstanceNameIsChecked() throws Exception {
        if (!accepts(new EntrySybaseInstanceNameValidate(named("SYB_PROD-1.a")))) {
            fail("rejected a valid ASE instance name");
        }
    }

    @Test
    public void badCharactersAreRejectedForAseAndReplicationServer() throws Exception {
        if (!accepts(new EntryReplicationInstanceNameValidate(named("REP_1")))) {
            fail("rejected a valid Replication Server instance name");
        }
        for (String bad : new String[] {"", "SYB.", "SYB..1", "O'SYB", "SYB 1", "SYB:1", "SYB/1", "SYB|1", "SYB<1>", "SYB?"}) {
            if (accepts(new EntrySybaseInstanceNameValidate(named(bad)))) {
                fail("ASE accepted [" + bad + "]");
            }
            if (accepts(new EntryReplicationInstanceNameValidate(named(bad)))) {
                fail("Replication Server accepted [" + bad + "]");
            }
        }
    }
}
