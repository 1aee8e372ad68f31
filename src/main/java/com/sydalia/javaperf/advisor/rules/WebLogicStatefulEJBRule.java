/*
 * Selects EJB or Custom invocations whose name ends with SessionEJBContext activate or passivate,
 * or with StatefulSessionManager.getBean.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class WebLogicStatefulEJBRule extends AbstractRule {
  
  public WebLogicStatefulEJBRule() {
    super();
  }
  
  public boolean match(Invocation i) { 
    if (i.getType().equals("EJB") || i.getType().equals("Custom")) {
      if (i.getName().endsWith("SessionEJBContext.activate") || i.getName().endsWith("SessionEJBContext.passivate")) {
        return true;
      }
      if (i.getName().endsWith("ejb20.manager.StatefulSessionManager.getBean")) {
        return true;
      }
    } 
    return false; 
  }
}
