/*
 * Runnable that performs one DirectoryUpdater.update pass per run and logs any Exception as a
 * warning instead of letting it escape.
 */
package com.sydalia.infra.eventviewer;

import com.sydalia.shared.util.logger.Level;

public class EventDirectoryListener implements Runnable {

    public EventDirectoryListener() {
    }

    public void run() {
        try {
            new DirectoryUpdater().update();
        } catch (Exception e) {
            EventsLogger.getLogger().log(Level.WARNING, "1000603", "failed to update events.", null, e);
        }    
    }
}
