/*
 * Base for instrumentation descriptors that name a callee by an integer index, which is -1 until
 * it is set. The callee is the only state it adds. It is externalized as a single int, XORed into
 * the hash, and compared after the instrumentation type for both equality and ordering. The two
 * dumpDetailsOn overloads print it for debugging, resolving it to class, method and signature
 * through whichever instrumented class descriptor is supplied.
 */
package com.sydalia.javaperf.runtime.instrumentation;

import com.sydalia.javaperf.runtime.Instrumentation;
import com.sydalia.javaperf.runtime.InstrumentationType;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceData;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceHandle;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;

abstract
class AbstractCallerInstrumentation
    extends Instrumentation
{
  /**
   * Leaves callee at -1 until readExternal or a subclass sets it.
   */
  protected AbstractCallerInstrumentation()
    { super(); }

  protected AbstractCallerInstrumentation(final int callee_)
  {
    super();
    callee = callee_;
  }

  // Serialization support.
  // *****************************************************************************************************************

  /**
   * @see Externalizable
   */
  public
  void readExternal(final ObjectInput in)
      throws IOException, ClassNotFoundException
  {
    // Must mirror writeExternal exactly: one int, which may be negative.
    callee = in.readInt();
  }

  /**
   * @see Externalizable
   */
  public
  void writeExternal(final ObjectOutput out)
      throws IOException
  {
    out.writeInt(callee);
  }

  // Equality.
  // *****************************************************************************************************************

  /**
   * @see Instrumentation#hashCode()
   */
  public
  int hashCode()
  {
    // For example, callee 3 XORs 0x300 into the superclass hash.
    return super.hashCode()
        ^ (callee << 8);
  }

  /**
   * @see Instrumentation#equals(Object)
   */
  public
  boolean equals(final Object o)
  {
    if (o == this)
      return true;
    else if (o instanceof AbstractCallerInstrumentation)
      return equals((AbstractCallerInstrumentation) o);
    else
      return super.equals(o);
  }

  public
  boolean equals(final AbstractCallerInstrumentation o)
  {
    if (o == this)
      return true;
    else if (o == null)
      return false;
    // Types are checked first, so two descriptors with the same callee but different types are
    // unequal. Two null types count as matching. Superclass equality is not consulted here.
    final InstrumentationType this_type = getInstrumentationType();
    final InstrumentationType that_type = o.getInstrumentationType();
    if ((this_type != that_type)
          && ((this_type == null)
              || !this_type.equals(that_type)))
      return false;
    return callee == o.callee;
  }

  // Comparison.
  // *****************************************************************************************************************

  /**
   * @see Comparable#compareTo(Object)
   */
  public
  int compareTo(final Object o)
  {
    return o instanceof AbstractCallerInstrumentation
        ? compareTo((AbstractCallerInstrumentation) o)
        : super.compareTo(o);
  }

  /**
   * @see Comparable#compareTo(Object)
   */
  public
  int compareTo(final AbstractCallerInstrumentation o)
  {
    if (o == this)
      return 0;
    else if (o == null)
      return 1;
    final InstrumentationType this_type = getInstrumentationType();
    final InstrumentationType that_type = o.getInstrumentationType();
    // When this side has no type, the result is 0 if the other also has none, and otherwise the
    // other type's index; callees are not compared in that case.
    if  (this_type == null)
      return (that_type == null) ? 0 : that_type.index;
    // A tie on type falls back to the callee difference; callees 7 and 4 give 3.
    int result = this_type.compareTo(that_type);
    if (result == 0)
      result = callee - o.callee;
    return result;
  }

  public
  int getCallee()
    { return callee; }

  // Development support.
  // *****************************************************************************************************************

  protected
  void dumpDetailsOn(
    final InstrumentedClassInstanceHandle type,
    final int method,
    final PrintWriter out,
    final String indent,
    final boolean inline)
  {
    // Block form wraps the details in parentheses. Inline form adds a separating comma only when a
    // type is given.
    if (!inline)
      out.print(" (");
    else if (type != null)
      out.print(", ");
    // A negative callee prints the invalid marker. In block form without a type or a method, only
    // the raw index appears, such as <callee #5>. Otherwise the type resolves class, method and
    // signature from the method and callee indices. Inline with no type prints nothing.
    if (callee < 0)
      out.print(getInvalidCallee());
    else if (!inline && ((type == null) || (method < 0)))
    {
      out.print("<callee #");
      out.print(callee);
      out.print(">");
    }
    else if (type != null)
    {
      out.print(type.getClassName(method, callee));
      out.print(".");
      out.print(type.getMethodName(method, callee));
      out.print(type.getSignature(method, callee));
    }
    if (!inline)
      out.print(")");
  }

  /**
   * Same formatting as the handle overload, but names are resolved through the instance data.
   */
  protected
  void dumpDetailsOn(
    final InstrumentedClassInstanceData type,
    final int method,
    final PrintWriter out,
    final String indent,
    final boolean inline)
  {
    if (!inline)
      out.print(" (");
    else if (type != null)
      out.print(", ");
    if (callee < 0)
      out.print(getInvalidCallee());
    else if (!inline && ((type == null) || (method < 0)))
    {
      out.print("<callee #");
      out.print(callee);
      out.print(">");
    }
    else if (type != null)
    {
      out.print(type.getClassName(method, callee));
      out.print(".");
      out.print(type.getMethodName(method, callee));
      out.print(type.getSignature(method, callee));
    }
    if (!inline)
      out.print(")");
  }

  /**
   * Subclasses may override this to change the text shown for a negative callee.
   */
  protected
  String getInvalidCallee()
    { return "<invalid>"; }

  /**
   * -1 marks a callee that has not been set.
   */
  protected int callee = -1;

  private static final long serialVersionUID = 1L;
}
