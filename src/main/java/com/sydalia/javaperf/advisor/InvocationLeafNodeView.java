/*
 * Walks the problematic part of an invocation tree and appends each problematic invocation with no
 * problematic contributor below it to a caller-supplied list. A non-problematic node ends its
 * branch. JDBC contributors of a JDBC invocation are not visited, so such a JDBC invocation can be
 * listed itself.
 */
package com.sydalia.javaperf.advisor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collect the deepest problematic invocations of a tree into a list.
 * 
 */
 
 public class InvocationLeafNodeView
 {
  private Invocation _invocation;
  private ArrayList _leaves;
  
  public InvocationLeafNodeView(Invocation i, ArrayList leaves)
  {
   _invocation = i;
   _leaves = leaves;
  }
  
  public void saveleaf()
  {
   saveleaf(_invocation);
  }
  
  private boolean saveleaf(Invocation invocation)
  {
   boolean problemleaf = false;
   boolean problembranch = false;
   if (!invocation.getProblematic())
   {
    return false;
   }
   Iterator contributors = invocation.getContributors().iterator();
   while (contributors.hasNext())
   {
    Invocation next = (Invocation)contributors.next();
    problemleaf = false;
    // A skipped JDBC child leaves problemleaf false, so it never marks the branch as problematic.
    if (!invocation.getType().equals("JDBC") || !next.getType().equals("JDBC"))
     problemleaf = saveleaf(next);
    if (problemleaf)
    {
     problembranch = true;
    }
   }
   if (problembranch)
   {
    return true;
   }
   // Reached only when no contributor reported a problem, so this node is the deepest problematic
   // one on its branch.
   if (!problembranch)
   {
    _leaves.add(invocation);
    return true;
   }
   else
   if (invocation.isLeaf())
   {
    _leaves.add(invocation);
    return true;
   }
   return problemleaf;
  }
 }
