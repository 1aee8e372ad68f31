/*
 * Flags calls whose method is named getSession when any caller up the chain, not just the direct
 * one, is a method named _jspService, service, doGet or doPost.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

/**
 * This Rule "flags" invocations that retrieve HTTPSessions within "servlet
 * methods" (e.g., Servlet.service(..), Servlet._jspService(..), 
 * Servlet.doGet(..), Servlet.doPost(..)).
 */
public class HTTPSessionRule extends AbstractRule
{

    public boolean match( Invocation i )
    {
        // The ancestor walk runs before the name check.
        if ( hasParentInvokingServletMethod( i )
             && getMethodName( i ).equals( "getSession" ) )
        {
            return true;
        }
        return false;
    }

    /**
     * The walk follows getCaller links upward until one returns null, stopping at the first
     * servlet-named method.
     */
    private boolean hasParentInvokingServletMethod( Invocation i )
    {
        Invocation caller = (Invocation) i.getCaller();
        while ( caller != null )
        {
            if ( hasServletMethodName( caller ) )
            {
                return true;
            }
            caller = (Invocation) caller.getCaller();
        }
        return false;
    }

    private boolean hasServletMethodName( Invocation i )
    {
        String methodName = getMethodName( i );
        return methodName.equals( "_jspService" ) 
               || methodName.equals( "service" )
               || methodName.equals( "doGet" ) 
               || methodName.equals( "doPost" );
    }

}
