package com.sydalia.oracle.collector.start.actions.data;

/**
 * Statistic groups of the PW DX statistics, in the order of the VST statistic indices of
 * InspectConstants: the ordinal is the group number read from the statistics parameter file and
 * written to the statistics index file, so VST_CONST_GET is 0 and VST_PHYSICAL_READS is 12.
 */
public enum VST_GROUP_T
{
	VST_CONST_GET,
	VST_DB_BLOCK_GET,
	VST_ENQUEUE_WAIT,
	VST_EXECUTE_COUNT,
	VST_PARSE_COUNT_TOTAL,
	VST_PARSE_COUNT_HARD,
	VST_PARSE_TIME_CPU,
	VST_RECURSIVE_CALLS,
	VST_SORT_MEMORY,
	VST_SORT_DISK,
	VST_TABLE_SCAN_LONG,
	VST_USER_CALLS,
	VST_PHYSICAL_READS
}
