/*
 * Selects EJB or Custom invocations whose name ends with EntityEJBContext load or store, or with
 * DBManager storeBean or getReadyBean.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class WebLogicEntityEJBRule extends AbstractRule {
  public WebLogicEntityEJBRule() {
    super();
  }

  public boolean match(Invocation i) { 
    if (i.getType().equals("EJB") || i.getType().equals("Custom")) {
      if (i.getName().endsWith("EntityEJBContext.load") || i.getName().endsWith("EntityEJBContext.store")) {
        return true;
      }
      if (i.getName().endsWith("ejb20.manager.DBManager.storeBean") || i.getName().endsWith("ejb20.manager.DBManager.getReadyBean")) {
        return true;
      }
    }
    return false; 
  }
}
