package com.sydalia.db.dblayer;

import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.shared.util.logger.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * specific behavior of Oracle
 */
public class OracleSpecificBehavior implements DBMSSpecificBehavior {
    
    public static final String CLIENT_INFO_MODULE_PROPERTY = "client.info.module"; 
    public static final String CLIENT_INFO_ACTION_PROPERTY = "client.info.action"; 
    
    private static final String READ_CLIENT_INFO_STMT = "begin dbms_application_info.read_client_info(?); end;";
    private static final String SET_CLIENT_INFO_STMT = "begin dbms_application_info.set_client_info(?); end;";
    private static final String READ_MODULE_STMT = "begin dbms_application_info.read_module(?,?); end;";
    private static final String SET_MODULE_STMT = "begin dbms_application_info.set_module(?,?); end;";
    private static final String SET_ACTION_STMT = "begin dbms_application_info.set_action(?); end;";
    
    private static final String READ_CHARSET_STMT = 
        "select value from nls_database_parameters where parameter = 'NLS_CHARACTERSET'";
    
    private static final String READ_VERSION_STMT = "select version from v$instance";
        
    private Logger log = null;    
    private Connection conn = null;
      
    private String clientInfoOld = null;
    private String moduleOld = null;
    private String actionOld = null;
    private boolean moduleSaved = false;

    /**
     * @param log is used to log errors
     * @param conn is the Oracle connection. Only standard JDBC calls are made on it, so a pooled
     *        ConnectionTimestamp is used as is.
     */
    public OracleSpecificBehavior(Logger log, Connection conn) {
        this.log = log; 
        this.conn = conn;
    }
    
    /**
     * create an appropriate DBLayerException: 
     * DBLayerException, ObjectNotExistException, UniqueConstraintException or TimeoutException.
     * @param message  optional message for the DBLayerException, or null
     * @param exception  the sql exception thrown
     * @param stmtText  the statement text of the sql. its value is set in the returned exception.
     * @param bindVars  the bind vars of the sql. its value is set in the returned exception.
     */
    public DBLayerException createDBLayerException(String message, Throwable exception, String stmtText, Object[] bindVars) {
        if (exception instanceof SQLException) {
            // Oracle reports the ORA- number as a positive error code.
            int errorCode = ((SQLException)exception).getErrorCode();
            if (errorCode == 942) { //ORA-00942 table or view does not exist
                return new ObjectNotExistException(exception, stmtText, bindVars);
            }
            if (errorCode == 1) { //ORA-00001 unique constraint violated
                return new UniqueConstraintException(exception, stmtText, bindVars);
            }
            if (errorCode == 1013) { //ORA-01013 user requested cancel, raised when the query timeout expires
                return new TimeoutException(exception, stmtText, bindVars);
            }
        }
        if (message != null) {
            return new DBLayerException(message, exception, stmtText, bindVars);
        } else {
            return new DBLayerException(exception, stmtText, bindVars);
        }
    }

