package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;

/** SQL Server instance setup: the instance name the user types is checked and upper-cased, the storage type is checked. */
public class SqlServerInstanceEntriesTest {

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

    private static SetupProcess process(String name, String value) throws Exception {
        SetupProcess process = new SetupProcessDummy(null);
        process.getParameters().setParameter(name, value);
        return process;
    }

    @Test
    public void instanceNameIsUpperCasedForTheSetup() throws Exception {
        SetupProcess process = process("instance-name", "host1\\sql2008_a");
        EntrySqlServerInstanceNameCorrection entry = new EntrySqlServerInstanceNameCorrection(process);
        entry.setDefaults(new Defaults());
        entry.invoke();
        assertEquals("HOST1\\SQL2008_A", process.getParameters().getParameterValue("instance-name", true));
    }

    @Test
    public void instanceNameAcceptsNamedInstancesAndCommasAndRejectsOtherCharacters() throws Exception {
        for (String good : new String[] {"HOST1\\SQL_1", "srv-1.corp,1433", "A"}) {
            new EntrySqlServerInstanceNameValidate(process("instance-name", good)).invoke();
        }
        for (String bad : new String[] {"", "HOST1.", "O'HARA", "a..b", "HOST 1", "HOST1:1433", "HOST/1"}) {
            try {
                new EntrySqlServerInstanceNameValidate(process("instance-name", bad)).invoke();
                fail("accepted instance name [" + bad + "]");
            } catch (PssInternalException expected) {
            }
        }
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 256; i++) {
            longName.append('x');
        }
        try {
            new EntrySqlServerInstanceNameValidate(process("instance-name", longName.toString())).invoke();
            fail("accepted a 256 character instance name");
        } catch (PssInternalException expected) {
        }
    }

    @Test
    public void storageTypeIsNoneOrWindowsStorage() throws Exception {
        new EntrySqlServerStorageTypeValidate(process("install-storage-type", "")).invoke();
        new EntrySqlServerStorageTypeValidate(process("install-storage-type", "SQWIN")).invoke();
        try {
            new EntrySqlServerStorageTypeValidate(process("install-storage-type", "STSAN")).invoke();
            fail("accepted an unknown storage type");
        } catch (PssInternalException expected) {
        }

        // the older yes/no answer is turned into the storage type
        SetupProcess process = process("install-windows-storage", "true");
        EntrySqlServerStorageTypeConvert convert = new EntrySqlServerStorageTypeConvert(process);
        convert.setDefaults(new Defaults());
        convert.invoke();
        assertEquals("SQWIN", process.getParameters().getParameterValue("install-storage-type", true));

        SetupProcess no = process("install-windows-storage", "false");
        convert = new EntrySqlServerStorageTypeConvert(no);
        convert.setDefaults(new Defaults());
        convert.invoke();
        assertEquals(null, no.getParameters().getParameterValue("install-storage-type", false));
    }
}
