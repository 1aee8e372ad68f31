/*
 * Stops the Oracle FP server's listeners and, when called as a server class, reports the shutdown
 * to the caller and then ends the JVM. StopFp attaches a PreciseServer for the Oracle product code
 * and stops its listeners. serverClassFunction calls StopFp, writes a fixed message to the
 * request's output stream and then exits.
 */
package com.sydalia.oracle.fp;

import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

public final class FpShutter implements ServerClassInterface {

    public static void StopFp() {
        PssOracleFpLoggers.mainLogger.fine("Stopping FP");
        SharedUtilities.debugPrintln("FpShutter:StopFp - Starting.");
        try {
            PssOracleFpLoggers.mainLogger.fine("S#product-OR# #installation-FP# shutting down");
        } catch (Throwable t) {
            PssOracleFpLoggers.mainLogger.warning("5001113", "Failed to shutdown #SMT#, continue process shutdown...", null, t);
        }
        try {
            // Errors from creating, attaching or stopping the server are logged as warnings rather
            // than propagated, so shutdown continues to the final log lines.
            PreciseServer oracleFpServer = new PreciseServer(InspectConstants.ORACLE_PRODUCT_CODE);
            oracleFpServer.attach();
            oracleFpServer.stopListeners();
        } catch (Throwable t) {
            PssOracleFpLoggers.mainLogger.warning("5001114", "Failed to shutdown #product-OR# #installation-FP#", null, t);
        }
        PssOracleFpLoggers.mainLogger.fine("Done");
        SharedUtilities.debugPrintln("FpShutter:StopFp - done.");
    }

    public FpShutter() {
    }

    public void serverClassFunction(ServerClassDataInterface data) throws Exception {
        PssOracleFpLoggers.mainLogger.fine("Starting");
        StopFp();
        // Always write this string out.
        String msg = "I4O FP was shutdown.\n";
        // String.getBytes() without an argument uses the platform default charset.
        byte[] bytes = msg.getBytes();
        // The reply is written before the process exits below; once the JVM exits the caller can
        // get nothing more.
        data.getOutputStream().write(bytes, 0, bytes.length);
        PssOracleFpLoggers.mainLogger.fine("Done");
        // Terminate the whole process
        System.exit(0);
    }
}
