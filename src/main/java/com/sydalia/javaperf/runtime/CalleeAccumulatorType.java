/*
 * Type-safe enumeration of the accumulator kinds, each carrying an index used as a slot number.
 * CallCorrelationMetric indexes its two-slot arrays with INVOCATION_COUNT (0) and EXECUTION_TIME
 * (1). Equality and hashing use the index alone, and readResolve maps deserialized copies back to
 * the shared constants.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 An enumeration of callee accumulator types.

 */

public final class CalleeAccumulatorType implements Serializable {

  /**
   Obtain all values of this enum.
   */

  public static List getValues() {
    return values;
  }

  /**
   Constructor. <code>name</code> is only informational.
   */

  private CalleeAccumulatorType(String name, int index) {
    this.name = name;
    this.index = index;
  }

  /**
   For Java Serialization.
   */

  private Object readResolve() throws ObjectStreamException {
    // indexOf relies on equals, which compares index values, so a deserialized copy with index 1
    // resolves to EXECUTION_TIME.
    int index = values.indexOf(this);
    if (index >= 0) {
      return values.get(index);
    } else {
      return this;
    }
  }

  public int hashCode() {
    // Index doubles as the hash code, which is consistent with equals.
    return index;
  }

  public boolean equals(Object that) {
    if (that instanceof CalleeAccumulatorType) {
      return this.equals((CalleeAccumulatorType)that);
    } else {
      return super.equals(that);
    }
  }

  public boolean equals(CalleeAccumulatorType that) {
    if (that == this) {
      return true;
    }
    if (that == null) {
      return false;
    }
    // Two instances with the same index are equal even if their names differ.
    return this.index == that.index;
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

  public void dumpOn(PrintWriter out, String indent) {
    out.print(name);
  }

  private static final long serialVersionUID = 1L;

  /**
   * Indices double as array slots in CallCorrelationMetric and as offsets in its sample(long[],
   * long[], int), so they must stay stable.
   */
  public final static CalleeAccumulatorType INVOCATION_COUNT = new CalleeAccumulatorType("INVOCATION_COUNT", 0);
  public final static CalleeAccumulatorType EXECUTION_TIME = new CalleeAccumulatorType("EXECUTION_TIME", 1);
  public final static CalleeAccumulatorType DATA_COLLECTION_TIME = new CalleeAccumulatorType("DATA_COLLECTION_TIME", 2);
  public final static CalleeAccumulatorType DATA_COLLECTION_COUNT = new CalleeAccumulatorType("DATA_COLLECTION_COUNT", 3);

  /**
   * Declared after the constants so it is built from initialised values; list positions match each
   * index.
   */
  private static final List values =
    Collections.unmodifiableList(
      Arrays.asList(
        new Object[] { INVOCATION_COUNT, EXECUTION_TIME, DATA_COLLECTION_TIME, DATA_COLLECTION_COUNT }
      )
    );

  public final String name;
  public final int index;
}
