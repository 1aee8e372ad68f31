/*
 * Adapts integer-level log calls onto the trace subsystem named by subsystem. Each log call
 * resolves a Trace lazily on first use and forwards the message, with or without a Throwable, at a
 * level chosen by mapTraceLevel from the pattern tables in logPatterns. The open, flush, close and
 * realLog methods do nothing, and isOpen reports true.
 */
package com.sydalia.javaperf.tomcat.trace;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.Pattern;

import java.util.HashMap;
import java.util.Iterator;

public class TraceLogger {

    /**
     * Keyed by TraceLevel; each value is a map from Pattern to the TraceLevel that a matching
     * message is logged at.
     */
    private HashMap logPatterns = new HashMap();
    private String subsystem;
    private Trace trace;

    public TraceLogger() {
        // Messages matching these patterns are logged at the mapped level instead.
        HashMap m = new HashMap();
        m.put(new Pattern("path=\"*"), TraceLevel.INFO);        
        logPatterns.put(TraceLevel.ERROR, m);
    }
   
    /**
     * @return the subsystem
     */
    public String getSubsystem() {
        return subsystem;
    }

    /**
     * @param subsystem the subsystem to set
     */
    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

       /** Returns whether this Log is open or not.
     * This will always return true.
     * @return always returns true
     */
    public boolean isOpen() {
        return true;
    }
   
   
    public void open() {

    }

    
    public void log(String message, int level) {
        
        // The Trace is fetched once and cached, so setSubsystem must be called before the first
        // log call. A later change of subsystem does not redirect output.
        if(trace == null){
            trace = Trace.getInstance(subsystem);
        }
        if(trace != null){
            trace.log(mapTraceLevel(level, message), message);
        }   
    }
    
    protected void realLog(String message) {

    }

  

    public void log(String message, Throwable cause, int level) {
   
        if(trace == null){
            trace = Trace.getInstance(subsystem);
        }
        if(trace != null){
            trace.log(mapTraceLevel(level, message), message, cause);
        }   
           
    }
    
    
    /**
     * Starts from INFO and looks up the pattern map filed under that level. The first pattern, in
     * the map's iteration order, that matches the message supplies the result; if none matches or
     * no map exists, INFO is returned.
     */
    private TraceLevel mapTraceLevel(int traceLevel, String message) {
        TraceLevel rtn = TraceLevel.INFO;
       
        // First check for matches within the log patterns
        HashMap m = (HashMap) logPatterns.get(rtn);
        if (m != null) {
            boolean matched = false;
            Iterator it = m.keySet().iterator();
            while (!matched && it.hasNext()) {
                Pattern logPattern = (Pattern) it.next();
                if (logPattern.matches(message)) {
                    rtn = (TraceLevel) m.get(logPattern);
                    matched = true;
                }
            }
        }

        return rtn;
    }
    
    protected void realLog(String message, Throwable ex) {

    }

    public void flush() {

    }

    public void close() {
    }
}
