/*
 * Only local priority is compared, so results with equal priority return 0 and keep their input
 * order under a stable sort.
 */
package com.sydalia.tpm.findings.comparators;

import com.sydalia.tpm.findings.FindingResult;

import java.util.Comparator;

// orders finding results by ascending local priority
public class LocalPriorityComparator implements Comparator<FindingResult>
{
	public int compare(FindingResult fr1, FindingResult fr2)
	{
		int localPriority1 = fr1.getLocalPriority();
		int localPriority2 = fr2.getLocalPriority();
		return Double.compare(localPriority1, localPriority2);
	}

}
