package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Advice;
import com.sydalia.javaperf.advisor.Advisor;
import com.sydalia.javaperf.advisor.AdvisorDisplay20;
import com.sydalia.javaperf.advisor.IRule;
import com.sydalia.javaperf.advisor.Invocation;
import com.sydalia.javaperf.advisor.RuleContext;
import com.sydalia.javaperf.advisor.conf.RuleData;

import java.io.Serializable;

/**
 * Abstract implementation of IRule.
 */
public abstract class AbstractRule implements IRule, Serializable
{
    private String _category;
    private String _classname;
    private String _view;
    private boolean _enabled;
    private String _vendor;
    private RuleContext _context;
    private boolean _genericcategory;
    private boolean _useworktime;
    private Advisor _advisor;

    private RuleData stCriteria = null;
    private Advice _commonCauseAdvice;
    protected Advice _responseTimeAdvice;
    protected Advice _roundTripsAdvice;
    
    /**
     * Every rule starts in the "General" category and enabled, so a rule that no configuration
     * touches still takes part in analysis.
     */
    public AbstractRule()
    {
        setCategory("General");
        setEnabled(true);
    }

    public void setCategory( String category )
    {
        _category = category;
    }

    public String getCategory()
    {
        return _category;
    }

    public String getView()
    {
        return _view;
    }

    public void setView( String view )
    {
        _view = view;
    }

    public String getClassName()
    {
        return _classname;
    }

    public void setClassName( String className )
    {
        _classname = className;
    }

    public void setVendor( String vendor )
    {
        _vendor = vendor;
    }

    public String getVendor()
    {
        return _vendor;
    }

    public void setEnabled( boolean enabled )
    {
        _enabled = enabled;
    }

    public boolean getEnabled()
    {
        return _enabled;
    }

    public boolean getGenericcategory()
    {
        return _genericcategory;
    }

    public void setGenericcategory( boolean isgeneric )
    {
        _genericcategory = isgeneric;
    }

    public void setUseworktime( boolean useworktime )
    {
        _useworktime = useworktime;
    }

    public boolean getUseworktime()
    {
        return _useworktime;
    }

    /**
     * Returns the advisor that contains this rule.
     * @return Advisor
     */
    public Advisor getAdvisor()
    {
        return _advisor;
    }

    /**
     * Records the advisor containing this rule.
     * @param advisor Advisor
     */
    public void setAdvisor( Advisor advisor )
    {
        _advisor = advisor;
    }

    public void setContext( RuleContext context )
    {
        _context = context;
    }

    public RuleContext getContext()
    {
        return _context;
    }

    public void setCommonCauseAdvice( Advice advice )
    {
        _commonCauseAdvice = advice;
    }

    public Advice getCommonCauseAdvice()
    {
        return _commonCauseAdvice;
    }

    public void setResponseTimeAdvice( Advice advice )
    {
        _responseTimeAdvice = advice;
    }

    public Advice getResponseTimeAdvice()
    {
        return _responseTimeAdvice;
    }

    public void setRoundTripsAdvice( Advice advice )
    {
        _roundTripsAdvice = advice;
    }

    public Advice getRoundTripsAdvice()
    {
        return _roundTripsAdvice;
    }

    /**
     * A null or empty vendor yields the bare category; otherwise the vendor is prefixed with one
     * space, e.g. "Oracle" and "JDBC" give "Oracle JDBC".
     */
    public String getCategoryWithVendor()
    {
        if ( _vendor == null )
            return _category;
        if ( _vendor.equals("") )
            return _category;
        return _vendor + " " + _category;
    }

    /**
    * Override this method to initialize the rule before analyzing the performance tree.
    * @return Object
    * @throws Exception Report exceptions that occur during rule initialization
    */
    public Object beforeFirstInvocation() throws Exception
    {
        return null;
    }

    /**
     * This is invoked with every invocation in the performance tree by the advisor. This method invokes the match() method to determine if this rule matches the
     * invocation, then marks the invocation for common cause analysis and, if it contributes enough to the root, for problem identification.
     */
    public boolean evaluate( Invocation i )
    {
        // Non-matching invocations are left untouched; only matches get the rule recorded and
        // common cause marking.
        if ( match(i) == false )
        {
            return false;
        }
        else
        {
            // The matched rule is recorded before marking so that overriding mark methods can read
            // it from the invocation.
            i.setMatchedRule(this);
            markForCommonCause(i);
            
            // Problem identification is a second, stricter gate: the invocation must also reach
            // the minimum percent of root time from the context.
            if ( exceedsPercentContributionOfRoot (i) == true ) 
                markForProblemId(i);            
            return true;
        }
    }

