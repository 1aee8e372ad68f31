/*
 * Searches an invocation tree depth-first, checking each node before its contributors. Returns the
 * first node whose context id matches the given one, or null when none does.
 */
package com.sydalia.javaperf.advisor;

import java.util.Iterator;

public class InvocationFinder
 {
  private String _id;

  public InvocationFinder(String contextId)
  {
   _id = contextId;
  }

  public Invocation findId(Invocation invocation)
  {
//check this node, then its contributors
    boolean foundId = _id.equals(invocation.getContextId());
    
     if (foundId) 
     {
      return invocation;
     }
     
     Iterator contributors = invocation.getContributors().iterator();
     while (contributors.hasNext())
     {
      Invocation next = (Invocation)contributors.next();
      // The first non-null result from a contributor's subtree ends the search.
      invocation = findId(next);
      if (invocation != null)
      {
       return invocation;
      }
     }
    return null;
  }
 }
