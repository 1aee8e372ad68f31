package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Save the caller to contributor edges of an invocation tree as dot format lines.
 * 
 */
 
 public class InvocationTreeView
 {
  /**
   * Collects dot-format edge lines, one per parent-child pair and duplicates included, into
   * _nodelist.
   */
  private static Trace trace = Trace.getInstance(InvocationTreeView.class);
  private Invocation _invocation;
  private ArrayList _nodelist;
  
  public InvocationTreeView(Invocation i)
  {
   this(i,new ArrayList());
  }
  
  public InvocationTreeView(Invocation i, ArrayList nodes)
  {
   _invocation = i;
   _nodelist = nodes;
   // The constructor already fills the list. The public savenode() walks again into a fresh list
   // that is discarded.
   savenode(_invocation,_nodelist);
  }

  public void savenode()
  {
   savenode(_invocation,new ArrayList());
  }
  
  private void savenode(Invocation invocation, ArrayList beentheremap)
  {
   String parentname = invocation.getName();
   Iterator iter = invocation.getContributors().iterator();
   while (iter.hasNext())
   {
    Invocation next = (Invocation)iter.next();
    String node_n_edge = parentname+" -> "+next.getName()+";";
//   replace bad characters for file names or in the dot file format.
    node_n_edge = node_n_edge.replace('.','_');
    node_n_edge = node_n_edge.replace(':','_');
//   truncate at the first comma.
    int idx = node_n_edge.indexOf(',');
    if (idx >=0)
     node_n_edge = node_n_edge.substring(0,idx);
    beentheremap.add(node_n_edge);
    if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
    {
     trace.log(TraceLevel.DIAGNOSTIC,"  "+node_n_edge);
    }
    savenode(next,beentheremap);
   }
   return;
  }
  
 }
