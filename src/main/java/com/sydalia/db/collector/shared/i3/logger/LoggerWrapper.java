/*
 * Adapts a Logger loaded from LogService to the LogServices interface, turning integer levels into
 * Level objects and absorbing failures. Most message methods wrap the call in a catch of Throwable
 * and print a short report to System.err through printException, so a broken logger does not stop
 * the caller; the log, logObjects and accessor pass-throughs have no such guard. The newLogger
 * flag fixed at construction decides how the single-string methods are routed, and the stored
 * product and agent codes feed one log overload.
 */
package com.sydalia.db.collector.shared.i3.logger;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.wrapper.LogServices;

class LoggerWrapper implements LogServices {

	/**
	 * Set once in the constructor and used by every method; the wrapper adds no buffering of its
	 * own.
	 */
	private Logger logger;
	/**
	 * When true, single-string calls pass the message with an empty resource and null params; when
	 * false they go through the key "-1" overloads with the message in the resource slot.
	 */
	private boolean newLogger;
	/**
	 * Kept for log(int, String, Object[], String, String, Throwable), which sends it and agentCode
	 * as extra fields.
	 */
	private String productCode;
	private String agentCode;
	
	/**
	 * @param identifier name of the logger.
	 * @param alias alias for text file and directory.
	 */
	public LoggerWrapper(String identifier, String productCode, String agentCode, boolean newLogger, boolean local, String alias) {
		this.newLogger = newLogger;
		this.productCode = productCode;
		this.agentCode = agentCode;
		// The choice between loadLogger and loadLoggerLocal is made once here; both get the
		// identifier, the two codes and the alias, with the other arguments null or false.
		if (!local) {
			logger = LogService.loadLogger(identifier, null, this.productCode,
					this.agentCode, null, null, false, alias);
		} else {
			logger = LogService.loadLoggerLocal(identifier, null, this.productCode, this.agentCode, null, null, false, alias);
		}
	}

	/**
	 * Only the single-string methods and the two short log overloads are synchronized; the
	 * overloads they delegate to run unsynchronized when called directly.
	 */
	@Override
	public synchronized void fine(String message) {
		try {
			// Any Throwable from the underlying logger, errors included, is caught and reported,
			// so this call returns normally.
			logger.fine(message);	
		} catch (Throwable e) {
			printException(e);
		}		
	}

	@Override
	public void fine(String messageID, String resourceBundle, Object[] params) {
		try {
			logger.fine(messageID, resourceBundle, params);
		} catch (Throwable e) {
			printException(e);
		}
	}

	@Override
	public void fine(String key, Throwable thrown) {
		try {
			logger.fine(key, thrown);
		} catch (Throwable e) {
			printException(e);
		}
		
	}

	@Override
	public void fine(String key, Object[] params) {
		try {
			logger.fine(key, params);
		} catch (Throwable e) {
			printException(e);
		}
	}
	
	@Override
	public synchronized void finer(String message) {
		try {
			logger.finer(message);	
		} catch (Throwable e) {
			printException(e);
		}
	}

	@Override
	public void finer(String key, String resource, Object[] params) {
		try {
			logger.finer(key, resource, params);
		} catch (Throwable e) {
			printException(e);
		}
	}

	@Override
	public void finer(String key, Throwable thrown) {
		try {
			logger.finer(key, thrown);
		} catch (Throwable e) {
			printException(e);
		}		
	}

	@Override
	public void finer(String key, Object[] params) {
		try {
			logger.finer(key, params);
		} catch (Throwable e) {
			printException(e);
		}
	}


	@Override
	public synchronized void finest(String message) {
		try {
			logger.finest(message);
		} catch (Throwable e) {
			printException(e);
		}
	}

	@Override
	public void finest(String messageID, String resourceBundle, Object[] params) {
		try {
			logger.finest(messageID, resourceBundle, params);
		} catch (Throwable e) {
			printException(e);
		}		
	}

	@Override
	public void finest(String key, Throwable thrown) {
		try {
			logger.finest(key, thrown);
		} catch (Throwable e) {
			printException(e);
		}		
	}
	
