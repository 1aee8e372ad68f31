package com.sydalia.shared.util.agents;

import com.sydalia.shared.util.time.PsDateFormat;

/**
 * Announces on the standard output (the process console/log) that a product JVM is up or down.
 */
public class JvmUtil {

	/**
	 * Prints that the JVM of the named process is up, with the java version and memory limit.
	 */
	public static void announceJVMUp(String name) {
		announceJVMUp(name, null);
	}

	/**
	 * As {@link #announceJVMUp(String)}, followed by the given details line (if not null).
	 */
	public static void announceJVMUp(String name, String details) {
		Runtime runtime = Runtime.getRuntime();
		announce(name + " is up (java " + System.getProperty("java.version") + " " + System.getProperty("java.vendor") +
				", max memory " + (runtime.maxMemory() / (1024 * 1024)) + "MB)");
		if (details != null) {
			System.out.println(details);
			System.out.flush();
		}
	}

	/**
	 * Prints that the JVM of the named process is going down.
	 */
	public static void announceJVMDown(String name) {
		announce(name + " is down");
	}

	private static void announce(String text) {
		System.out.println(PsDateFormat.format(System.currentTimeMillis()) + " " + text);
		System.out.flush();
	}
}
