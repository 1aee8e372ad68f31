/*
 * A raw ArrayList of items collected for one task run, tagged with an urgent flag and a key. The
 * key comes from a static counter that is shared by all bulks and advanced under a class-wide
 * lock, so each bulk gets the next serial number starting at 0.
 */
package com.sydalia.pulse.pulseInfra.multiThreads.mtq;

import java.util.ArrayList;
import java.util.Iterator;

public class Bulk extends ArrayList {

  // data members
  private boolean m_urgent = false;

  private static int serial = 0;
  private Integer key;

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  public Bulk() {
    this(false);
  }

  public Bulk(boolean urgent) {
    // Default initial capacity is 10.
    this(10, urgent);
  }

  public Bulk(int initialCapacity) {
    this(initialCapacity, false);
  }

  public Bulk(int initialCapacity, boolean urgent) {
    super(initialCapacity);
    m_urgent = urgent;
    key = new Integer(getNextSerialNumber());
  }

 private synchronized static int getNextSerialNumber() {
    return serial++;
  }

  public Object getKey() {
    return key;
  }

  public boolean isUrgent() {
    return m_urgent;
  }

  //---------------------------------------------------------------------------

  public void addAtHead(Object item) {
    // Inserts at index 0, shifting existing items right.
    super.add(0, item);
  }

  public boolean add(Object e) {
    return super.add(e);
  }
  
  /**
   * The key on the first line, then one line per item in list order.
   */
  public String toString() {
    String retVal = "Bulk " + key + ":\n" ;
    Iterator iter = iterator();
    while(iter.hasNext()) {
      Object o = iter.next();
      retVal += o.toString() + "\n";
    }
    return retVal;
  }
}
