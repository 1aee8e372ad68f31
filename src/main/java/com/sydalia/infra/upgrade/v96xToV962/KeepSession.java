/*
 * Runnable that, until stop is called, refreshes a parallel session once a minute, using the
 * session id taken from the GUI API of the given utilities. Each refresh failure is traced and the
 * loop keeps going.
 */
package com.sydalia.infra.upgrade.v96xToV962;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.parallel.ParallelSessions;
import com.sydalia.infra.update.core.api.UpdateClassUtilities;
import com.sydalia.shared.util.time.EnhancedTime;

public class KeepSession implements Runnable {
    private UpdateClassUtilities m_utilities;
    /**
     * Checked only at the top of each loop turn, so after stop the thread can still sleep for up
     * to a minute and does one more refresh.
     */
    private boolean m_stop;

    public KeepSession(UpdateClassUtilities utilities) {
        m_utilities = utilities;
        m_stop = false;
    }

    @Override
    public void run() {
        while (!m_stop) {
            keepSessionAlive();
            // one minute
            EnhancedTime.sleep(60000L);
        }
    }

    private void keepSessionAlive() {
        try {
            String sSessionId = m_utilities.getGuiApi().getOriginalGuiApi().getSessionId();
            // Sends an empty request with the same session id through the session's update method.
            ParallelSessions.getInstance().getSession(sSessionId).update(new ParallelRequest(sSessionId, null));
        } catch (Exception e) {
            SetupLogger.trace(e, "failed keeping session alive");
        }
    }

    public void stop() {
        m_stop = true;
    }


}
