/*
 * A logger that records nothing: each logging overload it declares returns at once,
 * isLoggerLevelEnabled answers false and getLevel reports OFF. The setters for level, handlers,
 * filter and message cycle ignore their argument. The static getLogger reuses whatever logger the
 * log manager already holds under the name, and registers a new DummyLogger only when none is
 * found. The remaining getters return fixed values, so code that queries a logger's configuration
 * still gets an answer.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.LogManager;

/**
 * DummyLogger is a logger that discards every message it gets.
 * 
 */
public class DummyLogger extends PssLogger
{
	/**
	 * Passes the name straight to PssLogger; this class declares no fields of its own.
	 */
	public DummyLogger(String name)
	{
		super(name);
	}
	
	/**
	 * Constructs a DummyLogger with the specified name and resource bundle.
	 * 
	 * @param name
	 *            the name of the logger.
	 * @param resourceBundleName
	 *            the resource bundle name, may be null.
	 */
	public DummyLogger(String name, String resourceBundleName)
	{
		super(name, resourceBundleName);
	}

	/**
	 * Returns the registered logger of the given name, creating and
	 * registering a DummyLogger when none exists.
	 * 
	 * @param name -
	 *            the name of the logger to be return
	 * @param resourceBundleName -
	 *            the resource bundle name, may be null.
	 * @return the logger instance
	 */
	public static com.javelin.util.logging.Logger getLogger(String name, String resourceBundleName)
	{
		// A null name fails here with IllegalArgumentException, before the log manager lookup is
		// attempted.
		if (name == null)
		{
			throw new IllegalArgumentException("Name is null.");
		}
		// Looking up first means repeated calls for one name share a single registered logger. An
		// existing logger is returned as it is, even when it is not a DummyLogger.
		com.javelin.util.logging.Logger result = LogManager.getLogManager().getLogger(name);
		if (result == null)
		{
			result = new DummyLogger(name, resourceBundleName);
			// This dispatches to the overridden setLevel below, which ignores it, so the new
			// logger still reports OFF from getLevel.
			result.setLevel(LogManager.getLogManager().getLevel(name));
			LogManager.getLogManager().addLogger(result);
		}
		return result;
	}
	
	/**
	 * this logger logs nothing, so no level is enabled.
	 * 
	 * @param msglevel
	 *            - the level of this message provided by caller.
	 * 
	 * @return always false
	 */
	public boolean isLoggerLevelEnabled(Level msglevel)
	{
		// A false answer at every level lets a caller that checks levels first skip building the
		// message.
		return false;
	}
	
	/**
	 * Each finest overload, like the other logging methods below, returns without reading its
	 * arguments, so null or empty parameters raise nothing.
	 */
	public void finest(String msgId, String msg, Object[] msgParameters)
	{
		return;
	}
	
	public void finest(LogResource msgResourceLoader)
	{
		return;
	}
	
	/**
	 * The synchronized modifier on this and the other single-string variants only takes the
	 * logger's monitor; the body still does nothing.
	 */
	public synchronized void finest(String msg)
	{
		return;
	}
	
	public void finest(String msg, Throwable thrown)
	{
		return;
	}
	
	public void finest(String msg, Object[] params)
	{
		return;
	}
	
	public void finer(String msgId, String msg, Object[] msgParameters)
	{
		return;
	}
	
	public void finer(LogResource msgResourceLoader)
	{
		return;
	}
	
	public synchronized void finer(String msg)
	{
		return;
	}
	
	public void finer(String msg, Throwable thrown)
	{
		return;
	}
	
	public void finer(String msg, Object[] params)
	{
		return;
	}
	
	public void fine(String msgId, String msg, Object[] msgParameters)
	{
		return;
	}
	
	public void fine(LogResource msgResourceLoader)
	{
		return;
	}
	
	public synchronized void fine(String msg)
	{
		return;
	}
	
	public void fine(String msg, Throwable thrown)
	{
		return;
	}
	
	public void fine(String msg, Object[] params)
	{
		return;
	}
	
	/**
	 * The config, info, warning and severe groups mirror the finer levels. Some overloads add a
	 * trailing Throwable or a second params array, and each of them drops the record.
	 */
	public void config(String msgId, String msg,
			Object[] msgParameters)
	{
		return;
	}
	
	public void config(LogResource msgResourceLoader)
	{
		return;
	}
	
	public void config(String msgId, String msg, Object[] msgParameters,
			Throwable thrown)
	{
		return;
	}
	
	public void config(String msgId, String msg, Object[] msgParameters,
			Object[] params)
	{
		return;
	}
	
	public void info(LogResource msgResourceLoader)
	{
		return;
	}
	
	public void info(String msgId, String msg,
			Object[] msgParameters)
	{
		return;
	}
	
	public void info(String msgId, String msg, Object[] msgParameters,
			Throwable thrown)
	{
		return;
	}
	
	public void info(String msgId, String msg, Object[] msgParameters,
			Object[] params)
	{
		return;
	}
	
