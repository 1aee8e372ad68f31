/*
 * Counts invocations and accumulates elapsed time for one caller-to-callee edge, identified by a
 * callee class handle, a method index and a CallType. preInvoke or preInvokeWithTime adds one to a
 * 32-bit invocation counter, and postInvoke adds the Clock.time difference to a 32-bit time
 * counter. Readers get two views: the change since the last rollAccumulators, taken as an unsigned
 * 32-bit difference from a saved baseline, and a 64-bit total that adds that change to what
 * earlier rolls folded in. write, both sample methods and dumpOn report these views without
 * changing them; only rollAccumulators moves the baseline.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

/**
 Represents a metric for a specific call correlation, which is a
 caller-callee class and method mapping.

 */

public class CallCorrelationMetric {

  /**
   Constructor.
   */

  CallCorrelationMetric(ClassHandle classHandle, int method, CallType callType, CallCorrelationMetric previousCallCorrelationMetric) {
    // previousCallCorrelationMetric links this metric to another, and
    // getPreviousCallCorrelationMetric exposes that link unchanged.
    this.classHandle = classHandle;
    this.method = method;
    this.callType = callType;
    this.previousCallCorrelationMetric = previousCallCorrelationMetric;
  }

  /**
   Called to persist this correlation metric.
   */

  public void write(int callee, ObjectOutputStream objectOutputStream) throws IOException {
    // Record layout: class name, method name, signature, call type object, callee, then delta and
    // total for the invocation count, then delta and total for the execution time; a reader must
    // follow this order.
    objectOutputStream.writeUTF(getClassName());
    objectOutputStream.writeUTF(getMethodName());
    objectOutputStream.writeUTF(getSignature());
    objectOutputStream.writeObject(getCallType());
    objectOutputStream.writeInt(callee);
    sample(CalleeAccumulatorType.INVOCATION_COUNT, objectOutputStream);
    sample(CalleeAccumulatorType.EXECUTION_TIME, objectOutputStream);
  }

  public int hashCode() {
    // Built from the same three fields that matches compares.
    return (classHandle.hashCode() ^ callType.hashCode()) + method;
  }

  public boolean matches(ClassHandle classHandle, int method, CallType callType) {
    // Handles and call types are compared by identity, which holds for deserialized CallType
    // values because their readResolve returns the shared constants.
    if (this.classHandle != classHandle) {
      return false;
    }
    if (this.method != method) {
      return false;
    }
    if (this.callType != callType) {
      return false;
    }
    return true;
  }

  public CallCorrelationMetric getPreviousCallCorrelationMetric() {
    return previousCallCorrelationMetric;
  }

  public String getClassName() {
    return classHandle.getClassName();
  }

  public String getMethodName() {
    return classHandle.getMethodName(method);
  }

  public String getSignature() {
    return classHandle.getSignature(method);
  }

  public CallType getCallType() {
    return callType;
  }

  public long getChangeInAccumulator(CalleeAccumulatorType calleeAccumulatorType) {
    // Unsigned wrap-around: if the baseline is 0 and the int counter has wrapped to -1294967296
    // after 3000000000 increments, adding 0x100000000 gives 3000000000; changes of 2^32 or more
    // between rolls cannot be told apart.
    long changeInAccumulator = accumulators[calleeAccumulatorType.index] - sampledAccumulators[calleeAccumulatorType.index];
    if (changeInAccumulator < 0) {
      changeInAccumulator += 0x100000000L;
    }
    return changeInAccumulator;
  }


  public long getAccumulator(CalleeAccumulatorType calleeAccumulatorType) {
    long changeInAccumulator = accumulators[calleeAccumulatorType.index] - sampledAccumulators[calleeAccumulatorType.index];
    if (changeInAccumulator < 0) {
      changeInAccumulator += 0x100000000L;
    }
    // Total equals the amounts folded in by earlier rolls plus the change still pending since the
    // last roll.
    return changeInAccumulator + accumulated[calleeAccumulatorType.index];
  }


  public void preInvoke() {
    accumulators[CalleeAccumulatorType.INVOCATION_COUNT.index]++;
  }

  /**
   * Returns the start time that the caller later hands to postInvoke.
   */
  public int preInvokeWithTime() {
    accumulators[CalleeAccumulatorType.INVOCATION_COUNT.index]++;
    return Clock.time;
  }

