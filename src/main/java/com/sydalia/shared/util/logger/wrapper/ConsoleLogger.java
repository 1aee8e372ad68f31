/*
 * Minimal LogServices implementation that prints to standard output: each single-String level
 * method, finest through severe, writes "ConsoleLogger:" plus the message, while every other
 * logging overload does nothing. Its query methods report the most permissive state, so callers
 * that check levelActive or finerActive before logging always go on to call it.
 */
package com.sydalia.shared.util.logger.wrapper;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.Level;

public class ConsoleLogger implements LogServices {
    /**
     * Only this plain-message form prints; the ID-based overloads below ignore their input, so a
     * message passed with an ID and arguments is lost.
     */
    public void finest(String msg) {
        System.out.println("ConsoleLogger:"+msg);
    }

    public void finest(String msg_ID, String more, Object[] Args){}
    public void finest(String msg_ID, Throwable T){}
    public void finest(String msg_ID, Object[] Args){}
    public void finer(String msg){
        System.out.println("ConsoleLogger:"+msg);
    }
    public void finer(String msg_ID, String more, Object[] Args){}
    public void finer(String msg_ID, Throwable T){}
    public void finer(String msg_ID, Object[] Args){}
    public void fine(String msg)
    {
        System.out.println("ConsoleLogger:"+msg);
    }
    public void fine(String msg_ID, String more, Object[] Args){}
    public void fine(String msg_ID, Throwable T){}
    public void fine(String msg_ID, Object[] Args){}
    public void config(String msg)
    {
        System.out.println("ConsoleLogger:"+msg);
    }
    public void config(String msg_ID, String more, Object[] Args){}
    public void config(String msg_ID, String more, Object[] Args, Throwable T){}
    public void config(String msg_ID, String more, Object[] Args, Object[] obj){}
    public void info(String msg)
    {
        System.out.println("ConsoleLogger:"+msg);
    }
    public void info(String msg_ID, String more, Object[] Args){}
    public void info(String msg_ID, String more, Object[] Args, Throwable T){}
    public void info(String msg_ID, String more, Object[] Args, Object[] obj){}
    public void warning(String msg)
    {
        System.out.println("ConsoleLogger:"+msg);
    }
    public void warning(String msg_ID, String more, Object[] Args){}
    public void warning(String msg_ID, String more, Object[] Args, Throwable T){}
    public void warning(String msg_ID, String more, Object[] Args, Object[] obj){}
    public void severe(String msg)
    {
        System.out.println("ConsoleLogger:"+msg);
    }
    public void severe(String msg_ID, String more, Object[] Args){}
    public void severe(String msg_ID, String more, Object[] Args, Throwable T){}
    public void severe(String msg_ID, String more, Object[] Args, Object[] obj){}
    /**
     * Unlike the single-String level methods, the priority-based log overloads print nothing, so
     * log(INFO, msg) is silent while info(msg) is written.
     */
    public void log(int priority, String msg){}
    public void log(int priority, String msg, Throwable T){}
    public void log(int priority, String msg_ID, String more, Object[] Args){}
    public void log(int priority, String msg_ID, String more, Object[] Args, Object[] obj){}
    public void logObjects(int priority, String msg_ID, Object[] Args){}
    public void log(int priority, String msg_ID, Object[] Args){}
    public void logObjects(int priority, String msg_ID, Object[] Args, Object[] obj){}
    public void log(int priority, String msg_ID, Object[] Args, Throwable T){}
    public void log(int level, String messageID, String more, Object[] messageArgs, Object[] fAdditionalObjsToAddToRecord, String productCode, String moduleCode, String moduleName, String sourceClass, String sourceMethod, String loggerName, boolean logToCorrelationChannel) {}
    public void log(int level, String messageID, String bundleName, Object[] messageArgs, Object[] fAdditionalObjsToAddToRecord, String productCode, String moduleCode, String moduleName, String sourceClass, String sourceMethod, String loggerName, Throwable thrown, boolean logToCorrelationChannel){}
    public void log(int level, String messageID, String more, Object[] messageArgs, Object[] fAdditionalObjsToAddToRecord, String productCode, String moduleCode, String moduleName,int threadID,String threadName, boolean logToCorrelationChannel) {}
    public void log(int level, String messageID, String bundleName, Object[] messageArgs, Throwable thrown) {}
    public void log(int level, String messageID, Object[] messageArgs, String sourceClass, String sourceMethod, Throwable thrown) {}
    /**
     * Always reports FINEST, the most verbose level; setLevel has no effect.
     */
    public Level getLevel(){ return Level.FINEST;  }
    public void setLevel(Level newLevel){}
    /**
     * Handlers and filters are not supported: adding, removing or setting them is ignored, and
     * getFilter returns null, so code that reads it gets no filter to apply.
     */
    public void addHandler(Handler handler) { }
    public void removeHandler(Handler handler) { }
    public Filter getFilter() { return null; }
    public void setFilter(Filter paramFilter) {     }
    /**
     * The cycle length is fixed at 0 and setMsgCycle ignores its value.
     */
    public long getMsgCycle(){ return 0;    }
    public void setMsgCycle(long p_msgCycle){}
    /**
     * Translation and logger path are both empty strings rather than null.
     */
    public String getMSGTranslation(String msg_ID, String more, Object[] Args){ return "";}
    public String getDefaultLoggerPath(){ return  "";}
    /**
     * Every activity check answers true, so guarded callers build and pass their messages, unlike
     * DummyLogger, where the same checks answer false.
     */
    public boolean levelActive(int level){ return true;}
    public boolean finerActive() {return true;}
    public boolean finestActive() { return true;}
    /**
     * The maximum level is reported as 0, the value of OFF in LogServices, even though every level
     * check answers true.
     */
    public int getMaxLogLevel(){return 0;}
}
