package com.sydalia.j2ee.focalpoint.findings.comparators;

import com.sydalia.j2ee.focalpoint.findings.FindingResult;

import java.util.Comparator;

/**
 * returns results so that: 1. higher severity 2. lower global priorities 3.
 * higher grades
 */
public class FindingResultsFinalDisplayComparator implements
		Comparator<FindingResult> {

	@Override
	public int compare(FindingResult fr1, FindingResult fr2) {
		// Order is severity descending, then global priority ascending, then grade descending;
		// each later key only breaks ties of the earlier ones.
		int fr1Severity = fr1.getFindingSeverity();
		int fr2Severity = fr2.getFindingSeverity();
		// the highest severity first
		int comparisonResult = -1 * Double.compare(fr1Severity, fr2Severity);
		if (comparisonResult == 0) {
			// global priorities, than the lowest first
			int fr1GlobalPriority = fr1.getGlobalPriority();
			int fr2GlobalPriority = fr2.getGlobalPriority();
			comparisonResult = Double.compare(fr1GlobalPriority,
					fr2GlobalPriority);
			if (comparisonResult == 0){
				//highest grades
				double fr1Grade = fr1.getGrade();
				double fr2Grade = fr2.getGrade();
				// Grade is negated so higher grades come first, unlike SeverityAndGradeComparator
				// which puts lower grades first.
				comparisonResult = -1 * Double.compare(fr1Grade, fr2Grade);
			}
		}
		return comparisonResult;
	}

}
