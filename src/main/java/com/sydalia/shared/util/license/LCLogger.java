/*
 * Static logging front end for the license classes. Each method loads the shared logger on first
 * use and then forwards a level, a message id and the text. Calls without an id log "-1".
 */
package com.sydalia.shared.util.license;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Logging for the license classes, with a lazily loaded logger.
 */
public class LCLogger
{
	private static Logger log;

	private static void init()
	{
		if(log == null)
		{
			getLogger();
		}
	}

	public static void logFine(String msg)
	{
		log(msg, Level.FINE);
	}

	public static void logFine(Exception e, String msg)
	{
		log(e, Level.FINE, msg);
	}

	public static void logWarning(String msg)
	{
		log(msg, Level.WARNING);
	}

	public static void logWarning(Exception e, String msgId)
	{
		log(e, Level.WARNING, msgId);
	}

	public static void logWarning(String msgId, String msg, Object[] msgParameters)
	{
		init();
		log.warning(msgId, msg, msgParameters);
	}

	public static void logError(Exception e)
	{
		log(e, Level.SEVERE);
	}

	public static void logError(Exception e, String msgId)
	{
		log(e, Level.SEVERE, msgId);
	}

	private static void log(Exception e, Level l)
	{
		init();
		// This overload logs fixed text and passes no exception.
		log.log(l, "-1", "error in licenese", null);
	}

	private static void log(String msg, Level l)
	{
		init();
		log.log(l, "-1", msg , null);
	}

	private static void log(Exception e, Level l, String msgId)
	{
		init();
		// The id goes into the id slot and the exception is attached, while the text stays fixed.
		log.log(l, msgId, "error in licenese", null, e);
	}

	private static synchronized void getLogger()
	{
		// Loaded once into the static field and reused by every later call.
		log = LogService.loadLoggerUniqueComponent("com.sydalia.shared.lm", "IN", "INBA", null);
	}

}
