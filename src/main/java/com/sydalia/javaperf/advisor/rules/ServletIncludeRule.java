package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Marks and reports servlet includes as performance issues. This rule calculates the time taken in includes and
 * determines whether it exceeds a percentage of the total time of the top servlet method invocation.
 */
public class ServletIncludeRule extends AbstractRule
{

    private double _includeOverhead;
    private Collection _problems = new ArrayList();
    private Invocation _topServletMethodInvocation;


    public Object beforeFirstInvocation()
    {
        _includeOverhead = 0;
        _problems.clear();
        _topServletMethodInvocation = null;
        return null;
    }


    public boolean match( Invocation i )
    {
        // If there was a parent include
        if ( i.getType().equals( "HTTP" ) && hasServletMethodName( i ) && hasParentInvokingInclude( i ) )
        {
            // records the top servlet method invocation
            hasParentInvokingServletMethod( i );
        }
        return false;
    }


    public void afterLastInvocation()
    {
        // if the include time exceeds the min % for a service
        //  request, mark each include as a perf problem
        if ( includeTotalExceedsPercentContribution() )
        {
            for ( Iterator problems = _problems.iterator(); problems.hasNext(); )
            {
                Invocation next = (Invocation) problems.next();
                markForProblemId( next );
                markForCommonCause( next );
            }
        }
        
        Trace.getInstance( getClass() ).log(TraceLevel.INFO, this, "ServletIncludeRule: include time (s) = " + this._includeOverhead);
        
        Trace.getInstance( getClass() ).log(TraceLevel.INFO, this, "ServletIncludeRule: include time % = " + this.includeTotalPercentOfTopServletMethodInvocation());


    }


    public Invocation topServletMethodInvocation()
    {
        return _topServletMethodInvocation;
    }


    public boolean includeTotalExceedsPercentContribution()
    {
        return includeTotalPercentOfTopServletMethodInvocation() >= getContext().getMinPercentContribution();
    }


    public double includeTotalPercentOfTopServletMethodInvocation()
    {
        if ( _topServletMethodInvocation != null )
        {
            // This equals includeOverhead / total * 100; for example, a total of 10 with 2 of
            // includes gives 20%. A zero total yields NaN or infinity.
            return ( 1 - ( ( _topServletMethodInvocation.getTotalTime() - _includeOverhead ) / _topServletMethodInvocation
                .getTotalTime() ) ) * 100;
        }
        else
        {
            return 0;
        }
    }


    private boolean hasParentInvokingServletMethod( Invocation i )
    {
        Invocation caller = (Invocation) i.getCaller();
        while ( caller != null )
        {
            if ( hasServletMethodName( caller ) )
            {
                _topServletMethodInvocation = caller;
            }
            caller = (Invocation) caller.getCaller();
        }
        return _topServletMethodInvocation != null;
    }


    private boolean hasParentInvokingInclude( Invocation i )
    {
        Invocation caller = (Invocation) i.getCaller();
        while ( caller != null )
        {
            if ( getMethodName( caller ).startsWith( "include" ) )
            {
                // The overhead is the include's time minus the included servlet's time; only the
                // nearest include is counted, and that include is recorded only once.
                if ( !_problems.contains( caller ) )
                {
                    _includeOverhead += caller.getTotalTime() - i.getTotalTime();
                    _problems.add( caller );
                }
                return true;
            }
            caller = (Invocation) caller.getCaller();
        }
        return false;
    }


    private boolean hasServletMethodName( Invocation i )
    {
        String methodName = getMethodName( i );
        return methodName.equals( "_jspService" ) || methodName.equals( "service" ) || methodName.equals( "doGet" )
            || methodName.equals( "doPost" );
    }


    public void markForProblemId( Invocation i )
    {
        i.setContributionAdvice( getResponseTimeAdvice() );
        i.setProblematic( true );
    }

}
