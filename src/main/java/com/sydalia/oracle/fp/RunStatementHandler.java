/*
 * Runs the tuner's START action for one Run Statement request on its own thread, then interrupts
 * the given monitor thread so that the monitor stops waiting. The tuner output is discarded
 * through a null output stream, and the call is made with no native process control.
 */
package com.sydalia.oracle.fp;

import com.sydalia.oracle.shared.NativeProcessController;
import com.sydalia.shared.util.streams.NullOutputStream;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.TunerWrapper;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Document;

/**
 * This thread runs the tuner for a Run Statement action and interrupts
 * the run statement monitor when the tuner is done.
 */
public final class RunStatementHandler extends Thread {

    private final String hostName;
    private final String sidName;
    private final String tunerConnectionId;
    private final Document inpDoc;
    /**
     * Thread to interrupt once the tuner call returns. It may be null, in which case nothing is
     * interrupted.
     */
    private final Thread rsmThread;
    private boolean m_userHasPermission;
    private boolean alreadyEnded = false;

    public RunStatementHandler(String hostName, String sidName, String tunerConnectionId, Document inpDoc, Thread rsmThread, boolean userHasPermission) {
        this.hostName = hostName;
        this.sidName = sidName;
        this.tunerConnectionId = tunerConnectionId;
        this.inpDoc = inpDoc;
        this.rsmThread = rsmThread;
        this.m_userHasPermission = userHasPermission;
    }

    @Override
	public void run() {
        Logger tunerLogger = PssOracleFpLoggers.getTunerLogger(hostName, sidName);
        tunerLogger.finer("Starting RunStatementHandler for action 'Run Statement "
                              + tunerConnectionId + "' running on instance " + sidName
                              + "(" + hostName + ").");

        TunerWrapper tunerWrapper = new TunerWrapper();
        // This call blocks until the tuner returns. The interrupt below comes only after it, so
        // the monitor is told the run has ended only once this call returns normally.
        tunerWrapper.executeFromFp(hostName, sidName, "START", tunerConnectionId,
                                       inpDoc, new NullOutputStream(), NativeProcessController.Uncontrolled, m_userHasPermission);

        tunerLogger.finer("After calling executeFromFp");

        // Interrupting the monitor makes its sleep throw InterruptedException. The monitor treats
        // that as the tuner having ended, so it skips cancelling the session.
        if (rsmThread != null) {
            rsmThread.interrupt();
        }
        tunerLogger.finer("Ginished");
    }
}
