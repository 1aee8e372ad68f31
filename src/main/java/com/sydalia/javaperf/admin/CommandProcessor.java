/*
 * Command-line entry point: reads a debug property, turns alternating key/value arguments into a
 * map, and hands it to the controller selected by the "-T" entry.
 */
package com.sydalia.javaperf.admin;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.util.StringUtilities;

import java.util.HashMap;

public class CommandProcessor {
	/**
	 * Shared flag read by controllers and exceptions when they are constructed, so it must be set
	 * before invoke runs.
	 */
	static boolean debug = false;

	public static void main(String[] args) {
		try {
			CommandProcessor c = new CommandProcessor();
			String debug = BootstrapProperties.getInstance()
					.getProperty("debug");
			// Only "true" or "false", in any case, changes the flag; other values keep the current
			// setting.
			if (debug != null) {
				if (debug.equalsIgnoreCase("true"))
					c.setDebug(true);
				else if (debug.equalsIgnoreCase("false"))
					c.setDebug(false);
			}
			c.invoke(c.parseArgs(args));
		} catch (ControllerException e) {
			System.err.println(e.getMessage());
		}
	}

	protected void setDebug(boolean debugging) {
		CommandProcessor.debug = debugging;
	}

	private void invoke(HashMap hm) throws ControllerException {
		String installType = (String) hm.get("-T");
		String operationType = (String) hm.get("-O");
		if (debug) {
			System.out.println("Operation Type: " + operationType);
			System.out.println("Install Type: " + installType);
		}

		// main reports this message on standard error.
		if (installType == null || operationType == null)
			throw new ControllerException(
					"Install type and operation type must be specified");

		// Any install type other than JECOL or FP does nothing.
		if (installType.equalsIgnoreCase("JECOL"))
			new CollectorController(hm, operationType);
		else if (installType.equalsIgnoreCase("FP"))
			new FPController(hm, operationType);
	}

	/**
	 * Arguments come in key/value pairs; an odd count is rejected, both parts go through
	 * StringUtilities.upper, and a repeated key keeps its last value.
	 */
	private HashMap parseArgs(String[] args) throws ControllerException {
		int x = 0;
		int len = args.length;
		if (debug)
			for (int index = len; index > 0; index--) {
				System.out.println(args[index - 1]);
			}
		if (len % 2 != 0)
			throw new ControllerException("Invalid Argument List");

		HashMap hm = new HashMap();

		for (; x < len; x++, x++) {

			hm.put(StringUtilities.upper(args[x]), StringUtilities
					.upper(args[x + 1]));
		}
		if (debug)
			System.out.println(hm);
		return hm;
	}
}
