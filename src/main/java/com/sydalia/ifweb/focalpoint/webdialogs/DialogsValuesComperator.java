package com.sydalia.ifweb.focalpoint.webdialogs;

import java.util.Comparator;

import org.jdom.Element;

/**
 * 
 *  -----------------------------------------------------------
 *  This class is used to sort the list of rule names 
 *  that create to the client
 *  -----------------------------------------------------------
 *
 */
public class DialogsValuesComperator implements Comparator {

  /**
   * This override the compare method to compare with the first name of the rules
   **/
  public int compare(Object o1, Object o2) {

    try {
      Element rule1 = (Element) o1;
      Element rule2 = (Element) o2;
      // Rules are ordered by their value1 attribute.
      String ruleName1 = rule1.getAttributeValue("value1");
      String ruleName2 = rule2.getAttributeValue("value1");
      if (ruleName1 == null || ruleName2 == null)
        return (ruleName1 == null ? 0 : 1) - (ruleName2 == null ? 0 : 1);
      return ruleName1.compareTo(ruleName2);
    } catch (Exception ex) {
      // A non-Element argument lands here and is ordered as smaller.
      return -2;

    }
  }

  /**
   * The comparator has no state, so any two instances are equal.
   */
  public boolean equals(Object o) {
    return (o instanceof DialogsValuesComperator);
  }
}
