/*
 * Eagerly created singleton that keeps an ordered list of ShutdownListener objects and calls each
 * one's performShutdown when notifyShutdown runs. Listeners can be placed at the front or the back
 * of the list. ShutdownHook is a Thread whose run method triggers the same notification.
 */
package com.sydalia.javaperf.lib.shutdown;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Iterator;

public class ShutdownManager {

	private static final ShutdownManager instance = new ShutdownManager();
	
	private ArrayList listeners = null;
	
	private static Trace trace = Trace.getInstance(ShutdownManager.class);
		
	private ShutdownManager() {
		listeners = new ArrayList();
	}
	
	public static ShutdownManager getInstance() {
		return instance;
	}
		

	/**
	 * Inserts at index 0, so the most recent addFirst call runs before earlier ones. A null
	 * listener throws NullPointerException in the log call and is never added.
	 */
	public void addFirstShutdownListener(ShutdownListener listener) {
		trace.log(TraceLevel.INFO, "adding listerner " 
									+ listener.getClass().getName()
									+ " at first to the ShutdownManager");
		listeners.add(0, listener);
	}
	
	public void addLastShutdownListener(ShutdownListener listener) {
		trace.log(TraceLevel.INFO, "adding listerner " 
							+ listener.getClass().getName()
							+ " at last to the ShutdownManager");			
		listeners.add(listener);
	}
	
	public static void notifyShutdown() {
		ShutdownListener listener =	null;	
		
		trace.log(TraceLevel.SYSTEM, "About to shutdown ...");

		Iterator iter = instance.listeners.iterator();
		// Listener exceptions are not caught, so one failing performShutdown skips every listener
		// after it and the completion log line.
		while (iter.hasNext()) {
			listener = (ShutdownListener) iter.next();
			
			trace.log(TraceLevel.SYSTEM, "about to invoke shutdown of " 
					+ listener.getClass().getName());
			
			listener.performShutdown();
		}		

		trace.log(TraceLevel.SYSTEM, "Shutdown completed");
	}	
	
	public static class ShutdownHook extends Thread {
		
		public void run() {
			notifyShutdown();
		}
	}	
}
