/*
 * Prints an invocation and, recursively, each of its contributors to the trace log at INFO level
 * as XML-like attribute lines. The no-argument print starts at the invocation given to the
 * constructor. The protected print emits a blank line and then this invocation's attributes, and
 * then recurses depth-first through getContributors(). Advice text is cut to its first 20
 * characters, and contribution advice is shown instead of common-cause advice whenever both exist.
 */
package com.sydalia.javaperf.advisor.textui;

import com.sydalia.javaperf.advisor.Advice;
import com.sydalia.javaperf.advisor.DataFormat;
import com.sydalia.javaperf.advisor.Invocation;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.Iterator;

/**
 * This class is a view of an invocation hierarchy.  Each call to
 * print writes the invocation tree to the trace log.
 *
 */
public class InvocationView {

  private Invocation _invocation;

  public InvocationView(Invocation i) {
    _invocation = i;
  }

  /**
   * Prints the invocation and its subcalls
   */
  public void print() {
	print(_invocation);
	}


  protected void print(Invocation invocation) {
      // Four spaces per depth level, so an invocation at depth 2 gets eight spaces and one at
      // depth 0 gets none.
      String indent = new String("");
      for( int i = 0; i< invocation.getDepth(); i++ ) {
        indent += "    ";
      }
      Trace.getInstance(getClass()).log(TraceLevel.INFO, this, "");
      Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent + "<invocation name=\"" + invocation.getName() + "\" ");
      Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent + "  id=\"" + invocation.getId() + "\"");
      Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent +
          "  type=\"" + invocation.getType() + "\" " +
          "category=\"" + invocation.getCategory() + "\"");

      // Common-cause advice is only looked at when there is no contribution advice, and its
      // attributes carry a CC prefix so the reader can tell the two kinds apart.
      Advice advice = invocation.getContributionAdvice();
      if( advice != null ) {
         // Clip to at most 20 characters. A 35-character description prints its first 20, while an
         // 8-character one prints whole, so substring never runs past the end.
         int len = 20;
         if( advice.getDescription().length() < len) {
           len = advice.getDescription().length();
         }
         Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent + "  probdescr=\"" + advice.getDescription().substring(0,len) + "\"");
         len = 20;
         if( advice.getAdvice().length() < len) {
           len = advice.getAdvice().length();
         }
         Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent + "  probadvice=\"" + advice.getAdvice().substring(0,len) + "\"");
      }
      else {
           advice = invocation.getCommonCauseAdvice();
           if( advice != null ) {
                int len = 20;
                if( advice.getDescription().length() < len) {
                    len = advice.getDescription().length();
                }
                Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent + "  CCprobdescr=\"" + advice.getDescription().substring(0,len) + "\"");
                len = 20;
                if( advice.getAdvice().length() < len) {
                    len = advice.getAdvice().length();
                }
                Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent + "  CCprobadvice=\"" + advice.getAdvice().substring(0,len) + "\"");
            }
            else {
                    // With neither kind of advice, this marker line takes the place of the two
                    // advice attributes.
                    Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent + "  NO advice=ERROR");
            }
      }
      Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent +
          "  mean=\"" + DataFormat.format(invocation.getMeanTime()) + "\" " +
          "count=\"" + invocation.getCount() + "\" " +
          "total=\"" + DataFormat.format(invocation.getTotalTime()) + "\"");
      Trace.getInstance(getClass()).log(TraceLevel.INFO, this, indent +
          "   percentTotal=\"" + totalTimePercentAsString(invocation) + "\">");
      // Children are printed only after all of this invocation's lines, giving depth-first
      // pre-order output where each child's indent comes from its own depth.
      Iterator iter = invocation.getContributors().iterator();
      while( iter.hasNext() ) {
          Invocation next = (Invocation) iter.next();
          print(next);
      }
  }

  /**
   * The invocation's share of the root's total time, formatted by DataFormat, with a percent sign
   * appended.
   */
  protected String totalTimePercentAsString(Invocation i) {
    return DataFormat.format(i.getTotalPercentOfRoot()) + "%";
  }

}
