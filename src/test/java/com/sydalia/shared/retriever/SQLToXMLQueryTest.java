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

    @Test
    public void theRequestsBindVariablesAreBound() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:sqltoxml", "SA", "");
        try (Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE ENV (ID INTEGER, NAME VARCHAR(20))");
            st.execute("INSERT INTO ENV VALUES (1, 'Sales'), (2, 'Shop')");
        }
        Element request = new SAXBuilder().build(new StringReader("<sql-query id=\"1\"><source><object name=\"ENV\"/></source>"
                + "<where><predicate><first-arg arg-type=\"column\"><column name=\"NAME\"/></first-arg><operator>eq</operator>"
                + "<second-arg arg-type=\"value\"><data>?</data></second-arg></predicate></where>"
                + "<bind-variable id=\"1\" value=\"Sales\" type=\"varchar\"/></sql-query>")).getRootElement();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new SQLToXMLQuery(request, conn, "main", os, "false", "hsql", "2").executeBuildAndAddQuery(false, false);
        assertTrue(os.toString("UTF-8"), os.toString("UTF-8").contains("<NAME>Sales</NAME>"));
    }
}
