package com.sydalia.storage.agent.logger;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.Level;
import com.sydalia.shared.util.logger.wrapper.LogServices;

class DummyLogger implements LogServices {


	public void finest(String key, String bundle, Object[] params) {
		// Don't treat logging here


	}

	public void finer(String key, String bundle, Object[] params) {
		// Don't treat logging here

	}

	public void fine(String key, String bundle, Object[] params) {
		// Don't treat logging here

	}

	@Override
	public void config(String key, String bundle, Object[] params) {
		// Don't treat logging here

	}

	public void config(String key, String bundle, Object[] params,
			Throwable thrown) {
		// Don't treat logging here

	}

	public void config(String key, String bundle, Object[] params,
			Object[] moreParams) {
		// Don't treat logging here

	}

	@Override
	public void info(String key, String bundle, Object[] params) {
		// Don't treat logging here

	}

	public void info(String key, String bundle, Object[] params, Throwable thrown) {
		// Don't treat logging here

	}

	public void info(String key, String bundle, Object[] params,
			Object[] moreParams) {
		// Don't treat logging here

	}

	@Override
	public void warning(String key, String bundle, Object[] params) {
		// Don't treat logging here

	}

	public void warning(String key, String bundle, Object[] params,
			Throwable thrown) {
		// Don't treat logging here

	}

	public void warning(String key, String bundle, Object[] params,
			Object[] moreParams) {
		// Don't treat logging here

	}

	@Override
	public void severe(String key, String bundle, Object[] params) {
		// Don't treat logging here

	}

	public void severe(String key, String bundle, Object[] params,
			Throwable thrown) {
		// Don't treat logging here

	}

	public void severe(String key, String bundle, Object[] params,
			Object[] moreParams) {
		// Don't treat logging here

	}

	public void log(int level, String key, String bundle, Object[] params) {
		// Don't treat logging here

	}

	public void log(int level, String key, String bundle, Object[] params,
			Object[] moreParams) {
		// Don't treat logging here

	}

	public void logObjects(int level, String key, Object[] params) {
		// Don't treat logging here

	}

	@Override
	public void log(int level, String key, Object[] params) {
		// Don't treat logging here

	}

	public void logObjects(int level, String key, Object[] params,
			Object[] moreParams) {
		// Don't treat logging here

	}

	@Override
	public void log(int level, String key, Object[] params, Throwable throwable) {
		// Don't treat logging here

	}

	public void log(int level, String key, String bundle, Object[] params,
			Throwable throwable) {
		// Don't treat logging here

	}

	public void log(int logLevel, String MSG, String bundle, Object[] params,
			Object[] moreParams, String productName, String agentName,
			String productCode, String agentCode, String methodName, String extraData,
			boolean targeted) {
		// Don't treat logging here

	}

	public void log(int logLevel, String MSG, String bundle, Object[] params,
			Object[] moreParams, String productName, String agentName,
			String productCode, String agentCode, String methodName, String extraData,
			Throwable throwable, boolean targeted) {
		// Don't treat logging here

	}

	public void log(int logLevel, String MSG, String bundle, Object[] params,
			Object[] moreParams, String productName, String agentName,
			String productCode, int loggerCode, String extraData, boolean targeted) {
		// Don't treat logging here

	}

	public void log(int logLevel, String MSG, Object[] params,
			String productName, String agentName, Throwable throwable) {
		// Don't treat logging here

	}

	@Override
	public void finest(String message) {
		// Don't treat logging here

	}

	@Override
	public void finer(String message) {
		// Don't treat logging here

	}

	@Override
	public void fine(String message) {
		// Don't treat logging here

	}

	public void config(String message) {
		// Don't treat logging here

	}

	@Override
	public void warning(String message) {
		// Don't treat logging here

	}

	@Override
	public void log(int level, String message) {
		// Don't treat logging here

	}

	@Override
	public void log(int level, String message, Throwable throwable) {
		// Don't treat logging here

	}

	public void finer(String key, Object[] params) {
		// Don't treat logging here

	}

	@Override
	public void finer(String key, Throwable throwable) {
		// Don't treat logging here

	}

	@Override
	public void finest(String key, Object[] params) {
		// Don't treat logging here

	}

	public void finest(String key, Throwable throwable) {
		// Don't treat logging here

	}

	public void fine(String key, Object[] params) {
		// Don't treat logging here

	}

	public void fine(String key, Throwable throwable) {
		// Don't treat logging here

	}

	public void info(String message) {
		// Don't treat logging here

	}

	/**
	 * Reports FINEST even though levelActive, finerActive and finestActive all answer false, so a
	 * caller that compares levels itself may think fine detail is on while nothing is written.
	 */
	@Override
	public Level getLevel() {
		return Level.FINEST;
	}

	public void setLevel(Level newLevel) {
		// Don't treat logging here

	}

	public void addHandler(Handler newHandler) {
		// Don't treat logging here

	}

	public void removeHandler(Handler oldHandler) {
		// Don't treat logging here

	}

	/**
	 * No filter is ever set, so callers must accept null here.
	 */
	public Filter getFilter() {
		return null;
	}

	public void setFilter(Filter filter) {
		// Don't treat logging here

	}

	/**
	 * Zero is returned because setMsgCycle does not store the value.
	 */
	public long getMsgCycle() {
		return 0;
	}

	public void setMsgCycle(long newCycle) {
		// Don't treat logging here
		
	}

	@Override
	public void severe(String message) {
		// Don't treat logging here
		
	}

	/**
	 * Both string queries return an empty string instead of null, so callers can concatenate the
	 * result without a check.
	 */
	public String getMSGTranslation(String key, String bundle, Object[] params) {
		// Don't treat logging here
		return "";
	}

	public String getDefaultLoggerPath() {
		// Don't treat logging here
		return "";
	}

	/**
	 * Always false, so callers that guard expensive message building with this check skip that
	 * work entirely.
	 */
	public boolean levelActive(int level) {
		// Don't treat logging here
		return false;
	}

	@Override
	public boolean finerActive() {
		// Don't treat logging here
		return false;
	}

	public boolean finestActive() {
		// Don't treat logging here
		return false;
	}

	/**
	 * Zero is returned here regardless of getLevel.
	 */
	public int getMaxLogLevel() {
		// Don't treat logging here
		return 0;
	}
}
