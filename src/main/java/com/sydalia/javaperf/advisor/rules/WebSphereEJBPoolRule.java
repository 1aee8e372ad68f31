/*
 * Selects EJB or Custom invocations whose name ends with createBeanO; any other type or name is
 * rejected.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class WebSphereEJBPoolRule extends AbstractRule {
  
  public WebSphereEJBPoolRule() {
    super();
  }
  
  public boolean match(Invocation i) { 
    if ((i.getType().equals("EJB") || i.getType().equals("Custom")) == false) return false;
    if (i.getName().endsWith("createBeanO") == false) return false;
    return true; 
  }
}
