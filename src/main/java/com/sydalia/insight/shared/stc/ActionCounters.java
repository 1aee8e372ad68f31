package com.sydalia.insight.shared.stc;

/**
 * Per-action duration and execution totals, split by completed, active and stalled state; all
 * start at zero.
 */
class ActionCounters {
	// sum of durations for all executions - completed, active, stalled
	double allDuration = 0;
	// sum of durations for completed executions
	double completeDuration = 0;
	long completeExecutions = 0;
	// sum of durations for active executions
	double activeDuration = 0;
	long activeExecutions = 0;
	// sum of durations for stalled executions
	double staleDuration = 0;
	long staleExecutions = 0;
	/**
	 * Largest single duration seen, not a sum.
	 */
	double longestDuration = 0;	
	// Will be use for the Average Response time as a part of the TopN report. The value of
	// this parameter is required also if a completed transaction was included in one or more time slices.
	double completeDurationInTimeslice;
	// This value should be used in order to normalize the Average response time when it is
	// a part of the TopN report.
	long activeExecutionsOfCompletedTrans = 0;
	// This value should be used in order to normalize the stale actions when it is
	// a part of the TopN report.
	long staleExecutionsOfCompletedTrans = 0;
	// This parameter will be used for calculating the Avereage response time graph -
	// when there are active transactions.
	double activeDurationForAvgGraph = 0;
	// This field will be use for Avg response time - This is added to the normalization
	// calculation
	long activeExecutionsForAvgGraph = 0;
	// If the transaction was reported at least once as an active transaction.
	boolean bReportedAsActive = false;
	/**
	 * Read through Action.hasRealCompleteExecutions().
	 */
	boolean hasRealCompleteExecutions = false;
}
