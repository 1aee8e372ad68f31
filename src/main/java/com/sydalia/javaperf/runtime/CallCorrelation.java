/*
 * Tracks which instrumented method called which, and records per-call-site metrics for reflective
 * calls. Each CallCorrelation node points to its caller, forming a chain that dumpOn prints
 * outward. leave pops one level by writing the caller back into a shared one-element holder. The
 * static newInstance and invoke helpers resolve a reflective target (a Class, Constructor or
 * Method) to a class handle and a method index. They then fetch the CallCorrelationMetric for that
 * caller/callee pair with call type REFLECTION and count the invocation; postInvoke later adds
 * elapsed time to the same metric. Failures inside these helpers are logged and turned into null
 * results or no-ops instead of being thrown.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.SystemConfiguration;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 Represents a specific call path.

 */

public final class CallCorrelation {

  private static final ThreadLocal threadLocal = new ThreadLocal();
  /**
   * Shared instances built without a holder, handle or caller; loggingOnCallCorrelation is the
   * only one with logging set, and leave recognises nullCallCorrelation by identity and does
   * nothing for it.
   */
  public static CallCorrelation nullCallCorrelation = new CallCorrelation(null, false);
  public static CallCorrelation loggingOnCallCorrelation = new CallCorrelation(null, true);
  public static CallCorrelation loggingOffCallCorrelation = new CallCorrelation(null, false);

  /**
   * Used only for the shared static instances; method stays 0 and call stays 0, since neither is
   * assigned here.
   */
  private CallCorrelation(CallCorrelation callCorrelationHolder[], boolean logging) {
    this.callCorrelationHolder = callCorrelationHolder;
    this.logging = logging;
  }

  /**
   * Builds one node of a caller chain: callerCallCorrelation is the frame below this one, and
   * callCorrelationHolder is the slot that leave rewrites when this frame ends; call starts at -1.
   */
  private CallCorrelation(
    CallCorrelation callCorrelationHolder[],
    InstrumentedClassInstanceHandle instrumentedClassInstanceHandle,
    int method,
    CallCorrelation callerCallCorrelation
  ) {
    this.callCorrelationHolder = callCorrelationHolder;
    this.instrumentedClassInstanceHandle = instrumentedClassInstanceHandle;
    this.method = method;
    this.call = -1;
    this.callerCallCorrelation = callerCallCorrelation;
  }

  public InstrumentedClassInstanceHandle getInstrumentedClassInstanceHandle() {
    return instrumentedClassInstanceHandle;
  }

  public int getMethod() {
    return method;
  }

  public int getCall() {
    return call;
  }

  public CallCorrelationMetric getCallCorrelationMetric() {
    return callCorrelationMetric;
  }

  public CallCorrelation getCallerCallCorrelation() {
    return callerCallCorrelation;
  }


  /**
   * Ends this frame by adding time to its metric, if it has one, and then restoring the caller as
   * the holder's current value, so the next leave on the same holder pops one more level.
   */
  public static void leave(CallCorrelation callCorrelation, int startTime) {

    try {
      // Identity checks, so only the exact shared nullCallCorrelation instance is skipped, not
      // another node that happens to have the same contents.
      if (callCorrelation != null && callCorrelation != nullCallCorrelation) {
        CallCorrelationMetric callCorrelationMetric = callCorrelation.callCorrelationMetric;
        if (callCorrelation.callCorrelationMetric != null) {
          callCorrelationMetric.postInvoke(startTime);
        }
        // Writing the caller back into slot 0 is what makes the holder behave like a stack top;
        // without it the finished frame would stay current after the call returns.
        callCorrelation.callCorrelationHolder[0] = callCorrelation.callerCallCorrelation;
      }
    } catch (Throwable throwable) {
      trace.log(TraceLevel.ERROR, "unexpected", throwable);
    }

  }


  /**
   * Covers Class.newInstance, which runs the no-argument constructor, so the callee is looked up
   * as "<init>" with descriptor "()V"; any missing handle or a negative method index yields null.
   */
  public static CallCorrelationMetric newInstance(MetricsClassHandle metricsClassHandle, int method, int call, Class initMember) {

    //
    // Check for valid handle.

    if (metricsClassHandle == null) {
      return null;
    }

    try {

      //
      // Obtain the instrumented class handle.

      InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = metricsClassHandle.getInstrumentedClassInstanceHandle();
      if (instrumentedClassInstanceHandle == null) {
        return null;
      }

      //
      // Get the callee class handle.

      ClassHandle callee = HandleManager.getInstance().getClassHandle(initMember.getName(), true);
      if (callee == null) {
        return null;
      }

      //
      // Get the callee constructor handle.

      int calleeMethod = callee.getMethod("<init>", "()V", true);
      if (calleeMethod < 0) {
        return null;
      }

      //
      // Obtain the call correlation metric for this correlation path.

      CallCorrelationMetric callCorrelationMetric = instrumentedClassInstanceHandle.getCallCorrelationMetric(method, call, callee, calleeMethod, CallType.REFLECTION, true);

      //
      // Process pre-invocation actions.

      if (callCorrelationMetric != null) {
        // Counts the invocation only; elapsed time is added separately through postInvoke.
        callCorrelationMetric.preInvoke();
      }

      return callCorrelationMetric;

    } catch (Throwable throwable) {
      trace.log(TraceLevel.ERROR, "unexpected", throwable);
    }
    return null;
  }


