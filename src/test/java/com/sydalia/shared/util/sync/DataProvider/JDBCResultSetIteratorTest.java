package com.sydalia.shared.util.sync.DataProvider;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class JDBCResultSetIteratorTest {

    @Test(expected = RuntimeException.class)
    public void aFailedFetchIsReportedRatherThanTakenForTheLastRow() {
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("next")) {
                        throw new SQLException("connection reset");
                    }
                    return null;
                });
        Statement stmt = (Statement) Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] {Statement.class},
                (proxy, method, args) -> null);
        new JDBCResultSetIterator(stmt, rs).hasNext();
    }
}
