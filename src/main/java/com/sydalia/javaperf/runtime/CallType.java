/*
 * Type-safe enumeration of how a call site reaches its callee, with one shared instance per kind,
 * each carrying a tag equal to its position in the values list. Instances can be found by tag or
 * by a bytecode instruction's opcode. Equality and hashing go by name, and readResolve swaps
 * deserialized copies for the shared constants, so identity comparisons elsewhere keep working.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.StringBufferWriter;
import com.sydalia.javaperf.util.Utilities;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 Represents the type of JDK call, which is identified
 by the instructions below:

 <ul>
 <li>invokevirtual</li>
 <li>invokeinterface</li>
 <li>invokespecial</li>
 <li>invokestatic</li>
 <li>monitorenter</li>
 </ul>

 */

public final class CallType implements Serializable {

  /**
   Obtain all values of this enum.
   */

  public static List getValues() {
    return values;
  }

  /**
   Obtain enum instance from tag.
   */

  public static CallType findByTag(int tag) {
    // Tags are list positions, so findByTag(4) gives STATIC; any negative or too-large tag gives
    // null.
    CallType callType = null;
    if (tag >= 0 && tag < values.size()) {
      callType = (CallType)values.get(tag);
    }
    return callType;
  }

  /**
   Constructor.
   */

  private CallType(String name, int tag) {
    this.name = name;
    this.tag = tag;
    // Hash code is taken from the name, matching equals, which compares names.
    this.hashCode = name.hashCode();
  }

  /**
   For Java Serialization.
   */

  private Object readResolve() throws ObjectStreamException {
    // indexOf uses equals, which compares by name, so a deserialized copy maps back to the shared
    // constant of the same name.
    int index = values.indexOf(this);
    if (index >= 0) {
      return values.get(index);
    } else {
      return this;
    }
  }

  public int hashCode() {
    return hashCode;
  }

  public boolean equals(Object that) {
    if (that instanceof CallType) {
      return this.equals((CallType)that);
    } else {
      // For null or any non-CallType object this falls back to Object identity, which returns
      // false.
      return super.equals(that);
    }
  }

  public boolean equals(CallType that) {
    if (that == this) {
      return true;
    }
    if (that == null) {
      return false;
    }
    return Utilities.equals(this.name, that.name);
  }

  /**
   Factory method.
   */

  public static CallType getCallType(ByteCode.InstructionIterator instructionIterator) {
    CallType callType = null;
    // Any opcode other than these five yields null.
    switch (instructionIterator.getOpcode()) {
    case 185: // invokeinterface
      callType = CallType.INTERFACE;
      break;

    case 183: // invokespecial
      callType = CallType.SPECIAL;
      break;

    case 184: // invokestatic
      callType = CallType.STATIC;
      break;

    case 182: // invokevirtual
      callType = CallType.VIRTUAL;
      break;

    case 194: // monitorenter
      callType = CallType.MONITORENTER;
      break;

    default:
      break;
    }
    return callType;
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

  public final static CallType CORRELATION = new CallType("CORRELATION", 0);
  public final static CallType INTERFACE = new CallType("INTERFACE", 1);
  public final static CallType REFLECTION = new CallType("REFLECTION", 2);
  public final static CallType SPECIAL = new CallType("SPECIAL", 3);
  public final static CallType STATIC = new CallType("STATIC", 4);
  public final static CallType VIRTUAL = new CallType("VIRTUAL", 5);
  public final static CallType MONITORENTER = new CallType("MONITORENTER", 6);

  /**
   * Must come after the constants because static fields initialise in textual order; its order
   * must also match the tags for findByTag to work.
   */
  private static final List values =
    Collections.unmodifiableList(
      Arrays.asList(
        new Object[] { CORRELATION, INTERFACE, REFLECTION, SPECIAL, STATIC, VIRTUAL, MONITORENTER }
      )
    );

  public final String name;
  final int hashCode;
  public final int tag;
}
