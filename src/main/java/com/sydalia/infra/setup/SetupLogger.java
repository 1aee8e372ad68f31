/*
 * Lazily creates and keeps three static loggers for setup: a general one, a trace one and a
 * history one, each loaded by LogService on first use and reused after. trace and traceMajor write
 * each message to both the trace and the general logger under log key 1002200; the Throwable
 * variant instead wraps the error in an InfraException and hands it to ExceptionHandler with the
 * trace logger.
 */
package com.sydalia.infra.setup;

import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class SetupLogger {

	private static Logger m_logger = null;

	private static Logger m_setupTrace = null;

	private static Logger m_setupHistory = null;

	public static Logger getLogger() {
		if (m_logger == null) {
			m_logger = LogService.loadLogger("com.sydalia.infra.setup", null, "IN", "FP", null, null, false, null);
		}
		return m_logger;
	}

	private static Logger getSetupTrace() {

		if (m_setupTrace == null) {
			m_setupTrace = LogService.loadLogger("com.sydalia.infra.setup.trace", null, "IN", "FP", null, null, false, "infra.setup");
		}
		return m_setupTrace;

	}

	/**
	 * The history logger is created here rather than through a getter, so it exists only after the
	 * first history call.
	 */
	public static void history(String message, Throwable e) {

		if (m_setupHistory == null) {
			m_setupHistory = LogService.loadLogger("com.sydalia.infra.setup.history", null, "IN", "FP", null, null, false, null);
		}
		m_setupHistory.log(Level.CONFIG, "1002200", new Object[] {message}, e);
	}

	public static void trace(String message) {

		getSetupTrace().config("1002200", message, new Object[] {message});
		getLogger().fine(message);
	}

	public static void traceMajor(String message) {

		// The record begins with a newline and a line of equals signs so the message stands out in
		// the trace.
		final String record = "\n" + "==================================================" + '\n' + message;
		getSetupTrace().config("1002200", record, new Object[] {record});
		getLogger().fine(record);
	}

	public static void trace(Throwable e, String message) {
		InfraException setupException = new InfraException(e, message);
		setupException.setLogData("1002200", new Object[] {message});
		ExceptionHandler.logAndReturnXmlError(setupException, getSetupTrace());
	}
}
