/*
 * Orders finding definitions by global priority, lowest first, so sorting with it puts the lowest
 * priority at the front.
 */
package com.sydalia.j2ee.focalpoint.findings.comparators;

import com.sydalia.j2ee.focalpoint.findings.FindingDefinitionInterface;

import java.util.Comparator;

/**
 * Compares Finding Definitions by Global Priorities
 * 
 */
public class GlobalPriorityComparator implements
		Comparator<FindingDefinitionInterface> {

	@Override
	public int compare(FindingDefinitionInterface fd1,
			FindingDefinitionInterface fd2) {

		int fd1GlobalPriority = fd1.getGlobalPriority();
		int fd2GlobalPriority = fd2.getGlobalPriority();
		// Equal priorities return 0, so a stable sort keeps their existing order.
		return Double.compare(fd1GlobalPriority, fd2GlobalPriority);
	}

}
