/*
 * Names the known database types as string constants and wraps a name in a small value object
 * whose toString returns that name. getDBType maps a name, ignoring case, to a freshly built
 * instance that is a separate object from the shared constants below.
 */
package com.sydalia.shared.dbms.utils;

public class DBTypes {
    public final static String ORACLE_NAME = "oracle";
    public final static String DB2_NAME = "udb";
    public final static String MS_SQL_NAME = "mssql";
    public final static String MYSQL_NAME = "mysql";
    public final static String HSQL_NAME = "hsql";
    public final static String ASA_NAME = "asa";
    public final static String POSTGRES_NAME = "postgres";

    private String m_DBType = "";

    /**
     * The constructor is private, so instances come only from the static constants and getDBType.
     */
    private DBTypes(String DBType) {
        m_DBType = DBType;
    }

    @Override
    public String toString() {
        return m_DBType;
    }

    public static final DBTypes ORACLE = new DBTypes(ORACLE_NAME);
    public static final DBTypes DB2 = new DBTypes(DB2_NAME);
    public static final DBTypes MSSQLSERVER = new DBTypes(MS_SQL_NAME);
    public static final DBTypes MYSQL = new DBTypes(MYSQL_NAME);
    public static final DBTypes HSQL = new DBTypes(HSQL_NAME);
    public static final DBTypes ASA = new DBTypes(ASA_NAME);

    /**
     * Recognises oracle, mssql, udb, hsql and asa in any case; every other name, mysql and
     * postgres included, yields null. For example, "ORACLE" gives a new object whose toString is
     * oracle.
     */
    public static DBTypes getDBType(String dbName) {
        if (dbName.equalsIgnoreCase(ORACLE_NAME)) {
            return new DBTypes(ORACLE_NAME);
        } else if (dbName.equalsIgnoreCase(MS_SQL_NAME)) {
            return new DBTypes(MS_SQL_NAME);
        } else if (dbName.equalsIgnoreCase(DB2_NAME)) {
            return new DBTypes(DB2_NAME);
        } else if (dbName.equalsIgnoreCase(HSQL_NAME)) {
            return new DBTypes(HSQL_NAME);
        } else if (dbName.equalsIgnoreCase(ASA_NAME)) {
            return new DBTypes(ASA_NAME);
        } else {
            return null;
        }

    }
}
