/*
 * Selects EJB or Custom invocations whose name ends with getContextForInvoke or with
 * StatelessSessionPool.getBean.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class WebLogicStatelessEJBRule extends AbstractRule {
  
  public WebLogicStatelessEJBRule() {
    super();
  }
  
  public boolean match(Invocation i) { 
    if (i.getType().equals("EJB") || i.getType().equals("Custom")) {
      if (i.getName().endsWith("getContextForInvoke")) {
        return true;
      }
      if (i.getName().endsWith("ejb20.pool.StatelessSessionPool.getBean")) {
        return true;
      }
    }
    return false; 
  }
}
