package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;

/**
 * Rule to identify database access through JDBC execute methods.
 */
public class DBAccessRule extends AbstractRule
{

    /**
     * Identifies any execute methods as a database access.
     */
    public boolean match( Invocation i )
    { 
        // Only JDBC-type invocations whose names end in execute, executeQuery or executeUpdate
        // count as database access.
        if ( i.getType().equals("JDBC")
             && (i.getName().endsWith("execute")||i.getName().endsWith("executeQuery")||i.getName().endsWith("executeUpdate")))
            return true;
        else
            return false;
    }

}
