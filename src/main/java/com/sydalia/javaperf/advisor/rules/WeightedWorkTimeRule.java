package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

/**
 * Rule that matches invocations whose method's summed work time is a large enough share of the
 * advisor's total time.
 */
public class WeightedWorkTimeRule extends AbstractRule
{


   /** Logger */
  private static final Trace trace = Trace.getInstance(WeightedWorkTimeRule.class);

  public WeightedWorkTimeRule() {
  }

  /**
   * Matches when the work time of the invocation's method, summed over
   * the whole test case, makes up at least the minimum percent
   * contribution of the advisor's total time.
   */
  public boolean match(Invocation i) {
    // Without an advisor there is no total to compare against, so the rule never matches.
    if (getAdvisor() == null) {
      if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
        trace.log(TraceLevel.DIAGNOSTIC, "NULL Advisor for " + i.getName());
      return false;
    }

    // get total for method across all invocations within the test case
    double method_totalwt = getAdvisor().getMethodWorkTime(i.getName());
    double wtpct = 0;
    // A zero or negative total time leaves the share at 0, so it only matches a minimum
    // contribution of 0 or less.
    if (getAdvisor().getTotalTime() > 0.0)
    {
      // Converts to percent, e.g. 250 of 1000 gives 25.0.
      wtpct = (method_totalwt / getAdvisor().getTotalTime())  * 100;
    }

    if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
      trace.log(TraceLevel.DIAGNOSTIC, "WeightedWorkTimeRule " + wtpct + " at " + i.getName());

    if (wtpct >= getContext().getMinPercentContribution())
    {
    	  return true;
    }
    else
    {
    	  return false;
    }
  }
}