  /**
   * Constructor variant: the descriptor uses the parameter types with a void return, so a
   * constructor taking (String, int) is looked up as "<init>" "(Ljava/lang/String;I)V"; args are
   * not read here.
   */
  public static CallCorrelationMetric newInstance(MetricsClassHandle metricsClassHandle, int method, int call, Constructor initMember, Object args[]) {

    //
    // Check for valid handle.

    if (metricsClassHandle == null) {
      return null;
    }

    try {

      //
      // Obtain the instrumented class handle.

      InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = metricsClassHandle.getInstrumentedClassInstanceHandle();
      if (instrumentedClassInstanceHandle == null) {
        return null;
      }

      //
      // Get the callee class handle.

      ClassHandle callee = HandleManager.getInstance().getClassHandle(initMember.getDeclaringClass().getName(), true);
      if (callee == null) {
        return null;
      }

      //
      // Get the callee constructor handle.

      int calleeMethod = callee.getMethod("<init>", toInternalFormat(void.class, initMember.getParameterTypes()), true);
      if (calleeMethod < 0) {
        return null;
      }

      //
      // Obtain the call correlation metric for this correlation path.

      CallCorrelationMetric callCorrelationMetric = instrumentedClassInstanceHandle.getCallCorrelationMetric(method, call, callee, calleeMethod, CallType.REFLECTION, true);

      //
      // Process pre-invocation actions.

      if (callCorrelationMetric != null) {
        callCorrelationMetric.preInvoke();
      }

      return callCorrelationMetric;

    } catch (Throwable throwable) {
      trace.log(TraceLevel.ERROR, "unexpected", throwable);
    }
    return null;
  }


  /**
   * Covers Method.invoke; object and arguments are not read here, and only the target's name and
   * descriptor select the callee method.
   */
  public static CallCorrelationMetric invoke(MetricsClassHandle metricsClassHandle, int method, int call, Method target, Object object, Object arguments[]) {

    //
    // Check for valid handle.

    if (metricsClassHandle == null) {
      return null;
    }

    try {

      //
      // Obtain the instrumented class handle.

      InstrumentedClassInstanceHandle instrumentedClassInstanceHandle = metricsClassHandle.getInstrumentedClassInstanceHandle();
      if (instrumentedClassInstanceHandle == null) {
        return null;
      }

      //
      // Get the callee class handle.

      ClassHandle callee = HandleManager.getInstance().getClassHandle(target.getDeclaringClass().getName(), true);
      if (callee == null) {
        return null;
      }

      //
      // Get the callee method handle.

      int calleeMethod = callee.getMethod(target.getName(), toInternalFormat(target.getReturnType(), target.getParameterTypes()), true);
      if (calleeMethod < 0) {
        return null;
      }

      //
      // Obtain the call correlation metric for this correlation path.

      CallCorrelationMetric callCorrelationMetric = instrumentedClassInstanceHandle.getCallCorrelationMetric(method, call, callee, calleeMethod, CallType.REFLECTION, true);

      //
      // Process pre-invocation actions.

      if (callCorrelationMetric != null) {
        callCorrelationMetric.preInvoke();
      }

      return callCorrelationMetric;
    } catch (Throwable throwable) {
      trace.log(TraceLevel.ERROR, "unexpected", throwable);
    }
    return null;
  }


