package com.sydalia.javaperf.runtime;

/**
* <code>Instrumentation</code> is the base class for all 
* instrumentation.
*/
public abstract class Instrumentation implements java.io.Externalizable, java.lang.Comparable {

    /**
     * Externalizable subclasses write their own state; the version passed to readExternal(in,
     * version) is the only version this class keeps.
     */
    private static final long serialVersionUID = 1;

    protected int version;

    protected Instrumentation() {
    }

    /**
    * The version is set as the object's data is restored; it cannot be explicitly set.
    * @return the version of the instrumentation object.
    */
    public int getVersion() {
        return version;
    }
    /**
    * Provides the implementation for instrumentation objects
    * to restore their state from a serialized stream.
    */
    public abstract void readExternal(java.io.ObjectInput in) throws java.io.IOException, java.lang.ClassNotFoundException;

    /**
    * Records the given version, then restores the object's state from the stream.
    */
    public void readExternal(java.io.ObjectInput in, int version) throws java.io.IOException, java.lang.ClassNotFoundException {
        // Set before readExternal runs so subclasses can branch on the version while reading.
        this.version = version;
        readExternal(in);
    }
    /**
    * Provides the implementation for instrumentation objects
    * to store their state to a serialized stream.
    */
    public abstract void writeExternal(java.io.ObjectOutput out) throws java.io.IOException;
    /**
    * Calculation of an <code>hashCode</code> for an instrumentation object 
    * is based solely on its type.
    * @return the hashCode of the instrumentation's type
    */
    public int hashCode() {
        // Every instance of one type shares a hash, while equals holds only for the same instance,
        // so hashed collections see collisions but no false matches.
        return getInstrumentationType().index;
    }
    /**
    * The reflexive test provides no equivalentcy test of containing attributes.
    * @param that the object being compared to.
    * @return <code>true</code> only iff <code>this == that</code>
    */
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        // Falls back to identity equality, so distinct instances with equal contents are never
        // equal.
        return super.equals(that);
    }
    /**
    * @return the result of comparing instrumentation types, or else the class names
    */
    public int compareTo(Object that) {
        if (that instanceof Instrumentation) {
            return compareTo((Instrumentation)that);
        }
        if (that == this) {
            return 0;
        }
        if (that == null) {
            return 1;
        }
        return getClass().getName().compareTo(that.getClass().getName());
    }
    /**
    * @return the result of comparing the instrumentation types
    */
    public int compareTo(Instrumentation that) {
        if (that == this) {
            return 0;
        }
        if (that == null) {
            return 1;
        }
        return getInstrumentationType().compareTo(that.getInstrumentationType());
    }
    /**
    * The type of an instrumentation object.
    * @return the type of the instrumentation object.
    */
    abstract public InstrumentationType getInstrumentationType();
    /**
    * Generate a String containing the contents of the instrumentation.
    * @return a String containing the contents of the instrumentation.
    */
    public String toString() {
        com.sydalia.javaperf.util.StringBufferWriter out = new com.sydalia.javaperf.util.StringBufferWriter();
        // The cast picks the handle overload; a null handle with details off prints only the type
        // name.
        dumpOn((InstrumentedClassInstanceHandle) null, -1, out, "", false);
        return out.toString();
    }
    /**
    * Generate a String containing the contents of the instrumentation.
    * @return a String containing the contents of the instrumentation.
    */
    public String toString(InstrumentedClassInstanceHandle data, int methodId, boolean details) {
        com.sydalia.javaperf.util.StringBufferWriter out = new com.sydalia.javaperf.util.StringBufferWriter();
        dumpOn(data, methodId, out, "", details);
        return out.toString();
    }
    /**
    * Generate a String containing the contents of the instrumentation.
    * @return a String containing the contents of the instrumentation.
    */
    public String toString(InstrumentedClassInstanceHandle data, int methodId, StringBuffer stringBuffer, String indent, boolean details) {
        com.sydalia.javaperf.util.StringBufferWriter out = new com.sydalia.javaperf.util.StringBufferWriter(stringBuffer);
        dumpOn(data, methodId, out, indent, details);
        return out.toString();
    }
    /**
    * Generate a String containing the contents of the instrumentation.
    * @return a String containing the contents of the instrumentation.
    */
    public String toString(InstrumentedClassInstanceData data, int methodId, boolean details) {
        com.sydalia.javaperf.util.StringBufferWriter out = new com.sydalia.javaperf.util.StringBufferWriter();
        dumpOn(data, methodId, out, "", details);
        return out.toString();
    }
    /**
    * Generate a String containing the contents of the instrumentation.
    * @return a String containing the contents of the instrumentation.
    */
    public String toString(InstrumentedClassInstanceData data, int methodId, StringBuffer stringBuffer, String indent, boolean details) {
        com.sydalia.javaperf.util.StringBufferWriter out = new com.sydalia.javaperf.util.StringBufferWriter(stringBuffer);
        dumpOn(data, methodId, out, indent, details);
        return out.toString();
    }
    /**
    * This method is useful for debugging.  When invoked, the instrumentation object
    * is dumped into a String format, and written to the print-writer.
    */
    public void dumpOn(InstrumentedClassInstanceHandle data, int methodId, java.io.PrintWriter out, boolean details) {
        dumpOn(data, methodId, out, "", details);
    }
    /**
    * This method is useful for debugging.  When invoked, the instrumentation object
    * is dumped into a String format, and written to the print-writer.
    */
    public void dumpOn(InstrumentedClassInstanceHandle data, int methodId, java.io.PrintWriter out, String indent, boolean details) {
        // Output is type name, then subclass details, then the qualified method if requested; the
        // handle and data overloads keep this same order.
        dumpTypeOn(data, methodId, out, indent, details);
        dumpDetailsOn(data, methodId, out, indent, details);
        dumpQualifiedMethodOn(data, methodId, out, indent, details);
    }

    protected void dumpTypeOn(InstrumentedClassInstanceHandle data, int methodId, java.io.PrintWriter out, String indent, boolean details) {
       InstrumentationType type = getInstrumentationType();
       if (type == null) {
          out.print("<unknown>");
       } else {
          out.print(type.name);
       }
    }

    /**
     * Subclasses override this to print their own attributes between the type and the method.
     */
    protected void dumpDetailsOn(InstrumentedClassInstanceHandle data, int methodId, java.io.PrintWriter out, String indent, boolean details) {
      /* no operation */
    }

    protected void dumpQualifiedMethodOn(InstrumentedClassInstanceHandle data, int methodId, java.io.PrintWriter out, String indent, boolean details) {
      // The method is printed only when details are requested and data is present, e.g. ",
      // Foo.bar(I)V".
      if (details && data != null) {
        out.print(", ");
        out.print(data.getClassName());
        out.print(".");
        out.print(data.getMethodName(methodId));
        out.print(data.getSignature(methodId));
      }
    }

    /**
    * This method is useful for debugging.  When invoked, the instrumentation object
    * is dumped into a String format, and written to the print-writer.
    */
    public void dumpOn(InstrumentedClassInstanceData data, int methodId, java.io.PrintWriter out, boolean details) {
      dumpOn(data, methodId, out, "", details);
    }

    /**
    * This method is useful for debugging.  When invoked, the instrumentation object
    * is dumped into a String format, and written to the print-writer.
    */
    public void dumpOn(InstrumentedClassInstanceData data, int methodId, java.io.PrintWriter out, String indent, boolean details) {
      dumpTypeOn(data, methodId, out, indent, details);
      dumpDetailsOn(data, methodId, out, indent, details);
      dumpQualifiedMethodOn(data, methodId, out, indent, details);
    }

    protected void dumpTypeOn(InstrumentedClassInstanceData data, int methodId, java.io.PrintWriter out, String indent, boolean details) {
       InstrumentationType type = getInstrumentationType();
       if (type == null) {
          out.print("<unknown>");
       } else {
          out.print(type.name);
       }
    }

    protected void dumpDetailsOn(InstrumentedClassInstanceData data, int methodId, java.io.PrintWriter out, String indent, boolean details) {
      /* no operation */
    }

    protected void dumpQualifiedMethodOn(InstrumentedClassInstanceData data, int methodId, java.io.PrintWriter out, String indent, boolean details) {
      if (details && data != null) {
        out.print(", ");
        out.print(data.getClassName());
        out.print(".");
        out.print(data.getMethodName(methodId));
        out.print(data.getSignature(methodId));
      }
    }
}
