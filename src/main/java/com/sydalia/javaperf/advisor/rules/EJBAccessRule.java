package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

/**
 * Rule to identify EJB access problems.
 */
public class EJBAccessRule extends AbstractRule
{

    public EJBAccessRule()
    {
    }

    /**
     * Matches invocations whose type starts with EJB.
     */
    public boolean match( Invocation i )
    {
        // A prefix test, so any type beginning with "EJB" matches.
        return i.getType().startsWith("EJB");
    }

}
