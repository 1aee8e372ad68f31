/*
 * Hands out pooled JDBC connections under caller-chosen unique names. Each one is kept in
 * m_connections with its schema user and the module/action it had at checkout. Statements are
 * created on those connections and tracked by name in m_statements. A connection comes from the
 * "pw" pool, from a pool whose name is looked up for an instance id through the pw database, or
 * from a per-user pool built on demand. At checkout its module and action are switched to the
 * parser name, and freeConnection restores them before handing it back. Commit, rollback and
 * statement calls address connections by the same name, so getting a connection must come first
 * and freeing it last.
 */
package com.sydalia.oracle.tuner.util;

import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.statement.TunerStatement;
import com.sydalia.oracle.tuner.util.statement.TunerStatementManager;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.util.encryption.I3Encrypt;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * m_connections and m_statements belong to one manager instance, while the instance-to-pool-name
 * cache m_poolNames is static and shared by every instance.
 */
public class TunerConnectionManager {
    private static final String CONNECTION_PW_POOL_NAME = "pw"; // name of the pool used for pw connection

    // thrower id passed to the exceptions of this class
    private static final String THROWER = "TUNER-CONNECTION-MANAGER";

    // sql to get connecion name as it exsits in the pw
    private static final String GET_CONNECTION_NAME = "select PWII_INSTANCE_NAME||'-'||PWII_SERVER as connection_name from pw_pwii_instance_id where PWII_ID=?";

    //codes which identify connection type
    public static final int CONNECTION_PW_CODE = 0;
    public static final int CONNECTION_NON_PW_CODE = 1;

    // sql to get module and action name of connection.
    private static final String GET_CONNECTION_MODULE_ACTION = "BEGIN sys.dbms_application_info.read_module(?,?);\tEND;";

    // sql to set module and action name of connection.
    private static final String SET_CONNECTION_MODULE_ACTION = "BEGIN sys.dbms_application_info.set_module(?,?); END;";
    
    // name of the first field in the "module && action" hashtable
    private static final String connectionModuleNameKey = "ConnectionModuleName";
    
    // name of sedon field in the "module && action" hashtable
    private static final String connectionActionNameKey = "ConnectionActionName";

    // name of "module && action" which will be use as long as connection leave 
    // the component as figured in the db. 
    private static final String connectionParserName = "Precise i3 - Parser";

    /**
     * Maps each unique connection name to its ConnectionInfo; a name stays taken from
     * getConnectionByPoolName until freeConnection or releaseConnection removes it.
     */
    private final Hashtable m_connections = new Hashtable();
    /**
     * Maps statement name to the Statement made by getEmptyStatement or getStatement;
     * closeStatement and closeAllStatements remove and close entries.
     */
    private final Hashtable m_statements = new Hashtable();
    // holds: <index,poolname>-> for every db id there is a pool.
    private static final Hashtable m_poolNames = new Hashtable();

    /**
     * No dedicated user is passed, so the schema recorded for this connection is the pw pool's own
     * user name.
     */
    public final Connection getPwConnection(String connectionName) throws TunerException {
        return getConnectionByPoolName(CONNECTION_PW_POOL_NAME, connectionName, null, null);
    }

