package com.sydalia.javaperf.db;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * This class determines whether the database is up or down.
 */
public class DatabaseMonitor {

    /**
     * Indicate events that occur during execution.
     */
    private static final Trace trace = Trace.getInstance(DatabaseMonitor.class);

    /**
     * The connection pool name.
     */
    public static final String DB_SERVICE_POOL_NAME = "Archive Agent Services";

    /**
     * The current status of the database.
     */
    public static boolean status = true;

    /**
     * Guards the status check.
     */
    public static Object lock = new Object();

    /**
     * Status of the database.
     *
     * @return Whether the database is up or down. TRUE indicates that the database is up. FALSE indicates that the
     * database is down.
     */
    public static boolean isDatabaseUp(){
        synchronized (lock) {
            // Reset to true before each probe so a recovered database reports up again.
            status =  true;
            try {
                testConnection();
            } catch (final Throwable th) {
                trace.log(TraceLevel.ERROR, "Database is down, cannot acquire a valid connection", th);
                // Marking the manager uninitialized lets the next initialize run again once the
                // database is back.
                DatabaseMonitor.status = false;
                // reinitialize dbmanager so that it starts to work when db is available
                DatabaseManager.setInitialized(false);
            }
            // Returned inside the lock so the value matches this call's probe, not a concurrent
            // one.
            return status;
        }
    }

    /**
     * Reads the last probe result without locking or testing the connection.
     */
    public static boolean getStatus() {
        return status;
    }

    /**
     * Tests the database connection by connecting to the database.
     *
     * @exception Throwable                         If a database error occurs.
     */
    public static void testConnection() throws Throwable {

        Connection connection = null;
        try {
            connection = DatabaseManager.getConnection(DB_SERVICE_POOL_NAME);
            if (connection == null || connection.isClosed()) {
                trace.log(TraceLevel.ERROR, "db is down, attempt to connect to db failed, null/closed connection");
                throw new Exception("null/closed connection");
            }

            // Any successful query on this table counts as the database being up; the statement
            // and result are not closed here.
            PreparedStatement testPS = connection.prepareStatement("select * from PS_JEVR_VERSION");
            testPS.executeQuery();
        } catch (final Throwable th) {
            throw th;
        } finally {
            // Closing here returns the connection to the pool even when the probe query fails.
            if (connection != null)
                connection.close();
        }
    }

    public static void main(String[] args) {
        try {
            DatabaseManager.initialize();
            while (true) {
                trace.log(TraceLevel.INFO,"Start time: " + System.currentTimeMillis());
                trace.log(TraceLevel.INFO,"The status of the db is " + isDatabaseUp());
                trace.log(TraceLevel.INFO,"End time: " + System.currentTimeMillis());

                try {
                    // Probes once a minute, 60000 ms, forever; only an exception from initialize
                    // ends the loop.
                    java.lang.Thread.sleep(60000);
                } catch (final Throwable th) {
                    th.printStackTrace();
                }
            }
        } catch (final Exception ex) {
            trace.log(TraceLevel.ERROR, "Error in Main", ex);
        }
    }
}
