/*
 * An unchecked Error whose message is a key, with a list of parameters for that key and its own
 * cause field rather than one passed to Throwable. The shorter constructors delegate to the two
 * three-argument ones. The printStackTrace overrides append a "Caused by: " line and the cause's
 * trace.
 */
package com.sydalia.javaperf.bootstrap;

import java.io.PrintStream;
import java.io.PrintWriter;

public class BootstrapError extends Error
{
  private static final long serialVersionUID = 1L;

  BootstrapError (final String namedKey)
  {
    // A null third argument selects the Object[] overload, so the parameters become an empty
    // array.
    this(null, namedKey, null);
  }

  BootstrapError (final String namedKey, final Object parameter)
  {
    // A single Object selects the one-element overload, so even a null parameter gives an array of
    // length one.
    this(null, namedKey, parameter);
  }

  BootstrapError (final String namedKey, final Object[] parameters)
  {
    this(null, namedKey, parameters);
  }

  BootstrapError (final Throwable cause)
  {
    this(cause, null, (Object[]) null);
  }

  BootstrapError (final Throwable cause, final String namedKey)
  {
    this(cause, namedKey, null);
  }

  BootstrapError (final Throwable cause, final String namedKey, final Object parameter)
  {
    super(namedKey);
    this.parameters = new Object[]{parameter};
    this.cause = cause;
  }

  BootstrapError (final Throwable cause, final String namedKey, final Object[] parameters)
  {
    super(namedKey);
    this.parameters = (parameters == null) ? new Object[0] : parameters;
    this.cause = cause;
  }

  public Object[] getMessageParameters ()
  {
    // Returns a copy so callers cannot replace stored entries; the parameter objects themselves
    // are shared.
    return this.parameters.clone();
  }

  private final Object[] parameters;

  @Override
  public Throwable getCause ()
  {
    return this.cause;
  }

  private final Throwable cause;

  @Override
  public void printStackTrace ()
  {
    this.printStackTrace(System.err);
  }

  @Override
  public void printStackTrace (final PrintStream out)
  {
    // Holding the stream's lock keeps this trace and the cause's trace together when other threads
    // print to that stream under the same lock.
    synchronized (out)
    {
      super.printStackTrace(out);
      if (this.cause != null)
      {
        out.print("Caused by: ");
        this.cause.printStackTrace(out);
      }
    }
  }

  @Override
  public void printStackTrace (final PrintWriter out)
  {
    synchronized (out)
    {
      super.printStackTrace(out);
      if (this.cause != null)
      {
        out.print("Caused by: ");
        this.cause.printStackTrace(out);
      }
    }
  }
}