    /**
     * Finds or builds the pool and takes a connection from it, then turns auto-commit off. It
     * records the original module/action, sets the parser name and registers the connection under
     * uniqueConnectionName. A non-null username selects a per-user pool named with the user as
     * suffix: pool "db1" with user "scott" becomes "db1-scott", created once with host, port and
     * db-name copied from "db1". With a null username the given pool is used and its user becomes
     * the recorded schema.
     */
    private Connection getConnectionByPoolName(String poolName, String uniqueConnectionName,
                                               String username, String password) throws TunerException {

        // protection:
        if (m_connections.containsKey(uniqueConnectionName)) {
            // Names must be unique per manager; reusing one before it is freed is refused, so an
            // earlier ConnectionInfo is never overwritten, and this check sits outside the try so
            // it is thrown unchanged.
            throw (new TunerException(
                    "trying to get a connection with an allready existing connection name!!!",
                    THROWER));
        }

        try {
            ConnectionManager cm = ConnectionManager.getInstance();
            String user = username;


            // if connection "may be affected by profile changing"
            if (username != null) {
                String orgPoolName = poolName;

                // build a dedicated pool name for this connection ( user name suffix )
                poolName = poolName + '-' + username;

                // Locking the shared ConnectionManager makes the defined-check and the pool
                // creation one step, so two callers for the same user cannot both create the pool.
                synchronized (cm) {

                    if (!cm.isPoolDefined(poolName)) { // if pool already defined no need to build it
                        // The password is decrypted only when the per-user pool is first created;
                        // once that pool exists, later calls do not use the password at all.
                        String passDec = new I3Encrypt().decrypt(password);
                        cm.createDBConnectionPool
                                (
                                        DBTypes.ORACLE, poolName, username, passDec,
                                        cm.getPoolAttribute(orgPoolName, "host"),
                                        cm.getPoolAttribute(orgPoolName, "port"),
                                        cm.getPoolAttribute(orgPoolName, "db-name"),
                                        true// direct connection using the dedicated user
                                );

                    }

                }

            } else { // use name from pool if we don't have a dedicated user
                user = getSchemaNameByPoolName(poolName);
            }


            // get the connection from the pool
            Connection conn = cm.getConnection(poolName);
            // for saftly always turn the auto commit off
            conn.setAutoCommit(false);

            // The original module/action must be read before they are overwritten, since
            // freeConnection restores exactly these values.
            Hashtable connectionData = TunerConnectionManager.getConnectionModuleAndAction(conn);
            // Both module and action carry the parser name for as long as the connection is held
            // through this manager.
            TunerConnectionManager.setConnectionModuleAndAction(conn, connectionParserName, connectionParserName);

            // save the connection, its user and its original module / action
            m_connections.put(uniqueConnectionName,
                    new ConnectionInfo(conn,
                            user,
                            (String) connectionData.get(connectionModuleNameKey),
                            (String) connectionData.get(connectionActionNameKey)));

            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "getting < " + poolName + " > connection from the pool as < " +
                    uniqueConnectionName + " >.");

            return conn;

        } catch (ConnectionPoolException cpe) {
            // A pool failure caused by an SQLException keeps the Oracle error code and text in a
            // TunerException with EC_ORACLE_ERROR; any other cause is wrapped as a general error.
            Throwable cause = cpe.getCause();
            if (cause instanceof SQLException) {
                throw new TunerException("can't get connection from the conenction pool", TunerErrorCodes.EC_ORACLE_ERROR, (SQLException) cause, 1, THROWER);
            } else {
                throw new TunerException("can't get connection from the conenction pool", cpe, THROWER);
            }
        } catch (Exception sqle) {
            // Every other failure, such as an SQLException from setAutoCommit or a TunerException
            // from the module/action calls, is wrapped in an ExplainException.
            throw new ExplainException("unable to initilize connection into the pool",
                    sqle);
        }
    }

    /**
     * get the connection module and action name
     *
     * @param conn - the connection
     * @return a Hashtable with the connection module and action name
     * @throws TunerException
     */
    private static Hashtable getConnectionModuleAndAction(Connection conn)
            throws TunerException {

        // Runs dbms_application_info.read_module with two VARCHAR out parameters and returns both
        // values under connectionModuleNameKey and connectionActionNameKey.
        String resourceName = "getConnectionModuleAndAction";
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, resourceName);
        Hashtable connectionData = new Hashtable(2);
        CallableStatement getConnectionModuleAndAction = null;
        try {// read the module/action through the dbms_application_info API
            try {
                getConnectionModuleAndAction =
                        conn.prepareCall(GET_CONNECTION_MODULE_ACTION);
                getConnectionModuleAndAction.registerOutParameter(1, Types.VARCHAR);
                getConnectionModuleAndAction.registerOutParameter(2, Types.VARCHAR);
                getConnectionModuleAndAction.execute();
                // set the current connection module and action name in the hash table
                String moduleName = getConnectionModuleAndAction.getString(1);
                // Hashtable cannot hold null values, so null is stored as "";
                // setConnectionModuleAndAction turns "" back into NULL, so an unset module or
                // action is restored as unset.
                if (moduleName != null)
                    connectionData.put(connectionModuleNameKey, moduleName);
                else
                    connectionData.put(connectionModuleNameKey, "");
                String actionName = getConnectionModuleAndAction.getString(2);
                if (actionName != null)
                    connectionData.put(connectionActionNameKey, actionName);
                else
                    connectionData.put(connectionActionNameKey, "");


            } catch (SQLException sqle) {
                throw new TunerException("unable to get a connection for change its module / action name !!!", sqle, THROWER);
            }
        } finally {
            // A failure to close the call is only logged, so it cannot replace the result or an
            // exception already being thrown.
            try {
                if (getConnectionModuleAndAction != null) {
                    getConnectionModuleAndAction.close();
                }
            } catch (SQLException e) {
                String errorMessageText =
                        "Received unexcpected error while tring to change connection module / action name: " +
                                e;
                TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_SEVERE,
                        errorMessageText, e);
            }
        }
        return connectionData;
    }

    /**
     * set the connection module and action name
     *
     * @param conn          - the connection
     * @param moduleName    - the module name
     * @param actionName    - the action name
     * @throws TunerException
     */
    private static void setConnectionModuleAndAction(Connection conn,
                                                     String moduleName,
                                                     String actionName)
            throws TunerException {

        // Calls dbms_application_info.set_module; both names must be non-null because their length
        // is read.
        String resourceName = "setConnectionModuleAndAction";
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, resourceName);
        CallableStatement setConnectionModuleAndAction = null;
        try {
            // set the connection module and action name through the dbms_application_info API
            setConnectionModuleAndAction =
                    conn.prepareCall(SET_CONNECTION_MODULE_ACTION);
            // An empty name is bound as SQL NULL, the counterpart of the "" that
            // getConnectionModuleAndAction stores for a null value.
            if (moduleName.length() > 0) {
                setConnectionModuleAndAction.setString(1, moduleName);
            } else {
                setConnectionModuleAndAction.setString(1, null);
            }
            if (actionName.length() > 0) {
                setConnectionModuleAndAction.setString(2, actionName);
            } else {
                setConnectionModuleAndAction.setString(2, null);
            }
            setConnectionModuleAndAction.execute();

        } catch (SQLException sqle) {
            throw new TunerException("unable to get a connection for change its module / action name !!!", sqle, THROWER);
        } finally {
            try {
                if (setConnectionModuleAndAction != null) {
                    setConnectionModuleAndAction.close();
                }
            } catch (SQLException e) {
                String errorMessageText =
                        "Received unexcpected error while tring to change connection module / action name: " +
                                e;
                TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_SEVERE,
                        errorMessageText, e);
            }
        }
    }

    /**
     * Removes the name from the table, restores the module/action captured at checkout and returns
     * the connection to the pool; the name must have been registered by getConnectionByPoolName.
     */
    public final void freeConnection(String connectionName) throws TunerException {
        try {
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "freeing connection < " + connectionName + " > back to the pool.");

            ConnectionInfo connInfo = (ConnectionInfo) m_connections.remove(connectionName);
            Connection conn = connInfo.getConnection();

            //return 'module' and 'action' of connection  to status
            // before parsing sql query.
            setConnectionModuleAndAction(conn,
                    connInfo.getOriginalModule(), connInfo.getOriginalAction());


            // The pool gets the connection back only after its module/action is restored, so the
            // next borrower does not see the parser name.
            ConnectionManager.getInstance().freeConnection(conn);
        } catch (ConnectionPoolException cpe) {
            throw new TunerException("unable to free conenction < " + connectionName + " > !!!", cpe, THROWER);
        }
    }

    /**
     * Drops the name from the table and calls ConnectionManager.release(), without restoring
     * module/action or passing this connection to freeConnection.
     */
    public final void releaseConnection(String connectionName) throws TunerException {
        try {
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "releasing connection < " + connectionName + " > from the pool.");

            ConnectionInfo connInfo = (ConnectionInfo) m_connections.remove(connectionName);
            ConnectionManager.getInstance().release();
        } catch (ConnectionPoolException cpe) {
            throw new TunerException("unable to release conenction < " + connectionName + " > !!!", cpe, THROWER);
        }
    }

    /**
     * get connection by instance id
     * search for connection in case it is not there choose the right pool for it
     *
     * @param instanceId
     * @param connectionName
     * @param user
     * @param password
     * @return a connection by instance id
     * @throws TunerException
     */
    public final Connection getConnectionByInstanceId(int instanceId,
                                                      String connectionName,
                                                      String user, String password) throws TunerException {
        // find pool name of instance
        String connectionPoolName = getConnectionNameByInstanceId(instanceId);

        // A null pool name means no instance row matched the id, which is reported as an invalid
        // instance id.
        if (connectionPoolName != null) {// if retrived
            // get connection from pool as used for the instance by name
            return getConnectionByPoolName
                    (
                            connectionPoolName, connectionName,
                            user,
                            password
                    );

        }
        throw new TunerException("unable to get schema name for pool. Check validation of instance-id < " + instanceId + " > !!!", THROWER);

    }

    /**
     * Checks the static cache first. On a miss it queries the pw database through a temporary pw
     * connection and caches any name found. An id with no row returns null and is not cached, so
     * it is queried again on the next call.
     */
    private String getConnectionNameByInstanceId(int dbid) throws TunerException {
        String connectionName = null;
        Object name = null;
        PreparedStatement getConnectionName = null;
        synchronized (m_poolNames) {
            name = m_poolNames.get(new Integer(dbid));
        }

        if (name != null) {
            connectionName = (String) name;
        } else {

            Connection pwConnection = null;
            try {
                // The temporary pw connection is registered under this class's name, so a second
                // lookup on the same manager while this one holds it would be refused as a
                // duplicate name.
                pwConnection = getPwConnection(getClass().getName());
                getConnectionName = pwConnection.prepareStatement(GET_CONNECTION_NAME);
                getConnectionName.setInt(1, dbid);

                ResultSet connectionNameData = getConnectionName.executeQuery();
                if (connectionNameData.next()) {
                    connectionName = connectionNameData.getString(1);
                    synchronized (m_poolNames) {
                        m_poolNames.put(new Integer(dbid), connectionName);
                    }
                }
                connectionNameData.close();
            } catch (SQLException sqle) {
                throw new TunerException("unable to get a connection for instance id < " + dbid + " > !!!", sqle, THROWER);
            } catch (TunerException te) {
                throw new TunerException("unable to get a connection for instance id < " + dbid + " > !!!", te, THROWER);
            } finally {
                try {
                    if (getConnectionName != null) {
                        getConnectionName.close();
                    }
                } catch (SQLException e) {
                    String errorMessageText =
                            "Received unexcpected error while tring to get connection name by instance id: " +
                                    e;
                    TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_SEVERE,
                            errorMessageText, e);
                }
                // The pw connection is freed only if it was obtained, which also restores its
                // module/action before it returns to the pool.
                if (pwConnection != null) {
                    freeConnection(this.getClass().getName());
                }
            }
        }
        return connectionName;

    }

    public final void freeAllConnection() {
        // iterate over a copy since freeConnection removes the entries
        Iterator connectionNames = new ArrayList(m_connections.keySet()).iterator();
        while (connectionNames.hasNext()) {
            // A failure on one connection is ignored so the remaining connections are still freed.
            try {
                freeConnection((String) connectionNames.next());
            } catch (TunerException te) {
                //do nothting;
            }
        }
    }

    /**
     * A fresh iterator is taken each pass because closeStatement removes the entry; it removes
     * before closing and swallows close errors, so every pass shrinks the table and the loop ends.
     */
    public final void closeAllStatements() {
        while (!m_statements.keySet().isEmpty()) {
            Iterator statementNames = m_statements.keySet().iterator();
            if (statementNames.hasNext())
                closeStatement((String) statementNames.next());
        }
    }

    public final void closeStatement(String statementName) {
        try {
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "closeing statement < " + statementName + " > .");

            // Removing first means a statement whose close fails is still dropped from the table;
            // an unknown name does nothing.
            Statement statement = (Statement) m_statements.remove(statementName);
            if (statement != null) {
                statement.close();
            }

        } catch (SQLException e) {
        }
    }

    /**
     * The connection must already be registered under connectionName; the plain Statement is
     * tracked under statementName so closeStatement can close it later.
     */
    public final Statement getEmptyStatement(String connectionName, String statementName) throws TunerException {

        Statement statement = null;
        Connection connection = ((ConnectionInfo) m_connections.get(connectionName)).getConnection();

        try {
            statement = connection.createStatement();
        } catch (SQLException sqle) {
            throw new TunerException("Unable to create an empty statement", sqle, THROWER);
        }
        m_statements.put(statementName, statement);
        return statement;
    }

    public final Statement getStatement(String connectionName, String statementName) throws TunerException {
        Connection connection = ((ConnectionInfo) m_connections.get(connectionName)).getConnection();
        return getStatement(connection, statementName);
    }

    /**
     * Looks up the SQL text and kind by name in TunerStatementManager and prepares it on the
     * connection. "PREPARED" yields a PreparedStatement, "CALLABLE" a CallableStatement, and any
     * other kind is rejected. The same name is the key in both the statement catalog and
     * m_statements.
     */
    private Statement getStatement(Connection connection, String uniqueStatementName) throws TunerException {
        Statement statement = null;
        try {
            TunerStatement tunerStatement = TunerStatementManager.getInstance().getStatementByName(uniqueStatementName);
            if (tunerStatement == null)
                throw new TunerException("The statement <" + uniqueStatementName + "> does not exist", THROWER);

            String statementType = tunerStatement.getStatementType();
            if (statementType.equals("PREPARED"))
                statement = connection.prepareStatement(tunerStatement.getStatementText());
            else if (statementType.equals("CALLABLE"))
                statement = connection.prepareCall(tunerStatement.getStatementText());
            else
                throw new TunerException("Unsupported statement type <" + statementType + '>', THROWER);
        } catch (SQLException sqle) {
            throw new TunerException("Unable to get a statement", sqle, THROWER);
        }
        // Only a successfully created statement is stored; on any failure nothing is added to the
        // table.
        m_statements.put(uniqueStatementName, statement);
        return statement;
    }

    /**
     * Auto-commit is off on every connection handed out here, so changes on the named connection
     * persist only through this call.
     */
    public final void commitConnection(String connectionName) throws TunerException {
        try {
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "commiting changes for conenction < " + connectionName + " > .");

            ((ConnectionInfo) m_connections.get(connectionName)).getConnection().commit();
        } catch (SQLException sqle) {
            throw new TunerException("unable to commit connection < " + connectionName + " > !!!", sqle, THROWER);
        }
    }

    /**
     * Discards the uncommitted work of the named connection, which must be registered.
     */
    public final void rollbackConnection(String connectionName) throws TunerException {
        try {
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINER, "Rolling back changes for connection < " + connectionName + " > .");

            ((ConnectionInfo) m_connections.get(connectionName)).getConnection().rollback();
        } catch (SQLException sqle) {
            throw new TunerException("unable to rollback connection < " + connectionName + " > !!!", sqle, THROWER);
        }
    }

    private static String getSchemaNameByPoolName(String poolName) throws TunerException {
        try {
            return ConnectionManager.getInstance().getPoolUserName(poolName);
        } catch (ConnectionPoolException cpe) {
            throw new TunerException("unable to get schema name for pool < " + poolName + " > !!!", cpe, THROWER);
        }
    }

    /**
     * Returns the user recorded at checkout: the dedicated user if one was given, otherwise the
     * pool's own user.
     */
    public final String getSchemaNameByConnectionName(String connectionName) throws TunerException {
        if (!m_connections.containsKey(connectionName)) {
            throw new TunerException("unable to get schema name for connection < " + connectionName + " > !!!", THROWER);
        }

        return ((ConnectionInfo) m_connections.get(connectionName)).getUser();
    }

    /**
     * Reads only the cache; returns null until getConnectionNameByInstanceId has resolved and
     * stored that id.
     */
    protected String getPoolNameByInstanceId(int instanceId) {
        String name;
        synchronized (m_poolNames) {
            name = (String) m_poolNames.get(new Integer(instanceId));
        }
        return name;
    }

    /**
     * Immutable record of one checked-out connection, its schema user and the module/action to
     * restore when it is freed.
     */
    private final static class ConnectionInfo {
        private final Connection m_conn;
        private final String m_user;
        private final String m_originalModule;
        private final String m_originalAction;

        ConnectionInfo(Connection conn, String user,
                       String module, String action) {
            m_conn = conn;
            m_user = user;
            m_originalModule = module;
            m_originalAction = action;
        }

        public Connection getConnection() {
            return m_conn;
        }

        public String getUser() {
            return m_user;
        }

        public String getOriginalModule() {
            return m_originalModule;
        }

        public String getOriginalAction() {
            return m_originalAction;
        }

    }
}
