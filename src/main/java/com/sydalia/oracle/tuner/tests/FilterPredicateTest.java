/*
 * Runs the plan explain for filter predicates on one object. main takes instance id, plan id,
 * object name and owner from four command-line arguments, builds a connection manager for the
 * instance and calls filterPredicate. filterPredicate hands plenExplain a list of four fixed plan
 * ids followed by the given one, and prints any Throwable as a stack trace.
 */
package com.sydalia.oracle.tuner.tests;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.planExplain.PlanExplainManager;
import com.sydalia.oracle.tuner.util.TunerException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.ArrayList;
import java.util.List;

public class FilterPredicateTest
{

	public static void main( String[] args ) throws TunerException
	{
		int	planId 		= 0;
		int instanceId  = Integer.parseInt( args[0] );
		
		planId	 = Integer.parseInt( args[1] );
		String objName  = args[2];
		String objOwner = args[3];
		
		ExplainConnectionManager	cManager	= new ExplainConnectionManager( instanceId, null, null );
				
		filterPredicate ( cManager, planId, objName, objOwner );
	}
	
	private static void filterPredicate (ExplainConnectionManager cManager, int planId, String objName, String objOwner)
	{
		try
		{
			TunerLoggerManager.getInstance().log( 0L, TunerLoggerManager.LOG_SEVERITY_FINE, "*** STARTING FILTER PREDICATE EXPLAIN PROCESS. ***" );
			PlanExplainManager manager = new PlanExplainManager( cManager );
			List<Long> planIDs = new ArrayList<Long>();
			
			// The list keeps insertion order and duplicates, so for plan id 500 it holds five
			// entries: 10779, 21192, 15810, 21192, 500.
			planIDs.add( new Long( 10779L ) );
			planIDs.add( new Long( 21192L ) );
			planIDs.add( new Long( 15810L ) );
			planIDs.add( new Long( 21192L ) );
			
			planIDs.add ( new Long (planId) );
			manager.plenExplain( planIDs, objName, objOwner );
			TunerLoggerManager.getInstance().log( 0L, TunerLoggerManager.LOG_SEVERITY_FINE, "*** FILTER PREDICATE  PROCESS FINISHED. ***" );
		}
		catch(Throwable error)
		{
			error.printStackTrace();
		}
	}

}