  /**
   * Counterpart of newInstance and invoke: a null metric, as those return on any failure, is
   * silently ignored, so callers may pass their result through unchecked.
   */
  public static void postInvoke(CallCorrelationMetric callCorrelationMetric, int startTime) {

    if (callCorrelationMetric == null) {
      return;
    }

    try {

      // The level check avoids building the argument array and boxing startTime when verbose
      // tracing is off.
      if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
        trace.log(TraceLevel.VERBOSE, "postInvoke", new Object[] { callCorrelationMetric, new Integer(startTime) });
      }

      callCorrelationMetric.postInvoke(startTime);

    } catch (Throwable throwable) {
      trace.log(TraceLevel.ERROR, "unexpected", throwable);
    }
  }

  /**
   Convert a return type and an array of Class objects representing
   argument types to an internal format method signature.
   */

  public static String toInternalFormat(Class returnType, Class argumentTypes[]) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("(");
    // A null argument array is treated as no arguments, so a null array with void.class gives
    // "()V".
    int numberOfArguments = argumentTypes != null ? argumentTypes.length : 0;
    for (int index = 0; index < numberOfArguments; index++) {
      toInternalFormat(argumentTypes[index], buffer);
    }
    buffer.append(")");
    toInternalFormat(returnType, buffer);
    return buffer.toString();
  }

  /**
   * Descriptor for a single type, for example "[I" for int[] or "Ljava/lang/Object;" for Object.
   */
  public static String toInternalFormat(Class type) {
    StringBuffer buffer = new StringBuffer();
    toInternalFormat(type, buffer);
    return buffer.toString();
  }

  private static void toInternalFormat(Class type, StringBuffer buffer) {
    // Each array dimension adds one "[" before the element type, so int[][] becomes "[[I".
    while (type.isArray()) {
      buffer.append("[");
      type = type.getComponentType();
    }
    // Reference types become "L" plus the binary name with dots turned into slashes plus ";";
    // nested classes keep their "$", e.g. "LOuter$Inner;".
    if (type.isPrimitive() == false) {
      buffer.append("L");
      buffer.append(type.getName().replace('.', '/'));
      buffer.append(";");
    } else {

      //
      // Primitive type.

      String internalFormat = (String)internalFormatMap.get(type);
      if (internalFormat != null) {
        buffer.append(internalFormat);
      }
    }
  }

  /**
   * Renders through dumpOn with no indent, so the text includes the whole caller chain.
   */
  public String toString() {
    StringBufferWriter stringBufferWriter = new StringBufferWriter();
    dumpOn(stringBufferWriter, "");
    return stringBufferWriter.toString();
  }

  public String toString(StringBuffer stringBuffer, String indent) {
    StringBufferWriter stringBufferWriter = new StringBufferWriter(stringBuffer);
    dumpOn(stringBufferWriter, indent);
    return stringBufferWriter.toString();
  }

  public void dumpOn(PrintWriter out) {
    dumpOn(out, "");
  }

  /**
   * Relies on instrumentedClassInstanceHandle, which only the four-argument constructor sets; the
   * output is Class.method plus descriptor, e.g. "a.B.run()V".
   */
  public void dumpOn(PrintWriter out, String indent) {
    String nindent = "  " + indent;
    out.print(instrumentedClassInstanceHandle.getClassName());
    out.print(".");
    out.print(instrumentedClassInstanceHandle.getMethodName(method));
    out.print(instrumentedClassInstanceHandle.getSignature(method));
    // Recurses down the caller chain, adding two spaces of indent per level, so a depth-3 chain
    // prints three "called from" lines, each nested further.
    if (callerCallCorrelation != null) {
      out.println();
      out.print(nindent);
      out.print("called from ");
      callerCallCorrelation.dumpOn(out, nindent);
      out.println();
    }
  }

  /**
   Mapping of primitive types to internal format signatures.
   */

  private static final Map internalFormatMap = new HashMap();

  static {
    // Standard JVM descriptor letters; long is "J" and boolean is "Z", not their initials.
    internalFormatMap.put(boolean.class, "Z");
    internalFormatMap.put(byte.class, "B");
    internalFormatMap.put(char.class, "C");
    internalFormatMap.put(short.class, "S");
    internalFormatMap.put(int.class, "I");
    internalFormatMap.put(long.class, "J");
    internalFormatMap.put(float.class, "F");
    internalFormatMap.put(double.class, "D");
    internalFormatMap.put(void.class, "V");
  }
  /**
   * Declared after the static block, but that block does not log, so the static initialisation
   * order is not disturbed.
   */
  private static final Trace trace = Trace.getInstance(CallCorrelation.class);

  private static boolean verbose = false;

  /**
   True if a more performant ThreadLocal implementation is available.
   */

  private static final boolean fastThreadLocalAvailable = false;

  /**
   True if the JVM implementation supports a more performant
   ThreadLocal implementation and it is enabled.
   */

  private static boolean useFastThreadLocal = false;

  /**
   Called when static configuration data may have changed.
   */

  private static void configurationChanged() {
    try {

      //
      // Initialize the configuration data.

      SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
      // The value "<java>" turns the fast thread-local off; any other value, including the default
      // "<fast>", copies fastThreadLocalAvailable.
      String threadLocalStrategy = systemConfiguration.getProperty("indepth.j2ee.runtime.callCorrelation.threadLocal.strategy", "<fast>");
      if ("<java>".equals(threadLocalStrategy)) {
        useFastThreadLocal = false;
      } else {
        useFastThreadLocal = fastThreadLocalAvailable;
      }

      trace.log(TraceLevel.DEBUG, "data", new Object[] { "fastThreadLocalAvailable", new Boolean(fastThreadLocalAvailable) });
      trace.log(TraceLevel.DEBUG, "data", new Object[] { "useFastThreadLocal", new Boolean(useFastThreadLocal) });

    } catch (Throwable throwable) {
      trace.log(TraceLevel.ERROR, "unexpected", throwable);
    }
  }


  /**
   The current correlated call information.
   */

  public int call;
  public boolean logging;

  private InstrumentedClassInstanceHandle instrumentedClassInstanceHandle;
  private int method;
  /**
   * Link to the calling frame; null marks the bottom of the chain and ends the recursion in
   * dumpOn.
   */
  private CallCorrelation callerCallCorrelation;
  private CallCorrelation calleeCallCorrelation;
  private CallCorrelationMetric callCorrelationMetric;
  /**
   * Shared one-element array; slot 0 holds the current frame, and leave overwrites it with this
   * frame's caller.
   */
  private final CallCorrelation callCorrelationHolder[];
}
