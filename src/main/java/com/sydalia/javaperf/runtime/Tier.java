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
 * <code>Tier</code> Enumerate and define 'tier's at which instrumentation can be initiated. Each tier correspond to a
 * category of classes loaded by a class loader.
 * <p>
 * Tiers:
 * <ul>
 * <li> Container_Tier : This is the tier of container classes, that is classes
 * <em>not</em> overridden within the application class loader.
 * </li>
 * <li> Application_Tier : This tier correspond to classes overridden within the application class loader.
 * </li>
 * <li> Other_Tier : All other classes that are not currently mapped to a tier (including dynamically generated classes).
 * </li>
 * <li> Ignored_Tier : A tier for which nothing should be done.
 * </li>
 * </ul>
 */
public final
class Tier
    implements Serializable
{
  /**
   * Static list of all tier objects.
   */
  public static List getValues()
    { return values; }

  /**
   * Container tier (container classes). This tier correspond to classes <em>not</em> overridden within the
   * application class loader.
   */
  public static final Tier CONTAINER_TIER = new Tier("CONTAINER_TIER");

  /**
   * Application tier (application visible classes). This tier correspond to classes  overridden within the
   * application class loader.
   */
  public static final Tier APPLICATION_TIER = new Tier("APPLICATION_TIER");

  /**
   * Other tier (not mapped to a tier). Including dynamically generated classes and any other
   */
  public static final Tier OTHER_TIER = new Tier("OTHER_TIER");

  /**
   * Ignored tier: a tier for which we should do nothing.
   */
  public static final Tier IGNORED_TIER = new Tier("IGNORED_TIER");

  /**
   * Private so that the four constants are the only instances created directly.
   */
  private
  Tier(final String name_)
  {
    super();
    name = name_;
  }

  // Development Support.
  // *****************************************************************************************************************

  public
  String toString()
  {
    final StringBufferWriter out = new StringBufferWriter();
    dumpOn(out, "");
    return out.toString();
  }

  /**
   * Return a {@link #toString() String} representation prepending the specified {@link StringBuffer} and
   * indenting for readability.
   * @param buffer The {@link StringBuffer} to be filled.
   * @param indent The initial 'indent' spaces.
   */
  public
  String toString(
    final StringBuffer buffer,
    final String indent)
  {
    final StringBufferWriter out = new StringBufferWriter(buffer);
    dumpOn(out, indent);
    return out.toString();
  }

  public
  void dumpOn(final PrintWriter out)
  { dumpOn(out, ""); }

  public
  void dumpOn(
    final PrintWriter out,
    final String indent)
  {
    out.print(name);
  }

  // Serialization support.
  // *****************************************************************************************************************

  /**
   * @see Serializable
   */
  private Object readResolve()
      throws ObjectStreamException
  {
    // Deserialization creates a new object; this maps it back to the shared constant with the same
    // name so identity checks still work.
    final int index = values.indexOf(this);
    // An unknown name keeps the deserialized copy, which then differs in identity from every
    // constant.
    if (index < 0)
      return this;
    else
      return values.get(index);
  }

  // Equality.
  // *****************************************************************************************************************

  public
  int hashCode()
    { return name.hashCode(); }

  public
  boolean equals(final Object o)
  {
    // Non-Tier objects fall back to identity equality, which is always false for a Tier.
    return o instanceof Tier
        ? equals((Tier) o) : super.equals(o);
  }

  public boolean equals(final Tier t)
  {
    // Tiers are equal by name, which matches hashCode.
    if (t == this)
      return true;
    else if (t == null)
      return false;
    else
      return Utilities.equals(name, t.name);
  }

  /**
   * The name of this tier.
   */
  public final String name;

  /**
   * Declared after the constants so they are already initialized when the list is built; moving it
   * earlier would fill the list with nulls.
   */
  private static final List values =
      Collections.unmodifiableList(
          Arrays.asList(
              new Object [] {
                CONTAINER_TIER,
                APPLICATION_TIER,
                OTHER_TIER,
                IGNORED_TIER,
              }));

  private static final long serialVersionUID = 1L;
}
