/*
 * Start action with nothing to produce: create returns 0 without using the query manager.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.queries.QueryManager;

public class Traces extends StarterActions {

	public Traces(GlobalVariables gb) {
		super(gb);
	}

	@Override
	public int create(QueryManager queryManager) {
		// Nothing to create for traces.
		return 0;
	}

}
