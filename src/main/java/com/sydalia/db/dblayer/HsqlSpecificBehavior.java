package com.sydalia.db.dblayer;

import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * specific behavior of HSQLDB, the database of a site whose warehouse runs on the "hsql" pool type:
 * no client info, UTF-8 encoding, and HSQLDB's error codes for a missing object, a unique key and a
 * statement that reached its timeout.
 */
public class HsqlSpecificBehavior implements DBMSSpecificBehavior {

    private Connection conn = null;

    public HsqlSpecificBehavior(Logger log, Connection conn) {
        this.conn = conn;
    }

    public DBLayerException createDBLayerException(String message, Throwable exception, String stmtText, Object[] bindVars) {
        if (exception instanceof SQLException) {
            int errorCode = ((SQLException)exception).getErrorCode();
            if (errorCode == -5501) { // user lacks privilege or object not found
                return new ObjectNotExistException(exception, stmtText, bindVars);
            }
            if (errorCode == -104) { // unique constraint violation
                return new UniqueConstraintException(exception, stmtText, bindVars);
            }
            if (errorCode == -4872) { // statement execution aborted: timeout reached
                return new TimeoutException(exception, stmtText, bindVars);
            }
        }
        if (message != null) {
            return new DBLayerException(message, exception, stmtText, bindVars);
        } else {
            return new DBLayerException(exception, stmtText, bindVars);
        }
    }

    public String getDatabaseEncoding() {
        return "UTF8";
    }

    public String getDatabaseVersion() throws DBLayerException {
        try {
            return conn.getMetaData().getDatabaseProductVersion();
        } catch (Throwable t) {
            throw new DBLayerException("failed to read the database version", t);
        }
    }

    public void restoreClientInfo() {
    }

    public boolean setClientInfo(Properties clientInfoProperties, boolean keepOld) {
        return false;
    }
}
