package com.sydalia.javaperf.admin;

import com.sydalia.javaperf.lib.shutdown.ShutdownManager;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

/*
 *	This class handles the server side of stopping a focal point:
 *	it notifies the shutdown listeners and exits the process.
 */
public class StopFocal implements ServerClassInterface {
     
    public StopFocal() {
    }

    /**
     * Called when a stop request is received, and ends this JVM.
     */
    public void serverClassFunction(ServerClassDataInterface data) {
        notifyShutdown();
    }
    
	public static void notifyShutdown() {
		// Listeners are notified before System.exit, so cleanup such as Sentry removal still takes
		// place. This call does not return.
		ShutdownManager.notifyShutdown();
		System.exit(0);
	}
}
