package com.sydalia.infra.actionitem.core.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;

/**
 * The settings of an action item resource as the registry gives them for a product: product
 * defaults, shared fragments included by name, and the resource's own values.
 */
public class ActionItemRegistryEntryTest {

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

    private static final String PRODUCT =
            "<PW>"
            + "<defaults><block-start>false</block-start><remove-uninstall-in-reinstall>true</remove-uninstall-in-reinstall></defaults>"
            + "<includes><fragment name='restart'><run-script><service-id>in-restart</service-id><timeout>5000</timeout></run-script></fragment></includes>"
            + "<resources>"
            + "<t1200><include name='restart'/><dependencies><depends-same>1100</depends-same><depends-global>900</depends-global></dependencies></t1200>"
            + "<t1300><block-start>true</block-start><verify-script><service-id>in-verify</service-id><alias>check</alias></verify-script></t1300>"
            + "</resources></PW>";

    private static ActionItemRegistryEntry entry(Element product, String resource) throws Exception {
        ProductsRegistryDefaults defaults = new ProductsRegistryDefaults(product);
        ProductIncludes includes = new ProductIncludes(product);
        return new ActionItemRegistryEntry(includes.replace(product.getChild("resources").getChild(resource)), defaults);
    }

    @Test
    public void aResourceTakesTheProductDefaultsItsIncludedFragmentsAndItsOwnValues() throws Exception {
        Element product = new SAXBuilder().build(new StringReader(PRODUCT)).getRootElement();

        ActionItemRegistryEntry restart = entry(product, "t1200");
        assertEquals(1200, restart.getResourceId());
        assertFalse(restart.getBlockStart());
        assertTrue(restart.getRemoveUninstallInReinstall());
        assertEquals("in-restart", restart.getScriptRun());
        assertEquals(5000, restart.getScriptRunTimeout());
        assertEquals("[1100]", restart.getDependenciesSame().toString());
        assertEquals("[900]", restart.getDependenciesGlobal().toString());
        assertNull(restart.getScriptVerify());

        ActionItemRegistryEntry verify = entry(product, "t1300");
        assertTrue(verify.getBlockStart());
        assertEquals("in-verify", verify.getScriptVerify());
        assertEquals("check", verify.getScriptVerifyAlias());
        // two minutes unless the registry says otherwise
        assertEquals(120000, verify.getScriptVerifyTimeout());
        assertNull(verify.getDependenciesSame());
    }

    @Test
    public void aProductWithoutDefaultsBlocksStartAndKeepsUninstallItems() throws Exception {
        Element product = new SAXBuilder().build(new StringReader(
                "<AB><resources><t77><ignore-for-agent-start>true</ignore-for-agent-start></t77></resources></AB>")).getRootElement();
        ActionItemRegistryEntry entry = entry(product, "t77");
        assertTrue(entry.getBlockStart());
        assertFalse(entry.getRemoveUninstallInReinstall());
        assertTrue(entry.getIgnoreForAgentStart());
    }
}
