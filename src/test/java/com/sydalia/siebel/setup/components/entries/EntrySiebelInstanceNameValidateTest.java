package com.sydalia.siebel.setup.components.entries;

import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;

/** The Siebel enterprise name given as instance name is checked before the Siebel tier is installed. */
public class EntrySiebelInstanceNameValidateTest {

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

    private static void validate(String name) throws Exception {
        SetupProcess process = new SetupProcessDummy(null);
        process.getParameters().setParameter("instance-name", name);
        new EntrySiebelInstanceNameValidate(process).invoke();
    }

    @Test
    public void enterpriseNamesOfLettersDigitsAndSeparatorsAreAccepted() throws Exception {
        validate("SBA_81-ent.1");
    }

    @Test
    public void enterpriseNamesWithOtherCharactersAreRejected() throws Exception {
        for (String bad : new String[] {"", "SBA.", "SBA..1", "SBA'S", "SBA 81", "SBA,81", "SBA#1", "SBA\u00e9"}) {
            try {
                validate(bad);
                fail("accepted [" + bad + "]");
            } catch (PssInternalException expected) {
            }
        }
    }
}
