/*
 * Aggregates repeated occurrences of one exception shape: a Throwable is reduced to its class,
 * message, cause class, a trimmed stack trace and a hash key computed from them, plus a list of
 * occurrence times and a count. The two-argument constructor builds from a Throwable, the
 * one-argument constructor copies another ExceptionObject, and the updateException overloads add
 * one time or merge another object's times and count. The trimming limits come from a system
 * property read once when the class loads.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.Serializable;
import java.util.ArrayList;

public class ExceptionObject implements Serializable {

  private static final long serialVersionUID = -1736293408181421818L;
  private static final Trace trace = Trace.getInstance (ExceptionObject.class);
  
  private Integer exceptionHashKey;
  private StackTraceElement exceptionStackTrace[];

  private String exceptionClass;
  private String exceptionMsg;
  private String exceptionMethod;
  private String exceptionRootLevel;
  private String exceptionCause;
  /**
   * Occurrence times as Long values, grown alongside exceptionsNumber by both updateException
   * overloads.
   */
  private ArrayList exceptionTimes = new ArrayList();
  private int exceptionsNumber = 0;
  
  /**
   * Frames kept from the bottom (low) and top (high) of a long stack trace; the defaults are 3 and
   * 10 unless the property overrides them.
   */
  private static int stackTraceElemLow = 3;
  private static int stackTraceElemHigh = 10;
  static {
    try {
      // The property is read as "high:low", so the default "10:3" keeps 10 top frames and 3 bottom
      // ones; without a colon both defaults stay, and on a parse error the exception is logged
      // while any value already parsed is kept.
      String exceptionsStackLimits = System.getProperty("indepth.j2ee.exceptionsStackLimits","10:3");
      int index=exceptionsStackLimits.indexOf(":");
      if (index !=-1) {      
        stackTraceElemHigh = new Integer (exceptionsStackLimits.substring(0,index)).intValue();
        stackTraceElemLow = new Integer (exceptionsStackLimits.substring(index + 1)).intValue();
      }
      trace.log(TraceLevel.DEBUG,"Got -Dindepth.j2ee.exceptionsStackLimits: "+exceptionsStackLimits +"stackTraceElemHigh:" + stackTraceElemHigh +"stackTraceElemHigh:"+stackTraceElemLow);
    } catch (Exception ex) {
      trace.log(TraceLevel.DEBUG,"Got exception:"+ex);
    } 
  }
  
  //Constructor gets a Throwable and the time it occurred
  ExceptionObject (Object arguments,long event_time){
    initialize(arguments,event_time);
  }
  
  //Constructor copies another ExceptionObject
  ExceptionObject (Object newExObj) {
    initialize(newExObj);
  }
  
  /**
   * Copies every field from the source, including the references to its stack-trace array and
   * times list, so the two objects share one times list while each keeps its own count.
   */
  void initialize (Object exceptionObj) {
   if (exceptionObj instanceof ExceptionObject) {
      ExceptionObject newException = (ExceptionObject) exceptionObj;
      exceptionHashKey = newException.getExceptionHashKey();
      exceptionStackTrace = newException.getExceptionStackTrace();
      exceptionClass = newException.getExceptionClass();
      exceptionMsg = newException.getExceptionMsg();
      exceptionCause = newException.getExceptionCause();   
      exceptionMethod = newException.getExceptionMethod();
      exceptionRootLevel = newException.getExceptionRootLevel();
      exceptionTimes = newException.getExceptionTimes();
      exceptionsNumber = newException.getExceptionsNumber();
    }
    else 
      trace.log(TraceLevel.ERROR, "Expected to get ExceptionObject as parameter. ");
      
    
    trace.log(TraceLevel.VERBOSE, "Exception details 1: "+ 
        ", exceptionHashKey "+exceptionHashKey+  
        ", exceptionStackTrace size"+exceptionStackTrace.length+
        ", exceptionClass "+exceptionClass+
        ", exceptionCause "+exceptionCause+
        ", exceptionMsg "+exceptionMsg+
        ", exceptionMethod "+exceptionMethod+
        ", exceptionRootLevel "+exceptionRootLevel+
        ", exceptionTimes len"+exceptionTimes.size()+
        ", exceptionsNumber "+exceptionsNumber);
    
  }
  
  void initialize (Object throwableObj, long event_time) {
    StringBuffer tmpStr = new StringBuffer("");
    if (throwableObj instanceof Throwable){
      Throwable newException = (Throwable ) throwableObj;
      exceptionClass = newException.getClass().getName();
      // The message gets a fixed marker and the current high limit appended to it.
      exceptionMsg = newException.getMessage() + "|?#vzes:" + new Integer(stackTraceElemHigh).toString(); 
      if (newException.getCause() != null) {
        exceptionCause = newException.getCause().getClass().getName();
      } else exceptionCause = "NULL";
      try {
        // Traces no longer than high + low frames are kept whole; longer ones are cut to exactly
        // high + low slots.
        if (newException.getStackTrace().length <= stackTraceElemHigh + stackTraceElemLow) 
          exceptionStackTrace = newException.getStackTrace();
        else {
          // keep the top stackTraceElemHigh frames and the bottom stackTraceElemLow frames
          StackTraceElement tmpexceptionStackTrace[] = new StackTraceElement[stackTraceElemHigh + stackTraceElemLow];
          int j = 0;
          // With 20 frames, high 10 and low 3, indices 0–9 fill slots 0–9 and indices 17–19 (those
          // at or past 20 − 3) fill slots 10–12, while indices 10–16 are skipped.
          for (int i = 0; i < newException.getStackTrace().length; i++) {
            if (i < stackTraceElemHigh) {
              tmpexceptionStackTrace[j] = newException.getStackTrace()[i];
              j++;
            } else if ((i != stackTraceElemHigh || i == newException.getStackTrace().length)
                && i >= newException.getStackTrace().length - stackTraceElemLow) {
              tmpexceptionStackTrace[j] = newException.getStackTrace()[i];
              j++;
            }
          }
         exceptionStackTrace = tmpexceptionStackTrace; 
        }
      }
      catch (Exception ex) {
        trace.log(TraceLevel.ERROR, "Got exception while calculating stack trace: " + ex);
      }
      
      // The key is the hash of the kept frames, the exception class name and the cause class name,
      // so the message does not affect it and two throws with identical kept frames, class and
      // cause get the same key.
      for (int i = 0; i < exceptionStackTrace.length; i++) {
        tmpStr = tmpStr.append(exceptionStackTrace[i]);
      }
      tmpStr.append(newException.getClass().getName().toString());
      tmpStr.append(exceptionCause.toString());
      Integer hashKey = new Integer(tmpStr.toString().hashCode()); 
      exceptionHashKey = hashKey;
      // Method and root level come from the untrimmed trace, as its top frame and its bottom
      // frame, or as empty strings when the trace has no frames.
      StackTraceElement fullStackTrace[] = newException.getStackTrace();
      exceptionMethod = fullStackTrace.length > 0 ? fullStackTrace[0].toString() : "";
      exceptionRootLevel = fullStackTrace.length > 0 ? fullStackTrace[fullStackTrace.length - 1].toString() : "";
      // A newly built object stands for a single occurrence: one time and a count of 1.
      exceptionTimes.add(new Long(event_time));
      exceptionsNumber = 1;
      
    } 
    else 
      trace.log(TraceLevel.ERROR, "Expected to get Throwable object as parameter ");
   trace.log(TraceLevel.VERBOSE, "Exception details 2: "+ 
                                 ", exceptionHashKey "+exceptionHashKey+  
                                 ", exceptionStackTrace size"+exceptionStackTrace.length+
                                 ", exceptionClass "+exceptionClass+
                                 ", exceptionMsg "+exceptionMsg+
                                 ", exceptionCause "+exceptionCause+
                                 ", exceptionMethod "+exceptionMethod+
                                 ", exceptionRootLevel "+exceptionRootLevel+
                                 ", exceptionTime" +event_time+
                                 ", exceptionsNumber "+exceptionsNumber);
   }
  public void updateException(long event_time) {
    exceptionTimes.add(new Long(event_time));
    exceptionsNumber++;
    
  }
  /**
   * Appends every time from the other object and adds its count to this one, leaving the other
   * object unchanged.
   */
  public void updateException(Object exObj) {
    if (exObj instanceof ExceptionObject) {
      ExceptionObject tmpExc = (ExceptionObject) exObj;
      for (int i =0; i < tmpExc.getExceptionTimes().size(); i++) {
        exceptionTimes.add(tmpExc.getExceptionTimes().get(i));
      }
      exceptionsNumber += tmpExc.getExceptionsNumber();
    }
    else 
      trace.log(TraceLevel.ERROR, "Expected to get ExceptionObject as parameter. ");


  }
  
  public Integer getExceptionHashKey(){
    return exceptionHashKey;
  }
  
  public StackTraceElement [] getExceptionStackTrace(){
    return exceptionStackTrace;
  }
  
  public String getExceptionClass(){
    return exceptionClass;
  }
  public String getExceptionMsg(){
    return exceptionMsg;
  }
  public String getExceptionCause(){
    return exceptionCause;
  }
  public String getExceptionMethod(){
    return exceptionMethod;
  }    
  public String getExceptionRootLevel(){
    return exceptionRootLevel;
  }
  public ArrayList getExceptionTimes(){
    return exceptionTimes;
  }
  public int getExceptionsNumber(){
    return exceptionsNumber;
  }
  
  }