	@Override
	public void finest(String key, Object[] params) {
		try {
			logger.finest(key, params);
		} catch (Throwable e) {
			printException(e);
		}
	}

	@Override
	public synchronized void config(String message) {
		// With newLogger false, config("ready") becomes config("-1", "ready", null), which reaches
		// logger.config with "-1" as key and "ready" as the resource message; with newLogger true
		// it is logger.config("ready", "", null).
		if (newLogger) {
			try {
				logger.config(message,"",null);
			} catch (Throwable e) {
				printException(e);
			}
		} else {
			// This path calls the three-argument overload, whose own try/catch handles failures.
			config("-1", message, null);
		}		
	}

	@Override
	public void config(String key, String resourceMsg, Object[] params) {
		try {
			logger.config(key, resourceMsg, params);
		} catch (Throwable e) {
			printException(e);
		}		
	}

	@Override
	public void config(String key, String resourceMsg, Object[] params, Throwable thrown) {
		try {
			logger.config(key, resourceMsg, params, thrown);
		} catch (Throwable e) {
			printException(e);
		}		
	}

	@Override
	public void config(String key, String resourceMessage, Object[] inserts, Object[] paramsExtra) {
		try {
			logger.config(key, resourceMessage, inserts, paramsExtra);
		} catch (Throwable e) {
			printException(e);
		}
	}
	
	@Override
	public synchronized void info(String message) {
		// Same split as config: the message is either the key with an empty resource or the
		// resource under key "-1".
		if (newLogger) {
			try {
				logger.info(message,"",null);
			} catch (Throwable e) {
				printException(e);
			}
		} else {
			info("-1", message, null);
		}	
	}

	@Override
	public void info(String messageID, String resourceBundle, Object[] params) {
		try {
			logger.info(messageID, resourceBundle, params);
		} catch (Throwable e) {
			printException(e);
		}
	}

	@Override
	public void info(String key, String resourceMsg, Object[] inserts, Throwable thrown) {
		try {
			logger.info(key, resourceMsg, inserts, thrown);
		} catch (Throwable e) {
			printException(e);
		}
		
	}

	@Override
	public void info(String key, String resourceMessage, Object[] inserts, Object[] paramsExtra) {
		try {
			logger.info(key, resourceMessage, inserts, paramsExtra);
		} catch (Throwable e) {
			printException(e);
		}
	}

	@Override
	public synchronized void warning(String message) {
		if (newLogger) {
			try {
				logger.warning(message,"",null);	
			} catch (Throwable e) {
				printException(e);
			}
		} else {
			warning("-1", message, null);
		}
		
	}

	@Override
	public void warning(String messageID, String resourceBundle, Object[] params) {
		try {
			logger.warning(messageID, resourceBundle, params);
		} catch (Throwable e) {
			printException(e);
		}
	}
	
	@Override
	public void warning(String key, String resourceMsg, Object[] inserts, Throwable thrown) {
		try {
			logger.warning(key, resourceMsg, inserts, thrown);
		} catch (Throwable e) {
			printException(e);
		}		
	}

	@Override
	public void warning(String key, String resourceMessage, Object[] inserts, Object[] paramsExtra) {
		try {
			logger.warning(key, resourceMessage, inserts, paramsExtra);
		} catch (Throwable e) {
			printException(e);
		}
	}
	
	@Override
	public synchronized void severe(String message) {		
		if (newLogger) {
			try {
				logger.severe(message,"",null);
			} catch (Throwable e) {
				printException(e);
			}
		} else {
			severe("-1", message, null);
		}
	}

	@Override
	public void severe(String messageID, String resourceBundle, Object[] params) {
		try {
			logger.severe(messageID, resourceBundle, params);
		} catch (Throwable e) {
			printException(e);
		}
	}

	@Override
	public void severe(String key, String resourceMsg, Object[] inserts, Throwable thrown) {
		try {
			logger.severe(key, resourceMsg, inserts, thrown);
		} catch (Throwable e) {
			printException(e);
		}
		
	}

