/*
 * Orders singular results by descending severity, then by ascending grade, so among equal
 * severities the lower grade comes first; grades 10 and 40 put 10 ahead.
 */
package com.sydalia.tpm.findings.comparators;

import com.sydalia.tpm.findings.SingularFindingResult;

import java.util.Comparator;

public class SeverityAndGradeComparator implements Comparator<SingularFindingResult>
{
	public int compare(SingularFindingResult sfr1, SingularFindingResult sfr2)
	{
		int comparisonResult = 0;
		int sfr1Severity = sfr1.getFindingSeverity();
		int sfr2Severity = sfr2.getFindingSeverity();
		comparisonResult = -1 * (Double.compare(sfr1Severity, sfr2Severity));
		if (comparisonResult == 0)
		{
			// severity is same- check grade			
			double sfr1Grade = sfr1.getGrade();
			double sfr2Grade = sfr2.getGrade();
			// Not negated, unlike the severity step.
			comparisonResult = Double.compare(sfr1Grade, sfr2Grade);
		}		
		return(comparisonResult);
	}
}
