/*
 * Decides which collector host loads a given unit through one row per unit in
 * PW_STUL_UNIT_LOADERS. Each instance takes its own pooled connection in the constructor and keeps
 * the values of the last row it read. getUnitRow fills those values and sets inCharge;
 * insertUnitFirstTime creates the row, and setHostAndTakeChargeDate hands it to another host under
 * time conditions. commitDbChanges commits on the held connection, and freeConnection returns it
 * to the pool. After freeConnection, or after a failed commit, the connection field is null, so
 * the statement methods must be called before either.
 */
package com.sydalia.oracle.fp;

import com.sydalia.api.dataloader.infra.datarepository.SafeClose;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.time.I3TimeZone;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

final class SymmUnitLoaders {     

    private static final int MAX_LOCK_RETRIES = 4;
    private static final int LOCK_RETRY_DELAY = 1000;
    /**
     * Vendor error code for a unique-key violation. insertUnitFirstTime treats it as the row
     * already existing.
     */
    private static final int ORA_00001 = 1;
    private static final int ORA_00054 = 54;
    /**
     * 1-based column positions in getUnitRow's SELECT, as JDBC requires.
     */
    private static final int SYMM_UNIT_ID_IDX = 1;
    private static final int COLLECTOR_HOST_IDX = 2;
    private static final int LAST_PERF_LOAD_DATE_IDX = 3;
    private static final int LAST_CFG_LOAD_DATE_IDX = 4;
    private static final int LAST_TAKE_CHARGE_DATE_IDX = 5;

    private static final Hashtable symmUnitLoaders = new Hashtable();
    /**
     * Used only to format the three dates in log text.
     */
    private final SimpleDateFormat sqlSimpleDateFormatter =
        SharedUtilities.getFormatter("yyyy-MM-dd HH:mm:ss");        
    /**
     * Every timestamp is written and read through this GMT calendar, so the driver treats the
     * columns as GMT whatever the JVM's default zone.
     */
    private final Calendar GMTCal = new GregorianCalendar(InspectConstants.gmtTimeZone);

    private final String symmUnitId;
    /**
     * I3TimeZone offset converted from hours to milliseconds; for example, 2.5 hours gives
     * 9000000. In this class it only appears in a log message.
     */
    private final long tzOffset;
    private Connection conn = null;
    private ConnectionManager cm = null;
    private String collectorHost = null;
    private Timestamp lastPerfLoadDate = null;
    private Timestamp lastCfgLoadDate = null;
    private Timestamp lastTakeChargeDate = null;
    /**
     * True only after getUnitRow found exactly one row for this unit and the given host.
     */
    private boolean inCharge = false;

    /**
     * Builds a new instance on every call, so each caller gets its own connection and row state.
     * The lock only serializes construction.
     */
    public synchronized static SymmUnitLoaders getInstance(String symmUnitId) {
        return new SymmUnitLoaders(symmUnitId);
    }

    private SymmUnitLoaders(String symmUnitId) {
        I3TimeZone i3Timezone = new I3TimeZone();
        tzOffset = (long)(i3Timezone.getOffset()*3600.0f*1000.0f);
        this.symmUnitId = symmUnitId;
        try {
            cm = ConnectionManager.getInstance();
            // Pool key "pw". A pool failure becomes a runtime exception, so no instance exists
            // without a connection.
            conn = cm.getConnection("pw");
        } catch (ConnectionPoolException cpe) {
            throw new com.sydalia.db.shared.PssInspectRunTimeException("SymmUnitLoaders:SymmUnitLoaders - Unable to get DB connection for load of unit id " + symmUnitId + ", continue. Please contact Technical Support.", cpe);
        }
    }

    public String getCollectorHost() {
        return collectorHost;
    }

    public Timestamp getLastPerfLoadDate() {
        return lastPerfLoadDate;
    }

    public Timestamp getLastCfgLoadDate() {
        return lastCfgLoadDate;
    }

    public Timestamp getLastTakeChargeDate() {
        return lastTakeChargeDate;
    }

    public boolean getInCharge() {
        return inCharge;
    }

