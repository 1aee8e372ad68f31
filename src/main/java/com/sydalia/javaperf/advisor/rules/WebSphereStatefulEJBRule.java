/*
 * Selects EJB or Custom invocations whose name ends with StatefulBeanO.activate or
 * StatefulBeanO.passivate.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class WebSphereStatefulEJBRule extends AbstractRule {
  
  public WebSphereStatefulEJBRule() {
    super();
  }
  
  public boolean match(Invocation i) { 
    if ((i.getType().equals("EJB") || i.getType().equals("Custom")) == false) return false;
    if ((i.getName().endsWith("StatefulBeanO.activate") || i.getName().endsWith("StatefulBeanO.passivate")) == false) return false;
    return true; 
  }
}
