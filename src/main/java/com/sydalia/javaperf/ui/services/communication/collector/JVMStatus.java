/*
 * Defines a fixed set of three JVM states as constants of a class with a private constructor, plus
 * a read-only list of them and a lookup by name. Equality and hashing depend only on the name, so
 * the numeric statusEnum plays no part in comparing two instances.
 */
package com.sydalia.javaperf.ui.services.communication.collector;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class JVMStatus {

  public static final JVMStatus INACTIVE = new JVMStatus("INACTIVE", 0);

  public static final JVMStatus UNKNOWN = new JVMStatus("UNKNOWN", 1);

  public static final JVMStatus ACTIVE = new JVMStatus("ACTIVE", 2);

  public final String name;

  public final int statusEnum;

  /**
   * Scans the values list with a case-sensitive match, so "active" finds nothing; returns null
   * when no constant has the given name.
   */
  public static JVMStatus findByName(final String name) {
    for (final Iterator iter = JVMStatus.values.iterator(); iter.hasNext();) {
      final JVMStatus candidate = (JVMStatus) iter.next();
      if (candidate.name.equals(name)) {
        return candidate;
      }
    }
    return null;
  }

  public static List getValues() {
    return JVMStatus.values;
  }

  private JVMStatus(final String name, final int statusEnum) {
    this.name = name;
    this.statusEnum = statusEnum;
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public boolean equals(final Object that) {
    // Any other JVMStatus goes to the name-based overload; for every other argument, including
    // null, Object.equals compares identity, which is false here.
    if (that instanceof JVMStatus) {
      return equals((JVMStatus) that);
    } else {
      return super.equals(that);
    }
  }

  public boolean equals(final JVMStatus that) {
    if (that == this) {
      return true;
    }
    if (that == null) {
      return false;
    }
    return name == that.name || (name != null && name.equals(that.name));
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * This must stay below the three constants: static fields initialize in source order, so moving
   * it up would fill the list with nulls. Its order (ACTIVE, INACTIVE, UNKNOWN) does not follow
   * statusEnum.
   */
  private static final List values = Collections.unmodifiableList(Arrays.asList(new Object[] { ACTIVE, INACTIVE,
      UNKNOWN }));
}