	@Override
	public void severe(String key, String resourceMessage, Object[] inserts, Object[] paramsExtra) {
		try {
			logger.severe(key, resourceMessage, inserts, paramsExtra);
		} catch (Throwable e) {
			printException(e);
		}
	}

	/**
	 * Unlike the message methods above, the log and logObjects overloads have no try/catch, so
	 * exceptions from the underlying logger reach the caller.
	 */
	@Override
	public synchronized void log(int level, String message) {
		if (newLogger) {
			// With newLogger true, log(3, "x") becomes logger.log(INFO, "x") after intToLevel.
			logger.log(intToLevel(level), message);
		} else {
			// This resolves to log(int, String, String, Object[]), since a String cannot fill the
			// Object[] slot of the other four-argument overload.
			log(level, "-1", message, null);
		}
	}
	
	@Override
	public synchronized void log(int level, String message, Throwable exception) {
		if (newLogger) {
			logger.log(intToLevel(level), message, exception);
		} else {
			// This five-argument call resolves to the Throwable overload further down, which keeps
			// the exception.
			log(level, "-1", message, null, exception);
		}
	}

	@Override
	public void log(int level, String key, String resourceMessage, Object[] inserts) {
		logger.log(intToLevel(level), key, resourceMessage, inserts);
		
	}

	@Override
	public void log(int level, String key, String resourceMessage, Object[] inserts, Object[] paramsExtra) {
		logger.log(intToLevel(level), key, resourceMessage, inserts, paramsExtra);
	}

	@Override
	public void logObjects(int level, String key, Object[] inserts) {
		logger.logObjects(intToLevel(level), key, inserts);
	}

	@Override
	public void log(int level, String key, Object[] inserts) {
		logger.log(intToLevel(level), key, inserts);
	}

	@Override
	public void logObjects(int level, String key, Object[] params, Object[] paramsExtra) {
		logger.logObjects(intToLevel(level), key, params, paramsExtra);	
	}
	
	@Override
	public void log(int level, String key, Object[] inserts, Throwable thrown) {
		logger.log(intToLevel(level), key, inserts, thrown);
	}

	@Override
	public void log(int level, String messageID, String resourceMessage, Object[] inserts, Object[] paramsExtra, String globalIdentifier, String localIdentifier, String sourceDetail, String origin,
			String group, String subject, boolean stackTrace) {
		logger.log(intToLevel(level), messageID, resourceMessage, inserts, paramsExtra, globalIdentifier, localIdentifier, sourceDetail, origin, group, subject, stackTrace);
	}

	@Override
	public void log(int level, String messageID, String resourceMessage, Object[] inserts, Object[] paramsExtra, String globalIdentifier, String localIdentifier, String sourceDetail, String origin,
			String group, String subject, Throwable thrown, boolean stackTrace) {
		logger.log(intToLevel(level), messageID, resourceMessage, inserts, paramsExtra, globalIdentifier, localIdentifier, sourceDetail, origin, group, subject, thrown, stackTrace);
	}

	@Override
	public void log(int level, String messageID, String resourceMessage, Object[] inserts, Object[] paramsExtra, String globalIdentifier, String localIdentifier, String sourceDetail, int objectId,
			String group, boolean stackTrace) {
		logger.log(intToLevel(level), messageID, resourceMessage, inserts, paramsExtra, globalIdentifier, localIdentifier, sourceDetail, objectId, group, stackTrace);
	}

	public void log(int level, String messageID, String resourceMessage, Object[] inserts, Throwable thrown) {
		logger.log(intToLevel(level), messageID, resourceMessage, inserts, thrown);
	}

	@Override
	public void log(int level, String messageID, Object[] inserts, String subject, String operation, Throwable thrown) {
		// Fills the thirteen-argument logger.log by position: resource, paramsExtra and the first
		// two identifiers are null, the stored productCode and agentCode take the next two slots,
		// subject and operation follow, and stackTrace is false.
		logger.log(intToLevel(level), messageID, null, inserts, null, null, null, productCode, agentCode, subject, operation, thrown, false);
	}

