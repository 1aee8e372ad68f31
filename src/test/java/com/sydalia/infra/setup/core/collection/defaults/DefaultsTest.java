package com.sydalia.infra.setup.core.collection.defaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

public class DefaultsTest {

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

    private static Parameters parameters(String... namesAndValues) throws Exception {
        Parameters parameters = new Parameters();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.setParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        return parameters;
    }

    @Test
    public void aValueTheUserChangedIsNotOverwrittenByLaterDefaults() throws Exception {
        Defaults defaults = new Defaults();
        defaults.setDefaultValue("port", 8080);
        defaults.setDefaultValue("folder", "/opt/i3");

        // the user answers: a new port, the same folder
        defaults.setParametersFromUser(parameters("port", "9090", "folder", "/opt/i3"), false);
        assertTrue(defaults.isChanged("port"));
        assertTrue(defaults.isChangedForSummary("port"));
        assertFalse(defaults.isChanged("folder"));

        // a recalculated default does not replace the user's port, but does replace the folder
        defaults.setDefaultValue("port", 7070);
        defaults.setDefaultValue("folder", "/data/i3");
        assertEquals(Integer.valueOf(9090), defaults.getParameterValueAsInteger("port"));
        assertEquals("/data/i3", defaults.getParameterValue("folder"));

        // unless the default is forced
        defaults.setDefaultValue("port", "6060", true);
        assertEquals("6060", defaults.getParameterValue("port"));
    }

    @Test
    public void valuesLoadedAsChangedKeepTheFirstUserAnswer() throws Exception {
        Defaults defaults = new Defaults();
        defaults.setParametersFromUser(parameters("user", "alice"), true);
        assertTrue(defaults.isChanged("user"));
        assertFalse(defaults.isChangedForSummary("user"));

        defaults.setParametersFromUser(parameters("user", "bob"), true);
        assertEquals("alice", defaults.getParameterValue("user"));
        defaults.setParametersFromUser(parameters("user", "bob"), true, true);
        assertEquals("bob", defaults.getParameterValue("user"));
    }

    @Test
    public void defaultsAreAppliedOverTheProcessParametersAndClonesAreIndependent() throws Exception {
        Defaults defaults = new Defaults();
        defaults.setDefaultValue("secure", true);
        Defaults copy = defaults.deepClone();
        copy.setExplicitChanged("secure");
        copy.setDefaultValue("secure", false);

        Parameters process = parameters("secure", "false", "other", "x");
        defaults.applyDefaultsToParameters(process);
        assertEquals("true", process.getParameterValue("secure", true));
        assertEquals("x", process.getParameterValue("other", true));
        assertFalse(defaults.isChanged("secure"));
        assertEquals(Boolean.TRUE, copy.getParameterValueAsBoolean("secure"));
    }
}
