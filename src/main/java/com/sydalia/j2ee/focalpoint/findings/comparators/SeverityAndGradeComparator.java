package com.sydalia.j2ee.focalpoint.findings.comparators;

import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;

import java.util.Comparator;

/**
 * Compares Singular Finding Results by Severities (highest first) and then by
 * Grades (lowest first)
 * 
 * 
 */
public class SeverityAndGradeComparator implements
		Comparator<SingularFindingResult> {

	@Override
	public int compare(SingularFindingResult sfr1, SingularFindingResult sfr2) {
		int comparisonResult = 0;
		int sfr1Severity = sfr1.getFindingSeverity();
		int sfr2Severity = sfr2.getFindingSeverity();

		// Severity is negated so the highest comes first, matching
		// SingularFindingResult.compareTo.
		comparisonResult = -1 * Double.compare(sfr1Severity, sfr2Severity);
		if (comparisonResult == 0) {
			// severities are equals so far so we'll compare the grades
			double sfr1Grade = sfr1.getGrade();
			double sfr2Grade = sfr2.getGrade();
			// Ties in severity are broken by grade ascending, so lower grades come first.
			comparisonResult = Double.compare(sfr1Grade, sfr2Grade);
		}

		return comparisonResult;

	}

}
