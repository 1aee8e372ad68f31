/*
 * Defines units as a full name plus short label, with predefined constants and a static registry
 * list that findByName searches and registerNewUnit extends. Equality and hashing use only the
 * full name, so any unit with a matching name equals the constant. The registry is filled from the
 * constants during class initialization, and getValues hands out that same list.
 */
package com.sydalia.javaperf.ui.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MetricUnit {

  /**
   * utility singletons for types of data units
   */
  public static final MetricUnit UNITLESS = new MetricUnit("", "");
  public static final MetricUnit BYTES = new MetricUnit("Bytes", "B");
  public static final MetricUnit KILOBYTES = new MetricUnit("Kilobytes", "KB");
  public static final MetricUnit MEGABYTES = new MetricUnit("Megabytes", "MB");
  public static final MetricUnit GIGABYTES = new MetricUnit("Gigabytes", "GB");
  public static final MetricUnit MILLISECONDS = new MetricUnit("Milliseconds", "ms");
  public static final MetricUnit SECONDS = new MetricUnit("Seconds", "sec");
  public static final MetricUnit TIME = new MetricUnit("Time", "");
  public static final MetricUnit PERCENT = new MetricUnit("Percent", "%");
  public static final MetricUnit COMPLETIONS_PER_SECOND = new MetricUnit("Completions per Second", "comp/sec");
  public static final MetricUnit THREADS_PER_SECOND = new MetricUnit("Threads per Second", "threads/sec");
  public static final MetricUnit OBJECTS_PER_MINUTE = new MetricUnit("Objects per Minute", "objects/min");
  /**
   * DEGREES_CELSIUS is left out of the initial registry below, so findByName cannot return it
   * unless registerNewUnit adds it first.
   */
  public static final MetricUnit DEGREES_CELSIUS = new MetricUnit("Celsius", "C");

  public final String name;
  public final String shortFormatName;

 
  
  /**
   * search for a MetricUnit with the specified name
   * 
   * @param name
   * @return the first MetricUnit in the list which matches the given name,
   *         or null if none is found
   */
  public static MetricUnit findByName(String name) {

    // Scans in registration order and returns the first match, so findByName("") returns UNITLESS,
    // which sits first; a null name matches no unit whose name is non-null.
    for (Iterator iterator = values.iterator(); iterator.hasNext();) {
      MetricUnit candidate = (MetricUnit) iterator.next();
      if (candidate.name.equals(name))
        return candidate;
    }


    // not found
    return null;
  }
  
  public static List getValues(){
	  // Returns the registry list itself rather than a copy, so units registered later show up in
	  // it.
	  synchronized(values){
		  return values;
	  }	  
  }
  
  public static void registerNewUnit(MetricUnit unit){
	  synchronized(values){
		  values.add(unit);
	  }	  
  }

  /**
   * No-arg instances have an empty name and so equal UNITLESS.
   */
  public MetricUnit() {
    this.name = "";
    this.shortFormatName = "";
  }

  public MetricUnit(String name, String shortFormatName) {
    this.name = name;
    this.shortFormatName = shortFormatName;
  }

  public int hashCode() {
    return name.hashCode();
  }

  public boolean equals(Object that) {
    if (that instanceof MetricUnit)
      return equals((MetricUnit) that);
    else
      return super.equals(that);
  }

  public boolean equals(MetricUnit that) {
    if (that == this)
      return true;
    if (that == null)
      return false;
    
    // Comparing references first lets two null names match; the short name is ignored, so new
    // MetricUnit("Bytes", "b") equals BYTES.
    return ((name == that.name) || (name != null && name.equals(that.name)));
  }

  public String getName() {
    return name;
  }

  public String getShortFormatName() {
    return this.shortFormatName;
  }
  
  public String toString() {
    return name;
  }
  
  
  
  /**
   * Declared after the constants so that, in textual static initialization order, they are already
   * built when this array is made; placed above them, the list would hold nulls.
   */
  private static List values = new ArrayList(Arrays
      .asList(new MetricUnit[] {
                                UNITLESS,
                                BYTES, KILOBYTES, MEGABYTES, GIGABYTES,
                                MILLISECONDS, SECONDS, TIME,
                                PERCENT, COMPLETIONS_PER_SECOND,
                                THREADS_PER_SECOND, OBJECTS_PER_MINUTE}));

 
}
