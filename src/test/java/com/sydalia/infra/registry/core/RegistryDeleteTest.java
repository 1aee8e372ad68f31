package com.sydalia.infra.registry.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;

public class RegistryDeleteTest {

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
    public void deletesTheTargetAndNotAnElementOfTheSameNameOnItsPath() throws Exception {
        Element file = new SAXBuilder().build(new StringReader(
                "<settings><a><b><a>1</a></b><c>2</c></a></settings>")).getRootElement();

        String result = new RegistryDelete(new RegDeleteRequestType("1", "settings/a/b/a"))
                .deleteRegistryXMLFile(file, new Object[] { "a", "b", "a" }, 0);

        assertEquals("0", result);
        assertNotNull(file.getChild("a"));
        assertEquals("2", file.getChild("a").getChildText("c"));
        assertNull(file.getChild("a").getChild("b").getChild("a"));
    }
}
