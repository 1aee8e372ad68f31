/*
 * Type-safe enumeration of two conditional kinds, CORRELATION and LOGGING, each with a fixed
 * index. Equality and hashing use that index alone. readResolve returns the shared constant for a
 * deserialized copy, so identity comparisons stay valid after serialization.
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
 An enumeration of callee conditional types.

 */

public final class CalleeConditionalType implements Serializable {

  /**
   Obtain all values of this enum.
   */

  public static List getValues() {
    return values;
  }

  /**
   Constructor. <code>name</code> is only informational.
   */

  private CalleeConditionalType(String name, int index) {
    this.name = name;
    this.index = index;
  }

  /**
   For Java Serialization.
   */

  private Object readResolve() throws ObjectStreamException {
    // Matching goes through equals, so a deserialized LOGGING (index 1) resolves to the shared
    // LOGGING constant.
    int index = values.indexOf(this);
    if (index >= 0) {
      return values.get(index);
    } else {
      return this;
    }
  }

  public int hashCode() {
    return index;
  }

  public boolean equals(Object that) {
    if (that instanceof CalleeConditionalType) {
      return this.equals((CalleeConditionalType)that);
    } else {
      // Any other type, or null, falls back to Object identity and so compares unequal.
      return super.equals(that);
    }
  }

  public boolean equals(CalleeConditionalType that) {
    if (that == this) {
      return true;
    }
    if (that == null) {
      return false;
    }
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

  public final static CalleeConditionalType CORRELATION = new CalleeConditionalType("CORRELATION", 0);
  public final static CalleeConditionalType LOGGING = new CalleeConditionalType("LOGGING", 1);

  /**
   * Static fields initialise in textual order, so this list must stay below the constants it
   * contains.
   */
  private static final List values =
    Collections.unmodifiableList(
      Arrays.asList(
        new Object[] { CORRELATION, LOGGING }
      )
    );

  public final String name;
  public final int index;
}
