/*
 * Waits for a timeout on its own thread and, unless it is interrupted first, cancels a
 * long-running Run Statement by calling a stored procedure with the label "Run Statement <id>".
 * The timeout arrives as a string of seconds. RunStatementHandler sends an interrupt when its
 * tuner call returns; an interrupt during the sleep marks the run as ended, and the cancel is
 * skipped. The cancel borrows a pooled connection keyed by sid and host, commits, and returns the
 * connection to the pool. Failures are logged, not thrown. main starts one monitor from
 * command-line arguments.
 */
package com.sydalia.oracle.fp;

import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * This monitor is used to kill Run Statement (ad hoc query) actions
 * that have been running for too long.
 */
public final class RunStatementMonitor extends Thread {

    private final String timeOut;
    private final String tunerConnectionId;
    private final String sidName;
    private final String hostName;
    /**
     * Set only by an interrupt during the sleep. It decides between just logging and cancelling
     * the session.
     */
    private boolean alreadyEnded = false;

    public RunStatementMonitor(String timeOut, String tunerConnectionId, String sidName, String hostName) {
        this.timeOut = timeOut;
        this.tunerConnectionId = tunerConnectionId;
        this.sidName = sidName;
        this.hostName = hostName;
    }

    @Override
	public void run() {
        Logger tunerLogger = PssOracleFpLoggers.getTunerLogger(hostName, sidName);
        tunerLogger.finer("Starting RunStatementMonitor for action 'Run Statement "
                              + tunerConnectionId + "' running on instance " + sidName
                              + "(" + hostName + "). Will time out after " + timeOut
                              + " seconds.");

        // Converts seconds to milliseconds, so "30" gives 30000. A non-numeric string makes
        // parseInt throw NumberFormatException, which ends the thread before any sleep.
        int timeOutInMillis = Integer.parseInt(timeOut) * 1000;
        // A negative timeout such as "-1" returns without sleeping or cancelling. Values above
        // 2147483 seconds overflow int when multiplied by 1000 and can wrap to a negative number,
        // which also lands here. Zero passes this check.
        if (timeOutInMillis < 0) {
            return;
        }
        try {
            sleep(timeOutInMillis);
        } catch (InterruptedException ie) {
            // This is expected to happen when RunStatementHandler is done
            alreadyEnded = true;
        }

        if (alreadyEnded) {
            tunerLogger.fine("No need to cancel 'Run Statement'. Tuner already ended. Thread=" + getName());
        } else {
            tunerLogger.fine("About to cancel 'Run Statement " + tunerConnectionId
                                 + "' For Instance "
                                 + SharedUtilities.getDatabaseId(hostName, sidName)
                                 + ", Tuner is executing more than " + timeOut
                                 + " seconds.");
            ConnectionManager cm = null;
            Connection conn = null;
            PreparedStatement pKill = null;
            try {
                cm = ConnectionManager.getInstance();
                // The pool key is the sid and host joined by a hyphen, for example "ORCL-dbhost".
                conn = cm.getConnection(sidName + "-" + hostName);
                // Auto-commit and read-only are both turned off, so the procedure call can change
                // data and be committed explicitly below.
                conn.setAutoCommit(false);
                conn.setReadOnly(false);
                pKill = conn.prepareStatement("{call sys.precise_kill_tuner_session(?)}");
                // The procedure receives the same label as the handler's action, "Run Statement "
                // plus the connection id.
                pKill.setString(1, "Run Statement " + tunerConnectionId);
                pKill.executeUpdate();
                pKill.close();
                conn.commit();
            } catch (Exception e) {
                // Any failure here, including failing to get a connection, is only logged. The
                // thread then ends without retrying.
                tunerLogger.warning("5000958", "Failed to terminate long running SQL on instance %s(%s). Check #product-OR# #installation-FP# log files for more information.", new Object[] {sidName, hostName}, new Object[] {getName()});
            } finally {
                // Returns the connection to the pool. cm is non-null whenever conn is, because
                // conn came from cm. Errors during cleanup are swallowed, so run cannot throw from
                // here.
                try {
                    if (pKill != null) {
                        pKill.close();
                    }
                    if (conn != null) {
                        cm.freeConnection(conn);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Arguments are timeout seconds, connection id, sid and host, in that order; fewer than four
     * throws ArrayIndexOutOfBoundsException. The monitor runs as the Runnable of a new thread in a
     * logging thread group.
     */
    public static void main(String[] args) {
        // Creates the thread group for this app
        ThreadGroup pssThreadGroup = new LogThreadGroupExtension("oracle.focal");

        // The Run Statement monitor to run
        RunStatementMonitor rsm = new RunStatementMonitor(args[0], args[1], args[2], args[3]);

        // And start the Thread
        (new Thread(pssThreadGroup, rsm, "Thread - Run Statement Monitor")).start();

        try {
            // main returns after one second. The started thread inherits non-daemon status from
            // main, so the JVM keeps running until the monitor ends.
            Thread.sleep(1000);
        } catch (java.lang.Exception ie) {
        }
    }
}
