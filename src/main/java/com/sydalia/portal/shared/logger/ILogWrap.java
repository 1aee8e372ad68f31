/*
 * Declares a logging facade over log4j levels, grouped into three kinds of call. Plain calls pass
 * a message object, with or without a throwable, at a fixed or given Level. The l7dlog and "Res"
 * calls pass a resource key, optional parameters and an optional throwable instead of message
 * text. Enablement checks cover debug and info directly, and any other level through isEnabledFor.
 */
package com.sydalia.portal.shared.logger;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

public interface ILogWrap {
	public abstract void debug(Object msg, Throwable t);

	public abstract void debug(Object msg);

	/**
	 * Lets callers skip building a costly debug message when it would be discarded.
	 */
	public boolean isDebugEnabled();

	public abstract void info(Object msg, Throwable t);

	public abstract void info(Object msg);

	public boolean isInfoEnabled();

	public abstract void warn(Object msg, Throwable t);

	public abstract void warn(Object msg);

	public abstract void error(Object msg, Throwable t);

	public abstract void error(Object msg);

	public abstract void fatal(Object msg, Throwable t);

	public abstract void fatal(Object msg);

	public abstract void log(Level level, Object msg, Throwable t);

	public abstract void log(Level level, Object msg);

	/**
	 * Covers the levels that lack a dedicated check, such as WARN or ERROR.
	 */
	public abstract boolean isEnabledFor(Level level);

	/**
	 * Takes a resource key rather than message text; the caller chooses the Priority.
	 */
	public abstract void l7dlog(Priority priority, String key, Throwable t);

	public abstract void l7dlog(Priority priority, String key,
			Object params[], Throwable t);

	/**
	 * Each "Res" method fixes the level in its name and otherwise matches l7dlog with parameters.
	 */
	public abstract void debugRes(String key, Object params[], Throwable t);

	public abstract void infoRes(String key, Object params[], Throwable t);

	public abstract void warnRes(String key, Object params[], Throwable t);

	public abstract void errorRes(String key, Object params[], Throwable t);

	public abstract void fatalRes(String key, Object params[], Throwable t);

	public abstract void debugRes(String key, Object params[]);

	public abstract void infoRes(String key, Object params[]);

	public abstract void warnRes(String key, Object params[]);

	public abstract void errorRes(String key, Object params[]);

	public abstract void fatalRes(String key, Object params[]);

	/**
	 * Key-plus-throwable form, for a keyed message that needs no parameters.
	 */
	public abstract void debugRes(String key, Throwable t);

	public abstract void infoRes(String key, Throwable t);

	public abstract void warnRes(String key, Throwable t);

	public abstract void errorRes(String key, Throwable t);

	public abstract void fatalRes(String key, Throwable t);

	/**
	 * Bare-key form, with neither parameters nor throwable.
	 */
	public abstract void debugRes(String key);

	public abstract void infoRes(String key);

	public abstract void warnRes(String key);

	public abstract void errorRes(String key);

	public abstract void fatalRes(String key);
}
