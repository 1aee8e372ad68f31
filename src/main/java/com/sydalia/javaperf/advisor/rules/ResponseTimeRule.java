package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class ResponseTimeRule extends AbstractRule
{

    /**
     * Every invocation is matched, so evaluate decides for each one between problem and common
     * cause.
     */
    public boolean match( Invocation ignored )
    {
        return true;
    }


    public boolean evaluate( Invocation i )
    {
        // if i's percent contribution >= configurator's min % contribution
        // then mark i for response time
        if ( i.getTotalPercentOfRoot() >= getContext().getMinPercentContribution() )
        {
            markForProblemId( i );
            return true;
        }
        else
        {
            markForCommonCause( i );
            return false;
        }
    }
}
