package com.sydalia.javaperf.runtime.instrumentation;

import com.sydalia.javaperf.runtime.Instrumentation;
import com.sydalia.javaperf.runtime.InstrumentationType;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceData;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceHandle;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;

/**
 * The instrumentation descriptor for propagating a captured method argument.
 */
public
class ArgumentCapturePropagation
    extends Instrumentation
{
  public
  ArgumentCapturePropagation()
    { super(); }

  public
  ArgumentCapturePropagation(final int argument_)
  {
    super();
    // Limited to 0 to 255 so the index fits the single byte used in serialization.
    if ((argument_ < 0) || (argument_ > 255))
      throw new IllegalArgumentException(Integer.toString(argument_));
    argument = argument_;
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
    // Masks to 0 to 255; a plain cast of the byte would turn 128 and above negative.
    argument = (int) in.readByte() & 255;
  }

  /**
   * @see Externalizable
   */
  public
  void writeExternal(final ObjectOutput out)
      throws IOException
  {
    out.writeByte(argument);
  }

  // Equality.
  // *****************************************************************************************************************

  /**
   * @see Instrumentation#hashCode()
   */
  public
  int hashCode()
  {
    // Shifting by 8 keeps the argument index off the low byte of the base hash.
    return super.hashCode()
        ^ (argument << 8);
  }

  /**
   * @see Instrumentation#equals(Object)
   */
  public
  boolean equals(final Object o)
  {
    if (o == this)
      return true;
    else if (o instanceof ArgumentCapturePropagation)
      return equals((ArgumentCapturePropagation) o);
    else
      return super.equals(o);
  }

  public
  boolean equals(final ArgumentCapturePropagation o)
  {
    if (o == this)
      return true;
    else if (o == null)
      return false;
    // Only the argument is compared; the type is fixed by the class.
    return argument == o.argument;
  }

  // Comparison.
  // *****************************************************************************************************************

  /**
   * @see Comparable#compareTo(Object)
   */
  public
  int compareTo(final Object o)
  {
    return o instanceof ArgumentCapturePropagation
        ? compareTo((ArgumentCapturePropagation) o)
        : super.compareTo(o);
  }

  /**
   * @see Comparable#compareTo(Object)
   */
  public
  int compareTo(final ArgumentCapturePropagation o)
  {
    if (o == this)
      return 0;
    else if (o == null)
      return 1;
    // Safe from overflow because both values are in 0 to 255.
    return argument - o.argument;
  }

  public
  InstrumentationType getInstrumentationType()
    { return InstrumentationType.ARGUMENT_CAPTURE_PROPAGATION; }

  /**
   * Return the index of the captured and propagated argument.
   *
   * @return int The captured and propagated argument index.
   */
  public final
  int getArgument()
    { return argument; }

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
    if (!inline)
      out.print(" (");
    else if (type != null)
      out.print(", ");
    // Inline output prints the index only when a type is given, matching the separator above.
    if (!inline || (type != null))
      out.print(argument);
    if (!inline)
      out.print(")");
  }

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
    if (!inline || (type != null))
      out.print(argument);
    if (!inline)
      out.print(")");
  }

  private int argument;

  private static final long serialVersionUID = 1L;
}
