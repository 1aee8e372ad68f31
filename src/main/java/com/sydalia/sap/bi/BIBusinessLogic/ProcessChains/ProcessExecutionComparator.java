package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import java.util.Comparator;

/**
 * Comparator for process execution duration
 * 
 */
public final class ProcessExecutionComparator implements Comparator<ProcessExecution> {

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(ProcessExecution o1, ProcessExecution o2) {
		// Arguments are reversed, so the order is by duration descending, longest first.
		return Long.compare(o2.getDuration(), o1.getDuration());
	}

}
