/*
 * A named constant read from a constants section; entityType tags it as 1.
 */
package com.sydalia.insight.jfrd.Jdictionary;

public class ConstantClass extends BaseEntityClass {

  public String value;

  int entityType() {
    return 1;
  }
}
