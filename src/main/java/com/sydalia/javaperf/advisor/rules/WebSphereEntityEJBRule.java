/*
 * Selects EJB or Custom invocations whose name ends with load or store on BeanManagedBeanO or
 * ContainerManagedBeanO.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class WebSphereEntityEJBRule extends AbstractRule {
  
  public WebSphereEntityEJBRule() {
    super();
  }
  
  public boolean match(Invocation i) { 
    if (i.getType().equals("EJB") || i.getType().equals("Custom")) {
      if (i.getName().endsWith("BeanManagedBeanO.load") || i.getName().endsWith("BeanManagedBeanO.store")) {
        return true;
      }
      if (i.getName().endsWith("ContainerManagedBeanO.load") || i.getName().endsWith("ContainerManagedBeanO.store")) {
        return true;
      }
    }
    return false; 
  }
}
