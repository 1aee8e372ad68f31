/*
 * Process-wide registry that refreshes data repositories on a timer. Class loading starts a daemon
 * Timer that runs RefreshTimerTask immediately and then every REFRESH_PERIOD ms (600000, ten
 * minutes). register adds repositories without duplicates, and reload walks them under the class
 * lock. start and stop swap the timer, also under that lock.
 */
package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;

public class DataRefreshMgr {

    static long REFRESH_PERIOD = 600000;
    static LinkedList<DataRepository> dataRepositories = new LinkedList<DataRepository>();
    /**
     * Static fields initialize before the static block, so this first Timer exists when start
     * runs, and start's stop cancels it.
     */
    static Timer refreshTimer = new Timer();

    static {
        start();
    }

    public static synchronized void register(DataRepository dr) {
        boolean found = false;
        Iterator<DataRepository> it = dataRepositories.iterator();
        while (it.hasNext()) {
            DataRepository other = it.next();
            // Identity comparison: the same instance is never added twice, but distinct equal
            // repositories both stay.
            if (dr == other) {
                found = true;
                break;
            }
        }

        if (!found) {
            dataRepositories.add(dr);
        }

    }

    public static synchronized void start() {
        stop();
        // Daemon timer, so it does not keep the JVM running.
        refreshTimer = new Timer(true);
        refreshTimer.schedule(new RefreshTimerTask(), 0, REFRESH_PERIOD);
    }

    public static synchronized void stop() {
        if (null != refreshTimer) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    static synchronized void reload() {
        Iterator<DataRepository> it = dataRepositories.iterator();
        while (it.hasNext()) {
            DataRepository dr = it.next();
            try {
                dr.reload();
            } catch (DataRepositoryException ex) {
                Logger.severe("9010039", null, new Object[]{ex});
            }
        }
    }
}
