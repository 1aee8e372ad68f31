package com.sydalia.infra.cli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;

public class ArgumentsTest {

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

    private static Arguments validated(String... commandLine) throws PssInternalException {
        Arguments arguments = new Arguments(commandLine);
        arguments.addValidArgument("action");
        arguments.addValidArgument("server");
        arguments.addValidArgument("server-port");
        arguments.fixArgumentsByValidArguments();
        arguments.validate();
        return arguments;
    }

    @Test
    public void readsNameValuePairsAndExpandsAbbreviatedNames() throws Exception {
        Arguments arguments = validated("-ACTION", "attach", "-server", "host1", "-i3-u", "admin", "-i3-password", "xyz");
        assertEquals("attach", arguments.getArgument("action", true));
        assertEquals("host1", arguments.getArgument("server", true));
        // a unique prefix stands for the full name
        assertEquals("admin", arguments.getArgument("i3-user", true));
        // the old password name is kept working as the encrypted one
        assertEquals("xyz", arguments.getArgument("i3-encrypted-password", true));
        assertNull(arguments.getArgument("server-port", false));
        assertEquals("7", new Arguments(new String[] {"-x", "7"}).getArgumentWithDefault("y", "7"));
    }

    @Test
    public void repeatedNamesCollectAllTheirValues() throws Exception {
        Arguments arguments = validated("-action", "detach", "-server", "a", "-server", "b");
        HashSet<Object> servers = arguments.getMultipleArgument("server");
        assertEquals(2, servers.size());
        assertTrue(servers.contains("a") && servers.contains("b"));
    }

    @Test
    public void aRepeatedPasswordIsMaskedInTheDescription() throws Exception {
        Arguments arguments = new Arguments(new String[] {"-i3-clear-password", "one", "-i3-clear-password", "two"});
        assertFalse(arguments.toString().contains("one"));
        assertTrue(arguments.toString().contains("name (i3-clear-password) value(*** password ***)"));
    }

    @Test
    public void refusesBadCommandLines() throws Exception {
        // a name without its value
        assertRefused("-action", "attach", "-server");
        // a name that does not start with '-'
        assertRefused("action", "attach");
        // a name the action does not know
        assertRefused("-action", "attach", "-colour", "red");
        // an ambiguous prefix (server or server-port) is not guessed
        assertRefused("-action", "attach", "-serv", "x", "-server", "y", "-server-port", "1");
        try {
            validated("-action", "attach").getArgument("server", true);
            fail("a missing mandatory argument must be reported");
        } catch (PssInternalException expected) {
        }
    }

    private static void assertRefused(String... commandLine) {
        try {
            validated(commandLine);
            fail("the command line must be refused");
        } catch (PssInternalException expected) {
        }
    }
}
