package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import java.util.Comparator;

/**
 * Comparator of process execution start time.
 */
public final class ProcessExecutionStartTimeComparator implements Comparator<ProcessExecution> {

	/** {@inheritDoc}
	 * @see #compare(Object, Object) 
	 */
	@Override
	public int compare(ProcessExecution o1, ProcessExecution o2) {
		// Arguments are reversed, so the latest start comes first. A null start time throws.
		return Long.compare(o2.getStartTime().getTime(), o1.getStartTime().getTime());
	}
	
}