	public void warning(String msgId, String msg,
			Object[] msgParameters)
	{
		return;
	}
	
	public void warning(LogResource msgResourceLoader)
	{
		return;
	}
	
	public void warning(String msgId, String msg, Object[] msgParameters,
			Throwable thrown)
	{
		return;
	}
	
	public void warning(String msgId, String msg, Object[] msgParameters,
			Object[] params)
	{
		return;
	}
	
	public void severe(LogResource msgResourceLoader)
	{
		return;
	}
	
	public void severe(String msgId, String msg,
			Object[] msgParameters)
	{
		return;
	}
	
	public void severe(String msgId, String msg, Object[] msgParameters,
			Throwable thrown)
	{
		return;
	}
	
	public void severe(String msgId, String msg, Object[] msgParameters,
			Object[] params)
	{
		return;
	}
	
	/**
	 * Generic entry points with an explicit level are discarded whatever level is passed, SEVERE
	 * included.
	 */
	public void log(Level level, String msgId, String msg,
			Object[] msgParameters)
	{
		return;
	}
	
	public void log(Level level, String msgId, String msg,
			Object[] msgParameters, Object[] params)
	{
		return;
	}
	
	public void log(Level level, String msgId, String msg,
			Object[] msgParameters, Object[] params, Throwable thrown)
	{
		return;
	}
	
	
	public void log(Level level, String msgId)
	{
		return;
	}
	
	public void logObjects(Level level, String msgId, Object[] params)
	{
		return;
	}
	
	public void log(Level level, String msgId, Throwable thrown)
	{
		return;
	}
	
	public void log(Level level, String msgId, Object[] msgParameters)
	{
		return;
	}
	
	public void logObjects(Level level, String msgId,
			Object[] msgParameters, Object[] params)
	{
		return;
	}
	
	public void log(Level level, String msgId, Object[] msgParameters,
			Throwable thrown)
	{
		return;
	}
	
	@Override
	public void log(Level level, String msgId,
			String msg, Object[] msgParameters, Throwable thrown)
	{
		return;
	}
	
	@Override
	public void log(Level level, LogResource msgResourceLoader)
	{
		return;
	}
	
	@Override
	public void log(Level level, LogResource msgResourceLoader, Object[] params)
	{
		return;
	}
	
	@Override
	public void log(Level level, LogResource msgResourceLoader, Throwable thrown)
	{
		return;
	}
	
	/**
	 * These wide overloads carry per-record product, installation, server and instance fields plus
	 * a useFilter flag; none of them reaches a handler or a filter here.
	 */
	@Override
	public void log(Level level, String msgId,
			String msg, Object[] msgParameters, Object[] params,
			String moreData, String serverName, String productCode, String installationCode,
			String instanceName, String technologyCode, boolean useFilter)
	{
		return;
	}
	
	@Override
	public void log(Level level, String msgId,
			String msg, Object[] msgParameters, Object[] params,
			String moreData, String productCode, String installationCode, int instanceId, String technologyCode, boolean useFilter)
	{
		return;
	}
	
	@Override
	public void log(Level level, String msgId, String msg, Object[] msgParameters, Object[] params,	String moreData, String serverName, String productCode, String installationCode, String instanceName, String technologyCode,
					Throwable thrown, boolean useFilter)
	{
		return;
	}
	
	@Override
	public void log(Level level, LogResource msgResourceLoader, Object[] params, String moreData, String serverName, String productCode, String installationCode, String instanceName, String technologyCode, boolean useFilter)
	{
		return;
	}
	
	@Override
	public com.javelin.util.logging.Level getLevel()
	{
		// Stays OFF regardless of the level asked for at registration or later.
		return Level.OFF;
	}
	
	public synchronized void setLevel(com.javelin.util.logging.Level level)
	{
		return;
	}
	
	/**
	 * Handlers are never attached, so nothing a caller adds here can produce output.
	 */
	@Override
	public synchronized void addHandler(Handler handler)
	{
		// we dont want to set new handlers
		return;
	}
	
	@Override
	public synchronized void removeHandler(Handler handler)
	{
		// we dont want to set new handlers
		return;
	}
	
	/**
	 * A fresh DuplicateErrorMessageFilter is built on every call, and setFilter below never stores
	 * one, so each caller gets a separate instance that shares no state through this logger.
	 */
	public Filter getFilter()
	{
		return new DuplicateErrorMessageFilter();
	}
	
	public void setFilter(Filter newFilter)
	{
		return;
	}
	
	/**
	 * Returns a constant marker text instead of resolving msgId and its parameters.
	 */
	public String getMSGTranslation(String msgId, String msg, Object[] msgParameters)
	{
		return "not supported";
	}
	
	@Override
	public long getMsgCycle()
	{
		// 60,000,000 ms is 1,000 minutes, about 16.7 hours.
		return 60000000L;
	}
	
	@Override
	public void setMsgCycle(long msgCycle)
	{
		return;
	}

	@Override
	public String getDefaultLoggerPath()
	{
		// A relative path meaning the current working directory.
		return ".";
	}
}
