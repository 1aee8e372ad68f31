/*
 * Collects every method reached from a service request into a name-keyed map of AdvisorDisplay20
 * summaries, counting each method at most once along any one path. savenode() starts a depth-first
 * walk from the given invocation with an empty per-path map. Each child gets its own copy of that
 * map, so a node sees its ancestors' names but not its siblings'. Each summary's item is a copy
 * that accumulates statistics, and its items list holds the originals.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Save all the common causes of a service request to a list for later processing
 * 
 */
 
 public class InvocationCommonCauseView
 {
  private static Trace trace = Trace.getInstance(InvocationCommonCauseView.class);
  private Invocation _invocation;
  private HashMap _nodelist; // key is Method name, item is an AdvisorDisplay20 summary
  
  public InvocationCommonCauseView(Invocation i)
  {
   this(i,new HashMap());
  }
  public InvocationCommonCauseView(Invocation i,
                                   HashMap nodes)
  {
   _invocation = i;
   _nodelist = nodes;
  }
  
  public void savenode()
  {
   savenode(_invocation,new HashMap());
  }
  
  private void savenode(Invocation invocation, HashMap beentheremap)
  {
   // count each method only once per path
   Invocation node = (Invocation)beentheremap.get(invocation.getName());
   if (node == null)
   {
    node = invocation.copyWithoutContributors();
    beentheremap.put(invocation.getName(),node);
    AdvisorDisplay20 summary = (AdvisorDisplay20)_nodelist.get(invocation.getName());
    if (summary == null)
    {
     summary = new AdvisorDisplay20();
     summary.item = invocation.copyWithoutContributors();
     _nodelist.put(invocation.getName(),summary);
    } else
    {
     // update the statistics
     summary.item.update(invocation);
    }
    summary.items.add(invocation);
    if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
    {
         trace.log(TraceLevel.DIAGNOSTIC,"InvocationCommonCauseView "
      +"ADDING METHOD contribs.size="+summary.items.size()+invocation.toString());
    }
   }
   Iterator iter = invocation.getContributors().iterator();
   while (iter.hasNext())
   {
    Invocation next = (Invocation)iter.next();
    savenode(next,copyMap(beentheremap));
   }
   return;
  }
  
  private HashMap copyMap(HashMap src)
  {
   // Shallow copy: the names and invocation references are shared, and only the map is new.
   HashMap dest = new HashMap();
   Iterator nameIter = src.keySet().iterator();
   while (nameIter.hasNext())
   {
    String name = (String)nameIter.next();
    Invocation node = (Invocation)src.get(name);
    dest.put(name,node);
   }
   return dest;
  }
 
 }
