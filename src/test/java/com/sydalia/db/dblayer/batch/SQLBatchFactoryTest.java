package com.sydalia.db.dblayer.batch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.db.dblayer.DBLayerException;

public class SQLBatchFactoryTest {

    private static final String SAX_FACTORY = "javax.xml.parsers.SAXParserFactory";
    private static String savedSaxFactory;

    @BeforeClass
    public static void useTheJdkSaxParser() {
        // The build's classpath carries Oracle's xmlparserv2, whose SAX driver refuses the
        // external-entity features SQLBatchFactory switches off (reported); read with the JDK parser.
        savedSaxFactory = System.getProperty(SAX_FACTORY);
        System.setProperty(SAX_FACTORY, "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
    }

    @AfterClass
    public static void restoreSaxParser() {
        if (savedSaxFactory == null) {
            System.clearProperty(SAX_FACTORY);
        } else {
            System.setProperty(SAX_FACTORY, savedSaxFactory);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SQLBatchFactory factoryReading(String fileName, String xml) throws Exception {
        File dir = folder.getRoot();
        Files.write(new File(dir, fileName + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        SQLBatchFactory factory = SQLBatchFactory.getInstance();
        factory.clearCache();
        factory.setFileLocation(dir.getAbsolutePath());
        return factory;
    }

    @Test
    public void loadsNamedStatementWithIncludesBindsAndVersionTexts() throws Exception {
        String fileName = "StartQueriesT" + System.nanoTime();
        SQLBatchFactory factory = factoryReading(fileName,
            "<batches>"
            + "<statement name=\"cols\" type=\"FRAGMENT\">owner, name</statement>"
            + "<statement name=\"objects\">"
            + "<text>select ##include(cols) from ~schema~.objs where b=:A2 and a=:A1</text>"
            + "<text version=\"10, 11\">select ##include(cols) from v10 where a=?</text>"
            + "<text version=\"11.2\">select 112</text>"
            + "</statement>"
            + "<statement name=\"purge\" type=\"UPDATE\">delete from t</statement>"
            + "</batches>");

        SQLStatement stmt = factory.getStatement(fileName + ".objects");
        assertEquals(SQLStatement.QUERY, stmt.type());
        Properties props = new Properties();
        props.setProperty("schema", "PSS");
        assertEquals("select owner, name from PSS.objs where b=? and a=?", stmt.getSQLText(props));
        assertArrayEquals(new int[] {2, 1}, stmt.bindVariablesOrder());

        // longest matching version prefix wins; unknown versions use the default text
        assertEquals("select owner, name from v10 where a=?", stmt.getSQLText(props, "10.2.0"));
        assertEquals("select 112", stmt.getSQLText(props, "11.2.0.4"));
        assertFalse(stmt.hasBindVariables("11.2.0.4"));
        assertTrue(stmt.hasBindVariables("9.2"));
        assertEquals("select owner, name from PSS.objs where b=? and a=?", stmt.getSQLText(props, "9.2"));

        assertEquals(SQLStatement.UPDATE, factory.getStatement(fileName + ".purge").type());
    }

    @Test
    public void reportsBadNamesMissingFilesAndUndefinedStatements() throws Exception {
        String fileName = "Q" + System.nanoTime();
        SQLBatchFactory factory = factoryReading(fileName, "<batches><statement name=\"a\">select 1</statement></batches>");
        for (String name : new String[] {"noDot", fileName + ".missing", "Absent" + fileName + ".a", "." + "a"}) {
            try {
                factory.getStatement(name);
                fail("expected a load failure for " + name);
            } catch (BatchLoadException expected) {
                // reported to the caller
            }
        }
    }

    @Test
    public void keepsCachingOffAfterAFailedLoad() throws Exception {
        String fileName = "Off" + System.nanoTime();
        SQLBatchFactory factory = factoryReading(fileName, "<batches><statement name=\"a\">select 1</statement></batches>");
        factory.setCachePolicy(false);
        try {
            try {
                factory.getStatement("noDot");
                fail("expected a load failure");
            } catch (BatchLoadException expected) {
                // reported to the caller
            }
            factory.getStatement(fileName + ".a");
            assertNull(factory.getBatch(fileName + ".a", true));
        } finally {
            factory.setCachePolicy(true);
        }
    }

    @Test(expected = DBLayerException.class)
    public void rejectsUnknownStatementType() throws Exception {
        String fileName = "Bad" + System.nanoTime();
        factoryReading(fileName, "<batches><statement name=\"a\" type=\"SELECTX\">select 1</statement></batches>")
            .getStatement(fileName + ".a");
    }
}
