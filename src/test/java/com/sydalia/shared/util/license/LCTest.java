package com.sydalia.shared.util.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;

/**
 * The licence check refuses licences that were not issued for the product, installation,
 * feature and server asked about. No valid licence is made here.
 */
public class LCTest {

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

    private static Document licence(String serverLicence, String featureLicence) throws Exception {
        return new SAXBuilder().build(new StringReader(
                "<license><product>PW</product><installation>MAIN</installation><feature>F1</feature>"
                + "<server-data><server-db-name>srv1</server-db-name><os>Linux</os><model>x86</model><cpu>4</cpu></server-data>"
                + "<server-license>" + serverLicence + "</server-license>"
                + "<feature-license>" + featureLicence + "</feature-license></license>"));
    }

    @Test
    public void aLicenceReceivedInARequestThatWasNotIssuedIsRefused() throws Exception {
        LC lc = new LC(licence("IEDFJKLMNOPQRS", "IEDFJKLMNOPQRS"));
        assertEquals("PW_MAIN_F1_" + new LCServerData("srv1", "Linux", "x86", "4"), lc.getKey());
        assertFalse(lc.validate());
        assertFalse(lc.isValid());
        assertFalse(lc.validate(System.currentTimeMillis()));
    }

    @Test
    public void missingOrForgedLicencePartsAreRefused() throws Exception {
        LCServerData server = new LCServerData("srv1", "Linux", "x86", "4");
        assertFalse(LC.checkValid(null, "IEDFJKLM", "PW", "MAIN", "F1", server));
        assertFalse(LC.checkValid("IEDFJKLM", null, "PW", "MAIN", "F1", server));
        assertFalse(LC.checkValid("IEDFJKLM", "IEDFJKLM", "PW", "MAIN", "F1", server));
        assertFalse(LC.checkFeatureLicense(null, "F1", "*", 0));
        assertFalse(LC.checkFeatureLicense("IEDFJKLMNOPQ", "F1", "*", 0));
    }
}
