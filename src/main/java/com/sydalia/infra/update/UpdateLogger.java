/*
 * Static facade over two loggers loaded through LogService, one for update core messages and one
 * for update history. Each logger is created on its first request and is cached in a static field.
 */
package com.sydalia.infra.update;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class UpdateLogger
{
	private static Logger m_log = null;

	private static Logger getLogger()
	{
		// The logger is created on the first call and reused for every later call.
		if (m_log == null)
			m_log = LogService.loadLogger("com.sydalia.infra.update.core", null, "IN", "FP", null, null, false, null);

		return m_log;
	}

	public static boolean isLoggerLevelEnabled(Level level)
	{
		return getLogger().isLoggerLevelEnabled(level);
	}

	/**
	 * config and warn pass the resource key, debug message, placeholder arrays and throwable
	 * unchanged to Logger.log, at CONFIG and WARNING level respectively.
	 */
	public static void config(String resource, String debugMessage, Object[] placeholderValues, Object[] placeHolders, Throwable throwable)
	{
		getLogger().log(Level.CONFIG, resource, debugMessage, placeholderValues, placeHolders, throwable);
	}

	public static void warn(String resource, String debugMessage, Object[] placeholderValues, Object[] placeHolders, Throwable throwable)
	{
		getLogger().log(Level.WARNING, resource, debugMessage, placeholderValues, placeHolders, throwable);
	}

	public static void finest(String message)
	{
		getLogger().finest(message);
	}

	public static void finer(String message)
	{
		getLogger().finer(message);
	}

	/**
	 * Delegates to the two-argument overload with a null throwable.
	 */
	public static void fine(String message)
	{
		fine(message, null);
	}

	public static void fine(String message, Throwable throwable)
	{
		getLogger().fine(message, throwable);
	}

	private static Logger m_historyLogger = null;

	/**
	 * Unlike the core logger, the history logger is handed to callers directly instead of being
	 * wrapped by helper methods.
	 */
	public static Logger getHistoryLogger()
	{
		if (m_historyLogger == null)
			m_historyLogger = LogService.loadLogger("com.sydalia.infra.update.history", null, "IN", "FP", null, null, false, null);

		return m_historyLogger;
	}
}
