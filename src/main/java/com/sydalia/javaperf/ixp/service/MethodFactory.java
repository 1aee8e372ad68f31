/*
 * Builds Method model objects from ClassInstanceData records of one host and JVM, one Method per
 * method index. Records without instrumented data only get a Method lookup. Records with
 * instrumented data also get a CalleeData carrying counts, times, enablement and invocation type,
 * plus one CallerData per direct caller slot. Work time is what is left of the callee's response
 * time after subtracting its direct callers' response times. The static flag
 * `_showCorrelatedMethods` decides whether callers reached through an indirect caller index are
 * gathered into a correlation map that processChild then walks.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.IxpStaticServices;
import com.sydalia.javaperf.runtime.CalleeAccumulatorType;
import com.sydalia.javaperf.runtime.CalleeConditionalType;
import com.sydalia.javaperf.runtime.CallerAccumulatorType;
import com.sydalia.javaperf.runtime.CallerConditionalType;
import com.sydalia.javaperf.runtime.ClassInstanceData;
import com.sydalia.javaperf.runtime.ClientType;
import com.sydalia.javaperf.runtime.Instrumentation;
import com.sydalia.javaperf.runtime.InstrumentationSet;
import com.sydalia.javaperf.runtime.InstrumentationType;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceData;
import com.sydalia.javaperf.runtime.LoggerDescriptor;
import com.sydalia.javaperf.runtime.instrumentation.Callee;
import com.sydalia.javaperf.runtime.instrumentation.Caller;
import com.sydalia.javaperf.runtime.instrumentation.ConditionalCaller;
import com.sydalia.javaperf.runtime.instrumentation.FixedCaller;
import com.sydalia.javaperf.runtime.instrumentation.Survey;
import com.sydalia.javaperf.runtime.instrumentation.SurveyCaller;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class to hide the details of creating Method model objects from their server side counterparts.
 */
public class MethodFactory {

  //------------------------------------------------------------------------
  // Constants
  //------------------------------------------------------------------------
  private static final String INVOCATION_TYPE_CUSTOM = "CUSTOM";
  private static final String NULL_CHANGED_BY = "";

  /**
   * Slots of the Object[3] arrays stored in the correlation map: the method number, the caller
   * slot and the InstrumentedClassInstanceData they came from.
   */
  private static final int ID_METHOD_IDX = 0;
  private static final int ID_CALLER_IDX = 1;
  private static final int ID_CLASSDATA_IDX = 2;

  /**
   * Row indices of the boolean[3][callerCount] table built by getDataCollectionInfo: row 0 marks
   * ConditionalCaller slots, row 1 SurveyCaller slots and row 2 FixedCaller slots.
   */
  private static final int ID_CONDITIONAL_CALLER_SIDE_IDX = 0;
  private static final int ID_SURVEY_CALLER_IDX = 1;
  private static final int ID_FIXED_CALLER_SIDE_IDX = 2;

  /**
   * Static, so one setting applies to every use of the singleton; when false the correlation map
   * stays empty and processChild skips its correlated loop.
   */
  private static boolean _showCorrelatedMethods = false;

  //------------------------------------------------------------------------
  // Member Data
  //------------------------------------------------------------------------
  private static Trace trace = Trace.getInstance(MethodFactory.class);

  //------------------------------------------------------------------------
  // Static Methods
  //------------------------------------------------------------------------
  /** 
   * Returns the singleton instance of this class
   *
   * @return the singleton instance of this class
   */
  public static MethodFactory getInstance() {
    // Holder-class idiom: the JVM creates the instance when StaticInstanceHelper is first
    // initialised, that is on the first call here, and class initialisation makes that creation
    // happen once.
    return StaticInstanceHelper.theInstance;
  }

  //------------------------------------------------------------------------
  // Public Static Methods
  //------------------------------------------------------------------------
     
  public static boolean showCorrelatedMethods() {
    return _showCorrelatedMethods;
  }
     
  public static void setShowCorrelatedMethods(boolean show) {
    _showCorrelatedMethods = show;
  }
    
  //------------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------------
  private MethodFactory() {
  }

