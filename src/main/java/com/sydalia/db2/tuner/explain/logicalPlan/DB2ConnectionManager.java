/*
 * Opens and holds the two DBConnections that the explain code uses: one to an instance, selected
 * by its pool name, and one to the PW. The constructor chosen decides what is opened: both
 * connections, both with a query timeout taken from the registry, or the PW alone.
 * CreateInstanceConnection can add or replace the instance connection later. Callers fetch
 * connections through the getters and call releaseConnections when done, which clears the timeout
 * and releases whatever is still held. Connection failures become ExplainException with the
 * connect error code.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.RegistryManager;
import com.sydalia.db2.tuner.util.TunerErrorCodes;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

import java.util.Properties;

public class DB2ConnectionManager {

    /**
     * Name given to the PW connection in connectPW.
     */
    private final String PW_CONNECTION = "pw";
    /**
     * Name given to instance connections in connect.
     */
    private final String INSTANCE_CONNECTION = "instance";
    /**
     * Null until an instance connection is opened, and null again after releaseConnections; the
     * PW-only constructor never sets it.
     */
    DBConnection m_instanceConnection;
    DBConnection m_pwConnection;

    public DB2ConnectionManager(String instanceFromPoolXML) throws ExplainException {
        try {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In DB2ConnectionManager()");

            DBConnectionManager connMgr = new DBConnectionManager();
            Properties instanceConnProp = initDBConnection(instanceFromPoolXML);
            // connect receives the pool name wrapped in Properties by initDBConnection.
            m_instanceConnection = connMgr.connect(INSTANCE_CONNECTION, instanceConnProp);
            m_pwConnection = connMgr.connectPW(PW_CONNECTION);
        } catch (DBLayerException dle) {
            throw new ExplainException("failed to get connection to " + instanceFromPoolXML + " or to the PW", TunerErrorCodes.EC_DB2_CONNECT_ERROR, dle);
        } catch (Exception gnFailedOpenConn) {
            throw new ExplainException("failed to get pool properties for " + instanceFromPoolXML, TunerErrorCodes.EC_DB2_CONNECT_ERROR, gnFailedOpenConn);
        }

    }

    /**
     * creates connection to the <instnce name> and to the PW, and
     * sets the timeout for those connections
     * @param instanceFromPoolXML <instnce name>
     * @throws ExplainException
     */
    public DB2ConnectionManager(String instanceFromPoolXML, boolean timeOut) throws ExplainException {

        // Fallback used when the registry lookup throws.
        final int defaultExplainQueryTimeoutInSeconds = 120;

        try {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In DB2ConnectionManager()");

            DBConnectionManager connMgr = new DBConnectionManager();
            Properties instanceConnProp = initDBConnection(instanceFromPoolXML);
            m_instanceConnection = connMgr.connect(INSTANCE_CONNECTION, instanceConnProp);
            m_pwConnection = connMgr.connectPW(PW_CONNECTION);

        } catch (DBLayerException dle) {
            throw new ExplainException("failed to get connection to " + instanceFromPoolXML + " or to the PW", TunerErrorCodes.EC_DB2_CONNECT_ERROR, dle);
        } catch (Exception gnFailedOpenConn) {
            throw new ExplainException("failed to get pool properties for " + instanceFromPoolXML, TunerErrorCodes.EC_DB2_CONNECT_ERROR, gnFailedOpenConn);
        }
        // The timeout is applied only after both connections are open, and only when timeOut is
        // true; otherwise this constructor behaves like the one-argument version.
        if (timeOut) {
            int explainQueryTimeoutInSeconds;

            try {
                explainQueryTimeoutInSeconds = RegistryManager.getInstance().getExplainQueryTimeout();
            } catch (Exception RMIExcption) {

                // Any exception from the registry, not just remote errors, falls back to 120
                // seconds and is logged at INFO level instead of failing construction.
                explainQueryTimeoutInSeconds = defaultExplainQueryTimeoutInSeconds;
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, RMIExcption.getMessage() + "\n" + RMIExcption.getMessage() + "\n" + RMIExcption.getCause());
            }
            // The same timeout, in seconds, is set on both connections.
            m_instanceConnection.setTimeout(explainQueryTimeoutInSeconds);
            m_pwConnection.setTimeout(explainQueryTimeoutInSeconds);
        }
    }

    /**
     * Opens only the PW connection; getInstanceConnection returns null until
     * CreateInstanceConnection is called.
     */
    public DB2ConnectionManager() throws ExplainException {
        try {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In DB2ConnectionManager()");

            DBConnectionManager connMgr = new DBConnectionManager();

            m_pwConnection = connMgr.connectPW(PW_CONNECTION);

        } catch (DBLayerException dle) {
            throw new ExplainException("failed to get connection to the PW", TunerErrorCodes.EC_DB2_CONNECT_ERROR, dle, 0);
        }

    }

    private Properties initDBConnection(String instanceFromPWPool) throws Exception {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In initDBConnection()");

        Properties instanceConnProp = new Properties();
        // The only property set is pool, holding the instance name exactly as given.
        instanceConnProp.put("pool", instanceFromPWPool);
        return instanceConnProp;
    }

    public DBConnection getPWConnection() {
        return m_pwConnection;
    }

    public DBConnection getInstanceConnection() {
        return m_instanceConnection;
    }

    /**
     * creates a connection to the <instance name>
     * @param instanceFromPoolXML is the instance to create a connection for
     * @throws ExplainException
     */
    public void CreateInstanceConnection(String instanceFromPoolXML) throws ExplainException {
        try {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In CreateInstanceConnection()");
            DBConnectionManager connMgr = new DBConnectionManager();
            Properties instanceConnProp = initDBConnection(instanceFromPoolXML);
            // Replaces any connection already held in m_instanceConnection.
            m_instanceConnection = connMgr.connect(INSTANCE_CONNECTION, instanceConnProp);
        } catch (DBLayerException dle) {
            throw new ExplainException("failed to get connection to " + instanceFromPoolXML, TunerErrorCodes.EC_DB2_CONNECT_ERROR, dle);
        } catch (Exception dle) {
            throw new ExplainException("failed to get pool properties for " + instanceFromPoolXML, TunerErrorCodes.EC_DB2_CONNECT_ERROR, dle);
        }

    }

    /**
     * This function resets the timeout of each open connection to 0 and releases it
     */
    public void releaseConnections() {
        final int NO_TIMEOUT = 0;
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In releaseConnections()");

        if (m_pwConnection != null) {
            // The timeout is reset to 0 before release, so the released connection no longer
            // carries the explain timeout.
            m_pwConnection.setTimeout(NO_TIMEOUT);
            m_pwConnection.release();
            // Nulling the fields makes a second call do nothing and makes the getters return null
            // after release.
            m_pwConnection = null;
        }
        if (m_instanceConnection != null) {
            m_instanceConnection.setTimeout(NO_TIMEOUT);
            m_instanceConnection.release();
            m_instanceConnection = null;
        }
    }
}