    /**
     * This invokes the match(AdvisorDisplay20) method to determine if this rule matches the display item.
     */
    public boolean evaluate(AdvisorDisplay20 ad)
    {
        
    	// The count is reset first because match(AdvisorDisplay20) signals a hit only by raising
    	// item_count; a stale count would turn the item red without a match.
    	ad.item_count=0L;
		// determine if its a problem or not  

    	ad.matchedRule = this;
    	// The item defaults to "green" and becomes "red" only when match left a positive
    	// item_count.
    	ad.type= "green";
		match(ad);

		if (ad.item_count > 0L ) 
		{
		    ad.type= "red";
		    return true;
		} else
		{
		    return false;
		}           
    }
    /**
     * Override this method to apply match criteria for this rule.
     * @param i Invocation
     * @return boolean
     */
    public boolean match( Invocation i )
    {
        return false;
    }

    /**
     * Override this method to apply match criteria for this rule.
     */

    public boolean match(AdvisorDisplay20 ad)
    {
        return false;
    }
    
    
    /**
     * Override this method to perform any post-processing or reporting of results after analyzing the performance tree.
     * @throws Exception Report exceptions that occur during rule finalization
     */
    public void afterLastInvocation() throws Exception
    {
    }

    /**
     * Override this only if the standard common cause analysis is not applicable.
     */
    public void markForCommonCause( Invocation i )
    {
        i.setCategory( getCategory() );
        i.setCommonCauseAdvice( getCommonCauseAdvice() );
    }

    /**
     * Derived classes should override this only if the standard problem identification algorithm is not applicable.
     */
    public void markForProblemId( Invocation i )
    {
        i.setContributionAdvice( getProblematicAdvice(i) );
        i.setProblematic(true);
    }

    /**
     * Override this method to provide custom advice for common cause summary.
     * @return Advice
     */
    public Advice getProblematicAdvice( Invocation i )
    {
        // Response time advice wins whenever the time test passes; otherwise the problem is
        // attributed to round trips.
        if ( isResponseTimeProblem(i) )
        {
            return getResponseTimeAdvice();
        }
        else
        {
            return getRoundTripsAdvice();
        }
    }

    /**
    * Returns true if the invocation's mean time over the lowest-count caller's calls reaches
    * the minimum percent contribution of the root total time.
    */
    protected boolean isResponseTimeProblem( Invocation i )
    {
        // Without a low-count caller the invocation's own count is used, so the check still works
        // at the tree root.
        Invocation lowestCountCaller = i.getLowCountCaller();
        if ( lowestCountCaller == null )
            lowestCountCaller = i;
        // Example: caller count 4, mean time 50 gives 200; root total 1000 at 10 percent gives a
        // threshold of 100, so this is a response time problem.
        double totalTimeForLeastCalls = lowestCountCaller.getCount() * i.getMeanTime();
        // Dividing by 100.0 keeps the percent as a fraction in floating point; integer division
        // would round small percents to zero.
        double percentOfTotalExecutionTime = i.getRootTotalTime() * (getContext().getMinPercentContribution() / 100.0);
        return totalTimeForLeastCalls >= percentOfTotalExecutionTime;
    }

    public boolean exceedsPercentContributionOfRoot (Invocation i)
    {
        // Requires a context to be set; with a null context this call throws.
        return i.getTotalPercentOfRoot() >= getContext().getMinPercentContribution(); 
    }

    /**
     * Splits at the last dot, so "a.b.C.run" gives "run"; a name without a dot is returned whole.
     */
    protected String getMethodName( Invocation i )
    {
        String name = i.getName();
        int index = name.lastIndexOf(".");
        if ( index >= 0 )
            return name.substring(index + 1);
        else
            return name;
    }

    /**
     * Returns everything before the last dot, e.g. "a.b.C" for "a.b.C.run"; a name without a dot
     * is returned whole.
     */
    protected String getClassName( Invocation i )
    {
        String name = i.getName();
        int index = name.lastIndexOf(".");
        if ( index >= 0 )
            return name.substring(0,index);
        else
            return name;
    }

    /**
     * Equality check is class name based.
     * @return boolean
     */
    public boolean equals( Object other )
    {
        // Two rules are equal when their runtime classes share a name, regardless of category,
        // vendor or other settings.
        if ( other instanceof AbstractRule )
        {
            AbstractRule otherRule = (AbstractRule) other;
            if ( this.getClass().getName().equals(otherRule.getClass().getName()) )
                return true;
        }
        return false;
    }

	public RuleData getRuleData() {
	
		return stCriteria;
	}

	public void setRuleData(RuleData stCriteria) {
		this.stCriteria = stCriteria;
		
	}

	
	/**
	 * The default search items hold one empty string rather than being empty.
	 */
	public String[] getSearchItems() {
		return new String[] {""};
	}

}