  //------------------------------------------------------------------------
  // Public Methods
  //------------------------------------------------------------------------
  public List createMethods(String host, String jvmid, List classInstanceDataList) {
    // A null list yields an empty list, not null; otherwise the Methods of all records are
    // appended in list order.
    List methods = new ArrayList();
    if (classInstanceDataList != null) {
      Iterator idata = classInstanceDataList.iterator();
      while (idata.hasNext()) {
        ClassInstanceData classData = (ClassInstanceData)idata.next();
        methods.addAll(createMethods(host, jvmid, classData));
      }
    }
    return methods;
  }
  
  //------------------------------------------------------------------------
  // Private Methods
  //------------------------------------------------------------------------
  private String getCalleeLastChangedBy(InstrumentedClassInstanceData data, int methodNumber) {
    // Returns the client type name of whichever callee conditional is enabled, checking LOGGING
    // before CORRELATION; if neither is enabled the LOGGING client type is used anyway, and a null
    // client type becomes "".
    ClientType methodClientType = data.getClientTypeOfConditional(methodNumber, CalleeConditionalType.LOGGING);
    if (data.isConditionalEnabled(methodNumber, CalleeConditionalType.LOGGING)) {
      methodClientType = data.getClientTypeOfConditional(methodNumber, CalleeConditionalType.LOGGING);
    } else if (data.isConditionalEnabled(methodNumber, CalleeConditionalType.CORRELATION)) {
      methodClientType = data.getClientTypeOfConditional(methodNumber, CalleeConditionalType.CORRELATION);
      System.err.println("methodClientType: "+methodClientType.name);
    }
    String changedby = (methodClientType == null) ? "" : methodClientType.name; 

    return changedby;
  }

  private String getCallerInvocationType(InstrumentedClassInstanceData data, int methodNumber, int caller) {
    // CUSTOM is returned when no FixedCaller or ConditionalCaller in the method's set targets this
    // caller slot.
    String invocationType = INVOCATION_TYPE_CUSTOM;

    Iterator methodInstrumentationIter = data.getInstrumentationSet(methodNumber).iterator();
    outerloop: 
    while (methodInstrumentationIter.hasNext()) {
      Instrumentation inst = (Instrumentation)methodInstrumentationIter.next();

      // getCallee on a caller-side instrumentation holds the caller slot index it applies to, so
      // entries for other slots are skipped. The first matching Fixed or Conditional entry wins.
      if (inst instanceof FixedCaller) {
        if (((FixedCaller)inst).getCallee() != caller) continue;

        invocationType = getInvocationType(((FixedCaller)inst).getLoggerDescriptor());        
        break outerloop;
      } else if (inst instanceof ConditionalCaller) {
        if (((ConditionalCaller)inst).getCallee() != caller) continue;

        invocationType = getInvocationType(((ConditionalCaller)inst).getLoggerDescriptor());        
        break outerloop;
      }
    }

    return invocationType;
  }

  private String getCallerLastChangedBy(InstrumentedClassInstanceData data, int methodNumber, int caller) {
    // A caller slot with no LOGGING client type reports "" rather than null.
    ClientType calleeClientType = data.getClientTypeOfConditional(methodNumber, caller, CallerConditionalType.LOGGING);

    String changedby = (calleeClientType == null) ? "" : calleeClientType.name; 

    return changedby;
  }

  private String getInvocationType(LoggerDescriptor descriptor) {
    // An explicit invocation type on the descriptor takes precedence; otherwise the logger type's
    // name is used.
    String invocationType = descriptor.getInvocationType();
    if (invocationType == null) {
      invocationType = descriptor.getLoggerType().name;
    }

    return invocationType;
  }
  
  private String getInvocationType(InstrumentedClassInstanceData data, int method) {
    // Scans the method's instrumentation set. The first Callee whose invocation type, or failing
    // that its logger type name, is non-null decides the result. Survey entries only set CUSTOM
    // and keep scanning. A null left over from a Callee with neither value falls back to CUSTOM at
    // the end.
    String invocationType = INVOCATION_TYPE_CUSTOM;
    Iterator methodInstrumentationIter = data.getInstrumentationSet(method).iterator();
    outerloop: 
    while (methodInstrumentationIter.hasNext()) {
      Instrumentation inst = (Instrumentation)methodInstrumentationIter.next();
      if (inst instanceof Callee) {
        Callee callee = (Callee)inst;
        invocationType = callee.getInvocationType();
        if (invocationType == null) {
          invocationType = callee.getLoggerType().name;        
        }
        if (invocationType != null) {
          break outerloop;
        }
      } else if (inst instanceof Survey) {
        invocationType = INVOCATION_TYPE_CUSTOM;
        continue;
      }
    }
    if (invocationType == null) {
       invocationType = INVOCATION_TYPE_CUSTOM;
    }
    return invocationType;
  }
    
