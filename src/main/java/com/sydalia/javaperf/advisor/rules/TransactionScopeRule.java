/*
 * Finds ejbLoad calls on EJB invocations that are reached by more than one call path. match only
 * considers loads with at least two EJB callers above them and either a findBy caller or a nearest
 * EJB caller without findBy in its class name. The first such load of each name is remembered;
 * each later one marks the nearest non-preInvoke callers of both loads and may record a shared
 * ancestor name in _common for the advice texts. match returns false on every path, so its effect
 * lies in those marks.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Advice;
import com.sydalia.javaperf.advisor.Invocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class TransactionScopeRule extends AbstractRule {
  /**
   * Keyed by invocation name; holds the first qualifying load seen in the pass and is never
   * replaced, so later loads are always compared with that first one.
   */
  private HashMap _ejbLoads = new HashMap();
  /**
   * Latest common ancestor name; null until assigned, which the advice strings print as null.
   */
  private String _common = null;
  
  public TransactionScopeRule() {
    super();
  }


  public Object beforeFirstInvocation() {
    _ejbLoads.clear();
    return null;
  }
  
  public boolean match(Invocation i) { 
    if (i.getType().equals("EJB") && i.getName().endsWith("ejbLoad")) {
      if (hasTwoDistinctEJBParents(i) == false) return false; 
      
      if (hasParentInvokingFindBy(i) || hasParentInvokingEJB(i)) {
        return hasNewCodePath(i);
      }
    }
    return false; 
  }
  
  protected boolean hasNewCodePath(Invocation i) {
    if (_ejbLoads.containsKey(i.getName()) == false) {
      _ejbLoads.put(i.getName(),i);
      return false;
    }
    Invocation old = (Invocation)_ejbLoads.get(i.getName());
    Invocation oldParent = getParent(old);
    Invocation iParent   = getParent(i);
    
    if (oldParent != null) {
      markForCommonCause(oldParent); 
      if (exceedsPercentContributionOfRoot(oldParent)) {
        markForProblemId(oldParent);
        assignCommonParent(oldParent,iParent);
      }
    }
    if (iParent != null) {
      markForCommonCause(iParent);
      if (exceedsPercentContributionOfRoot(iParent)) {
        markForProblemId(iParent);
        assignCommonParent(oldParent,iParent);
      }
    }
    
    return false;
  }
  
  /**
   * Collects caller names of both invocations, nearest first, and keeps the first name in a's
   * chain that also appears in b's, or an empty string.
   */
  protected void assignCommonParent(Invocation a, Invocation b) {
    Collection aParents= getParentInvocations(a);
    Collection bParents=getParentInvocations(b);
    String common = findCommonParent(aParents,bParents);
    _common = common;
  }
  
  /**
   * Example: advice Reduce loads becomes Reduce loads (Common parent = com.A.run).
   */
  public Advice getResponseTimeAdvice() {
    String a = _responseTimeAdvice.getAdvice();
    a += " (Common parent = " + _common + ")";  
          
    return new Advice(_responseTimeAdvice.getDescription(),a);
  }
  
  public Advice getRoundTripsAdvice() {
        String a = _roundTripsAdvice.getAdvice();
        a += " (Common parent = " + _common + ")";  
        return new Advice(_roundTripsAdvice.getDescription(),a);
  }
  
  /**
   * Example: a = [X.m, Y.n, Z.o] and b = [W.p, Y.n] gives Y.n; matching is by name, so different
   * invocations with the same name count as common.
   */
  protected String findCommonParent(Collection a,Collection b) {
    Iterator iter = a.iterator();
    while (iter.hasNext()) {
      String next = (String)iter.next();
      if (b.contains(next)) return next;
    }
    return "";
  }
  /**
   * Counts EJB-typed callers at any depth; any two pass, even if they share a name.
   */
  protected boolean hasTwoDistinctEJBParents(Invocation i) {
    Collection memory = new ArrayList();
    
    Invocation caller  = (Invocation)i.getCaller();
    
    while (caller != null) {
      if (caller.getType().equals("EJB")) {
        memory.add(getMethodName(i));
      }   
      caller = (Invocation)caller.getCaller();
    }
    return memory.size() >= 2;
  }
  
  protected boolean hasParentInvokingFindBy(Invocation i) {
    Invocation caller  = (Invocation)i.getCaller();
    while (caller != null) {
      if (getMethodName(caller).indexOf("findBy") == 0) {
        return true;
      }
      caller = (Invocation)caller.getCaller();
    }
    return false;
  }
  
  /**
   * True when a nearest EJB caller exists and its class name does not contain findBy.
   */
  protected boolean hasParentInvokingEJB(Invocation i)  {
    Invocation ejbParent = getEjbParent(i);
    if (ejbParent != null &&  getClassName(ejbParent).indexOf("findBy") < 0) {
        return true;
    }
    return false;
  }
  
  protected Invocation getEjbParent(Invocation i) {
     Invocation caller = (Invocation)i.getCaller();
     while (caller != null) {
        if (caller.getType().equals("EJB")) {
          return caller;
        }
        caller = (Invocation)caller.getCaller();
     }
     return null;
  }
  
  /**
   * Nearest caller whose name does not end with preInvoke, e.g. ejbLoad called through X.preInvoke
   * from Bean.run gives Bean.run; null when every caller is skipped.
   */
  protected Invocation getParent(Invocation i) {
     Invocation caller = (Invocation)i.getCaller();
     while (caller != null) {
        if (caller.getName().endsWith("preInvoke") == false) {
          return caller;
        }
        caller = (Invocation)caller.getCaller();
     }
     return null;
  }
  
  protected Collection getParentInvocations(Invocation i) {
    ArrayList list = new ArrayList();
    Invocation caller = (Invocation)i.getCaller();
    while (caller != null) {
      list.add(caller.getName());
      caller = (Invocation)caller.getCaller();
    }
    return list;
  }
}
