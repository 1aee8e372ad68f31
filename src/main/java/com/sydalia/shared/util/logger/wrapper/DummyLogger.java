/*
 * LogServices implementation that discards everything: every logging overload has an empty body
 * and the query methods return fixed values. It is package-private, so code outside this package
 * cannot name it and only receives it as a LogServices, as LogWizard hands it out in JUNIT_MODE
 * and NO_LOGGER_MODE.
 */
package com.sydalia.shared.util.logger.wrapper;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.Level;

class DummyLogger implements LogServices
{


    /**
     * Even the single-String forms, which ConsoleLogger prints, are silent here.
     */
    public void finest(String msg_ID){}
    public void finest(String msg_ID, String more, Object[] Args){}
    public void finest(String msg_ID, Throwable T){}
    public void finest(String msg_ID, Object[] Args){}
    public void finer(String msg_ID){}
    public void finer(String msg_ID, String more, Object[] Args){}
    public void finer(String msg_ID, Throwable T){}
    public void finer(String msg_ID, Object[] Args){}
    public void fine(String msg_ID){}
    public void fine(String msg_ID, String more, Object[] Args){}
    public void fine(String msg_ID, Throwable T){}
    public void fine(String msg_ID, Object[] Args){}
    public void config(String msg_ID){}
    public void config(String msg_ID, String more, Object[] Args){}
    public void config(String msg_ID, String more, Object[] Args, Throwable T){}
    public void config(String msg_ID, String more, Object[] Args, Object[] obj){}
    public void info(String msg_ID){}
    public void info(String msg_ID, String more, Object[] Args){}
    public void info(String msg_ID, String more, Object[] Args, Throwable T){}
    public void info(String msg_ID, String more, Object[] Args, Object[] obj){}
    public void warning(String msg_ID){}
    public void warning(String msg_ID, String more, Object[] Args){}
    public void warning(String msg_ID, String more, Object[] Args, Throwable T){}
    public void warning(String msg_ID, String more, Object[] Args, Object[] obj){}
    public void severe(String msg_ID){}
    public void severe(String msg_ID, String more, Object[] Args){}
    public void severe(String msg_ID, String more, Object[] Args, Throwable T){}
    public void severe(String msg_ID, String more, Object[] Args, Object[] obj){}
    /**
     * All priority-based overloads, including the five-argument one with a name and a Throwable,
     * ignore their arguments.
     */
    public void log(int priority, String msg){}
    public void log(int priority, String msg, Throwable T){}
    public void log(int priority, String msg_ID, String more, Object[] Args){}
    public void log(int priority, String msg_ID, String more, Object[] Args, Object[] obj){}		
    public void logObjects(int priority, String msg_ID, Object[] Args){}
    public void log(int priority, String msg_ID, Object[] Args){}
    public void logObjects(int priority, String msg_ID, Object[] Args, Object[] obj){}
    public void log(int priority, String msg_ID, Object[] Args, Throwable T){}	    
    public void log(int priority, String msg_ID, String name, Object[] Args, Throwable T){}
    public void log(int level, String messageID, String more, Object[] messageArgs, Object[] fAdditionalObjsToAddToRecord, String productCode, String moduleCode, String moduleName, String sourceClass, String sourceMethod, String loggerName, boolean logToCorrelationChannel) {}
    public void log(int level, String messageID, String more, Object[] messageArgs, Object[] fAdditionalObjsToAddToRecord, String productCode, String moduleCode, String moduleName, String sourceClass, String sourceMethod, String loggerName, Throwable thrown, boolean logToCorrelationChannel) {}
    public void log(int level, String messageID, String more, Object[] messageArgs, Object[] fAdditionalObjsToAddToRecord, String productCode, String moduleCode, String moduleName, int threadID,String threadName, boolean logToCorrelationChannel) {}
    public void log(int level, String messageID, Object[] messageArgs, String sourceClass, String sourceMethod, Throwable thrown) {}
    /**
     * getLevel still reports FINEST while levelActive reports false, so a caller gets different
     * answers depending on which check it uses.
     */
    public Level getLevel(){ return Level.FINEST;    }
    public void setLevel(Level newLevel){}
    /**
     * Handler and filter changes are ignored, and getFilter returns null.
     */
    public void addHandler(Handler handler) { }
    public void removeHandler(Handler handler) { }
    public Filter getFilter() {return null; }
    public void setFilter(Filter paramFilter) {     }
    /**
     * The message cycle stays 0; setMsgCycle ignores its argument.
     */
    public long getMsgCycle(){ return 0;    }
    public void setMsgCycle(long p_msgCycle){}
    /**
     * Translation and default path come back as empty strings, not null, so callers can use them
     * without a null check.
     */
    public String getMSGTranslation(String msg_ID, String more, Object[] Args){ return "";}
    public String getDefaultLoggerPath(){ return  "";}
	/**
	 * Every activity check answers false, letting callers that test before logging skip building
	 * the message text and argument arrays altogether.
	 */
	public boolean levelActive(int level){ return false;}
	public boolean finerActive() {return false;}
	public boolean finestActive() { return false;}
	/**
	 * The maximum level is 0, matching OFF in LogServices.
	 */
	public int getMaxLogLevel() {return 0;}
}
