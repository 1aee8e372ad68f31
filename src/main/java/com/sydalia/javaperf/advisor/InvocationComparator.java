/*
 * Orders invocations by name, by descending total time or by category, depending on which shared
 * instance was passed to the public constructor. The instances returned by byName, byTime and
 * byCategory have no selector of their own, so they treat all invocations as equal. To get an
 * ordering, a caller writes new InvocationComparator(InvocationComparator.byTime()).
 */
package com.sydalia.javaperf.advisor;

import java.util.Comparator;

 public class InvocationComparator implements Comparator
 {
  private InvocationComparator _byWhat;
  private static InvocationComparator _byName = new InvocationComparator();
  private static InvocationComparator _byTime = new InvocationComparator();
  private static InvocationComparator _byCategory = new InvocationComparator();
  public static InvocationComparator byName()
  {
   return _byName;
  }  
  public static InvocationComparator byTime()
  {
    return _byTime;
  }  
  public static InvocationComparator byCategory()
  {
   return _byCategory;
  }  
  private InvocationComparator()
  {}
  public InvocationComparator(InvocationComparator byWhat)
  {
   _byWhat = byWhat;
  }
  
  public int compare(Object i1, Object i2)
  {
   Invocation a = (Invocation)i1;
   Invocation b = (Invocation)i2;
   if (byWhat() == byName())
    return a.getName().compareTo(b.getName());
   if (byWhat() == byTime())
   {
    // The operands are swapped so that larger total times sort first.
    Double d1 = new Double(a.getTotalTime());
    Double d2 = new Double(b.getTotalTime());
    return d2.compareTo(d1);
   }
   if (byWhat() == byCategory())
    return a.getCategory().compareTo(b.getCategory());
   return 0;
  }
  
  private InvocationComparator byWhat()
  {
   return _byWhat;
  }
 }
