/*
 * Orders finding results by local priority, lowest first.
 */
package com.sydalia.j2ee.focalpoint.findings.comparators;

import com.sydalia.j2ee.focalpoint.findings.FindingResult;

import java.util.Comparator;

/**
 * Compares Finding Results by Local Priority
 * 
 */
public class LocalPriorityComparator implements Comparator<FindingResult> {

	@Override
	public int compare(FindingResult fr1, FindingResult fr2) {
		int localPriority1 = fr1.getLocalPriority();
		int localPriority2 = fr2.getLocalPriority();
		
		// Comparing the ints as doubles keeps the result exact and avoids the overflow a
		// subtraction could cause.
		return Double.compare(localPriority1, localPriority2);
	}

}
