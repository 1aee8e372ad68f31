/*
 * Walks an invocation tree depth-first and merges every invocation whose category equals the
 * requested one into a name-keyed map of AdvisorDisplay20 summaries. Each summary's item is a copy
 * of the first match, which accumulates the statistics of later matches. Its items list keeps the
 * original invocations. The caller supplies the map, so several views can fill the same one, and
 * savenode() starts the walk from the invocation given at construction.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Collect the invocations of a given category into a map, summarized by method name.
 * 
 */
 
 public class InvocationCategoryView
 {
  private static Trace trace = Trace.getInstance(InvocationCategoryView.class);
  private Invocation _invocation;
  private HashMap _nodelist; // key is Method name, item is an AdvisorDisplay20 summary
  private String _categoryname;
  private double _minPercentContribution;
  private double _totalTime; 
  
  public InvocationCategoryView(Invocation i)
  {
   this(i,new HashMap(),null,-1.0,-1.0);
  }
  
  public InvocationCategoryView(Invocation i,
                                HashMap nodes,
                                String category)
  {
   this(i,nodes,category,-1.0,-1.0);
  }
  public InvocationCategoryView(Invocation i,
                                HashMap nodelist,
                                String categoryname,
                                double minPct,
                                double rootcontextTotalTime)
  {
   _invocation = i;
   _nodelist = nodelist;
   _categoryname = categoryname;
   _minPercentContribution = minPct;
   _totalTime = rootcontextTotalTime;
  }
  
  public void savenode()
  {
   if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
   {
    trace.log(TraceLevel.DIAGNOSTIC,"InvocationCategoryView searching for "
             +_categoryname);
   }
   savenode(_invocation);
  }
  
  private void savenode(Invocation invocation)
  {
   AdvisorDisplay20 node = null;
   // The one-argument constructor leaves _categoryname null, which matches no category.
   boolean iscat = _categoryname != null && _categoryname.equals(invocation.getCategory());
   if (iscat)
   {
    // Invocations with the same name on different branches merge into one summary.
    node = (AdvisorDisplay20)_nodelist.get(invocation.getName());
    if (node == null)
    {
     node = new AdvisorDisplay20();
     node.item = invocation.copyWithoutContributors();
     _nodelist.put(invocation.getName(),node);
    } else
    {
     // Later matches only add their statistics to the copy, which keeps the first match's ids.
     node.item.update(invocation);
    }
    node.items.add(invocation);
    if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
    {
         trace.log(TraceLevel.DIAGNOSTIC,"InvocationCategoryView "
      +"ADDING METHOD contribs.size="+node.items.size()+invocation.toString());
    }
    // a matching node ends the search; its contributors are not visited.
    return;
   }
   Iterator iter = invocation.getContributors().iterator();
   while (iter.hasNext())
   {
    Invocation next = (Invocation)iter.next();
    savenode(next);
   }
   return;
  }
  
 }
