package com.sydalia.infra.update.core.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;

public class UpdateVersionTest {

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
    public void comparesVersionsPartByPartNotAsText() throws Exception {
        UpdateVersion v9_2_11 = new UpdateVersion("9.2.11");
        UpdateVersion v9_2_9 = new UpdateVersion("9.2.9");
        UpdateVersion v9_10_0 = new UpdateVersion("9.10.0");

        assertTrue(v9_2_11.isHigherThan(v9_2_9));
        assertTrue(v9_10_0.isHigherThan(v9_2_11));
        assertTrue(v9_2_9.compareTo(v9_2_11) < 0);
        // a build number after the release does not take part
        assertTrue(new UpdateVersion("9.2.11.345").equals(v9_2_11));
        assertTrue(v9_2_11.isHigherOrEqualThan(new UpdateVersion("9.2.11.1")));
        assertFalse(v9_2_9.isHigherOrEqualThan(v9_2_11));
    }

    @Test
    public void steppingCarriesIntoTheNextPart() throws Exception {
        UpdateVersion version = new UpdateVersion("9.2.99");
        version.increment();
        assertEquals("9.3.0", version.toString());
        version.decrease();
        assertEquals("9.2.99", version.toString());
    }

    @Test
    public void refusesVersionsNotOfTheMajorMinorReleaseForm() {
        for (String bad : new String[] {"9.2", "9", "9.x.1", "9..1", "9.2."}) {
            try {
                new UpdateVersion(bad);
                fail("version (" + bad + ") must be refused");
            } catch (PssInternalException expected) {
            }
        }
    }
}