    /**
     * Conditional takeover. The row changes only if another host holds it, its take-charge date is
     * older than timeOutTakeChargeDate and its last performance load is older than
     * timeOutLastPerfDate. When the row does not match, zero rows change and no error is raised. A
     * NULL date column never matches, because a comparison with NULL is not true in SQL. Calling
     * getUnitRow afterwards shows whether this host now holds the unit.
     */
    public void setHostAndTakeChargeDate(String newCollectorHost, Timestamp newLastTakeChargeDate, Timestamp timeOutTakeChargeDate, Timestamp timeOutLastPerfDate) {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement("UPDATE PW_STUL_UNIT_LOADERS set " + 
                                                                "STUL_COLLECTOR_HOST = ?, " +
                                                                "STUL_LAST_TAKE_CHARGE_DATE = ? " +
                                                            "where STUL_SYMMETRIX_ID = ? and " + 
                                                                "STUL_COLLECTOR_HOST <> ? and " +
                                                                "STUL_LAST_TAKE_CHARGE_DATE < ? and " + 
                                                                "STUL_LAST_PERF_LOAD_DATE < ?");
            pstmt.setString(1, newCollectorHost);
            pstmt.setTimestamp(2, newLastTakeChargeDate, GMTCal);
            pstmt.setString(3, symmUnitId);
            pstmt.setString(4, newCollectorHost);
            pstmt.setTimestamp(5, timeOutTakeChargeDate, GMTCal);
            pstmt.setTimestamp(6, timeOutLastPerfDate, GMTCal);
            int rowsUpdated = pstmt.executeUpdate();
            PssOracleFpLoggers.symmLoadLogger.fine("Update unit " + symmUnitId + " rowsUpdated=" + rowsUpdated);
            // More than one updated row means the unit id is not unique in the table, and the load
            // stops with a runtime exception.
            if (rowsUpdated > 1) {
                throw new com.sydalia.db.shared.PssInspectRunTimeException("SymmUnitLoaders:setHostAndTakeChargeDate - Number of rows updated in table PW_STUL_UNIT_LOADERS is " + 
                                                                               rowsUpdated + ", Unable to continue load for unit id " + symmUnitId + 
                                                                               ". Please contact Technical Support.");
            } 
        } catch (SQLException sqle) {
            // SQL failures are rethrown as the module's runtime exception; finally still closes
            // the statement.
            throw new com.sydalia.db.shared.PssInspectRunTimeException("SymmUnitLoaders:setHostAndTakeChargeDate - Unable to update row for unit id " + symmUnitId + " in table PW_STUL_UNIT_LOADERS, cannot continue. Please contact Technical Support.", sqle);
        } finally {
            SafeClose.closeStatement(pstmt);
        }
    }

    /**
     * Creates the unit's row with only the id, host and take-charge date. Any other column gets
     * whatever the table supplies.
     */
    public void insertUnitFirstTime(String newCollectorHost, Timestamp newLastTakeChargeDate) {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement("INSERT INTO PW_STUL_UNIT_LOADERS( " +
                                                                "STUL_SYMMETRIX_ID, " +
                                                                "STUL_COLLECTOR_HOST, " +
                                                                "STUL_LAST_TAKE_CHARGE_DATE " +
                                                            ") VALUES ( ?, ?, ? )");
            pstmt.setString(1, symmUnitId);
            pstmt.setString(2, newCollectorHost);
            pstmt.setTimestamp(3, newLastTakeChargeDate, GMTCal);
            int rowsInserted = pstmt.executeUpdate();
            PssOracleFpLoggers.symmLoadLogger.fine("Insert of unit " + symmUnitId + " rowsInserted=" + rowsInserted);
            if (rowsInserted > 1) {
                throw new com.sydalia.db.shared.PssInspectRunTimeException("SymmUnitLoaders:insertUnitFirstTime - Number of rows inserted into table PW_STUL_UNIT_LOADERS is " + 
                                                                               rowsInserted + ", Unable to continue load for unit id " + symmUnitId + 
                                                                               ". Please contact Technical Support.");
            } 
        } catch (SQLException sqle) {
            // A unique-key violation means the row already exists; it is logged and ignored so the
            // caller can go on and read that row. Any other error code is rethrown as a runtime
            // exception.
            switch (sqle.getErrorCode()) {
                case ORA_00001:
                    // The row for this unit already exists, just log it
                    PssOracleFpLoggers.symmLoadLogger.fine("Cannot insert row into PW_STUL_UNIT_LOADERS for unit " + 
                                                               symmUnitId + 
                                                               ", server  " + newCollectorHost);
                    break;
                default:
                    // Any other error fails the load    
                    throw new com.sydalia.db.shared.PssInspectRunTimeException("SymmUnitLoaders:insertUnitFirstTime - Unable to insert row for unit id " + symmUnitId + " in table PW_STUL_UNIT_LOADERS, cannot continue. Please contact Technical Support.", sqle);
            }
        } finally {
            SafeClose.closeStatement(pstmt);
        }
    }

    /**
     * Reads this unit's row only if it names newCollectorHost. Exactly one row sets inCharge and
     * keeps the host and three dates. No row resets the host to "" and the dates to null, and
     * clears inCharge. More than one row throws.
     */
    public void getUnitRow(String newCollectorHost, Timestamp newLastTakeChargeDate) {
        PreparedStatement pstmt = null;
        ResultSet rowResultSet = null;
        try {
            pstmt = conn.prepareStatement("SELECT STUL_SYMMETRIX_ID, " +
                                                                "STUL_COLLECTOR_HOST, " + 
                                                                "STUL_LAST_PERF_LOAD_DATE, " + 
                                                                "STUL_LAST_CFG_LOAD_DATE, " + 
                                                                "STUL_LAST_TAKE_CHARGE_DATE " +
                                                            "from PW_STUL_UNIT_LOADERS " +
                                                            "where STUL_SYMMETRIX_ID = ? and " +
                                                                "STUL_COLLECTOR_HOST = ?");
            pstmt.setString(1, symmUnitId);
            pstmt.setString(2, newCollectorHost);
            rowResultSet = pstmt.executeQuery();
            int rowsCount = 0;
            // If several rows come back, each overwrites the fields, so the last row's values
            // remain. Only the count decides the outcome below.
            while (rowResultSet.next()) {
                collectorHost = rowResultSet.getString(COLLECTOR_HOST_IDX);
                // Only the millisecond time of each timestamp is kept, in a new Timestamp. A NULL
                // column leaves the field null.
                if (rowResultSet.getTimestamp(LAST_PERF_LOAD_DATE_IDX, GMTCal) != null) {
                    lastPerfLoadDate = new Timestamp(rowResultSet.getTimestamp(LAST_PERF_LOAD_DATE_IDX, GMTCal).getTime());
                } else {
                    lastPerfLoadDate = null;
                }
                if (rowResultSet.getTimestamp(LAST_CFG_LOAD_DATE_IDX, GMTCal) != null) {
                    lastCfgLoadDate = new Timestamp(rowResultSet.getTimestamp(LAST_CFG_LOAD_DATE_IDX, GMTCal).getTime());                    
                } else {
                    lastCfgLoadDate = null;
                }
                if (rowResultSet.getTimestamp(LAST_TAKE_CHARGE_DATE_IDX, GMTCal) != null) {
                    lastTakeChargeDate = new Timestamp(rowResultSet.getTimestamp(LAST_TAKE_CHARGE_DATE_IDX, GMTCal).getTime());                    
                } else {
                    lastTakeChargeDate = null;
                }
                rowsCount++;
                PssOracleFpLoggers.symmLoadLogger.fine("Server " + 
                                                           newCollectorHost + 
                                                           " has read row for unit " + 
                                                           symmUnitId + ", tzOffset= " + tzOffset + 
                                                           ", collectorHost=" + collectorHost +
                                                           ", lastPerfLoadDate=" + ((lastPerfLoadDate != null) ? (sqlSimpleDateFormatter.format(lastPerfLoadDate) + " I3 CMT") : "null") +
                                                           ", lastCfgLoadDate=" + ((lastCfgLoadDate != null) ? (sqlSimpleDateFormatter.format(lastCfgLoadDate) + " I3 CMT") : "null") +
                                                           ", lastTakeChargeDate=" + ((lastTakeChargeDate != null) ? (sqlSimpleDateFormatter.format(lastTakeChargeDate) + " I3 CMT") : "null"));       
            }
            if (rowsCount == 1) {
                inCharge = true;        
                PssOracleFpLoggers.symmLoadLogger.fine("Server " + 
                                                           newCollectorHost + 
                                                           " is in charge of loading unit " + symmUnitId);
            } else if (rowsCount == 0) {    // No row for this unit and server
                // An empty string rather than null, so getCollectorHost returns "" after a miss.
                collectorHost = "";
                lastPerfLoadDate = null;
                lastCfgLoadDate = null;
                lastTakeChargeDate = null;
                inCharge = false;        
                PssOracleFpLoggers.symmLoadLogger.fine("Server " + 
                                                           newCollectorHost + 
                                                           " is not in charge of loading unit " + symmUnitId);
            } else if (rowsCount > 1) {             // Stop the load cycle for the unit
                    throw new com.sydalia.db.shared.PssInspectRunTimeException("SymmUnitLoaders:getUnitRow - PW_STUL_UNIT_LOADERS table query returned " + rowsCount + " for unit id " + symmUnitId + ", cannot continue loading. Please contact Technical Support.");
            }
        } catch (SQLException sqle) {
            // On an SQL failure, the connection is also returned to the pool and conn becomes null
            // before the rethrow. finally then runs its closes again.
            SafeClose.closeRS(rowResultSet);
            SafeClose.closeStatement(pstmt);
            freeConnection();
            throw new com.sydalia.db.shared.PssInspectRunTimeException("SymmUnitLoaders:getUnitRow - Cannot read symm unit loaders table", sqle);
        } finally {
            SafeClose.closeRS(rowResultSet);
            SafeClose.closeStatement(pstmt);
        }
    }

    /**
     * Safe to call twice: the second call finds conn null and only resets the fields.
     */
    public void freeConnection() {
        if (conn != null && cm != null) {
            cm.freeConnection(conn);
        }
        conn = null;
        cm = null;
    }

    /**
     * Does nothing once the connection has been freed. A failed commit returns the connection to
     * the pool and nulls both fields before throwing, so this instance cannot run further
     * statements.
     */
    public void commitDbChanges() {
        try {
            if (conn != null && cm != null) { 
                conn.commit();    
            }
        } catch (SQLException sqle) {
            if (conn != null && cm != null) {
                cm.freeConnection(conn);
                conn = null;
                cm = null;
            }            
            throw new com.sydalia.db.shared.PssInspectRunTimeException("SymmUnitLoaders:commitChanges - Cannot commit changes in symm unit loaders table for unit " + symmUnitId + ", cannot continue. Please contact Technical Support.", sqle);
        } 
    }

}
