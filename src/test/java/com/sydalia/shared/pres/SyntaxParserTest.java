package com.sydalia.shared.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;

public class SyntaxParserTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void writePresConfiguration() throws Exception {
        // the loggers write under the product root: a temporary folder here; they use their
        // local settings instead of waiting for the registry
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(folder.getRoot().getPath());
        File file = folder.newFile("pres.properties");
        Writer out = new FileWriter(file);
        out.write("nvl=NvlCommand\nto_char=ToCharCommand\ndecode=DecodeCommand\n");
        out.close();
        Configuration.setPresProperties(file.getPath());
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    @Test
    public void translatesPortableSqlToTheDialectOfEachDbms() throws Exception {
        SyntaxParser parser = new SyntaxParser();
        String sql = "SELECT {pss nvl(A.NAME, 'x,y')} FROM T WHERE {PSS TO_CHAR(A.ID)} = ?";
        assertEquals("SELECT NVL(A.NAME,'x,y') FROM T WHERE TO_CHAR(A.ID) = ?",
                parser.substitutePresCommands(sql, "oracle", "10"));
        assertEquals("SELECT COALESCE(A.NAME,'x,y') FROM T WHERE CAST(A.ID AS VARCHAR) = ?",
                parser.substitutePresCommands(sql, "mssql", "8"));
    }

    @Test
    public void expandsNestedCommandsInsideOut() throws Exception {
        SyntaxParser parser = new SyntaxParser();
        assertEquals("SELECT NVL(TO_CHAR(ID),'-') FROM T",
                parser.substitutePresCommands("SELECT {pss nvl({pss to_char(ID)}, '-')} FROM T", "oracle", "10"));
        assertEquals("SELECT DECODE (S, 1, 'on', 'off') FROM T",
                parser.substitutePresCommands("SELECT {pss decode(S, 1, 'on', 'off')} FROM T", "oracle", "10"));
        assertEquals("no commands here", parser.substitutePresCommands("no commands here", "oracle", "10"));
    }

    @Test
    public void decodesANullComparisonOnDb2() throws Exception {
        assertEquals("SELECT CASE when S IS NULL then 'none' when S = 1 then 'on' else 'off' end FROM T",
                new SyntaxParser().substitutePresCommands("SELECT {pss decode(S, NULL, 'none', 1, 'on', 'off')} FROM T", "udb", "9"));
    }

    @Test
    public void truncCutsTheDroppedDigitsOnHsql() throws Exception {
        String trunc = new TruncCommand("2.56", "1").getDbmsSpecificFunction("hsql", "2");
        // the hsql pools run with SQL Server syntax
        Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:pres_trunc;sql.syntax_mss=true", "SA", "");
        try {
            ResultSet rs = con.createStatement().executeQuery("VALUES (" + trunc + ")");
            rs.next();
            assertEquals("2.5", rs.getBigDecimal(1).stripTrailingZeros().toPlainString());
        } finally {
            con.close();
        }
    }

    @Test
    public void rejectsAFunctionMissingFromTheConfiguration() throws Exception {
        SyntaxParser parser = new SyntaxParser();
        try {
            parser.substitutePresCommands("SELECT {pss no_such_function(A)} FROM T", "oracle", "10");
            fail("an unknown PRES function must be refused");
        } catch (InvalidPresFunctionException expected) {
        }
    }

    @Test(expected = ParseException.class)
    public void rejectsUnbalancedParameters() throws Exception {
        new SyntaxParser().substitutePresCommands("SELECT {pss nvl(A, (b)} FROM T", "oracle", "10");
    }
}
