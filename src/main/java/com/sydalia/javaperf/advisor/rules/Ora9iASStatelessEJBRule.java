/*
 * Matches only EJB or Custom invocations whose name contains _StatelessSessionHomeWrapper and ends
 * with getContextInstance. Every other invocation gives false.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class Ora9iASStatelessEJBRule extends AbstractRule
{

    public Ora9iASStatelessEJBRule()
    {
    }


    public boolean match( Invocation i )
    {
        boolean matches = false;

        if ( i.getType().equals( "EJB" ) || i.getType().equals( "Custom" ) )
        {
            String iName = i.getName();

            if ( iName.indexOf( "_StatelessSessionHomeWrapper" ) > -1 && iName.endsWith( "getContextInstance" ) )
            {
                matches = true;
            }
        }

        return matches;
    }

}
