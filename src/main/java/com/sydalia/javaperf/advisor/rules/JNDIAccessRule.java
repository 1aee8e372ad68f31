/*
 * Matches Custom or JNDI invocations whose full name ends with "lookup"; invocations of any other
 * type never match.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

public class JNDIAccessRule extends AbstractRule
{

    public JNDIAccessRule()
    {
    }


    public boolean match( Invocation i )
    {
        if ( ( i.getType().equals( "Custom" ) || i.getType().equals("JNDI") )
            && i.getName().endsWith( "lookup" ) )
        {
            return true;
        }
        return false;
    }

}