  public void postInvoke(int startTime) {
    // int arithmetic, so the time counter wraps at 32 bits just like the invocation count; the
    // wrap is undone when the change is read.
    accumulators[CalleeAccumulatorType.EXECUTION_TIME.index] += Clock.time - startTime;
  }

  /**
   * Writes into caller-owned arrays at offset index: slot index+0 gets the count and slot index+1
   * gets the time, per the INVOCATION_COUNT and EXECUTION_TIME indices 0 and 1.
   */
  void sample(long accumulators[], long accumulated[], int index) {
    sample(accumulators, accumulated, index, CalleeAccumulatorType.INVOCATION_COUNT);
    sample(accumulators, accumulated, index, CalleeAccumulatorType.EXECUTION_TIME);
  }

  private void sample(long accumulators[], long accumulated[], int index, CalleeAccumulatorType calleeAccumulatorType) {
    int accumulator = this.accumulators[calleeAccumulatorType.index];
    long changeInAccumulator = accumulator - sampledAccumulators[calleeAccumulatorType.index];
    if (changeInAccumulator < 0) {
      changeInAccumulator += 0x100000000L;
    }
    accumulators[calleeAccumulatorType.index + index] = changeInAccumulator;
    // Stores the running total (earlier rolls plus the pending change) beside the delta; this
    // metric's own state is left as it was.
    accumulated[calleeAccumulatorType.index + index] = this.accumulated[calleeAccumulatorType.index] + changeInAccumulator;
  }

  private void sample(CalleeAccumulatorType calleeAccumulatorType, ObjectOutputStream objectOutputStream) throws IOException {
    int accumulator = accumulators[calleeAccumulatorType.index];
    long changeInAccumulator = accumulator - sampledAccumulators[calleeAccumulatorType.index];
    if (changeInAccumulator < 0) {
      changeInAccumulator += 0x100000000L;
    }
    objectOutputStream.writeLong(changeInAccumulator);
    // Writes the delta, then the total, for one accumulator, matching the layout described at
    // write.
    objectOutputStream.writeLong(accumulated[calleeAccumulatorType.index] + changeInAccumulator);
  }

  void rollAccumulators() {
    int length = accumulators.length;
    for (int index = 0; index < length; index++) {
      // For each slot: measure the change from the baseline, make the current value the new
      // baseline, and fold the change into the 64-bit total, so getChangeInAccumulator reads 0
      // until new activity arrives.
      int accumulator = accumulators[index];
      long changeInAccumulator = accumulator - sampledAccumulators[index];
      if (changeInAccumulator < 0) {
        changeInAccumulator += 0x100000000L;
      }
      sampledAccumulators[index] = accumulator;
      accumulated[index] += changeInAccumulator;
    }
  }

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
   * Output shape: "a.B.m()V {", then "invocationCount = total (delta);" and "executionTime = total
   * (delta);" on indented lines, then the closing brace at the caller's indent.
   */
  public void dumpOn(PrintWriter out, String indent) {
    String nindent = "  " + indent;
    out.print(classHandle.getClassName());
    out.print(".");
    out.print(classHandle.getMethodName(method));
    out.print(classHandle.getSignature(method));

    out.println(" {");
    out.print(nindent);
    out.print("invocationCount = ");
    out.print(getAccumulator(CalleeAccumulatorType.INVOCATION_COUNT));
    out.print(" (");
    out.print(getChangeInAccumulator(CalleeAccumulatorType.INVOCATION_COUNT));
    out.println(");");

    out.print(nindent);
    out.print("executionTime = ");
    out.print(getAccumulator(CalleeAccumulatorType.EXECUTION_TIME));
    out.print(" (");
    out.print(getChangeInAccumulator(CalleeAccumulatorType.EXECUTION_TIME));
    out.println(");");

    out.print(indent);
    out.print("}");
  }

  /**
   The target class handle.
   */

  ClassHandle classHandle;

  /**
   The target method handle.
   */

  int method;

  /**
   The accumulators.
   */

  int accumulators[] = new int[2];

  /**
   * Baseline taken at the last roll and 64-bit totals, indexed the same way as accumulators.
   */
  private int sampledAccumulators[] = new int[2];
  private long accumulated[] = new long[2];

  /**
   The call type.
   */

  CallType callType = CallType.REFLECTION;

  /**
   The previous call correlation metric, if any.
   */

  private CallCorrelationMetric previousCallCorrelationMetric;
}
