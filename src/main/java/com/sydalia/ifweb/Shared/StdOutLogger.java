/*
 * Gates console output behind one static flag that a servlet filter's PssInitLog parameter can
 * turn off.
 */
package com.sydalia.ifweb.Shared;

import javax.servlet.FilterConfig;

public class StdOutLogger {
	public static boolean enableStdoutLog = true;

	public static void setLogStatus(FilterConfig filterConfig) {
		String initLog = filterConfig.getInitParameter("PssInitLog");
		// Only "false" in any letter case, or "0", disables; a missing parameter (null) enables.
		if ("false".equalsIgnoreCase(initLog) || "0".equals(initLog)) {
			enableStdoutLog = false;
		}
		else {
			enableStdoutLog = true;
		}
	}

	public static void printOut(String prefix, String message) {
		if (!enableStdoutLog) return;
		System.out.println(prefix + message);
	}

	public static void printOut(String prefix, String message, Throwable t) {
		if (!enableStdoutLog) return;
		System.out.println(prefix + message);
		// With a throwable, the message and stack trace go to both stdout and stderr.
		if (t != null) {
			t.printStackTrace(System.out);
			System.err.println(prefix + "(Stderr): " + message);
			t.printStackTrace(System.err);
		}
	}
}
