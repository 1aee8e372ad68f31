/*
 * Matches EJB or Custom invocations whose name contains _EntityBeanWrapper and ends with loadState
 * or saveState. Every other invocation, whatever its type, gives false.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class Ora9iASEntityEJBRule extends AbstractRule
{

    public Ora9iASEntityEJBRule()
    {
    }


    public boolean match( Invocation i )
    {
        boolean matches = false;

        if ( i.getType().equals( "EJB" ) || i.getType().equals( "Custom" ) )
        {
            String iName = i.getName();

            if ( iName.indexOf( "_EntityBeanWrapper" ) > -1
                && ( iName.endsWith( "loadState" ) || iName.endsWith( "saveState" ) ) )
            {
                matches = true;
            }
        }

        return matches;
    }

}
