package com.sydalia.shared.retriever;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class SQLToXMLQueryTest {

    /** Runs an sql-query on table ENV (1 Sales, 2 Shop, 3 Hosts) with the given where and bind variables. */
    private static String run(String where, String bindVariables) throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:sqltoxml", "SA", "");
        try (Statement st = conn.createStatement()) {
            st.execute("DROP TABLE ENV IF EXISTS");
            st.execute("CREATE TABLE ENV (ID INTEGER, NAME VARCHAR(20))");
            st.execute("INSERT INTO ENV VALUES (1, 'Sales'), (2, 'Shop'), (3, 'Hosts')");
        }
        Element request = new SAXBuilder().build(new StringReader("<sql-query id=\"1\"><source><object name=\"ENV\"/></source>"
                + "<where>" + where + "</where>" + bindVariables + "</sql-query>")).getRootElement();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new SQLToXMLQuery(request, conn, "main", os, "false", "hsql", "2").executeBuildAndAddQuery(false, false);
        return os.toString("UTF-8");
    }

    @Test
    public void theRequestsBindVariablesAreBound() throws Exception {
        String out = run("<predicate><first-arg arg-type=\"column\"><column name=\"NAME\"/></first-arg><operator>eq</operator>"
                + "<second-arg arg-type=\"value\"><data>?</data></second-arg></predicate>",
                "<bind-variable id=\"1\" value=\"Sales\" type=\"varchar\"/>");
        assertTrue(out, out.contains("<NAME>Sales</NAME>"));
    }

    @Test
    public void betweenTakesTheRowsFromTheLowToTheHighValue() throws Exception {
        String out = run("<predicate><first-arg arg-type=\"column\"><column name=\"ID\"/></first-arg><operator>between</operator>"
                + "<second-arg arg-type=\"between\"><high-val>3</high-val><low-val>2</low-val></second-arg></predicate>", "");
        assertTrue(out, out.contains("<NAME>Shop</NAME>") && out.contains("<NAME>Hosts</NAME>") && !out.contains("Sales"));
    }
}