  private List createMethods(String host, String jvmid, ClassInstanceData data) {
    List methods = new ArrayList();
    
    if (data != null) {
      // Exactly one Method is added per method index, so the result size equals getMethodCount().
      // The instrumented-data check is repeated for every index but gives the same branch for the
      // whole record.
      int methodCount = data.getMethodCount();
      for (int method = 0; method < methodCount; method++) {
        if (data.getInstrumentedClassInstanceData() != null) {
          methods.add(processInstrumentedClassInstanceData(host, jvmid, data, method));
        } else {
          methods.add(processClassInstanceData(host, jvmid, data, method));
        }
      }
    }
    
    return methods;
  }
  
  private boolean determineIsCalleeEnabled(InstrumentedClassInstanceData data, int methodNumber) {
    // A callee counts as enabled if either its LOGGING or its CORRELATION conditional is on.
    return (data.isConditionalEnabled(methodNumber, CalleeConditionalType.LOGGING) || 
            data.isConditionalEnabled(methodNumber, CalleeConditionalType.CORRELATION));
  }
  
  private boolean determineIsCalleeInstrumentationMutable(InstrumentedClassInstanceData data, int methodNumber) {
    // True only when the set contains at least one Callee and the record has metrics classes;
    // without a Callee the metrics count is never consulted.
    boolean mutable = false;
    Iterator methodInstrumentationIter = data.getInstrumentationSet(methodNumber).iterator();
    outerloop: 
    while (methodInstrumentationIter.hasNext()) {
      Instrumentation inst = (Instrumentation)methodInstrumentationIter.next();
      
      if (inst instanceof Callee) {        
        if (data.getMetricsClassCount() > 0) {
          mutable = true;          
          break outerloop;
        }
      }
    }
    return mutable;
  }
  
  private boolean determineIsCallerEnabled(InstrumentedClassInstanceData data, int caller, int method) {
    return data.isConditionalEnabled(method, caller, CallerConditionalType.LOGGING);
  }
  
  private boolean determineIsCallerInstrumentationMutable(InstrumentedClassInstanceData data, int methodNumber, int caller) {
    // Same rule as the callee version, but restricted to ConditionalCaller entries for this caller
    // slot. Fixed callers never make a slot mutable.
    boolean mutable = false;
    Iterator methodInstrumentationIter = data.getInstrumentationSet(methodNumber).iterator();
    outerloop: 
    while (methodInstrumentationIter.hasNext()) {
      Instrumentation inst = (Instrumentation)methodInstrumentationIter.next();
      
      if (inst instanceof ConditionalCaller) {     
        if (((ConditionalCaller)inst).getCallee() != caller) continue;
        if (data.getMetricsClassCount() > 0) {
          mutable = true;          
          break outerloop;
        }
      }
    }
    return mutable;
  }
  
  private boolean determineIsCalleeSurveyEnabled(InstrumentationSet iset) {
    // True as soon as any entry in the set reports the SURVEY instrumentation type; an empty set
    // gives false.
    for (Iterator iter = iset.iterator(); iter.hasNext();) {
      Instrumentation instrumentation = (Instrumentation)iter.next();
      InstrumentationType instrumentationType = instrumentation.getInstrumentationType();
      
      if(InstrumentationType.SURVEY.equals(instrumentationType)){
        return true;
      }
    }  
    return false;
  }
  
