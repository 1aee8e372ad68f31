/*
 * Matches database connection invocations by delegating to an embedded DBConnectionRule. Before
 * the tree is walked, beforeFirstInvocation scans the advisor's invocation name map and prints
 * each summary invocation to standard output. It also flags which of the embedded connection and
 * access rules that invocation would match, and it skips map entries whose value is null.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Advisor;
import com.sydalia.javaperf.advisor.Invocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Combines the database connection and access rules. Before analysis it prints the invocations
 * that each of them matches; only database connection invocations match this rule.
 */

public class DBConnectionQueryUsageRule extends AbstractRule
{
    /**
     * Used here only through match, which reads nothing but the invocation's type and name.
     */
    DBConnectionRule connectionRule = new DBConnectionRule();
    ArrayList poolMatches = new ArrayList();
    DBAccessRule dbRule = new DBAccessRule();
    ArrayList sqlMatches = new ArrayList();



    public DBConnectionQueryUsageRule()
    {
    }

    public Object beforeFirstInvocation()
    {

    	Advisor a = getAdvisor();
    	
    	HashMap invMap = a.getInvocationNameMap();
    	
    	Iterator it = invMap.keySet().iterator();
    	while(it.hasNext()){
    		String invName = (String) it.next();
    		
    		Invocation summaryInv = (Invocation) invMap.get(invName);
    		if(summaryInv == null){
    			continue;
    		}
    		
    		System.out.println("DBConnectionQueryUsageRule found invocation name ="+summaryInv.getName()+" count="+summaryInv.getCount()+" resp_time="+summaryInv.getCount()+" Root="+(summaryInv.isPerformanceTreeRoot()?"true":"false"));
    		
    		
    		if(connectionRule.match(summaryInv)){
    			System.out.println(">>> MATCH DBConnectionRule found invocation name ="+summaryInv.getName());
    		}
    		
    		if(dbRule.match(summaryInv)){
    			System.out.println(">>> MATCH DBAccessRule found invocation name ="+summaryInv.getName());
    		}
    	}

        return null;
    }

    /**
     * Only the connection rule decides a match; the access rule contributes nothing beyond the
     * printout in beforeFirstInvocation.
     */
    public boolean match( Invocation i )
    {	
        if(connectionRule.match(i)){
        	return true;
        }

        return false;
    }

}
