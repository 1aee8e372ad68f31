package com.sydalia.insight.commonutils;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple updateable abstract class that holds an instance of every such object - and updates the data from the
 * registry every 15 minute or so.
 *
 */

public abstract class AbstractUpdatable implements Updatable {

    /**
     * Registered instances are refreshed once per interval of 900000 ms, the first time only after
     * a full interval has passed.
     */
    private static final long SLEEP_TIME = 900000; // 15 minutes

    /**
     * Synchronized list, because constructors add to it from any thread while the update thread
     * walks it under the same lock.
     */
    private static final List<Updatable> UPDATABLES = Collections.synchronizedList(new ArrayList<Updatable>());

    static {
        // background thread that periodically updates all registered instances
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                //noinspection InfiniteLoopStatement
                while (true) {
                    try {
                        // An interrupt only cuts this sleep short; the loop still runs an update
                        // and then sleeps again.
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    PsiLog.log(PsiConstants.PSI_STC_DBG, "Updating all data from registry.", AbstractUpdatable.class.getSimpleName(), "run");
                    synchronized (UPDATABLES) {
                        for (Updatable updatable : UPDATABLES) {
                            try {
                                // PssInternalException and runtime exceptions are logged here, so one
                                // failing update does not end this thread.
                                updatable.update();
                            } catch (PssInternalException e) {
                                PsiLog.logWarning("An error occurred while trying to update class data from registry.", e);
                            } catch (RuntimeException e) {
                                PsiLog.logWarning("An error occurred while trying to update class data from registry.", e);
                            }
                        }
                    }
                }
            }
        }, "IS-registry-update-thread");
        // Daemon, so this never-ending loop does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Constructor.
     */
    public AbstractUpdatable() {
        // Adds this before the subclass constructor has run, so an update can reach a partly built
        // object; instances are never removed.
        UPDATABLES.add(this);
    }
}