  private CallerData processChild(String host, String jvmid, InstrumentedClassInstanceData data, 
    int methodNumber, int caller, HashMap corellationMap, boolean[][] instrumentationSet) 
  {
    // Callers that have an indirect caller index are not returned as children. With correlation
    // shown they are reached through the map entry keyed by that index instead, so they never
    // count toward the parent's work time.
    if (data.getIndirectCaller(methodNumber, caller) != -1) {
      return null;
    }
    
    String className = data.getClassName(methodNumber, caller);
    String methodName = data.getMethodName(methodNumber, caller);
    String signature = data.getSignature(methodNumber, caller);
          
    long callerInvokedCount = data.getAccumulator(methodNumber, caller, CallerAccumulatorType.INVOCATION_COUNT);
    long callerResonseTime = data.getAccumulator(methodNumber, caller, CallerAccumulatorType.EXECUTION_TIME);
    boolean callerEnabled = determineIsCallerEnabled(data, caller, methodNumber);
    String callerChangedby = getCallerLastChangedBy(data, methodNumber, caller);
    String callerInvocationType = getCallerInvocationType(data, methodNumber, caller);
    boolean callerInstrumentationIsMutable = determineIsCallerInstrumentationMutable(data, methodNumber, caller);
    
    // Registers the caller's invocation type for this host and JVM so the set of known types grows
    // as methods are processed.
    IxpStaticServices.getInstance().addToKnownInstrumentationTypes(host, jvmid, callerInvocationType);
    
    Method callerMethod = Method.getMethod(host, jvmid, className, methodName, signature);

    CallerData callerData = new CallerData();
    callerData.setCallerMethodId(callerMethod.getUniqueId());
    callerData.setChangedBy(callerChangedby);
    callerData.setEnabled(callerEnabled);
    callerData.setInvocationCount(callerInvokedCount);
    callerData.setResponseTime(callerResonseTime);
    callerData.setInstrumentationType(callerInvocationType);
    callerData.setInstrumentationMutable(callerInstrumentationIsMutable);
    // Reads the survey row of the table built by getDataCollectionInfo for this caller slot.
    callerData.setSurveyEnabled(instrumentationSet[ID_SURVEY_CALLER_IDX][caller]);
    if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
      trace.log(TraceLevel.VERBOSE,
        "  processChild (" + format_num_string(3,caller) + "," + format_num_string(3,data.getIndirectCaller(methodNumber, caller)) + ") ="+className+"."+methodName
        + " Set="+callerChangedby+" ID=" + callerData.getCallerMethodId() + " cnt=" + callerInvokedCount
        + " INmethodNumber="+methodNumber
        + " INcaller="+caller
        + " IndirectCallerIdx="+data.getIndirectCaller(methodNumber, caller)
        + " Conditional?="+((instrumentationSet==null) ? "?" : ""+instrumentationSet[ID_CONDITIONAL_CALLER_SIDE_IDX][caller]).trim()
        + " Survey?="+((instrumentationSet==null) ? "?" : ""+instrumentationSet[ID_SURVEY_CALLER_IDX][caller]).trim()
        + " Fixed?"+((instrumentationSet==null) ? "?" : ""+instrumentationSet[ID_FIXED_CALLER_SIDE_IDX][caller]).trim());
    }

