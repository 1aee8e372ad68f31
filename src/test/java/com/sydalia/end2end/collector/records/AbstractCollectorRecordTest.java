package com.sydalia.end2end.collector.records;

import static org.junit.Assert.assertEquals;

import com.sydalia.end2end.shared.E2EConstants;

import org.junit.Test;

/**
 * The filtering grade of a record with no executions.
 */
public class AbstractCollectorRecordTest {

	@Test
	public void gradeOfRecordWithoutExecutionsIsFinite() {
		double grade = AbstractCollectorRecord.calcFilteringGrade(0, 120, 0, 0, E2EConstants.FILTER_WEIGHT_LOW,
				E2EConstants.FILTER_WEIGHT_NONE);

		assertEquals(120 / 1.2 * (5 + Math.log10(1.2)), grade, 1e-9);
	}
}
