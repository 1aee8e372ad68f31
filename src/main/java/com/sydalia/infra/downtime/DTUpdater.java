package com.sydalia.infra.downtime;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.downtime.rule.DTRules;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.time.PsDateFormat;

/**
 * this object manages the updates of the downtime to the DB.
 * 
 */
public class DTUpdater implements Runnable {

    /**
     * This flag is neither read nor written in this class.
     */
    public static boolean updateRunning = false;

    /**
     * runs the update for the current time. any failure is logged and not rethrown.
     */
    @Override
    public void run() {
        try {
            update(null, null);
        } catch (Throwable e) {
            DTLogger.logWarning(e, "1001402");
        }
    }

    /**
     * this is the updater implementation that can accept some time for which we want to update the
     * downtime by, and also the DB proxy that may already exists to use.
     * 
     * @param toTime
     *            the date range to update for, usually the current date or any date that falls in
     *            the required month. if toTime is null the current date/time are used.
     * @throws PssInternalException
     */
    public void update(DTTime toTime, DbProxy dbProxy) throws PssInternalException {

        // enter monitor to make sure no one else uses downtime calendar

        DTMonitor.enterCritical();

        // The monitor is entered before the try, so the finally block releases it only after a
        // successful entry.
        try {
            // Returning here still runs the finally block, so the monitor is released.
            if (!MainThread.handleMainScheduledTask()) {
                // no need to execute process on this node
                return;
            }

            // first clean up calendar
            // remove all records that are older than the configured history days
            long historyTime = System.currentTimeMillis() - DTTime.getHistoryTime();

            // Records older than the history window are deleted before the rules are recalculated.
            String lastTime = PsDateFormat.formatGMTNoMilliseconds(historyTime);
            Parameters parms = new Parameters();
            parms.setParameter("time", lastTime);
            DTUtils.runQuery("DeleteOldCalendar", parms);

            // now calculate
            // use admin as user
            int adminUserId = Users.loadUserByName("admin", true).getKey();
            DTRules rules = new DTRules(adminUserId);

            rules.loadAll(); // get all rules

            // From run, both arguments are null, which means the current time and no existing
            // proxy.
            rules.updateCalendar(toTime, dbProxy);

        } finally {
            // leave downtime scheduling monitor
            DTMonitor.leaveCritical();
        }
    }
}
