/*
 * Installs, uninstalls, starts, stops and restarts the local agent services by running command
 * lines relative to the working directory. Install and uninstall act only on Windows and target
 * either the sentry, i3fp and gui executables or the sentry plus one listener executable,
 * depending on whether the site config marks the machine as i3fp. Start and stop run a ps_control
 * script instead. Each command's output is checked unless errors are ignored.
 */
package com.sydalia.infra.setup.core;

import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;

import java.io.File;

public class LocalInfraAgent {
	private static final String STOP = "stop";
	private static final String START = "start";

	/**
	 * The trailing "-o " lets an operation be appended directly: SENTRY_SERVICE + "install" gives
	 * "infra\\bin\\psin_sentry.exe -o install".
	 */
	private static final String SENTRY_SERVICE = "infra\\bin\\psin_sentry.exe -o ";
	private static final String I3FP_SERVICE = "products\\i3fp\\bin\\psin_i3fp.exe -o ";

	// ---------------------------
	// constructors
	// ---------------------------
	public LocalInfraAgent() {
	}

	// ---------------------------
	// public methods
	// ---------------------------
	private boolean m_ignoreErrors = false;

	/**
	 * When true, runCommand and controlCommand skip their output checks, so a failing command does
	 * not throw.
	 */
	public void setIgnoreErrors(boolean value) {
		m_ignoreErrors = value;
	}

	public void install() throws PssInternalException {
		handleServices("install");
	}

	public void uninstall() throws PssInternalException {
		handleServices("uninstall");
	}

	private void handleServices(String operation) throws PssInternalException {
		// only on windows
		LocalOsDetails localOsDetails = new LocalOsDetails();
		// On any other OS flavour both install and uninstall return without running anything.
		if (!( localOsDetails.getOsFlavor() instanceof OsFlavorWindows)) { return; }
		// handle
		SiteConfigParms parms = new SiteConfigParms();
		if (parms.isI3fpMachine()) {
			handleI3fp(operation);
		} else {
			handleBa(operation);
		}
	}

	private void handleI3fp(String operation) throws PssInternalException {
		// sentry
		runCommand(SENTRY_SERVICE + operation);
		// i3fp
		runCommand(I3FP_SERVICE + operation);
		// gui
		runCommand("products\\gui\\website\\bin\\psin_gui.exe -o " + operation);
	}

	private void handleBa(String operation) throws PssInternalException {
		// sentry
		runCommand(SENTRY_SERVICE + operation);
		// listener
		if (new File("./infra/listener/etc/relay_indication").exists() ||
				new File("./infra/listener/etc/java_indication").exists()) {
			// Either indication file under ./infra/listener/etc selects the Java listener
			// executable; otherwise the plain listener executable is used.
			runCommand("infra\\bin\\psin_listener_java.exe -o " + operation);
		} else {
			runCommand("infra\\bin\\psin_listener.exe -o " + operation);
		}
	}

	private void runCommand(String command) throws PssInternalException {
		Command c = new Command(command);
		c.run();
		c.waitForCompletion();
		String result = c.getAllResult();
		if (!m_ignoreErrors) {
			// Any output other than whitespace counts as an error, so a service command that
			// prints anything raises InfraException.
			if (result.trim().length() > 0) {
				throw new InfraException(null, "running command (" + command + ") returned error:\n" + result);
			}
		}
	}

	public void stop() throws PssInternalException {
		control(STOP);
	}

	public void start() throws PssInternalException {
		control(START);
	}

	public void startAndWait(long timeout, boolean allowNoMain) throws PssInternalException {
		// start returns once the control script has run; ListenerStartupWait then waits with the
		// given timeout and allowNoMain flag, using the same i3fp check as control.
		start();
		new ListenerStartupWait(null, new SiteConfigParms().isI3fpMachine()).waitForStartup(timeout, allowNoMain);
	}

	private void control(String op) throws PssInternalException {
		SiteConfigParms parms = new SiteConfigParms();
		if (parms.isI3fpMachine()) {
			// On an i3fp machine the script is ./products/i3fp/bin/ps_control.<ext> -t FP;
			// otherwise ./infra/bin/ps_control.<ext> -t INBA. The extension comes from
			// LocalOsDetails.
			controlCommand(
					op,
					"." + File.separator + "products" + File.separator + "i3fp" + File.separator + "bin" + File.separator +
							"ps_control." + new LocalOsDetails().getScriptExtension() + " -t FP");
		} else {
			controlCommand(
					op,
					"." + File.separator + "infra" + File.separator + "bin" + File.separator +
							"ps_control." + new LocalOsDetails().getScriptExtension() + " -t INBA");
		}
	}

	private void controlCommand(String op, String command) throws PssInternalException {
		// For example stop on a non-i3fp machine ends with "-t INBA -o stop".
		command += " -o " + op;
		Command c = new CommandDynamicBufferStdHandles(command);
		c.run();
		c.waitForCompletion();
		String result = c.getAllResult();
		if (!m_ignoreErrors) {
			// The rule here is the opposite of runCommand: the output must contain "SUCCESS"
			// somewhere, otherwise it is an error.
			if (result.indexOf("SUCCESS") == -1) {
				throw new InfraException(null, "control command (" + command + ") returned error:\n" + result);
			}
		}
	}

	public void restart(long timeout, boolean allowNoMain) throws PssInternalException {
		stop();
		startAndWait(timeout, allowNoMain);
	}

	public void restartI3fpOnlyOnWindows() throws PssInternalException {
		// This runs the i3fp service executable stop then start directly, without the OS flavour
		// or site config checks used by install and uninstall.
		runCommand(I3FP_SERVICE + STOP);
		runCommand(I3FP_SERVICE + START);
	}
}
