/*
 * Matches EJB or Custom invocations that are either _StatefulSessionBeanWrapper calls ending in
 * activate or passivate, or _StatefulSessionHomeWrapper calls ending in getSession.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class Ora9iASStatefulEJBRule extends AbstractRule
{

    public Ora9iASStatefulEJBRule()
    {
    }


    public boolean match( Invocation i )
    {
        boolean matches = false;

        if ( i.getType().equals( "EJB" ) || i.getType().equals( "Custom" ) )
        {
            String iName = i.getName();

            // A name containing _StatefulSessionBeanWrapper never reaches the home-wrapper check,
            // even if it also contains _StatefulSessionHomeWrapper.
            if ( iName.indexOf( "_StatefulSessionBeanWrapper" ) > -1 )
            {
                if ( iName.endsWith( "activate" ) || iName.endsWith( "passivate" ) )
                {
                    matches = true;
                }
            }
            else if ( iName.indexOf( "_StatefulSessionHomeWrapper" ) > -1
                && iName.endsWith( "getSession" ) )
            {
                matches = true;
            }
        }

        return matches;
    }

}
