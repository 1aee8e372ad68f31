package com.sydalia.db.dblayer;

import com.ibm.db2.jcc.DB2Connection;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * specific behavior of DB2
 */
public class DB2SpecificBehavior implements DBMSSpecificBehavior {
    
    public static final String CLIENT_INFO_MODULE_PROPERTY = "client.info.module"; 
    public static final String CLIENT_INFO_ACTION_PROPERTY = "client.info.action"; 
    public static final String CLIENT_INFO_ACCOUNT_STR_PROPERTY = "client.info.accounting"; 
    public static final String CLIENT_INFO_APPL_STR_PROPERTY = "client.info.application"; 
        
    private Logger log = null;    
    private DB2Connection conn = null;
      
    private String clientInfoApplicationOld = null;
    private String clientInfoAccountingOld = null;

    /**
     * @param log is used to log errors
     * @param conn is the DB2 connection.
     */
    public DB2SpecificBehavior(Logger log, Connection conn) {
        this.log = log; 
        // A pooled ConnectionTimestamp wraps the driver connection, which must be unwrapped before
        // casting. Any other non-DB2 connection fails with ClassCastException.
        if (conn instanceof ConnectionTimestamp) {
        	this.conn = (DB2Connection)((ConnectionTimestamp)conn).getConnection();
        } else {
        	this.conn = (DB2Connection)conn;
        }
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
            int errorCode = ((SQLException)exception).getErrorCode();
            // DB2 reports SQL errors as negative codes, so -204 corresponds to the SQL0204N
            // message.
            if (errorCode == -204) { //SQL0204N
                return new ObjectNotExistException(exception, stmtText, bindVars);
            }
            if (errorCode == -803) { //SQL0803N
                return new UniqueConstraintException(exception, stmtText, bindVars);
            }
            if (errorCode == -952) { //SQL0952N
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
     * Returns the VARCHAR codepage prefixed with "cp", for example 1208 gives "cp1208".
     */
    String READ_CHARSET_STMT = 
        "select concat('cp',char(codepage)) "+
        "from syscat.DATATYPES "+
        "where TYPENAME='VARCHAR' "+
        "and DEFINER='SYSIBM' "+
        "and TYPESCHEMA ='SYSIBM'";

    /**
     * read the database encoding the tenant is connected to.
     */
    public String getDatabaseEncoding() throws DBLayerException {
        Statement st = null;
        try {
           st = conn.createStatement();
           ResultSet rs = st.executeQuery(READ_CHARSET_STMT);
           // The result set is not closed directly; it is released when the statement is closed in
           // the finally block.
           if (!rs.next()) {
                return null;
            } else {
                return rs.getString(1).trim();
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
     * return the db version of current connection
     */
    public String getDatabaseVersion() throws DBLayerException
    {
        try {
            // Drops the three-character product prefix and reads fixed positions. For example,
            // "SQL09074" gives "09.07.4". A shorter string throws, and the error is reported as a
            // DBLayerException.
            String productVersion = conn.getMetaData().getDatabaseProductVersion().substring(3);
            return productVersion.substring(0, 2) + "." + productVersion.substring(2, 4) + "." + productVersion.substring(4, 5);
        } catch (Throwable t) {
            throw new DBLayerException(t, READ_CHARSET_STMT, null);
        }
    }
    
    /**
     * restore the values of the client info, which were overridden by the setClientInfo method.
     */
    public void restoreClientInfo() throws DBLayerException {
        try {
            // A null saved value means nothing was saved; the empty string stands for an original
            // null, so that it can still be restored.
            if (clientInfoApplicationOld != null) {
                conn.setDB2ClientApplicationInformation(clientInfoApplicationOld);
            }
            if (clientInfoAccountingOld != null) {
                conn.setDB2ClientAccountingInformation(clientInfoAccountingOld);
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
        try {
            boolean changed = false;
            
            // Old values are cleared first, so a property group that is not present in this call
            // is not restored later.
            if (keepOld) {
                clientInfoApplicationOld = null;
                clientInfoAccountingOld = null;
            }
            
            if (clientInfoProperties.containsKey("client.info")  ||
                clientInfoProperties.containsKey(CLIENT_INFO_MODULE_PROPERTY)      ||
                clientInfoProperties.containsKey(CLIENT_INFO_APPL_STR_PROPERTY)) 
            {
                if (keepOld) {
                    clientInfoApplicationOld = conn.getDB2ClientApplicationInformation();
                    // An empty string marks that the value was saved even though the original was
                    // null.
                    if (clientInfoApplicationOld == null) clientInfoApplicationOld = "";
                }
                // Priority order is client.info, then module, then application.
                String clientInfo = clientInfoProperties.getProperty("client.info");
                if (clientInfo == null) {
                    clientInfo = clientInfoProperties.getProperty(CLIENT_INFO_MODULE_PROPERTY);                    
                }
                if (clientInfo == null) {
                    clientInfo = clientInfoProperties.getProperty(CLIENT_INFO_APPL_STR_PROPERTY);
                }
                conn.setDB2ClientApplicationInformation(clientInfo);
                changed = true;
            }
        
            if (clientInfoProperties.containsKey(CLIENT_INFO_ACTION_PROPERTY)  ||
                clientInfoProperties.containsKey(CLIENT_INFO_ACCOUNT_STR_PROPERTY)) 
            {
                if (keepOld) {
                    clientInfoAccountingOld = conn.getDB2ClientAccountingInformation();
                    if (clientInfoAccountingOld == null) clientInfoAccountingOld = "";
                }
                // The action key takes priority over the accounting key.
                String accountingInfo = clientInfoProperties.getProperty(CLIENT_INFO_ACTION_PROPERTY);  
                if (accountingInfo == null) {
                    accountingInfo = clientInfoProperties.getProperty(CLIENT_INFO_ACCOUNT_STR_PROPERTY);                    
                } 
                conn.setDB2ClientAccountingInformation(accountingInfo);
                changed = true;
            }
            
            return changed;
        } catch (Throwable t) {
            throw new DBLayerException("failed to set client info", t);
        }
    }
    
}
