package com.sydalia.sqlserver.setup.components.entries.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;

/** The SAP inter-point of a SQL Server instance: its connection answers are checked, the SAP system name is upper-cased. */
public class EntrySqlServerSapSyntaxTest {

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

    private static SetupProcess sapAnswers(String... overrides) throws Exception {
        SetupProcess process = new SetupProcessDummy(null);
        Parameters p = process.getParameters();
        p.setParameter("install-sap-inter-point", "true");
        p.setParameter("sqlserver-sap-system-name", "PRD");
        p.setParameter("sqlserver-sap-default-application-server", "sapapp1");
        p.setParameter("sqlserver-sap-user", "precise");
        p.setParameter("sqlserver-sap-encrypted-password", "enc:xyz");
        p.setParameter("sqlserver-sap-client-id", "800");
        p.setParameter("sqlserver-sap-system-number", "00");
        for (int i = 0; i < overrides.length; i += 2) {
            p.setParameter(overrides[i], overrides[i + 1]);
        }
        return process;
    }

    @Test
    public void completeSapConnectionAnswersAreAccepted() throws Exception {
        EntrySqlServerSapSyntax entry = new EntrySqlServerSapSyntax(sapAnswers());
        assertTrue(entry.isMandatory());
        entry.invoke();
    }

    @Test
    public void missingOrNonNumericSapAnswersAreRejectedOnlyWhenTheInterPointIsWanted() throws Exception {
        String[][] bad = {
            {"sqlserver-sap-system-name", ""},
            {"sqlserver-sap-default-application-server", ""},
            {"sqlserver-sap-user", ""},
            {"sqlserver-sap-encrypted-password", ""},
            {"sqlserver-sap-client-id", "8OO"},
            {"sqlserver-sap-system-number", "x1"},
        };
        for (String[] b : bad) {
            try {
                new EntrySqlServerSapSyntax(sapAnswers(b[0], b[1])).invoke();
                fail("accepted " + b[0] + "=[" + b[1] + "]");
            } catch (PssInternalException expected) {
            }
        }
        // without the inter-point nothing is asked for or checked
        EntrySqlServerSapSyntax off = new EntrySqlServerSapSyntax(sapAnswers("install-sap-inter-point", "false",
                "sqlserver-sap-client-id", "x"));
        assertFalse(off.isMandatory());
        off.invoke();
    }

    @Test
    public void sapSystemNameIsUpperCased() throws Exception {
        SetupProcess process = sapAnswers("sqlserver-sap-system-name", "prd");
        EntrySqlServerSapSystemFix fix = new EntrySqlServerSapSystemFix(process);
        fix.setDefaults(new Defaults());
        fix.invoke();
        assertEquals("PRD", process.getParameters().getParameterValue("sqlserver-sap-system-name", true));
    }
}