    /**
     * read the database encoding the tenant is connected to: the NLS_CHARACTERSET of the database
     * translated to a java encoding by the oracle encoding table. Returns null when the character
     * set is not in the table, so the caller falls back to its default.
     */
    public String getDatabaseEncoding() throws DBLayerException {
        Statement st = null;
        try {
           st = conn.createStatement();
           ResultSet rs = st.executeQuery(READ_CHARSET_STMT);
           if (!rs.next()) {
                return null;
            } else {
                String charset = rs.getString(1).trim();
                if (!PssLanguageEncoding.isKnownLanguage(PssLanguageEncoding.ORACLE_DB, charset)) {
                    return null;
                }
                return PssLanguageEncoding.getEncoding(PssLanguageEncoding.ORACLE_DB, charset);
            }
        } catch (Throwable t) {
            throw new DBLayerException(t, READ_CHARSET_STMT, null);
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Throwable t) {
                    log.warning("5500203", null, new Object[] {READ_CHARSET_STMT}, t);
                }
            }
        }
    }
    
    /**
     * return the db version of current connection, for example "10.2.0.4.0"
     */
    public String getDatabaseVersion() throws DBLayerException
    {
        Statement st = null;
        try {
           st = conn.createStatement();
           ResultSet rs = st.executeQuery(READ_VERSION_STMT);
           if (!rs.next()) {
                return null;
            } else {
                return rs.getString(1).trim();
            }
        } catch (Throwable t) {
            throw new DBLayerException(t, READ_VERSION_STMT, null);
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Throwable t) {
                    log.warning("5500203", null, new Object[] {READ_VERSION_STMT}, t);
                }
            }
        }
    }
    
    /**
     * restore the values of the client info, module and action, which were overridden by the
     * setClientInfo method.
     */
    public void restoreClientInfo() throws DBLayerException {
        try {
            // A null saved value means nothing was saved; the empty string stands for an original
            // null, which is set back as null.
            if (clientInfoOld != null) {
                execute(SET_CLIENT_INFO_STMT, new String[] {nullIfEmpty(clientInfoOld)});
            }
            if (moduleSaved) {
                execute(SET_MODULE_STMT, new String[] {nullIfEmpty(moduleOld), nullIfEmpty(actionOld)});
            }
        } catch (Throwable t) {
            throw new DBLayerException("failed to set client info", t);
        }
    }

    /**
     * 
     * @param clientInfoProperties contains client info properties
     * @param keepOld if true then the previous values are kept for restoring by restoreClientInfo.
     * @return true if the client info was modified
     * @throws DBLayerException if setting the client info fails
     */
    public boolean setClientInfo(Properties clientInfoProperties, boolean keepOld) throws DBLayerException {
        CallableStatement cs = null;
        try {
            boolean changed = false;
            
            // Old values are cleared first, so a property group that is not present in this call
            // is not restored later.
            if (keepOld) {
                clientInfoOld = null;
                moduleOld = null;
                actionOld = null;
                moduleSaved = false;
            }
            
            if (clientInfoProperties.containsKey(DBConnection.CLIENT_INFO_PROPERTY)) {
                if (keepOld) {
                    cs = conn.prepareCall(READ_CLIENT_INFO_STMT);
                    cs.registerOutParameter(1, Types.VARCHAR);
                    cs.execute();
                    clientInfoOld = cs.getString(1);
                    cs.close();
                    cs = null;
                    if (clientInfoOld == null) clientInfoOld = "";
                }
                execute(SET_CLIENT_INFO_STMT,
                        new String[] {clientInfoProperties.getProperty(DBConnection.CLIENT_INFO_PROPERTY)});
                changed = true;
            }
        
            if (clientInfoProperties.containsKey(CLIENT_INFO_MODULE_PROPERTY)  ||
                clientInfoProperties.containsKey(CLIENT_INFO_ACTION_PROPERTY)) 
            {
                if (keepOld) {
                    cs = conn.prepareCall(READ_MODULE_STMT);
                    cs.registerOutParameter(1, Types.VARCHAR);
                    cs.registerOutParameter(2, Types.VARCHAR);
                    cs.execute();
                    moduleOld = cs.getString(1);
                    actionOld = cs.getString(2);
                    cs.close();
                    cs = null;
                    if (moduleOld == null) moduleOld = "";
                    if (actionOld == null) actionOld = "";
                    moduleSaved = true;
                }
                // Setting the module also sets the action; an action given alone keeps the module.
                String action = clientInfoProperties.getProperty(CLIENT_INFO_ACTION_PROPERTY);
                if (clientInfoProperties.containsKey(CLIENT_INFO_MODULE_PROPERTY)) {
                    execute(SET_MODULE_STMT,
                            new String[] {clientInfoProperties.getProperty(CLIENT_INFO_MODULE_PROPERTY), action});
                } else {
                    execute(SET_ACTION_STMT, new String[] {action});
                }
                changed = true;
            }
            
            return changed;
        } catch (Throwable t) {
            throw new DBLayerException("failed to set client info", t);
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (Throwable t) {
                    log.warning("5500203", null, new Object[] {READ_MODULE_STMT}, t);
                }
            }
        }
    }
    
    /**
     * runs one dbms_application_info call with the given values bound in order.
     */
    private void execute(String stmtText, String[] values) throws SQLException {
        CallableStatement cs = conn.prepareCall(stmtText);
        try {
            for (int i = 0; i < values.length; i++) {
                cs.setString(i + 1, values[i]);
            }
            cs.execute();
        } finally {
            cs.close();
        }
    }
    
    private static String nullIfEmpty(String value) {
        return (value.length() == 0) ? null : value;
    }
}
