package com.sydalia.shared.connectionpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.pres.Configuration;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

public class StatementPresTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void presConfigurationInATemporaryFolder() throws Exception {
        // the loggers write under the product root: a temporary folder here; they use their
        // local settings instead of waiting for the registry
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
        File file = root.newFile("pres.properties");
        Writer out = new FileWriter(file);
        out.write("nvl=NvlCommand\nto_char=ToCharCommand\n");
        out.close();
        Configuration.setPresProperties(file.getPath());
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    /** The driver's statement: records the SQL text it is given. */
    private static Statement driverStatement(final List<String> received) {
        return (Statement) Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] {Statement.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (args != null && args.length > 0 && args[0] instanceof String) {
                            received.add(method.getName() + ": " + args[0]);
                        }
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) {
                            return Boolean.TRUE;
                        }
                        if (type == int.class) {
                            return Integer.valueOf(1);
                        }
                        return null;
                    }
                });
    }

    @Test
    public void theDriverReceivesTheSqlOfThePoolDbms() throws Exception {
        List<String> received = new ArrayList<String>();
        Statement statement = new StatementPres(driverStatement(received), true, "mssql", "9", new SyntaxParser(), "no parser", false);
        statement.executeQuery("SELECT {pss nvl(A, 0)} FROM T");
        statement.executeUpdate("UPDATE T SET B = {pss to_char(A)}");
        statement.addBatch("DELETE FROM T WHERE {pss nvl(A, 0)} = 1");
        assertEquals("[executeQuery: SELECT COALESCE(A,0) FROM T, "
                + "executeUpdate: UPDATE T SET B = CAST(A AS VARCHAR), "
                + "addBatch: DELETE FROM T WHERE COALESCE(A,0) = 1]", received.toString());

        received.clear();
        new StatementPres(driverStatement(received), true, "oracle", "10", new SyntaxParser(), "no parser", false)
                .execute("SELECT {pss nvl(A, 0)} FROM T");
        new StatementPres(driverStatement(received), false, "oracle", "10", null, "no parser", false)
                .execute("SELECT {pss nvl(A, 0)} FROM T");
        assertEquals("[execute: SELECT NVL(A,0) FROM T, execute: SELECT {pss nvl(A, 0)} FROM T]", received.toString());
    }

    @Test
    public void aReadOnlyConnectionOnlyQueries() throws Exception {
        List<String> received = new ArrayList<String>();
        Statement statement = new StatementPres(driverStatement(received), true, "oracle", "10", new SyntaxParser(), "no parser", true);
        statement.executeQuery("SELECT 1 FROM DUAL");
        try {
            statement.executeUpdate("DELETE FROM T");
            fail("a read only connection must not write");
        } catch (SQLException expected) {
        }
        try {
            statement.execute("DROP TABLE T");
            fail("a read only connection must not execute");
        } catch (SQLException expected) {
        }
        try {
            statement.addBatch("DELETE FROM T");
            fail("a read only connection must not batch");
        } catch (SQLException expected) {
        }
        assertEquals("[executeQuery: SELECT 1 FROM DUAL]", received.toString());
    }

    @Test
    public void sqlThatCannotBeTranslatedNeverReachesTheDriver() throws Exception {
        List<String> received = new ArrayList<String>();
        try {
            new StatementPres(driverStatement(received), true, "oracle", "10", new SyntaxParser(), "no parser", false)
                    .executeQuery("SELECT {pss no_such(A)} FROM T");
            fail("an unknown PRES function must fail the statement");
        } catch (SQLException expected) {
            assertEquals("SELECT {pss no_such(A)} FROM T", expected.getSQLState());
        }
        try {
            new StatementPres(driverStatement(received), true, "oracle", "10", null, "the PRES parser failed to load", false)
                    .executeQuery("SELECT 1 FROM DUAL");
            fail("without a parser the statement fails");
        } catch (SQLException expected) {
            assertTrue(expected.getMessage().contains("PRES parser failed"));
        }
        assertEquals(0, received.size());
    }

    /** A driver object of the given interface: records each call with its SQL text, if any. */
    private static <T> T driverObject(Class<T> type, final List<String> received) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        received.add(method.getName()
                                + (args != null && args.length > 0 && args[0] instanceof String ? ": " + args[0] : ""));
                        Class<?> returned = method.getReturnType();
                        if (returned == boolean.class) {
                            return Boolean.TRUE;
                        }
                        if (returned == int.class) {
                            return Integer.valueOf(1);
                        }
                        return null;
                    }
                }));
    }

    @Test
    public void everyPrepareOfAPresConnectionGivesTheDriverTheSqlOfThePoolDbms() throws Exception {
        List<String> received = new ArrayList<String>();
        ConnectionTimestamp connection = new ConnectionTimestamp(driverObject(Connection.class, received),
                "oracle", "10", false, -1, 15, "test", false, false);
        connection.setActivatePres(true);
        connection.prepareStatement("SELECT {pss nvl(A, 0)} FROM T", new int[] {1});
        connection.prepareStatement("SELECT {pss nvl(B, 0)} FROM T", ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
        connection.prepareStatement("SELECT {pss nvl(C, 0)} FROM T", PreparedStatement.RETURN_GENERATED_KEYS);
        connection.prepareStatement("SELECT {pss nvl(D, 0)} FROM T", new String[] {"D"});
        assertEquals("[prepareStatement: SELECT NVL(A,0) FROM T, prepareStatement: SELECT NVL(B,0) FROM T, "
                + "prepareStatement: SELECT NVL(C,0) FROM T, prepareStatement: SELECT NVL(D,0) FROM T]",
                received.toString());
    }

    @Test
    public void aPreparedStatementRunsTheSqlGivenWithAGeneratedKeysFlag() throws Exception {
        List<String> received = new ArrayList<String>();
        PreparedStatement statement = new PreparedStatementDefaultImplementation(
                driverObject(PreparedStatement.class, received));
        statement.executeUpdate("UPDATE T SET A = 1", PreparedStatement.NO_GENERATED_KEYS);
        statement.execute("DELETE FROM T", PreparedStatement.NO_GENERATED_KEYS);
        assertEquals("[executeUpdate: UPDATE T SET A = 1, execute: DELETE FROM T]", received.toString());
    }
}