	/**
	 * The level, handler, filter and cycle accessors that follow pass straight through to the
	 * underlying logger without catching.
	 */
	@Override
	public Level getLevel() {
		return logger.getLevel();
	}

	@Override
	public void setLevel(Level newLevel) {
		logger.setLevel(newLevel);
	}

	@Override
	public void addHandler(Handler handler) {
		logger.addHandler(handler);
	}

	@Override
	public void removeHandler(Handler handler) {
		logger.removeHandler(handler);
	}

	@Override
	public Filter getFilter() {
		return logger.getFilter();
	}

	@Override
	public void setFilter(Filter newFilter) {
		logger.setFilter(newFilter);
	}

	@Override
	public long getMsgCycle() {
		return logger.getMsgCycle();
	}

	@Override
	public void setMsgCycle(long msgCycleRate) {
		logger.setMsgCycle(msgCycleRate);		
	}

	@Override
	public String getMSGTranslation(String messageID, String resourceBundle, Object[] params) {
		return logger.getMSGTranslation(messageID, resourceBundle, params);
	}

	@Override
	public String getDefaultLoggerPath() {
		return logger.getDefaultLoggerPath();
	}

	/**
	 * A failure during the check is reported and answers false, so callers treat the level as
	 * inactive.
	 */
	@Override
	public boolean levelActive(int levelValue) {
		try {
			return logger.isLoggerLevelEnabled(intToLevel(levelValue));
		} catch (Throwable e) {
			printException(e);
			return false;
		}
	}
	
	@Override
	public int getMaxLogLevel() {
		try {
			// On failure the fallback is SEVERE's intValue rather than an exception.
			return logger.getLevel().intValue();
		} catch (Throwable e) {
			printException(e);
			return com.sydalia.shared.util.logger.Level.SEVERE.intValue();
		}
	}
	
	@Override
	public boolean finerActive() {
		// True when FINER's intValue is at least the configured level's intValue; unlike
		// levelActive this compares values directly and has no try/catch.
		return com.sydalia.shared.util.logger.Level.FINER.intValue() >= logger.getLevel().intValue();
	}
	
	@Override
	public boolean finestActive() {
		// Same comparison, made against FINEST's intValue.
		return com.sydalia.shared.util.logger.Level.FINEST.intValue() >= logger.getLevel().intValue();
	}
	
	/**
	 * Only the wrapper class name, the exception type and its message are printed; the stack trace
	 * is not.
	 */
	private void printException(Throwable exception) {
		System.err.println("\nMessage from " + this.getClass().getName() 
				+ ". Exception type: " + exception.getClass().getName() 
				+ " , Exception message:\n" + exception.getMessage() 
				+ "\n was thrown while using the Logger\n");
	}

	// 1 = SEVERE ... 7 = FINEST, 8 = ALL; anything else falls back to SEVERE
	private com.sydalia.shared.util.logger.Level intToLevel(int intLevel) {
		com.sydalia.shared.util.logger.Level level = null;
		// For instance, levelActive(0) and levelActive(9) both end up checking SEVERE.
		switch (intLevel) {
		case 1:
			level = com.sydalia.shared.util.logger.Level.SEVERE;
			break;
		case 2:
			level = com.sydalia.shared.util.logger.Level.WARNING;
			break;
		case 3:
			level = com.sydalia.shared.util.logger.Level.INFO;
			break;
		case 4:
			level = com.sydalia.shared.util.logger.Level.CONFIG;
			break;
		case 5:
			level = com.sydalia.shared.util.logger.Level.FINE;
			break;
		case 6:
			level = com.sydalia.shared.util.logger.Level.FINER;
			break;
		case 7:
			level = com.sydalia.shared.util.logger.Level.FINEST;
			break;
		case 8:
			level = com.sydalia.shared.util.logger.Level.ALL;
			break;
		default:
			level = com.sydalia.shared.util.logger.Level.SEVERE;
			break;
		}
		return level;
	}

}
