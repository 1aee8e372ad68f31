/*
 * Implements LogServices with no effect: each message, handler, filter, level and cycle call
 * discards its arguments, and each query returns a fixed value. LogWizard returns it in JUNIT_MODE
 * and NO_LOGGER_MODE, so code can log unconditionally without configuring any output. No state is
 * kept, so nothing set on an instance can be read back.
 */
package com.sydalia.db.collector.shared.i3.logger;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.Level;
import com.sydalia.shared.util.logger.wrapper.LogServices;

class DummyLogger implements LogServices {

	/**
	 * Handlers are dropped at once, so removeHandler later has nothing to remove.
	 */
	@Override
	public void addHandler(Handler handler) {		
	}

	@Override
	public void config(String message) {
	}

	@Override
	public void config(String key, String bundle, Object[] params) {
	}

	@Override
	public void config(String key, String bundle, Object[] params, Throwable thrown) {		
	}

	@Override
	public void config(String key, String bundle, Object[] params, Object[] paramsExtra) {
	}

	/**
	 * False here and in finestActive and levelActive, so callers that test these before building
	 * an expensive message skip that work.
	 */
	@Override
	public boolean finerActive() {
		return false;
	}

	@Override
	public boolean finestActive() {
		return false;
	}

	/**
	 * An empty string, not null, as the log path.
	 */
	@Override
	public String getDefaultLoggerPath() {
		return "";
	}

	@Override
	public Filter getFilter() {
		// Null even after setFilter, since setFilter keeps nothing.
		return null;
	}

	/**
	 * Zero for the maximum level and, below, for the message cycle; neither depends on any earlier
	 * setter call.
	 */
	@Override
	public int getMaxLogLevel() {
		return 0;
	}

	@Override
	public long getMsgCycle() {
		return 0;
	}

	/**
	 * Any message ID translates to an empty string, never null, whatever bundle and params are
	 * given.
	 */
	@Override
	public String getMSGTranslation(String messageID, String resourceBundle, Object[] params) {
		return "";
	}

	@Override
	public boolean levelActive(int levelValue) {
		return false;
	}

	/**
	 * Reports FINEST even though levelActive, finerActive and finestActive all answer false, so
	 * code that reads the level directly sees the most detailed setting while nothing is written.
	 */
	@Override
	public Level getLevel() {
		return Level.FINEST;
	}
	
	/**
	 * Discarded; getLevel keeps returning FINEST.
	 */
	@Override
	public void setLevel(Level level) {		
	}
	
	@Override
	public void removeHandler(Handler handler) {		
	}
	
	@Override
	public void setFilter(Filter filter) {		
	}

	@Override
	public void setMsgCycle(long msgCycleRate) {		
	}

	/**
	 * From here to the end each message method ignores its key, bundle, params and any Throwable;
	 * no exception is raised and nothing reaches System.err.
	 */
	@Override
	public void fine(String message) {		
	}

	@Override
	public void fine(String key, Object[] params) {		
	}

	@Override
	public void fine(String key, String resource, Object[] params) {		
	}

	@Override
	public void fine(String key, Throwable thrown) {		
	}

	@Override
	public void finer(String message) {		
	}

	@Override
	public void finer(String key, Object[] params) {		
	}

	@Override
	public void finer(String key, String resource, Object[] params) {		
	}

	@Override
	public void finer(String key, Throwable thrown) {		
	}

	@Override
	public void finest(String message) {		
	}

	@Override
	public void finest(String key, Object[] params) {		
	}

	@Override
	public void finest(String key, String resource, Object[] params) {		
	}

	@Override
	public void finest(String key, Throwable thrown) {		
	}

	@Override
	public void info(String message) {		
	}

	@Override
	public void info(String key, String resource, Object[] params) {		
	}

	@Override
	public void info(String key, String resource, Object[] params, Throwable thrown) {		
	}

	@Override
	public void info(String key, String resource, Object[] params, Object[] paramsExtra) {		
	}

	/**
	 * The integer level is ignored as well, so out-of-range values have no effect here.
	 */
	@Override
	public void log(int level, String key, Object[] params) {		
	}
	
	@Override
	public void log(int level, String key, Object[] params, Throwable thrown) {		
	}

	@Override
	public void log(int level, String key, String resource, Object[] inserts, Object[] paramsExtra) {		
	}

	@Override
	public void log(int level, String key, String resource, Object[] inserts, Object[] paramsExtra, String productCode, String centralCode, String agentCode, String className, String method,  String compId, Throwable thrown, boolean stackTrace) {		
	}

	@Override
	public void log(int level, String key, String resource, Object[] inserts, Object[] paramsExtra, String productCode, String centralCode, String agentCode, String className, String method, String compId, boolean stackTrace) {		
	}

	@Override
	public void log(int level, String key, String resource, Object[] inserts, Object[] paramsExtra, String productCode, String centralCode, String agentCode, int compId, String method, boolean stackTrace) {		
	}

	@Override
	public void log(int level, String key, String resource, Object[] inserts) {		
	}

	@Override
	public void log(int level, String key, String resource, Object[] inserts, Throwable thrown) {
	}

	@Override
	public void log(int level, String key, Object[] inserts, String subject, String operation, Throwable thrown) {		
	}

	@Override
	public void log(int level, String message) {		
	}
	
	@Override
	public void log(int level, String message, Throwable exception) {		
	}

	@Override
	public void logObjects(int level, String key, Object[] params) {		
	}

	@Override
	public void logObjects(int level, String key, Object[] params, Object[] paramsExtra) {		
	}

	@Override
	public void severe(String message) {		
	}

	@Override
	public void severe(String key, String resource, Object[] params) {		
	}

	@Override
	public void severe(String key, String resource, Object[] params, Throwable thrown) {		
	}

	@Override
	public void severe(String key, String resource, Object[] params, Object[] paramsExtra) {		
	}

	@Override
	public void warning(String message) {		
	}

	@Override
	public void warning(String key, String resource, Object[] params) {		
	}

	@Override
	public void warning(String key, String resource, Object[] params, Throwable thrown) {		
	}

	@Override
	public void warning(String key, String resource, Object[] params, Object[] paramsExtra) {		
	}

}
