/*
 * Static access to the "pw" connection pool, plus helpers that bind timestamp values to prepared
 * statements. Whichever method runs first creates the ConnectionManager and caches the pool type
 * with it, and every method is synchronized on the class to share that state. The helpers bind
 * Oracle DATE values when the statement is an OraclePreparedStatement and use the standard setters
 * otherwise. They wrap pool errors in SQLException, keeping only the message.
 */
package com.sydalia.fs.util;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.DATE;

/**
 * PWUtil -
 * provides pooling connections to PW
*/

public class PWUtil  {

    private static final RegistryElement PWUserNameElement =
                                    new RegistryElement("registry/connection-pools/jdbc/pools/pw/user");
    /**
     * Cached user name, filled on the first non-null registry read.
     */
    private static String pwConnectionUserName = null;
    /**
     * local variable - ConnectionManager instance
     */
    private static ConnectionManager cm = null;
    private static String dbmsType = null;
                                    
    // retreives the PW CONNECTION user name
    public synchronized static String getPWConnectionUserName() {
        // Only a non-null result is cached, so a failed read (null) is retried on the next call.
        if (pwConnectionUserName == null)
           pwConnectionUserName = PWUserNameElement.getString();
        return pwConnectionUserName;
    }

    // returns connection defined in engine registry/connection-pools

    public synchronized static Connection getPWConnection() throws ConnectionPoolException {
        // The pool type is fetched only here, together with the manager, so it is never refreshed
        // later.
        if (cm == null) {
            cm = ConnectionManager.getInstance();
            dbmsType = cm.getPoolType("pw");
        }
        // The returned connection must implement ConnectionTimestamp, or this cast throws
        // ClassCastException.
        Connection con = cm.getConnection("pw", true);
        ((ConnectionTimestamp)con).setActivatePres(true);
        return con;
    }
    
    // frees connection back to the pool
    public synchronized static void freePWConnection(Connection con)  throws ConnectionPoolException {
        if (cm == null) {
            cm = ConnectionManager.getInstance();
            dbmsType = cm.getPoolType("pw");
        }
        // The connection goes back to the same "pw" pool it came from.
        cm.freeConnection("pw", con);
    }
    public synchronized static String getPWConnectionType() throws ConnectionPoolException {
        if (cm == null) {
            cm = ConnectionManager.getInstance();
            dbmsType = cm.getPoolType("pw");
        }
        return dbmsType;
    }
    public synchronized static void setTimestamp(PreparedStatement pstmt, int varIdx, Timestamp tm) throws SQLException {
        // The unbraced if guards the whole try, so the manager lookup runs only while cm is still
        // null.
        if (cm == null) 
        try {
            cm = ConnectionManager.getInstance();
            dbmsType = cm.getPoolType("pw");
        } catch (ConnectionPoolException ce) { throw new SQLException(ce.getMessage()); }
            
        if (pstmt instanceof OraclePreparedStatement) {
          // A null tm is bound as a typed NULL DATE rather than through setDATE.
          if (tm != null)
            ((OraclePreparedStatement)pstmt).setDATE(varIdx, new DATE(tm));
          else
            pstmt.setNull(varIdx, Types.DATE);
        }
        else
            pstmt.setTimestamp(varIdx, tm);
    }
    public synchronized static void setObject(PreparedStatement pstmt, int varIdx, Object obj) throws SQLException {
        if (cm == null)
        try {
            cm = ConnectionManager.getInstance();
            dbmsType = cm.getPoolType("pw");
        } catch (ConnectionPoolException ce) { throw new SQLException(ce.getMessage()); }
            
        // Only Timestamp values on Oracle statements go through DATE. Null and every other value
        // go to setObject.
        if (pstmt instanceof OraclePreparedStatement && obj instanceof Timestamp)
            ((OraclePreparedStatement)pstmt).setDATE(varIdx, new DATE(obj));
        else
            pstmt.setObject(varIdx, obj);
    }
}