    // Entries keyed by this caller's slot were put there by processInstrumentedClassInstanceData
    // for callers whose indirect caller index equals this slot. The loop below reassigns the local
    // data, methodNumber and caller from each entry, but only feeds the verbose trace; callerData
    // is already fully set.
    ArrayList correlatedMethods = (ArrayList)corellationMap.get(new Integer(caller));
    if (correlatedMethods != null && showCorrelatedMethods()) {
      for (int i = 0; i < correlatedMethods.size(); i++) {
        Object[] cdata = (Object[])correlatedMethods.get(i);
        
        if (cdata != null) {
          data = (InstrumentedClassInstanceData)cdata[ID_CLASSDATA_IDX];
          methodNumber = ((Integer)cdata[ID_METHOD_IDX]).intValue();
          caller = ((Integer)cdata[ID_CALLER_IDX]).intValue();
  
          className = data.getClassName(methodNumber, caller);
          methodName = data.getMethodName(methodNumber, caller);
          signature = data.getSignature(methodNumber, caller);     
          
          callerChangedby = getCallerLastChangedBy(data, methodNumber, caller);
          
          callerInvokedCount = data.getAccumulator(methodNumber, caller, CallerAccumulatorType.INVOCATION_COUNT);

          if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
            trace.log(TraceLevel.VERBOSE,
              "    processCorel (" + format_num_string(3,caller) + "," + format_num_string(3,data.getIndirectCaller(methodNumber, caller)) + ") ="+className+"."+methodName
              + " Set="+callerChangedby+" ID=" + callerData.getCallerMethodId() + " cnt=" + callerInvokedCount
              + " INmethodNumber="+methodNumber
              + " INcaller="+caller
              + " IndirectCallerIdx="+data.getIndirectCaller(methodNumber, caller)
              + " Conditional?="+((instrumentationSet==null) ? "?" : ""+instrumentationSet[ID_CONDITIONAL_CALLER_SIDE_IDX][caller]).trim()
              + " Survey?="+((instrumentationSet==null) ? "?" : ""+instrumentationSet[ID_SURVEY_CALLER_IDX][caller]).trim()
              + " Fixed?"+((instrumentationSet==null) ? "?" : ""+instrumentationSet[ID_FIXED_CALLER_SIDE_IDX][caller]).trim());
          }
        }
      }
    }
    return callerData;
  }
    
  /**
   * Left-pads with zeros and keeps the last `digits` characters. For digits 3: 7 gives "0007",
   * trimmed to "007". 1234 gives "0001234", trimmed to "234". -1 gives "000-1", trimmed to "0-1".
   */
  private String format_num_string(int digits, int number) {
        String result = "";
        for (int i = 0; i < digits; i++) {
            result += "0";
        }
        result += number;
        return result.substring(result.length()-digits, result.length());
  }        
  /**
   * Uninstrumented path: only the name and signature lookup is done, so the Method has no
   * CalleeData or callers added here.
   */
  private Method processClassInstanceData(String host, String jvmid, ClassInstanceData data, int methodNumber) {
    String className = data.getClassName();
    String methodName = data.getMethodName(methodNumber);
    String signature = data.getSignature(methodNumber);
    
    Method method = Method.getMethod(host, jvmid, className, methodName, signature);
    
    if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
      trace.log(TraceLevel.VERBOSE, 
          "processClassInstanceData = " + className + "." + methodName);
    }
    
    return method;
  }
  
  private Method processInstrumentedClassInstanceData(String host, String jvmid, ClassInstanceData classData, int methodNumber) {
    InstrumentedClassInstanceData data = classData.getInstrumentedClassInstanceData();
    InstrumentationSet iset = data.getInstrumentationSet(methodNumber);
    // Built before the caller loop because processChild indexes it by caller slot for survey
    // status and trace output.
    boolean[][] instrumentationSet = getDataCollectionInfo(iset, data, methodNumber);
      
    String className = classData.getClassName();
    String methodName = classData.getMethodName(methodNumber);
    String signature = classData.getSignature(methodNumber);
    
    Method method = Method.getMethod(host, jvmid, className, methodName, signature);
    
    String calleeInvocationType = getInvocationType(data, methodNumber);
    boolean calleeInstrumentationMutable = determineIsCalleeInstrumentationMutable(data, methodNumber);

    long calleeMethodInvocationCount = data.getAccumulator(methodNumber, CalleeAccumulatorType.INVOCATION_COUNT);
    long calleeMethodExecutionTime = data.getAccumulator(methodNumber, CalleeAccumulatorType.EXECUTION_TIME);
    String changedby = getCalleeLastChangedBy(data, methodNumber);
    boolean isCalleeEnabled =  determineIsCalleeEnabled(data, methodNumber);
    boolean isCalleeSurveyEnabled = determineIsCalleeSurveyEnabled(iset);
    CalleeData callee = new CalleeData();
    callee.setInvocationType(calleeInvocationType);
    callee.setInvocationCount(calleeMethodInvocationCount);
    callee.setResponseTime(calleeMethodExecutionTime);
    callee.setChangedBy(changedby); 
    callee.setEnabled(isCalleeEnabled);
    callee.setSurveyEnabled(isCalleeSurveyEnabled);
    callee.setInstrumentationType(calleeInvocationType);
    callee.setInstrumentationMutable(calleeInstrumentationMutable);
    
    // Named callerCount because each callee slot of this method is treated as a caller entry by
    // processChild and getDataCollectionInfo.
    int callerCount = data.getCalleeCount(methodNumber);
      
    long cumulativeChildResponseTime = 0;
     
    if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
      trace.log(TraceLevel.VERBOSE,
        "processInstrumentedClassInstanceData = " + className + "." + methodName
        + " " + changedby
        + " meth#"+methodNumber+" #invocations" + methodNumber);
      printDataCollectionInfo(iset);
    }
      
    //grabbing any call correlations in the data
    HashMap corellationMap = new HashMap();
    // The flag is part of the loop condition, so when correlation is off no entries are made. Each
    // caller with an indirect index is filed under that index, so several callers can share one
    // list.
    for (int caller = 0; caller < callerCount && showCorrelatedMethods(); caller++) {
      int callerIdx = data.getIndirectCaller(methodNumber, caller);
      
      if (callerIdx != -1) {
        Integer key = new Integer(callerIdx);
        ArrayList methods = (ArrayList)corellationMap.get(key);
        if (methods == null) {
          methods = new ArrayList();
          corellationMap.put(key, methods);
        }
        Object[] cdata = new Object[3];
        cdata[ID_CALLER_IDX] = new Integer(caller);
        cdata[ID_METHOD_IDX] = new Integer(methodNumber);
        cdata[ID_CLASSDATA_IDX] = data;
        methods.add(cdata);
      }
    }
         
    // Only non-null children, the direct callers, are attached and summed. Correlated callers add
    // nothing to cumulativeChildResponseTime.
    for (int caller = 0; caller < callerCount; caller++) {
      CallerData child = processChild(host, jvmid, data, methodNumber, caller, corellationMap, instrumentationSet);
      if (child != null) {
        method.addCallerData(child);
        cumulativeChildResponseTime += child.getResponseTime();
      }
    }
    
    // Work time is self time: with a response time of 100 and direct callers at 30 and 20, work
    // time is 100 - 50 = 50. It can go negative if the callers' times exceed the callee's.
    callee.setWorkTime(callee.getResponseTime() - cumulativeChildResponseTime);
    
    method.setCallee(callee);
    
    // Registered after all callers have been processed, which registers their types first.
    IxpStaticServices.getInstance().addToKnownInstrumentationTypes(host, jvmid, calleeInvocationType);
    
    return method;
  }
  
  //------------------------------------------------------------------------
  // Static Inner Classes
  //------------------------------------------------------------------------
  private static class StaticInstanceHelper {
    /**
     * Created during class initialisation of this holder, not of MethodFactory, which delays it
     * until getInstance is called.
     */
    static MethodFactory theInstance = new MethodFactory();
  }
  /**
   * Returns null when either argument is null. Otherwise it returns boolean[3][calleeCount], with
   * rows ordered as the ID_*_IDX constants. Each caller-side instrumentation marks its own slot,
   * and ConditionalCaller is tested before SurveyCaller and FixedCaller.
   */
  boolean[][] getDataCollectionInfo(InstrumentationSet inset, InstrumentedClassInstanceData data, int methodNumber) {
    if ((inset == null) || (data == null)) return null;
    boolean[][] info = new boolean[3][data.getCalleeCount(methodNumber)];
    Iterator iter = inset.iterator();
    while (iter.hasNext()) {
      Instrumentation i = (Instrumentation)iter.next();
      i.getInstrumentationType();
      if (i instanceof ConditionalCaller) {
        info[0][((Caller)i).getCallee()] = true;
      }
      else if (i instanceof SurveyCaller) {
        info[1][((Caller)i).getCallee()] = true;
      }
      else if (i instanceof FixedCaller) {
        info[2][((Caller)i).getCallee()] = true;
      }
    }
    return info;    
  }

  /**
   * Trace helper only: logs each instrumentation and its type; callers check the VERBOSE level
   * before calling.
   */
  void printDataCollectionInfo(InstrumentationSet inset) {
    if (inset == null) return;
    Iterator iter = inset.iterator();
    while (iter.hasNext()) {
      Instrumentation i = (Instrumentation)iter.next();
      InstrumentationType type = i.getInstrumentationType();
      trace.log(TraceLevel.VERBOSE,
        "  printDataCollectionInfo = " + i
        + " , " + type);
    }
  }
}
