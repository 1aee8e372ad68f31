/*
 * Creates a sentry indication for the focal point once per JVM and registers itself with
 * ShutdownManager as a first shutdown listener, so performShutdown removes it. If creation fails,
 * the failure is logged and sentryIndicator stays null, so shutdown has nothing to remove.
 */
package com.sydalia.javaperf.admin;

import com.sydalia.javaperf.lib.shutdown.ShutdownListener;
import com.sydalia.javaperf.lib.shutdown.ShutdownManager;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.shared.util.sentry.SentryIndication;

/**
 * Class which will handle i3 integration
 */
public class I3Manager implements ShutdownListener {
	private SentryIndication sentryIndicator = null;
	private static I3Manager i3Manager = null;
	/**
	 * Set in initialize() and read later by performShutdown().
	 */
	private static Trace trace;

	private I3Manager() {
	}

	private void initialize() {
		trace = Trace.getInstance(I3Manager.class);
		// Registered before the create attempt, so the listener exists even when creation fails.
		ShutdownManager.getInstance().addFirstShutdownListener(this);
		try {
			sentryIndicator = new SentryIndication("j2ee", "JE", "FP");
			sentryIndicator.create();
			trace.log(TraceLevel.INFO, "The I4J2EE focal point is being monitored by I3 Sentry");
		} catch (Exception e) {
			trace.log(TraceLevel.ERROR, "Exception in creating the Sentry file: " + e.getMessage(), e);
			trace.log(TraceLevel.INFO, "The I4J2EE focal point will not be monitored by I3 Sentry");
		}
	}

	/**
	 * The first call builds and initializes the instance; later calls return it unchanged.
	 */
	public static I3Manager initializeI3Manager() {
		if (i3Manager == null) {
			i3Manager = new I3Manager();
			i3Manager.initialize();
		}
		return i3Manager;
	}

	public void performShutdown() {
		try {
			if (sentryIndicator != null) {
				sentryIndicator.remove();
				// Cleared after removal, so a repeated shutdown call does not remove it again.
				sentryIndicator = null;
			}
		} catch (Exception e) {
			trace.log(TraceLevel.ERROR, "Exception in deleting the Sentry file " + e.getMessage(), e);
		}
	}
}
