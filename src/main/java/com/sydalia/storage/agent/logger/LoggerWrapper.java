/*
 * Adapts the shared Logger to the LogServices interface, converting the interface's integer levels
 * to Level objects and forwarding each call to the wrapped logger. The constructor loads that
 * logger once, either locally or through the regular service depending on the local flag. The
 * newLogger flag decides how plain-message config, info, warning, severe and log calls are sent:
 * directly as the message with an empty bundle, or as key "-1" with the text in the bundle slot.
 * The named-level methods catch any Throwable and print a note on standard error, while the
 * int-level log overloads and most accessors let exceptions reach the caller.
 */
package com.sydalia.storage.agent.logger;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.wrapper.LogServices;

class LoggerWrapper implements LogServices {

	/**
	 * When true, plain-message config, info, warning, severe and log calls go straight to the
	 * wrapped logger; when false they are re-sent with key "-1" and the message as the bundle
	 * argument.
	 */
	private boolean newLogger = false;
	/**
	 * Assigned once in the constructor and used by every method afterwards.
	 */
	private Logger logger;
	/**
	 * Besides being passed to the loader, productCode and agentCode are reused by the six-argument
	 * log overload, which supplies them in place of caller values.
	 */
	private String productCode;
	private String agentCode;

	public LoggerWrapper(String loggerName, String productCode, String agentCode, boolean newLogger, boolean local, String loggerExtendedName){
		this.newLogger = newLogger;
		this.productCode = productCode;
		this.agentCode = agentCode;
		
		// Both loaders get the same arguments, with nulls and false in the unused slots; only the
		// local flag decides which LogService entry point is called.
		if(local){
			logger = this.logger = LogService.loadLoggerLocal(
					loggerName, 
					null, 
					this.productCode, 
					this.agentCode, 
					null, 
					null,
					false,
					loggerExtendedName);
		}
		else{
			logger = this.logger = LogService.loadLogger(
					loggerName, 
					null, 
					this.productCode, 
					this.agentCode, 
					null, 
					null,
					false,
					loggerExtendedName);
		}
	}

	/**
	 * The finest, finer and fine plain-message forms pass the message directly whatever newLogger
	 * is; only these single-message forms are synchronized on this wrapper, while the key/params
	 * forms are not.
	 */
	public synchronized void finest(String message) {
		try{
			logger.finest(message);
		}catch (Throwable t){
			printException(t);
		}
	}

	/**
	 * Key, bundle and params are handed through unchanged; like every named-level method, any
	 * Throwable from the wrapped logger is caught and printed instead of thrown.
	 */
	public void finest(String key, String bundle,@SuppressWarnings("rawtypes")Object[] params) {
		try{
			logger.finest(key, bundle, params);
		}catch (Throwable t){
			printException(t);
		}
	}

