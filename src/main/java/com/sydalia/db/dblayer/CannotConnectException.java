package com.sydalia.db.dblayer;

import com.sydalia.shared.connectionpool.ConnectionPoolException;

/**
 * used for DBMS connection exceptions, such as wrong server name, incorrect login credentials, etc.<br>
 * 
 *  The SQL fields (statement/bindVars) are unlikely to be set.
 */
public class CannotConnectException extends DBLayerException {

    /**
     * When the cause comes from the connection pool, the SQL details are taken from the cause's
     * own cause.
     */
    public CannotConnectException(String message, Throwable cause) {
        super(message, cause);
        if (cause instanceof ConnectionPoolException) {
            initFromSQLException(cause.getCause());
        }
    }

}
