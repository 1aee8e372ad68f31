/*
 * Wraps one log4j Logger and forwards every ILogWrap call to it unchanged. The factories build a
 * new wrapper on each call. log4j's getLogger returns the same Logger for the same name, so
 * wrappers made for one name share its level and appenders. The "Res" overloads form chains: the
 * shorter ones fill the missing parameters or throwable with null and call the three-argument
 * form. That form then calls l7dlog with a fixed Level, so all twenty keyed calls end in one of
 * five l7dlog calls.
 */
package com.sydalia.portal.shared.logger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public final class LogWrapImpl implements ILogWrap {
	/**
	 * Calling this twice with "a.b" gives two wrappers over one log4j Logger, so changing that
	 * logger's level affects both.
	 */
	public static LogWrapImpl getInstance(String s) {
		return new LogWrapImpl(s);
	}

	/**
	 * log4j names the logger after the class's fully qualified name.
	 */
	public static LogWrapImpl getInstance(Class<?> clazz) {
		return new LogWrapImpl(clazz);
	}

	/**
	 * Private constructors leave the two getInstance methods as the only way to create a wrapper.
	 */
	private LogWrapImpl(String s) {
		m_realLogger = Logger.getLogger(s);
	}

	private LogWrapImpl(Class<?> clazz) {
		m_realLogger = Logger.getLogger(clazz);
	}

	public void debug(Object obj, Throwable throwable) {
		m_realLogger.debug(obj, throwable);
	}

	public void debug(Object obj) {
		m_realLogger.debug(obj);
	}

	public boolean isDebugEnabled() {
		return m_realLogger.isDebugEnabled();
	}

	public void info(Object obj, Throwable throwable) {
		m_realLogger.info(obj, throwable);
	}

	public void info(Object obj) {
		m_realLogger.info(obj);
	}

	public boolean isInfoEnabled() {
		return m_realLogger.isInfoEnabled();
	}

	public void warn(Object obj, Throwable throwable) {
		m_realLogger.warn(obj, throwable);
	}

	public void warn(Object obj) {
		m_realLogger.warn(obj);
	}

	public void error(Object obj, Throwable throwable) {
		m_realLogger.error(obj, throwable);
	}

	public void error(Object obj) {
		m_realLogger.error(obj);
	}

	public void fatal(Object obj, Throwable throwable) {
		m_realLogger.fatal(obj, throwable);
	}

	public void fatal(Object obj) {
		m_realLogger.fatal(obj);
	}

	public void log(Level level, Object obj, Throwable throwable) {
		m_realLogger.log(level, obj, throwable);
	}

	public void log(Level level, Object obj) {
		m_realLogger.log(level, obj);
	}

	public boolean isEnabledFor(Level level) {
		return m_realLogger.isEnabledFor(level);
	}

	public void l7dlog(Priority priority, String s, Throwable throwable) {
		m_realLogger.l7dlog(priority, s, throwable);
	}

	/**
	 * log4j looks the key up in the logger's resource bundle and formats the found text with
	 * params through MessageFormat.
	 */
	public void l7dlog(Priority priority, String s, Object params[],
			Throwable throwable) {
		m_realLogger.l7dlog(priority, s, params, throwable);
	}

	/**
	 * l7dlog checks the level before any bundle lookup, so a disabled DEBUG costs no formatting.
	 */
	public void debugRes(String s, Object params[], Throwable throwable) {
		m_realLogger.l7dlog(Level.DEBUG, s, params, throwable);
	}

	public void infoRes(String s, Object params[], Throwable throwable) {
		m_realLogger.l7dlog(Level.INFO, s, params, throwable);
	}

	public void warnRes(String s, Object params[], Throwable throwable) {
		m_realLogger.l7dlog(Level.WARN, s, params, throwable);
	}

	public void errorRes(String s, Object params[], Throwable throwable) {
		m_realLogger.l7dlog(Level.ERROR, s, params, throwable);
	}

	public void fatalRes(String s, Object params[], Throwable throwable) {
		m_realLogger.l7dlog(Level.FATAL, s, params, throwable);
	}

	/**
	 * A null throwable means no stack trace is printed with the message.
	 */
	public void debugRes(String s, Object params[]) {
		debugRes(s, params, null);
	}

	public void infoRes(String s, Object params[]) {
		infoRes(s, params, null);
	}

	public void warnRes(String s, Object params[]) {
		warnRes(s, params, null);
	}

	public void errorRes(String s, Object params[]) {
		errorRes(s, params, null);
	}

	public void fatalRes(String s, Object params[]) {
		fatalRes(s, params, null);
	}

	/**
	 * A null params array means the bundle text is used without formatting.
	 */
	public void debugRes(String s, Throwable throwable) {
		debugRes(s, (Object[]) null, throwable);
	}

	public void infoRes(String s, Throwable throwable) {
		infoRes(s, (Object[]) null, throwable);
	}

	public void warnRes(String s, Throwable throwable) {
		warnRes(s, (Object[]) null, throwable);
	}

	public void errorRes(String s, Throwable throwable) {
		errorRes(s, (Object[]) null, throwable);
	}

	public void fatalRes(String s, Throwable throwable) {
		fatalRes(s, (Object[]) null, throwable);
	}

	/**
	 * Both parameters are null here, which is the same as calling debugRes(s, null, null).
	 */
	public void debugRes(String s) {
		debugRes(s, (Object[]) null, (Throwable) null);
	}

	public void infoRes(String s) {
		infoRes(s, (Object[]) null, (Throwable) null);
	}

	public void warnRes(String s) {
		warnRes(s, (Object[]) null, (Throwable) null);
	}

	public void errorRes(String s) {
		errorRes(s, (Object[]) null, (Throwable) null);
	}

	public void fatalRes(String s) {
		fatalRes(s, (Object[]) null, (Throwable) null);
	}

	/**
	 * Final and set once in a constructor, so one wrapper always logs to the same logger.
	 */
	private final Logger m_realLogger;
}