	/**
	 * Passes the throwable to the wrapped logger under the given key, with no bundle.
	 */
	public void finest(String key, Throwable throwable) {
		try{
			logger.finest(key, throwable);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void finest(String key, @SuppressWarnings("rawtypes") Object[] params) {
		try{
			logger.finest(key, params);
		}catch (Throwable t){
			printException(t);
		}
	}
    
	/*--------------------------------------------------------------
	 * finer
	 --------------------------------------------------------------*/
	public synchronized void finer(String message) {
		try{
			logger.finer(message);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void finer(String key, String bundle,@SuppressWarnings("rawtypes")Object[] params) {
		try{
			logger.finer(key, bundle, params);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void finer(String key, Throwable throwable) {
		try{
			logger.finer(key, throwable);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void finer(String key, @SuppressWarnings("rawtypes")Object[] params) {
		try{
			logger.finer(key, params);
		}catch (Throwable t){
			printException(t);
		}
	}

	/*--------------------------------------------------------------
	 * fine
	 --------------------------------------------------------------*/
	public synchronized void fine(String message) {
		try{
			logger.fine(message);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void fine(String key, String bundle, @SuppressWarnings("rawtypes")Object[] params) {
		try{
			logger.fine(key, bundle, params);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void fine(String key, Throwable throwable) {
		try{
			logger.fine(key, throwable);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void fine(String key, @SuppressWarnings("rawtypes") Object[] params) {
		try{
			logger.fine(key, params);
		}catch (Throwable t){
			printException(t);
		}
	}

	/**
	 * With newLogger false this becomes config("-1", message, null), so the text travels in the
	 * bundle argument under key "-1"; with newLogger true the message goes as the key with an
	 * empty bundle and no params.
	 */
	public synchronized void config(String message) {
		if(newLogger) {
			try{
				logger.config(message, "", null);
			}catch (Throwable t){
				printException(t);
			}
		}
		else
			config("-1", message, null);
	}

	public void config(String key, String bundle, @SuppressWarnings("rawtypes")Object[] params) {
		try{
			logger.config(key, bundle, params);
		}catch (Throwable t){
			printException(t);
		}
	}

	/**
	 * Overloads with a throwable or a second parameter array forward both arrays and the throwable
	 * unchanged.
	 */
	public void config(String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, Throwable	 thrown) {
		try{
			logger.config(key, bundle, params, thrown);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void config(String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, @SuppressWarnings("rawtypes")Object[] moreParams) {
		try{
			logger.config(key, bundle, params, moreParams);
		}catch (Throwable t){
			printException(t);
		}
	}

	/**
	 * Same newLogger routing as config(String), ending in the three-argument info.
	 */
	public synchronized void info(String message) {
		if(newLogger) {
			try{
				logger.info(message, "", null);
			}catch (Throwable t){
				printException(t);
			}
		}
		else
			info("-1", message, null);
	}

	public void info(String key, String bundle, @SuppressWarnings("rawtypes")Object[] params) {                 
		try{
			logger.info(key, bundle, params);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void info(String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, Throwable thrown) {
		try{
			logger.info(key, bundle, params, thrown);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void info(String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, @SuppressWarnings("rawtypes")Object[] moreParams) {
		try{
			logger.info(key, bundle, params, moreParams);
		}catch (Throwable t){
			printException(t);
		}
	}

	/**
	 * Same newLogger routing as config(String), ending in the three-argument warning.
	 */
	public synchronized void warning(String message) {
		if(newLogger) {
			try{
				logger.warning(message, "", null);
			}catch (Throwable t){
				printException(t);
			}
		}
		else
			warning("-1", message, null);
	}

	public void warning(String key, String bundle,@SuppressWarnings("rawtypes") Object[] params) {
		try{
			logger.warning(key, bundle, params);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void warning(String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, Throwable thrown) {
		try{
			logger.warning(key, bundle, params, thrown);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void warning(String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, @SuppressWarnings("rawtypes") Object[] moreParams) {
		try{
			logger.warning(key, bundle, params, moreParams);
		}catch (Throwable t){
			printException(t);
		}
	}

	/**
	 * Same newLogger routing as config(String), ending in the three-argument severe.
	 */
	public synchronized void severe(String message) {
		if(newLogger) {
			try{
				logger.severe(message, "", null);
			}catch (Throwable t){
				printException(t);
			}
		}
		else
			severe("-1", message, null);
	}

	public void severe(String key, String bundle, @SuppressWarnings("rawtypes") Object[] params) {
		try{
			logger.severe(key, bundle, params);
		}catch (Throwable t){
			printException(t);
		}
	}

	public void severe(String key, String bundle, @SuppressWarnings("rawtypes") Object[] params, Throwable thrown) {
		try{
			logger.severe(key, bundle, params, thrown);
		}catch (Throwable t){
			printException(t);
		}
	}


	public void severe(String key, String bundle, @SuppressWarnings("rawtypes") Object[] params,
			@SuppressWarnings("rawtypes") Object[] moreParams) {
		try{
			logger.severe(key, bundle, params, moreParams);
		}catch (Throwable t){
			printException(t);
		}
	}

	/*--------------------------------------------------------------
	 * log
	 --------------------------------------------------------------*/
	public synchronized void log(int intLevel, String message) {
		// This form has no try/catch, so a failure in the wrapped logger reaches the caller; with
		// newLogger false it delegates to the four-argument log with key "-1" and the message as
		// the bundle.
		if(newLogger)
			logger.log(intToLevel(intLevel) ,message);
		else
			log(intLevel, "-1", message, null);
	}

	/**
	 * The false branch goes to log(int, String, String, Object[], Throwable) with key "-1", the
	 * message as the bundle and null params.
	 */
	public synchronized void log(int intLevel, String message, Throwable	 thrown) {
		if(newLogger)
			logger.log(intToLevel(intLevel) , message, thrown);
		else
			log(intLevel, "-1", message, null, thrown);
	}

	/**
	 * Every int-level overload converts through intToLevel, so an out-of-range level is logged as
	 * SEVERE.
	 */
	public void log(int intLevel, String key, String bundle, @SuppressWarnings("rawtypes") Object[] params) {
		logger.log(intToLevel(intLevel) ,key, bundle, params);
	}

	public void log(int intLevel, String key, String bundle,@SuppressWarnings("rawtypes") Object[] params, @SuppressWarnings("rawtypes")Object[] moreParams) {
		logger.log(intToLevel(intLevel) ,key, bundle ,params, moreParams);
	}

	/**
	 * The logObjects forms go to the wrapped logger's logObjects, not log, with the level
	 * converted the same way.
	 */
	public void logObjects(int intLevel, String key, @SuppressWarnings("rawtypes")Object[] params) {
		logger.logObjects(intToLevel(intLevel) ,key, params);
	}

	public void log(int intLevel, String key,@SuppressWarnings("rawtypes") Object[] params) {
		logger.log(intToLevel(intLevel) ,key,  params);
	}

	public void logObjects(int intLevel, String key,@SuppressWarnings("rawtypes") Object[] params, @SuppressWarnings("rawtypes")Object[] moreParams) {
		logger.logObjects(intToLevel(intLevel), key, params, moreParams);
	}

	public void log(int intLevel, String key, @SuppressWarnings("rawtypes")Object[] params, Throwable throwable) {
		logger.log(intToLevel(intLevel), key,  params, throwable);
	}

	public void log(int intLevel, String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, @SuppressWarnings("rawtypes")Object[] moreParams, String productName, String componentName, String productCode, String agentCode, String methodName, String extraData,boolean targeted) {
		logger.log(intToLevel(intLevel),key, bundle, params, moreParams, productName, componentName, productCode, agentCode, methodName, extraData, targeted);
	}

	public void log(int intLevel, String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, @SuppressWarnings("rawtypes")Object[] moreParams, String productName, String componentName, String productCode, String agentCode, String methodName, String extraData, Throwable throwable, boolean targeted) {
		logger.log(intToLevel(intLevel),key, bundle, params, moreParams, productName, componentName, productCode, agentCode, methodName, extraData, throwable, targeted);
	}

	/**
	 * Here an int lineNumber follows productCode where the other full forms take agentCode, and
	 * there is no extraData.
	 */
	public void log(int intLevel, String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, @SuppressWarnings("rawtypes")Object[] moreParams, String productName, String componentName, String productCode, int lineNumber, String methodName, boolean targeted) {
		logger.log(intToLevel(intLevel), key, bundle, params, moreParams, productName, componentName, productCode, lineNumber, methodName, targeted);
	}

	public void log(int intLevel, String key, String bundle, @SuppressWarnings("rawtypes")Object[] params, Throwable throwable) {
		logger.log(intToLevel(intLevel), key, bundle, params, throwable);
	}

	/**
	 * Fills the product and agent codes from this wrapper, sends null for bundle, extra params,
	 * product and component names, and sets targeted to false.
	 */
	public void log(int intLevel, String key, @SuppressWarnings("rawtypes")Object[] params, String methodName, String extraData, Throwable throwable) {
		logger.log(intToLevel(intLevel), key, null, params, null, null, null, productCode, agentCode, methodName, extraData, throwable, false);
	}

	/**
	 * The getters and setters from here through getDefaultLoggerPath pass straight to the wrapped
	 * logger without catching failures.
	 */
	public Level getLevel() {
		return logger.getLevel();
	}

	public void setLevel(Level newLevel) {
		logger.setLevel(newLevel);
	}

	public void addHandler(Handler newHandler) {
		logger.addHandler(newHandler);
	}

	public void removeHandler(Handler oldHandler) {
		logger.removeHandler(oldHandler);
	}

	public Filter getFilter() {
		return logger.getFilter();
	}

	public void setFilter(Filter filter) {
		logger.setFilter(filter);
	}

	public long getMsgCycle() {
		return logger.getMsgCycle();
	}

	public void setMsgCycle(long msgCycles) {
		logger.setMsgCycle(msgCycles);
	}

	public String getMSGTranslation(String key, String bundle, @SuppressWarnings("rawtypes") Object[] parameters) {
		return logger.getMSGTranslation(key, bundle, parameters);
	}

	public String getDefaultLoggerPath() {
		return logger.getDefaultLoggerPath();
	}

	/**
	 * Any failure while checking is printed and reported as inactive.
	 */
	public boolean levelActive(int level){
		try{
			return logger.isLoggerLevelEnabled(intToLevel(level));
		}catch (Throwable t){
			printException(t);
		}
		return false;
	}

	/**
	 * Returns the wrapped logger's level value; if reading it fails, the value of SEVERE is
	 * returned instead.
	 */
	public int getMaxLogLevel(){
		try{
			return logger.getLevel().intValue();
		}catch (Throwable t){
			printException(t);
		}
		return com.sydalia.shared.util.logger.Level.SEVERE.intValue();
	}

	/**
	 * Unlike levelActive, these two compare int values themselves and do not catch failures; FINER
	 * counts as active when the logger's level value is no greater than FINER's.
	 */
	public boolean finerActive(){
		return com.sydalia.shared.util.logger.Level.FINER.intValue() >= logger.getLevel().intValue();
	}

	public boolean finestActive(){
		return com.sydalia.shared.util.logger.Level.FINEST.intValue() >= logger.getLevel().intValue();
	}	
	/*
	 * AUX
	 */

	private void printException(Throwable t) {
		// Goes to standard error rather than through the wrapped logger, and prints only the
		// exception's class and message, with no stack trace.
		System.err.println(
				"\nMessage from " + this.getClass().getName() + 
				". Exception type: " + t.getClass().getName() + 
				" , Exception message:\n" + t.getMessage() +
				"\n was thrown while using the Logger\n");
	}

	/**
	 * Maps the interface's 1 to 8 scale, where 1 is SEVERE, 7 is FINEST and 8 is ALL; 0, negatives
	 * and anything above 8 become SEVERE, and for example log(5, ...) is written at FINE.
	 */
	private com.sydalia.shared.util.logger.Level intToLevel(int intLevel){
		switch (intLevel) {
		case 1:
			return com.sydalia.shared.util.logger.Level.SEVERE;
		case 2:
			return com.sydalia.shared.util.logger.Level.WARNING;
		case 3:
			return com.sydalia.shared.util.logger.Level.INFO;
		case 4:
			return com.sydalia.shared.util.logger.Level.CONFIG;
		case 5:
			return com.sydalia.shared.util.logger.Level.FINE;
		case 6:
			return com.sydalia.shared.util.logger.Level.FINER;
		case 7:
			return com.sydalia.shared.util.logger.Level.FINEST;
		case 8:
			return com.sydalia.shared.util.logger.Level.ALL;
		default :
			return com.sydalia.shared.util.logger.Level.SEVERE;
		}
	}
}
