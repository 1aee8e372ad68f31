/*
 * Runs single SQL statements against the database behind the JNDI data source
 * java:comp/env/jdbc/LiferayPool. Each public call opens its own connection through getConnection
 * with auto-commit off, runs one statement, commits, and closes the statement and connection in a
 * finally block, so no connection is kept between calls. SQL errors while running a statement
 * become UpgradeHandledException. Failures to obtain a connection become UpgradeException.
 */
package com.sydalia.portal.portlets.upgrade;

import com.sydalia.portal.portlets.upgrade.v8tov85.EnhancedResultSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Utility class used to execute queries and statements on the Liferay database
 *
 */
public class LiferayDBUtil {

    private static final Logger m_logger = Logger.getLogger(LiferayDBUtil.class.getName());

    /**
     * Execute the given query and return the result
     * 
     * @param sql Query to execute
     * @return SQL result 
     * @throws UpgradeHandledException Logical upgrade problem
     * @throws UpgradeException Unexpected technical problem
     */
    public static List<HashMap<String, String>> executeQuery(String sql) throws UpgradeHandledException, UpgradeException {
        Connection conn = null;
        Statement statement = null;
        List<HashMap<String, String>> res = null;
        EnhancedResultSet rs = null;
        try{
            conn = getConnection();
            statement = conn.createStatement();
            // Auto-commit is disabled in getConnection, so the explicit commit that follows is
            // what ends the transaction even for a read.
            ResultSet result = statement.executeQuery(sql);
            conn.commit();
            // Rows are copied into a list of maps before the finally block runs, because closing
            // the statement also closes its ResultSet under JDBC rules.
            rs = new EnhancedResultSet(result);
            res = rs.getRes();
            // Logged only after success; a failing statement reaches the catch without its SQL
            // text being logged.
            m_logger.debug(Utils.getResource().get("executing_statement", new Object[] { sql }));
        } catch(SQLException e) {
            m_logger.info(Utils.getResource().get("Sql_error_appear", new Object[] { "execute query" }));
            throw new UpgradeHandledException("SQL error - " + e.getMessage(), e);
        } finally {
            // Close errors are logged at debug and swallowed, so they never replace the result or
            // the exception already being thrown.
            try {
                if (statement != null) {
                    statement.close();
                }
                if(conn != null){
                    conn.close();
                }
            } catch(SQLException e) {
                m_logger.debug(Utils.getResource().get("connection_not_close", new Object[] {e.getMessage()}), e);
            }
        }
        return res;
    }
    
    /**
     * Execute the given statement
     * 
     * @param sql A statement to execute
     * @throws UpgradeHandledException Logical upgrade problem
     * @throws UpgradeException Unexpected technical problem
     */
    public static void execute(String sql) throws UpgradeHandledException, UpgradeException {
        Connection conn = null;
        Statement statement = null;
        try{
            conn = getConnection();
            statement = conn.createStatement();
            // Uses execute rather than executeQuery, so statements that return no rows, such as
            // updates or DDL, are accepted here.
            statement.execute(sql);
            conn.commit();
            m_logger.debug(Utils.getResource().get("executing_statement", new Object[] { sql }));
        } catch(SQLException e) {
            m_logger.info(Utils.getResource().get("Sql_error_appear", new Object[] { "execute" }));
            throw new UpgradeHandledException("SQL error - " + e.getMessage(), e);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if(conn != null){
                    conn.close();
                }
            } catch(SQLException e) {
                m_logger.debug(Utils.getResource().get("connection_not_close", new Object[] {e.getMessage()}), e);
            }
        }
    }
    
    /**
     * Open new SQL connection
     * 
     * @return Opened SQL connection
     * @throws UpgradeHandledException Logical upgrade problem
     * @throws UpgradeException Unexpected technical problem
     */
    private static Connection getConnection() throws UpgradeHandledException, UpgradeException{
        try {
            Context ic = new InitialContext();
            DataSource ds = (DataSource) ic.lookup("java:comp/env/jdbc/LiferayPool");
            Connection conn = ds.getConnection();
            // Auto-commit is switched off so that each caller decides when to commit.
            conn.setAutoCommit(false);
            return conn;
        } catch (SQLException e) {
            m_logger.info(Utils.getResource().get("Sql_error_appear", new Object[] { "geting connection" }));
            // Raised as plain UpgradeException, so the portlet's processAction, which catches only
            // UpgradeHandledException, does not turn it into a session message.
            throw new UpgradeException("SQL error", e);
        } catch (NamingException e) {
            m_logger.info(Utils.getResource().get("Sql_error_appear", new Object[] { "geting connection" }));
            throw new UpgradeException("Naming error - set the JDBC connection resource in conf/context.xml", e);
        }
    }
}
