/*
 * Contract for the logging objects that LogWizard hands out. It offers level-named methods, finest
 * to severe, taking either a plain message or a message ID with optional More text, arguments, a
 * Throwable or extra objects. It also offers priority-based log and logObjects overloads that take
 * the level as an int, plus queries and setters for level, handlers, filter, message cycle and
 * translation. ConsoleLogger and DummyLogger satisfy it with stubs, so callers can switch
 * implementation without changing their calls.
 */
package com.sydalia.shared.util.logger.wrapper;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.Level;

public interface LogServices {

    // static final representation of the levels of the logger
    public static final int ALL = 8;
    /**
     * Levels run from OFF = 0 up to ALL = 8, a larger number meaning more detail, so SEVERE = 1 is
     * the least verbose real level and FINEST = 7 the most.
     */
    public static final int FINEST = 7;
    public static final int FINER = 6;
    public static final int FINE = 5;
    public static final int CONFIG = 4;
    public static final int INFO = 3;
    public static final int WARNING = 2;
    public static final int SEVERE = 1;
    public static final int OFF = 0;


    /**
     * In ConsoleLogger only this single-String form of each level is printed; DummyLogger drops
     * every form.
     */
    public void finest(String msg);
    public void finest(String msg_ID, String more, Object[] Args);
    public void finest(String msg_ID, Throwable T);
    public void finest(String msg_ID, Object[] Args);
    public void finer(String msg);    
    public void finer(String msg_ID, String more, Object[] Args);
    public void finer(String msg_ID, Throwable T);
    public void finer(String msg_ID, Object[] Args);
    public void fine(String msg);    
    public void fine(String msg_ID, String more, Object[] Args);
    public void fine(String msg_ID, Throwable T);
    public void fine(String msg_ID, Object[] Args);
    public void config(String msg);
    public void config(String msg_ID, String more, Object[] Args);
    public void config(String msg_ID, String more, Object[] Args, Throwable T);
    public void config(String msg_ID, String more, Object[] Args, Object[] obj);			
    public void info(String msg);
    public void info(String msg_ID, String more, Object[] Args);
    public void info(String msg_ID, String more, Object[] Args, Throwable T);
    public void info(String msg_ID, String more, Object[] Args, Object[] obj);			
    public void warning(String msg);
    public void warning(String msg_ID, String more, Object[] Args);
    public void warning(String msg_ID, String more, Object[] Args, Throwable T);
    public void warning(String msg_ID, String more, Object[] Args, Object[] obj);			
    public void severe(String msg);
    public void severe(String msg_ID, String more, Object[] Args);
    public void severe(String msg_ID, String more, Object[] Args, Throwable T);
    public void severe(String msg_ID, String more, Object[] Args, Object[] obj);			

    /*
    * The user provides the priority (i.e warning, severe etc) and the messageID or msg
    */

    public void log(int priority, String msg);
    public void log(int priority, String msg, Throwable T);
    public void log(int priority, String msg_ID, String more, Object[] Args);
    public void log(int priority, String msg_ID, String more, Object[] Args, Object[] obj);			
    /**
     * The long overloads carry product and module codes, source location or thread, and a flag for
     * a correlation channel; both stub implementations ignore all of them.
     */
    public void log(int level, String messageID, String more, Object[] messageArgs, Object[] fAdditionalObjsToAddToRecord, String productCode, String moduleCode, String moduleName, String sourceClass, String sourceMethod, String loggerName, boolean logToCorrelationChannel);
    public void log(int level, String messageID, String more, Object[] messageArgs, Object[] fAdditionalObjsToAddToRecord, String productCode, String moduleCode, String moduleName, String sourceClass, String sourceMethod, String loggerName, Throwable thrown, boolean logToCorrelationChannel);
    public void log(int level, String messageID, String more, Object[] messageArgs, Object[] fAdditionalObjsToAddToRecord, String productCode, String moduleCode, String moduleName,int threadID,String threadName, boolean logToCorrelationChannel);
    public void logObjects(int priority, String msg_ID, Object[] Args);
    public void log(int priority, String msg_ID, Object[] Args);
    public void logObjects(int priority, String msg_ID, Object[] Args, Object[] obj); 
    public void log(int priority, String msg_ID, Object[] Args, Throwable T);	
    public void log(int priority, String msg_ID, String name, Object[] Args, Throwable T);
    public void log(int level, String messageID, Object[] messageArgs, String sourceClass, String sourceMethod, Throwable thrown);

    /**
     * getLevel and setLevel use the library Level class, whereas levelActive and the log overloads
     * take one of the int constants above.
     */
    public Level getLevel();
    public void setLevel(Level newLevel);
    public void addHandler(Handler handler);
    public void removeHandler(Handler handler);
    public Filter getFilter();
    public void setFilter(Filter paramFilter);
    public long getMsgCycle();
    public void setMsgCycle(long p_msgCycle);
    public String getMSGTranslation(String msg_ID, String more, Object[] fArgs);
    public String getDefaultLoggerPath();
    /**
     * levelActive, finerActive and finestActive let callers skip building a message that would be
     * dropped; ConsoleLogger answers true and DummyLogger false.
     */
    public boolean levelActive(int level); 
	public boolean finerActive();
	public boolean finestActive();
	/**
	 * Returns an int on the same scale as the constants above; both stub implementations return 0.
	 */
	public int getMaxLogLevel();	
}
