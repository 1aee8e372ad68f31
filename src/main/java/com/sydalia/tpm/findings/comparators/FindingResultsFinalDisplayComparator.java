/*
 * Orders finding results for final display: higher severity first, then lower global priority,
 * then higher grade.
 */
package com.sydalia.tpm.findings.comparators;

import com.sydalia.tpm.findings.FindingResult;

import java.util.Comparator;

public class FindingResultsFinalDisplayComparator implements Comparator<FindingResult>
{
	public int compare(FindingResult fr1, FindingResult fr2)
	{
		int fr1Severity = fr1.getFindingSeverity();
		int fr2Severity = fr2.getFindingSeverity();
		// Negating Double.compare reverses the order, so severities 3 and 1 give -1 and 3 comes
		// first. The ints widen to double exactly.
		int comparisonResult = -1 * (Double.compare(fr1Severity, fr2Severity));
		if (comparisonResult == 0)
		{
			// severity is same- check global priority
			int fr1GlobalPriority = fr1.getGlobalPriority();
			int fr2GlobalPriority = fr2.getGlobalPriority();
			// Not negated, so priority 1 comes before 2.
			comparisonResult = Double.compare(fr1GlobalPriority, fr2GlobalPriority);
			if (comparisonResult == 0)
			{
				// severity and global priority are same- check grade
				double fr1Grade = fr1.getGrade();
				double fr2Grade = fr2.getGrade();				
				comparisonResult = -1 * (Double.compare(fr1Grade, fr2Grade)); // bigger grade comes first
			}
		}
		return(comparisonResult);		
	}
}
