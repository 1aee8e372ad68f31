package com.sydalia.shared.ddml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;

public class DdmlFileReaderTest {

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

    private static final String FREE_TABLE =
            "<tables-definition product='PW'>"
            + "<table-definition type='FREE' name='PW_TEST_FREE'>"
            + "<column-definition name='ID' data-type='INTEGER' data-length='9' null='false'/>"
            + "<column-definition name='NAME' data-type='VARCHAR' data-length='40' null='true'/>"
            + "</table-definition></tables-definition>";

    /** Reads the DDML and returns the DDL generated for the dbms, or the parse errors. */
    private static String ddl(String ddml, String dbms, ByteArrayOutputStream errors) throws Exception {
        DdmlFileReader reader = new DdmlFileReader(DdmlFileReader.DEFAULT_SAX_DRIVER_CLASS, dbms, true, null, "10.2");
        reader.read("test.ddml", new ByteArrayInputStream(ddml.getBytes("UTF-8")), new PrintStream(errors, true));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        reader.read(new PrintStream(out, true));
        return out.toString().replace("\r", "");
    }

    @Test
    public void generatesTheCreateTableStatementOfEachDbms() throws Exception {
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        String oracle = ddl(FREE_TABLE, "oracle", errors);
        assertEquals("", errors.toString());
        assertTrue(oracle, oracle.startsWith("CREATE TABLE PW_TEST_FREE (\n\tID NUMBER(9) NOT NULL,\n\tNAME VARCHAR2(40) NULL)\n/"));

        String mssql = ddl(FREE_TABLE, "mssql", new ByteArrayOutputStream());
        assertTrue(mssql, mssql.startsWith("IF OBJECT_ID('PW_TEST_FREE') IS NULL\n   CREATE TABLE PW_TEST_FREE (\n\tID INTEGER NOT NULL,\n\tNAME VARCHAR(40) NULL)\ngo"));
    }

    @Test
    public void aUniqueIntegerOfGivenLengthGetsOnePrecisionOnEachDbms() throws Exception {
        String table = FREE_TABLE.replace("data-type='INTEGER' data-length='9' null='false'",
                "data-type='UNIQUE INTEGER' data-length='9' null='false'");
        String oracle = ddl(table, "oracle", new ByteArrayOutputStream());
        assertTrue(oracle, oracle.contains("\tID NUMBER(9) NOT NULL,"));

        String udb = ddl(table, "udb", new ByteArrayOutputStream());
        assertTrue(udb, udb.contains("\tID DECIMAL(9,0) GENERATED ALWAYS AS IDENTITY NOT NULL,"));
    }

    @Test
    public void statisticsWithoutSamplePercentOrNorecomputeGetAPlainCreateStatistics() throws Exception {
        String table = "<tables-definition product='PW'>"
                + "<table-definition type='INTERNAL' name='PS_TEST_FREE'>"
                + "<column-definition name='TEST_NAME' data-type='VARCHAR' data-length='40' null='true'/>"
                + "<statistics-definition name='ST_NAME' statistics-columns='TEST_NAME'/>"
                + "</table-definition></tables-definition>";
        String mssql = ddl(table, "mssql", new ByteArrayOutputStream());
        assertTrue(mssql, mssql.contains(" CREATE STATISTICS ST_NAME ON PS_TEST_FREE (TEST_NAME)\ngo"));
    }

    @Test
    public void aDefinitionThatBreaksTheRulesYieldsNoDdl() throws Exception {
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        String result = ddl(FREE_TABLE.replace("null='false'", "null='no'"), "oracle", errors);
        assertEquals("DDML file is invalid.", result.trim());
        assertTrue(errors.toString(), errors.toString().contains("Expected: TRUE or FALSE"));

        errors.reset();
        result = ddl(FREE_TABLE.replace("type='FREE'", "type='NO-SUCH'"), "oracle", errors);
        assertEquals("DDML file is invalid.", result.trim());
        assertTrue(errors.toString(), errors.toString().contains("invalid table type"));
        assertFalse(result.contains("CREATE TABLE"));
    }
}
