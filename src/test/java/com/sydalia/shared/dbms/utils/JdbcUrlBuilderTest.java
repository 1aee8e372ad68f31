package com.sydalia.shared.dbms.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JdbcUrlBuilderTest {

    @Test
    public void stsUrlWithoutDatabaseUsesPlainInstanceNameAsHost() {
        assertEquals("jdbc:jtds:sqlserver://dbhost;sendStringParametersAsUnicode=false",
                JdbcUrlBuilder.getSqlSTSJdbcUrl("other", null, "dbhost"));
    }

    @Test
    public void stsUrlWithoutDatabaseOrInstanceUsesHostName() {
        assertEquals("jdbc:jtds:sqlserver://dbhost;sendStringParametersAsUnicode=false",
                JdbcUrlBuilder.getSqlSTSJdbcUrl("dbhost", null, null));
    }
}
