/*
 * Double.compare widens the int priorities exactly, so it orders them as Integer.compare would (1
 * before 4, say) and never overflows as a subtraction could.
 */
package com.sydalia.tpm.findings.comparators;

import com.sydalia.tpm.findings.FindingDefinitionInterface;

import java.util.Comparator;

// orders finding definitions by ascending global priority
public class GlobalPriorityComparator implements Comparator<FindingDefinitionInterface>
{
	public int compare(FindingDefinitionInterface fd1, FindingDefinitionInterface fd2)
	{
		int fd1GlobalPriority = fd1.getGlobalPriority();
		int fd2GlobalPriority = fd2.getGlobalPriority();
		return Double.compare(fd1GlobalPriority, fd2GlobalPriority);		
	}
}
